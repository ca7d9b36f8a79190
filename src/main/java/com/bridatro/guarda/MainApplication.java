/*
 * Stores the Application in a static field during onCreate so that code without a Context can
 * reach it. Both getters give a usable result only after onCreate has run.
 */
package com.bridatro.guarda;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
