/*
 * Keeps the application Context in a static field set in onCreate, and builds folders under the
 * external storage root, creating any missing levels with mkdirs.
 */
package com.obrinor.thousands_home.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class HomeApplication extends Application {
    public static Context context;
    public static String TAG = "CcbApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Log.d(TAG, "getInstance --");
    }

    /**
     * Returns null if called before the Application's onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static File getApplicationBaseFileDir() {
        File fileDir = new File(Environment.getExternalStorageDirectory(), "thousands_home");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * The sub-folder is resolved under the base folder, so both levels are created on demand.
     */
    public static File getApplicationFileDir(String dirName) {
        File fileDir = new File(getApplicationBaseFileDir(), dirName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }
}
