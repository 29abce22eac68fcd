/*
 * Hosts a full-screen flash card session. It builds the set id from the intent extra plus "FL",
 * loads the questions for that set, and sizes the header and the question frame from the screen
 * once layout is done. It then opens FlashCardIntroFragment with the same set id. Back press asks
 * for confirmation and, on exit, returns to HomePageActivity with extras that depend on whether
 * the session was started from the road map. onResume and onRequestPermissionsResult drive the
 * permission overlay for microphone and storage, using flags kept in StoreRetrieveDetails.
 */
package com.zensatra.rinapp.flashCard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlashCardActivity extends BaseFragmentActivity {

    /**
     * Display size in pixels, read in onCreate and used by the layout listener below.
     */
    int screenHeight, screenWidth;
    /**
     * Stays null if flashCardModel throws, because that exception is only logged.
     */
    public ArrayList<GameModel> questionSet;
    private FrameLayout fcQuestionBg;
    private RelativeLayout themeLayout;
    private LinearLayout fcCommonTop;
    public PermissionOverLay permissionOverLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
        setContentView(R.layout.activity_flash_card);
        Config.setContext(getApplicationContext());

        Constants.tagScreen("Flash card activity");

        // The default applies only when the extra is missing; for example, a set_id of "X1"
        // becomes "X1FL". getExtras() must not return null here.
        String setID = getIntent().getExtras().getString("set_id", "GEBL03") + "FL";

        try {
            questionSet = GameModel.flashCardModel(setID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get screen details.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        //permission dialog(for onResume)
        permissionOverLay = PermissionOverLay.newInstance();

        fcQuestionBg = findViewById(R.id.fc_question_bg);
        themeLayout = findViewById(R.id.theme_layout);
        fcCommonTop = findViewById(R.id.common_top_fc);

        fcQuestionBg.setVisibility(View.INVISIBLE);

        themeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Ensure you call it only once :
                        themeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Runs after the first layout pass, when the views have been measured. The
                        // header is 7% of the screen height, so 1920 px gives 134 px with integer
                        // division.
                        fcCommonTop.getLayoutParams().height = screenHeight * 7 / 100;
                        fcCommonTop.requestLayout();
                        fcCommonTop.invalidate();

                        // Question frame sized from the screen: 16% from the top, 40% of the height, 90% of the width.
                        fcQuestionBg.setY(screenHeight * 16 / 100);
                        // On a 1920×1080 screen this gives y = 307, height = 768 and width = 972.
                        fcQuestionBg.getLayoutParams().height = screenHeight * 40 / 100;
                        fcQuestionBg.getLayoutParams().width = screenWidth * 90 / 100;
                        fcQuestionBg.requestLayout();
                        fcQuestionBg.invalidate();
                    }
                });

        //Loading FlashCardIntro fragment.

        //Creating bundle.
        //Passing values through bundle.
        Bundle bundle = new Bundle();
        bundle.putString("set_id", setID);

        //Creating a fragment.
        FlashCardIntroFragment flashCardIntroFragment = new FlashCardIntroFragment();

        //Setting bundle values to the fragment.
        flashCardIntroFragment.setArguments(bundle);

        //Replacing the created FragmentTransaction values to the container.
        FragmentTransaction flashCardFragment = getSupportFragmentManager().beginTransaction();
        flashCardFragment.replace(R.id.container, flashCardIntroFragment);
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, so the change may be lost if that state is restored.
        flashCardFragment.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {


        // Back press never leaves directly. It shows a warning that cannot be cancelled by tapping
        // outside it, and its two buttons decide what happens.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FlashCardActivity.this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.animal_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancel logs a ButtonClick event, plays the button sound and closes the
                        // dialog, so the session stays open.
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("label", "cancel(popup)");
                        _map.put("context", "FlashCardActivity");
                        Constants.tagEvent("ButtonClick", _map);

                        Constants.playRawFile(R.raw.button);
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("label", "confirm(popup)");
                        _map.put("context", "FlashCardActivity");
                        Constants.tagEvent("ButtonClick", _map);

                        Constants.playRawFile(R.raw.button);
                        sDialog.dismissWithAnimation();

                        Intent i = new Intent(FlashCardActivity.this, HomePageActivity.class);
                        // A road-map launch returns to tab 2 and copies the position, the badge
                        // (default -1) and the set id from the incoming extras. Any other launch
                        // asks for the tabs instead.
                        boolean isFromRoadMap = getIntent().getExtras().getBoolean("fromRoadMap", false);
                        if (isFromRoadMap) {
                            i.putExtra("tabno", 2);
                            i.putExtra("fromRoadMap", true);
                            i.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                            i.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition", -1));
                            i.putExtra("roadMapSetId", getIntent().getExtras().getString("roadMapSetId", ""));


                        } else {
                            i.putExtra("showTabs", true);
                        }
                        // hasFailed is sent on both paths.
                        i.putExtra("hasFailed", true);
                        startActivity(i);
                        // finish removes this activity from the back stack, so Back from the home
                        // screen does not return to the session.
                        finish();
                    }
                });

        // Any exception from showing the dialog is only logged; the back press then has no effect.
        try {
            sweetAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses lifecycle data collection, which onResume starts again.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        String[] permission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The overlay check runs only when ok_clicked is already true, and only once for each time
        // call_resume is set, because the flag is cleared before the check.
        if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "ok_clicked")) {
            if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "call_resume")) {
                StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", false);
                permissionOverLay.checkParticularPermission(FlashCardActivity.this, permission);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        String[] permission = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        //check build version
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks exist from API 23 on; older versions skip this whole
            // block.
            if (FlashCardActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && FlashCardActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (FlashCardActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_microphone_overlay_permission", true);
                } else {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);

                }
                // When both permissions are granted, the overlay's dismiss listener only dismisses
                // it.
                permissionOverLay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionOverLay.dismiss();
                    }
                });

            } else if (grantResults.length >= 1) {

                // Only the first result is inspected, paired with permissions[0]; an empty result
                // array skips this block.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    //check for "Never ask again" is selected or not
                    if (shouldShowRequestPermissionRationale(permissions[0])) {

                        // Denied while the rationale may still be shown, so the overlay asks again
                        // for both permissions.
                        permissionOverLay.checkParticularPermission(FlashCardActivity.this, permission);


                    } else {
                        //"Never ask again" selected: explain why the permission is required
                        permissionOverLay.showAlertDialog(getResources().getText(R.string.this_permission_is_required).toString(), FlashCardActivity.this);
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The first permission was granted but not both, so the check runs again for
                    // the rest.
                    permissionOverLay.checkParticularPermission(FlashCardActivity.this, permission);

                }
            }
        }


    }


}
