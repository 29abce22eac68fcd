/*
 * An IntentService that, for each intent, runs a DatabaseAsyncTask on a Needle background pool
 * with no dialog, context or activity. The download therefore runs without UI and without
 * reinitialising DatabaseHelper.
 */
package com.zensatra.rinapp.database.databaseUpdation;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import needle.Needle;

public class DbDownloadService extends IntentService {

    public DbDownloadService(){
        super("DbDownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Needle.onBackgroundThread().withThreadPoolSize(200).execute(new DatabaseAsyncTask(null, null, null));
    }
}
