/*
 * Passes one install-referrer broadcast to three receivers in turn: Branch's InstallListener, then
 * Google's measurement and campaign tracking receivers. Each is a new instance given the same
 * context and intent, and nothing is caught, so an exception stops the later ones.
 */
package com.zensatra.rinapp.supportClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver;

import io.branch.referral.InstallListener;

public class ReferralReciever  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        InstallListener branchListener = new InstallListener();
        branchListener.onReceive(context, intent);

        AppMeasurementInstallReferrerReceiver analyticsListener = new AppMeasurementInstallReferrerReceiver();
        analyticsListener.onReceive(context, intent);

        CampaignTrackingReceiver gtmTracker = new CampaignTrackingReceiver();
        gtmTracker.onReceive(context, intent);
    }

}
