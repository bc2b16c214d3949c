package com.garberex.compta;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Scans saved as PDF and files downloaded from the GED are written here.
        new File(getFilesDir() + "/documents/").mkdirs();
    }

    public static Context getAppContext() {
        return context;
    }
}
