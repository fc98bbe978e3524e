package com.cynorel.whiteboardlib;

import android.app.Application;

public class TheApplication extends Application {
    /** The running application, handed to the hardware accelerator's native loader. */
    public static TheApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until the application's onCreate has run.
        instance = this;
    }
}
