package m0;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// In-process broadcasts: hands on to LocalBroadcastManager.
public final class BroadcastManager {
    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
