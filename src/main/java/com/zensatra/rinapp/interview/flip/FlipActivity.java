/*
 * Runs the flip screen: it goes full screen with no transition animation and places
 * FlipIntroFragment into flip_container on first creation. A back press opens a confirmation
 * dialog in which both buttons log a ButtonClick analytics event and play a click sound.
 * Confirming returns to HomePageActivity flagged with hasFailed and forwards road-map data when
 * the screen was opened from the road map. Analytics lifecycle collection follows pause and
 * resume.
 */
package com.zensatra.rinapp.interview.flip;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class FlipActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Making the activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //to remove transitional animations for the activity
        overridePendingTransition(R.anim.noanim, R.anim.noanim);

        //setting the layout
        setContentView(R.layout.activity_flip);

        Config.setContext(getApplicationContext());
        Constants.tagScreen("Flip activity");

        // The intro fragment is added only on a fresh start; restored fragments are kept.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            FlipIntroFragment flipIntroFragment = new FlipIntroFragment();
            fragmentTransaction.add(R.id.flip_container, flipIntroFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the user must choose a button, and the default back
        // behaviour is not run.
        final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alert.setCancelable(false);
        alert.showCancelButton(true);
        alert.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.animal_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setCancelClickListener(sDialog -> {
                    // The label and context let analytics tell the cancel and confirm presses of
                    // this popup apart.
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("label", "cancel(popup)");
                    contextData.put("context", "FlipActivity");
                    Constants.tagEvent("ButtonClick", contextData);
                    Constants.playRawFile(R.raw.button);
                    sDialog.dismissWithAnimation();
                }).setConfirmClickListener(sweetAlertDialog -> {
            Map<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("label", "confirm(popup)");
            contextData.put("context", "FlipActivity");
            Constants.tagEvent("ButtonClick", contextData);
            Constants.playRawFile(R.raw.button);
            sweetAlertDialog.dismissWithAnimation();

            Intent intent = new Intent(FlipActivity.this, HomePageActivity.class);
            // Road-map launches return to tab 2 with the position, badge and set id copied from
            // the launching intent; other launches only ask for the tabs to be shown.
            if(getIntent().getExtras().getBoolean("fromRoadMap", false)) {

                intent.putExtra("tabno", 2);
                intent.putExtra("fromRoadMap", true);
                intent.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                intent.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition"));
                intent.putExtra("roadMapSetId", getIntent().getExtras().getString("roadMapSetId"));
            } else {
                intent.putExtra("showTabs", true);
            }
            // Set on both branches, so every exit through this dialog reports hasFailed to the
            // home screen.
            intent.putExtra("hasFailed", true);
            startActivity(intent);
            finish();
        });

        // If showing the dialog fails the error is only printed, and the back press then does
        // nothing.
        try {
            alert.show();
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
    }
}
