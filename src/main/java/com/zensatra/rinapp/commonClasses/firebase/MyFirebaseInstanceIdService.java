/*
 * Handles FCM token refresh by writing the new token into the user's device list and subscribing
 * to a shared topic.
 */
package com.zensatra.rinapp.commonClasses.firebase;

import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String ZENSATRA3_0 = "zensatra3.0";

    public MyFirebaseInstanceIdService() {
    }

    /**
     * The token is converted by ServerHelper and set on both the update model and the complete
     * user model, then stored to TinyDB, and the device subscribes to the zensatra3.0 topic. This
     * runs on every new token, so repeats rewrite the same data.
     */
    @Override
    public void onNewToken(String s) {
        StoreRetrieveDetails detailsHelper = StoreRetrieveDetails.getInstance();
        detailsHelper.getUserModelUpdate().setDevices(ServerHelper.getInstance().getDeviceList(s));
        detailsHelper.userModelComplete.setDevices(ServerHelper.getInstance().getDeviceList(s));
        detailsHelper.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        FirebaseMessaging.getInstance().subscribeToTopic(ZENSATRA3_0);
    }
}
