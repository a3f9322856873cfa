/*
 * Subclasses AppCompat's AlertDialog builder, passing the context straight through.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogBuilder extends AlertDialog.Builder {

  public DialogBuilder(Context context) {
    super(context);
  }
}
