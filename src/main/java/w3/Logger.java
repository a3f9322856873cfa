/*
 * Singleton that reports whether the app is debuggable and writes debug lines to Android's log.
 */
package w3;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import v3.AppHolder;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    public boolean isDebug() {
        // Needs AppHolder.onCreate to have run, or the application is null.
        return (AppHolder.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
