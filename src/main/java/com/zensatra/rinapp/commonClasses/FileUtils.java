package com.zensatra.rinapp.commonClasses;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's private data directory (ApplicationInfo.dataDir). Each folder is
 * created when it is first asked for.
 */
public class FileUtils {

    public static File getDataDir(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        if (!dataDir.exists())
            dataDir.mkdirs();
        return dataDir;
    }

    /**
     * Example: getDataDir(context, "audioRec") gives "<dataDir>/audioRec".
     */
    public static File getDataDir(Context context, String folderName) {
        File folder = new File(getDataDir(context), folderName);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }
}
