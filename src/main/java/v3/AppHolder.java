package v3;

import android.app.Application;

// The app's Application (named in the manifest): holds the running instance.
public class AppHolder extends Application {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
