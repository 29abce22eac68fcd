/*
 * Hosts the memorization game full screen and places the intro fragment in its container on first
 * creation. The back button does not leave directly: it opens a non-cancelable warning dialog.
 * That dialog's cancel button just closes it, and its confirm button returns to HomePageActivity
 * marked as failed. Both buttons first tag a ButtonClick analytics event and play the button
 * sound. Lifecycle data collection is paused and resumed along with the activity.
 */
package com.zensatra.rinapp.memorization;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class MemorizationActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
        setContentView(R.layout.activity_memorization);

        Config.setContext(this.getApplicationContext());
        Constants.tagScreen("Memorization activity");

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate intro over it.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.memorization_container, new MemorizationIntroFragment());
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only through the confirm
        // listener below.
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(MemorizationActivity.this, SweetAlertDialog.WARNING_TYPE);
        // Not cancelable, so touching outside or pressing back again cannot dismiss it; one of the
        // two buttons must be chosen.
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.showCancelButton(true);
        mSweetAlertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.animal_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setCancelClickListener(sweetAlertDialog -> {
                    Map<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put("label", "cancel");
                    eventData.put("popup question", (String) getResources().getText(R.string.animal_instr));
                    eventData.put("context", "MemorizationActivity");
                    Constants.tagEvent("ButtonClick", eventData);

                    Constants.playRawFile(R.raw.button);
                    sweetAlertDialog.dismissWithAnimation();
                })
                .setConfirmClickListener(sDialog -> {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("popup question", (String) getResources().getText(R.string.animal_instr));
                    map.put("label", (String) getResources().getText(R.string.exit));
                    map.put("context", "MemorizationActivity");
                    Constants.tagEvent("ButtonClick", map);

                    Constants.playRawFile(R.raw.button);
                    sDialog.dismissWithAnimation();
                    Intent intent = new Intent(MemorizationActivity.this, HomePageActivity.class);
                    // When opened from the road map, the position, badge position and set id
                    // extras are passed back with tab 2 so the home page can return to that spot;
                    // otherwise the home page just shows its tabs.
                    if (getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        intent.putExtra("tabno", 2);
                        intent.putExtra("fromRoadMap", true);
                        intent.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                        intent.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition"));
                        intent.putExtra("roadMapSetId",getIntent().getExtras().getString("roadMapSetId"));
                    } else {
                        intent.putExtra("showTabs", true);
                    }
                    // Set in both branches: quitting through this dialog is always reported as a
                    // failed attempt.
                    intent.putExtra("hasFailed",true);
                    startActivity(intent);
                    finish();
                });

        // If showing throws, the trace is printed and the press is swallowed, leaving the player
        // in the game.
        try {
            mSweetAlertDialog.show();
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
