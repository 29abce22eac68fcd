/*
 * Static helpers to capture a view's whole root as a bitmap, choose a screenshot directory by API
 * level and write a bitmap into a directory as a JPEG. store accepts any directory, such as the
 * one getMainDirectoryName returns.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.zensatra.rinapp.commonClasses.ApplicationClass;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {


    /**
     * Returns null when the view is null; otherwise it captures the root view, so the result
     * covers the whole window and not just the given view.
     */
    public static Bitmap getScreenShot(View view) {

        Bitmap bitmap = null;
        View screenView;
        if(view!=null){

            screenView = view.getRootView();
            if(screenView!=null){
                // The drawing cache is switched on only for the capture and switched off right
                // after it.
                screenView.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
                screenView.setDrawingCacheEnabled(false);
            }

        }
        return bitmap;
    }
    public static File getMainDirectoryName(Context context) {

        File mainDir = null;
        // Below API 24 the app-specific external Pictures directory is used, with subfolder
        // "Demo"; from 24 on, the internal files directory, with subfolder "screenshot_rin".
        if (Build.VERSION.SDK_INT<24){
            mainDir = new File(
                    context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES), "Demo");
        }
        else{
            mainDir = new File(ApplicationClass.getContext().getFilesDir(), "screenshot_rin");
        }
        // Create the directory, if needed.
        if (!mainDir.exists()) {
            // mkdir creates only the last level; if it fails, the File is returned anyway and
            // nothing is logged.
            if (mainDir.mkdir()) {
                Log.e("Create Directory", "Main Directory Created : " + mainDir);
            }
        }
        // Return the parent directory
        return mainDir;
    }

    /**
     * Writes bm as JPEG at quality 85 to fileName inside the directory and returns that File. On
     * an exception it prints the stack trace and still returns the File, which may be missing or
     * partly written.
     */
    public static File store(Bitmap bm, String fileName, File mainDirectoryName) {

        File dir = new File(mainDirectoryName.getAbsolutePath());
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(mainDirectoryName.getAbsolutePath(), fileName);
        // try-with-resources closes the stream on success and on failure alike.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
