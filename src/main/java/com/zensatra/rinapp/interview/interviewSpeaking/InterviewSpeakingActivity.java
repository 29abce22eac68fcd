/*
 * Hosts the interview speaking flow full screen. On first creation it adds
 * InterviewSpeakingIntroFragment to the container. On back press it asks for confirmation before
 * returning to HomePageActivity, and it drives the storage and microphone permission prompts
 * through one PermissionOverLay. Permission state is shared through StoreRetrieveDetails booleans
 * in the "userShown" group: onResume reads "ok_clicked" and consumes "call_resume", and
 * onRequestPermissionsResult records the granted state. Adobe lifecycle collection is paused in
 * onPause and resumed in onResume.
 */
package com.zensatra.rinapp.interview.interviewSpeaking;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class InterviewSpeakingActivity extends BaseFragmentActivity {

    PermissionOverLay permissionOverLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both transition resources replace the default window animation when this activity opens.
        overridePendingTransition(R.anim.noanim, R.anim.noanim);

        setContentView(R.layout.activity_interview_speaking);
        Config.setContext(getApplicationContext());
        Constants.tagScreen("Interview speaking activity");
        // Created once here and reused by onResume and onRequestPermissionsResult, which run only
        // after onCreate, so the field is set before either needs it.
        permissionOverLay = PermissionOverLay.newInstance();
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and adding another would stack a second intro screen over it.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            InterviewSpeakingIntroFragment interviewSpeakingIntroFragment = new InterviewSpeakingIntroFragment();
            transaction.add(R.id.interview_speaking_container, interviewSpeakingIntroFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press does not call super, so it never leaves directly; only the confirm button
        // of this non-cancelable dialog finishes the activity.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(InterviewSpeakingActivity.this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.animal_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setCancelClickListener(sweetAlertDialog1 -> {
                    // Cancel logs a ButtonClick event tagged with this activity, plays the button
                    // sound and closes the dialog, leaving the user on the current screen.
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("label", "cancel(popup)");
                    eventData.put("context", "InterviewSpeakingActivity");
                    Constants.tagEvent("ButtonClick", eventData);
                    Constants.playRawFile(R.raw.button);
                    sweetAlertDialog1.dismissWithAnimation();
                })
                .setConfirmClickListener(sweetAlertDialog12 -> {
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("label", "confirm(popup)");
                    eventData.put("context", "InterviewSpeakingActivity");
                    Constants.tagEvent("ButtonClick", eventData);
                    Constants.playRawFile(R.raw.button);
                    sweetAlertDialog12.dismissWithAnimation();
                    // Confirm returns home. The "fromRoadMap" flag (false when absent) decides
                    // whether the road-map position, badge position (default -1) and set id
                    // (default empty) are forwarded or the tabs are simply shown.
                    Intent rinAppWebsite = new Intent(InterviewSpeakingActivity.this, HomePageActivity.class);
                    if (getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        rinAppWebsite.putExtra("tabno", 2);
                        rinAppWebsite.putExtra("fromRoadMap", true);
                        rinAppWebsite.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                        rinAppWebsite.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition", -1));
                        rinAppWebsite.putExtra("roadMapSetId", getIntent().getExtras().getString("roadMapSetId", ""));
                    }else {
                        rinAppWebsite.putExtra("showTabs", true);
                    }
                    // Leaving through this dialog always reports hasFailed true, whereas
                    // InterviewSpeakingEndFragment reports false after its completion animation.
                    rinAppWebsite.putExtra("hasFailed", true);
                    startActivity(rinAppWebsite);
                    finish();
                });
        // If show throws, the error is only printed and the activity stays open.
        try {
            sweetAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        String[] perms = {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
        // Both flags must be true. "call_resume" is reset to false before the check, so each time
        // it is set it triggers at most one permission check on resume.
        if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "ok_clicked")) {
            if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "call_resume")) {
                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", false);
                permissionOverLay.checkParticularPermission(this, perms);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Runtime permissions exist only from API 23, so on older versions this callback does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
            // When both are granted, the overlay is dismissed as its dialog closes and the
            // microphone overlay flag is stored.
            if (checkSelfPermission(RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                if (checkSelfPermission(RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_microphone_overlay_permission", true);
                } else {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
            } else {
                // Only the first result is examined; an empty array, as from an interrupted
                // request, leaves everything unchanged.
                if (grantResults.length >= 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // If the system may still ask again, the check is repeated; otherwise an
                        // alert explains that the permission is required.
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            permissionOverLay.checkParticularPermission(this, perms);
                        } else {
                            permissionOverLay.showAlertDialog(getResources().getText(R.string.this_permission_is_required).toString(), this);
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // If the first permission is granted but the other is still missing, the
                        // check runs again for what remains.
                        permissionOverLay.checkParticularPermission(this, perms);
                    }
                }
            }
        }

    }
}
