package uiutil;

import android.content.res.Resources;

public final class DimenUtil {
  public static final DimenUtil INSTANCE = new DimenUtil();

  // dp to whole pixels at the display's density, rounded.
  public final int dip2px(Resources resources, float dp) {
    return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
  }
}
