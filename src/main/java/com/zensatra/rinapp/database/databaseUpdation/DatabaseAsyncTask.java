/*
 * Downloads questions.sqlite.zip from Firebase Storage into the app's data directory and records
 * the outcome as flags and counters in StoreRetrieveDetails. doWork only starts the download and
 * returns at once, and the success or failure listener runs later. On success the task marks the
 * database for extraction, stores the new version, enables the external database and, when a
 * dialog and context were supplied, dismisses the dialog and reinitialises DatabaseHelper.
 */
package com.zensatra.rinapp.database.databaseUpdation;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import needle.UiRelatedTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class DatabaseAsyncTask extends UiRelatedTask<String> {

    private AlertDialog dialog;
    private Context context;
    private Activity activity;
    private StoreRetrieveDetails storeRetrieveDetails;

    public DatabaseAsyncTask(AlertDialog dialog, Context context, Activity activity){
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Cleared at construction, so the flag stays false until this task's download succeeds.
        storeRetrieveDetails.storeBooleanCompletion("useExternalDB", false);
    }

    @Override
    protected String doWork() {
        // Set while a download is in progress; both listeners set it back to false.
        storeRetrieveDetails.storeBooleanCompletion("tryingDownloadFlag", true);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        StorageReference importRef = storageRef.child("questions.sqlite.zip");
        try {
            File dest = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/questions.sqlite.zip");
            // Any earlier file is removed and an empty one is created, so the download writes a
            // fresh file.
            if(dest.exists()){
                dest.delete();
            }
            dest.createNewFile();
            // getFile is asynchronous, so "Executed" is returned before the download finishes and
            // thenDoUiRelatedWork never sees its result.
            importRef.getFile(dest).addOnSuccessListener(taskSnapshot -> {
                storeRetrieveDetails.storeBooleanCompletion("tryingDownloadFlag", false);
                // The retry counter is keyed by the target version. With NewVersionDatabase at 7,
                // key dbExtractionTrial7 goes from 0 to 1 on the first success.
                // DatabaseHelper.DATABASE_VERSION is used when no new version is stored.
                storeRetrieveDetails.storeIntegerProgress("dbExtractionTrial"+storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION),
                        storeRetrieveDetails.getIntegerProgress("dbExtractionTrial"+storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION),0)+1);
                storeRetrieveDetails.storeBooleanCompletion("extractDBAgain", true);
                // The downloaded version becomes the local version.
                storeRetrieveDetails.storeIntegerProgress("localVersionDB",storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION));
                storeRetrieveDetails.storeBooleanCompletion("useExternalDB", true);
                // Dialog handling and the DatabaseHelper reinitialisation need both dialog and
                // context, so a task built with nulls skips both.
                if (dialog!=null && context!=null) {
                    try {
                        if (activity!=null)
                            activity.runOnUiThread(() -> {
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setCancelable(true);
                                dialog.dismiss();
                                dialog.cancel();
                            });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DatabaseHelper.reInitialiseInstance();
                }
            }).addOnFailureListener(ex -> {
                ex.printStackTrace();
                storeRetrieveDetails.storeBooleanCompletion("tryingDownloadFlag", false);
                if (dialog!=null && activity!=null)
                    activity.runOnUiThread(() -> dialog.dismiss());
            });
        }catch (Exception e){e.printStackTrace();}
        // The result is fixed and does not reflect whether the download succeeded.
        return "Executed";
    }

    @Override
    protected void thenDoUiRelatedWork(String s) {

    }
}
