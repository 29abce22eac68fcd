/*
 * Full-screen screen for the hot seat game. It loads the question set for the set id in the
 * launching intent and sizes two background images once the first layout pass is done. It then
 * shows the intro fragment with the same set id. Back press opens a confirm dialog that can leave
 * for the home page with exit extras. Analytics lifecycle data collection is paused and resumed
 * along with the activity.
 */
package com.zensatra.rinapp.hotSeat;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.RevealFrameLayout;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotSeatActivity extends BaseFragmentActivity {

    private RevealFrameLayout activityPage;
    private ImageView bg1, bg2;
    private int screenHeight;
    /**
     * Filled in onCreate from GameModel.hotSeatModel. If that call throws, the exception is
     * printed and the field stays null.
     */
    public ArrayList<GameModel> questionSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
        setContentView(R.layout.activity_hot_seat);
        // Gives the analytics Config the application context before the screen is tagged.
        Config.setContext(this.getApplicationContext());
        Constants.tagScreen("Hot seat activity");
        activityPage = (RevealFrameLayout) findViewById(R.id.activity_hs_page);
        bg1 = (ImageView) findViewById(R.id.hot_seat_bg1);
        bg2 = (ImageView) findViewById(R.id.hot_seat_bg2);
        // getExtras() must be non-null. The default id is used only when "set_id" is missing, and
        // "HT" is appended before both the query and the fragment argument.
        String setId = getIntent().getExtras().getString("set_id", "GEBL03") + "HT";
        try {
            questionSet = GameModel.hotSeatModel(setId);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;

        // Sizing waits for the first global layout so each image's layout params exist. The
        // listener removes itself on its first call, so it runs once.
        ViewTreeObserver viewTreeObserver = activityPage.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activityPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Multiplication comes before division in int arithmetic: a 2000-pixel screen
                // gives 800 for bg1 and 600 for bg2, and 1999 gives 799 rather than 760.
                bg1.getLayoutParams().height = screenHeight * 40 / 100;
                bg1.invalidate();
                bg1.requestLayout();
                bg2.getLayoutParams().height = screenHeight * 30 / 100;
                bg2.invalidate();
                bg2.requestLayout();
            }
        });

        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("set_id", setId);
        Fragment hotSeatIntroFragment = new HotSeatIntroFragment();
        hotSeatIntroFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.hot_seat_container, hotSeatIntroFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does not call super, so back never closes the screen directly; only the dialog's confirm
     * button leaves.
     */
    @Override
    public void onBackPressed(){
        final SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        alertDialog.setCancelable(false);
        alertDialog.showCancelButton(true);
        alertDialog.setTitleText((String) getResources().getText(R.string.les_warn_conf))
                .setContentText((String) getResources().getText(R.string.animal_instr))
                .setConfirmText((String) getResources().getText(R.string.exit))
                .setCancelText((String) getResources().getText(R.string.cance))
                .setCancelClickListener((dialog)-> {
                    Map<String, Object> contextData = new HashMap<>();
                    contextData.put("label", "cancel(popup)");
                    contextData.put("context", "HotSeatActivity");
                    Constants.tagEvent("ButtonClick", contextData);
                    Constants.playRawFile(R.raw.button);
                    dialog.dismissWithAnimation();
                })
                .setConfirmClickListener((dialog)-> {
                    Map<String, Object> contextData = new HashMap<>();
                    contextData.put("label", "confirm(popup)");
                    contextData.put("context", "HotSeatActivity");
                    Constants.tagEvent("ButtonClick", contextData);
                    Constants.playRawFile(R.raw.button);
                    dialog.dismissWithAnimation();
                    Intent i = new Intent(this, HomePageActivity.class);
                    if (getIntent().getExtras().getBoolean("fromRoadMap", false)) {
                        i.putExtra("tabno", 2);
                        i.putExtra("fromRoadMap", true);
                        i.putExtra("fromRoadMapPosition", getIntent().getExtras().getInt("fromRoadMapPosition"));
                        i.putExtra("badgePosition", getIntent().getExtras().getInt("badgePosition", -1));
                        i.putExtra("roadMapSetId", getIntent().getExtras().getString("roadMapSetId", ""));
                    } else {
                        i.putExtra("showTabs", true);
                    }
                    i.putExtra("hasFailed", true);
                    startActivity(i);
                    finish();
                });
        // show() is wrapped so an exception while showing the dialog is printed rather than left
        // to crash the activity.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume, so lifecycle data is collected only while
        // the screen is in the foreground.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }
}
