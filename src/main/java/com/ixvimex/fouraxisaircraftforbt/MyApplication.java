package com.ixvimex.fouraxisaircraftforbt;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, so that CommandUtil can send its broadcasts from the link's
 * thread.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
