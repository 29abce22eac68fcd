/*
 * Timber tree that drops verbose, debug, info and warning logs and sends an error that carries a
 * throwable to Crashlytics, together with the current set id and user id.
 */
package com.zensatra.rinapp.commonClasses;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

import timber.log.Timber;

/**
 * Timber tree for logging to Crashlytics
 */
class ReleaseTree extends Timber.Tree{
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG ||
                priority == Log.INFO || priority == Log.WARN) {
            return;
        }
        // Constants.logged is a shared flag, so once one exception is reported no later one is.
        // Assert-level logs pass the first check but are never sent.
        if(!Constants.logged && priority==Log.ERROR && t!=null){
            Constants.logged =true;
            Crashlytics.logException(t);
            //adding current set ID
            Crashlytics.log(StoreRetrieveDetails.getInstance().getCurrentSetID());
            //adding user ID
            Crashlytics.log(ServerHelper.getInstance().userID);
        }
    }
}
