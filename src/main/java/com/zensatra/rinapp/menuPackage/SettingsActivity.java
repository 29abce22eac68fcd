/*
 * Runs a two-tab settings screen, with profile and game pages in a view pager, and a three-bar
 * menu icon that opens and closes a sliding menu fragment in an overlay container. onCreate wires
 * the views, the tab layout and the pager adapter, then waits for the first global layout to size
 * the header, pager area and icon as percentages of the page and to play the entry animation. The
 * icon's click listener alternates between open and close handlers, while menuOpened and the
 * icon's enabled state keep one menu animation from starting on top of another. Back closes an
 * open menu; otherwise it slides the page out and starts HomePageActivity. The class also handles
 * the storage permission result and pauses or resumes Adobe Mobile lifecycle collection with the
 * activity.
 */
package com.zensatra.rinapp.menuPackage;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.SlidingMenuNewFragment;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.google.android.material.tabs.TabLayout;
import com.nineoldandroids.animation.ObjectAnimator;

public class SettingsActivity extends BaseFragmentActivity  implements ViewPager.OnPageChangeListener {

    private RelativeLayout settingsMenuIcon,settingsLayout,viewPagerFullLayout, fullSettingsPage;
    private FrameLayout containerLayout;
    private RelativeLayout menuLine1, menuLine2, menuLine3;
    private ImageView blackLine1, blackLine2, blackLine3;
    private TabLayout tabLayout;
    View view1,view2;
    TextView heading;
    Typeface tfNormal;
    /**
     * Created by each openMenuPage call; closeMenuPage calls it, so the menu must have been opened
     * before it is closed.
     */
    private SlidingMenuNewFragment sFragment;
    /**
     * Created in onCreate and used by the permission result handler to ask again, show an alert or
     * mark the storage overlay as handled.
     */
    PermissionOverLay permissionOverLay;

    /**
     * Runs only on API 23+, where checkSelfPermission exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] varPermissions = new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // If the permission is already granted when the result arrives, grantResults is not
            // read and the else branch just records the overlay as shown.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                        // A true rationale flag means the system prompt can still appear, so the
                        // overlay requests the permission again; otherwise an alert with the
                        // storage-required text is shown instead.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            permissionOverLay.checkParticularPermission(this, varPermissions);
                        } else {

                            permissionOverLay.showAlertDialog(getResources().getText(R.string.permission_storage_required).toString(), this);
                        }
                    }else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                        // The stored flag userShown/show_storage_overlay_permission marks the
                        // storage overlay as handled; the same two steps run in the
                        // already-granted branch below.
                        StoreRetrieveDetails.getInstance().storeBoolean("userShown","show_storage_overlay_permission",true);
                        permissionOverLay.setOnDismissListener(dialog -> {permissionOverLay.dismiss();});

                    }
                }

            }else{

                StoreRetrieveDetails.getInstance().storeBoolean("userShown","show_storage_overlay_permission",true);
                permissionOverLay.setOnDismissListener(dialog -> {permissionOverLay.dismiss();});
            }
        }
    }

    /**
     * Disabling the icon before animating blocks further taps until the open animation ends, when
     * the listener is switched to onClickCloseMenu.
     */
    private View.OnClickListener onClickOpenMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            settingsMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            openMenuPage();
        }
    };

    /**
     * Mirror of onClickOpenMenu; the close animation's end puts onClickOpenMenu back and
     * re-enables the icon.
     */
    private View.OnClickListener onClickCloseMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            settingsMenuIcon.setEnabled(false);
            Constants.playRawFile(R.raw.button);
            closeMenuPage();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        Config.collectLifecycleData();
        // When both ok_clicked and call_resume are stored true, call_resume is reset to false, so
        // this branch fires only once for each time the flag is set.
        if(StoreRetrieveDetails.getInstance().getBoolean("userShown","ok_clicked") && StoreRetrieveDetails.getInstance().getBoolean("userShown","call_resume")){
            StoreRetrieveDetails.getInstance().storeBoolean("userShown","call_resume",false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        Config.pauseCollectingLifecycleData();

    }

    /**
     * True only from the end of the open fade to the end of the close fade; onBackPressed reads it
     * to choose between closing the menu and leaving the screen.
     */
    private boolean menuOpened = false;
    public void closeMenuPage() {
        // The menu fragment plays its own reverse animation alongside the icon and container
        // animations below.
        sFragment.reverseAnimation(-1);
        // These pivots match openMenuPage: menuLine1 scales from its left edge and menuLine3 from
        // its centre, so scaling back to 1 returns each bar to its original bounds.
        menuLine1.setPivotX(0.0f);
        menuLine3.setPivotX(menuLine3.getWidth()/2);

        // Fade In animation
        blackLine1.setAlpha(0.0f);
        blackLine1.animate().alpha(1.0f).setDuration(500L).withLayer().start();
        blackLine2.setAlpha(0.0f);
        blackLine2.animate().alpha(1.0f).setDuration(500L).withLayer().start();
        blackLine3.setAlpha(0.0f);
        blackLine3.animate().alpha(1.0f).setDuration(500L).withLayer().start();

        // Rotate line animation
        ObjectAnimator menuLine3YAnimator = ObjectAnimator.ofFloat(menuLine3, "translationY",
                0.0f);
        // Each animator names only an end value (no offset, no rotation, scale 1, full alpha), so
        // the bars return to their stacked form from whatever state the open animation left.
        ObjectAnimator menuLine3RotateAnimator = ObjectAnimator.ofFloat(menuLine3, "rotation",
                0.0f);
        ObjectAnimator menuLine2AlphaAnimator = ObjectAnimator.ofFloat(menuLine2, "alpha",
                0.0f, 1.0f);
        ObjectAnimator menuLine1RotateAnimator = ObjectAnimator.ofFloat(menuLine1, "rotation",
                0.0f);
        ObjectAnimator menuLine1ScaleAnimator = ObjectAnimator.ofFloat(menuLine1, "scaleX",
                1.0f);
        ObjectAnimator menuLine3ScaleAnimator = ObjectAnimator.ofFloat(menuLine3, "scaleX",
                1.0f);

        menuLine1ScaleAnimator.setDuration(500L);
        menuLine3ScaleAnimator.setDuration(500L);
        menuLine3YAnimator.setDuration(500L);
        menuLine3RotateAnimator.setDuration(500L);
        menuLine2AlphaAnimator.setDuration(500L);
        menuLine1RotateAnimator.setDuration(500L);

        // All six bar animators share the 500 ms duration of the container fade, so the icon and
        // the menu finish together.
        menuLine1ScaleAnimator.start();
        menuLine3ScaleAnimator.start();
        menuLine3YAnimator.start();
        menuLine3RotateAnimator.start();
        menuLine2AlphaAnimator.start();
        menuLine1RotateAnimator.start();

        // Fade out the menu container
        containerLayout.setAlpha(1.0f);
        // Only when the fade ends does the container become invisible and the listener flip back
        // to opening; re-enabling the icon comes last so no tap lands mid-animation.
        containerLayout.animate().alpha(0.0f).setDuration(500L)
                .withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                containerLayout.setVisibility(View.INVISIBLE);
                settingsMenuIcon.setOnClickListener(onClickOpenMenu);
                menuOpened = false;
                settingsMenuIcon.setEnabled(true);
            }
        }).start();
    }

    private void openMenuPage() {
        // Show the sliding menu fragment

        containerLayout.setVisibility(View.VISIBLE);
        // Each open makes a new menu fragment and replaces whatever is in the container;
        // commitAllowingStateLoss lets the commit run even after the activity state is saved, and
        // the change is then not kept in that saved state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        sFragment = new SlidingMenuNewFragment();
        transaction.replace(R.id.container_layout, sFragment);
        transaction.commitAllowingStateLoss();

        menuLine1.setPivotX(0.0f);
        menuLine3.setPivotX(menuLine3.getWidth()/2);

        // Fade Out animation
        blackLine1.setAlpha(1.0f);
        // The black lines fade out in 200 ms, faster than the 500 ms bar and container animations.
        blackLine1.animate().alpha(0.0f).setDuration(200L)
                .withLayer().start();
        blackLine2.setAlpha(1.0f);
        blackLine2.animate().alpha(0.0f).setDuration(200L)
                .withLayer().start();
        blackLine3.setAlpha(1.0f);
        blackLine3.animate().alpha(0.0f).setDuration(200L)
                .withLayer().start();

        // Rotate line animation
        ObjectAnimator menuLine3YAnimator = ObjectAnimator.ofFloat(menuLine3, "translationY",
                -settingsMenuIcon.getHeight() / 4.0f);
        // menuLine3 rises by a quarter of the icon height and turns 135 degrees, menuLine1 turns
        // 45 degrees, both widen 1.5 times and menuLine2 fades, forming a cross; a 40 px icon
        // gives a -10 px shift.
        ObjectAnimator menuLine3RotateAnimator = ObjectAnimator.ofFloat(menuLine3, "rotation",
                135.0f);
        ObjectAnimator menuLine2AlphaAnimator = ObjectAnimator.ofFloat(menuLine2, "alpha",
                1.0f, 0.0f);
        ObjectAnimator menuLine1RotateAnimator = ObjectAnimator.ofFloat(menuLine1, "rotation",
                45.0f);
        ObjectAnimator menuLine1ScaleAnimator = ObjectAnimator.ofFloat(menuLine1, "scaleX",
                1.5f);
        ObjectAnimator menuLine3ScaleAnimator = ObjectAnimator.ofFloat(menuLine3, "scaleX",
                1.5f);

        menuLine1ScaleAnimator.setDuration(500L);
        menuLine3ScaleAnimator.setDuration(500L);
        menuLine3YAnimator.setDuration(500L);
        menuLine3RotateAnimator.setDuration(500L);
        menuLine2AlphaAnimator.setDuration(500L);
        menuLine1RotateAnimator.setDuration(500L);

        menuLine1ScaleAnimator.start();
        menuLine3ScaleAnimator.start();
        menuLine3YAnimator.start();
        menuLine3RotateAnimator.start();
        menuLine2AlphaAnimator.start();
        menuLine1RotateAnimator.start();

        // Fade in the menu container
        containerLayout.setAlpha(0.0f);
        // menuOpened, re-enabling and the switch to the close listener all wait for the fade-in to
        // end, so taps and back presses during opening do nothing.
        containerLayout.animate().alpha(1.0f).setDuration(500L)
                .withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuOpened = true;
                settingsMenuIcon.setEnabled(true);
                settingsMenuIcon.setOnClickListener(onClickCloseMenu);
            }
        }).start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // tfNormal has to be loaded before changeTabsFont runs further down.
        tfNormal = Typeface.createFromAsset(getAssets(), getString(R.string.titillium_regular));

        // Gives the Adobe Mobile library the application context before onResume starts lifecycle
        // collection.
        Config.setContext(this.getApplicationContext());
        Constants.tagScreen("settings activity page");

        permissionOverLay = PermissionOverLay.newInstance();

        fullSettingsPage = findViewById(R.id.full_settings_page);
        viewPagerFullLayout = findViewById(R.id.view_pager_full_lay);
        settingsLayout = findViewById(R.id.settingslay);
        ViewPager viewPager = findViewById(R.id.pager);
        heading = findViewById(R.id.heading_setting);
        containerLayout = findViewById(R.id.container_layout);
        settingsMenuIcon = findViewById(R.id.menu_icon_settings);
        menuLine1 = findViewById(R.id.menu_line1);
        menuLine2 = findViewById(R.id.menu_line2);
        menuLine3 = findViewById(R.id.menu_line3);
        blackLine1 = findViewById(R.id.black_line1);
        blackLine2 = findViewById(R.id.black_line2);
        blackLine3 = findViewById(R.id.black_line3);
        // The icon starts with the open handler; the menu animations swap it from then on.
        settingsMenuIcon.setOnClickListener(onClickOpenMenu);

        tabLayout = findViewById(R.id.tabs);
        // The pager is linked before its adapter is set below; the custom tab views are attached
        // later, in the layout callback.
        tabLayout.setupWithViewPager(viewPager);
        view1 = getLayoutInflater().inflate(R.layout.settings_custom_tab, null);
        view2 = getLayoutInflater().inflate(R.layout.settings_custom_tab, null);
        changeTabsFont();

        // The sizes depend on the page's measured size, known only after the first layout pass;
        // the listener removes itself so resizing and the entry animation run once.
        fullSettingsPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                fullSettingsPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The profile tab starts with the blue (selected) icon, then the current page's
                // icons and heading are applied.
                view1.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_profile_blue);
                tabLayout.getTabAt(0).setCustomView(view1);

                view2.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_game);
                tabLayout.getTabAt(1).setCustomView(view2);
                // This reapplies icons and heading for the current page, which matters when
                // goToGameTab has already moved the pager to the game tab.
                onPageSelected(viewPager.getCurrentItem());

                // setting dynamic height for the settings header layout
                settingsLayout.getLayoutParams().height = (10 * fullSettingsPage.getHeight())/100;
                settingsLayout.invalidate();
                settingsLayout.requestLayout();

                // setting dynamic position and height for viewPagerFullLayout
                viewPagerFullLayout.setY(((10 * fullSettingsPage.getHeight())/100.0f));
                // The header takes 10% of the page height and the pager area sits just below it
                // with the other 90%; a 1920 px page gives a 192 px header and a 1728 px pager at
                // y = 192, with integer division truncating any fraction.
                viewPagerFullLayout.getLayoutParams().height = (90 * fullSettingsPage.getHeight())/100;
                viewPagerFullLayout.invalidate();
                viewPagerFullLayout.requestLayout();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)settingsMenuIcon.getLayoutParams();
                // The icon is inset 5% of the width from the left and 2% of the height from the
                // top, as a square 9% of the page width; a 1080 px page gives a 54 px left margin
                // and a 97 px square, since 9720 / 100 truncates.
                params.setMargins((5 * fullSettingsPage.getWidth())/100, (2 * fullSettingsPage.getHeight())/100, 0, 0);
                settingsMenuIcon.setLayoutParams(params);
                settingsMenuIcon.getLayoutParams().width = fullSettingsPage.getWidth() * 9 / 100;
                settingsMenuIcon.getLayoutParams().height = fullSettingsPage.getWidth() * 9 / 100;

                // entryAnim reads settingsLayout's current height as its slide distance, so it has
                // to run after a completed layout.
                entryAnim();

            }
        });

        Typeface tfSemiBold = Typeface.createFromAsset(getAssets(), getString(R.string.titillium_semibold));
        heading.setTypeface(tfSemiBold);
        heading.setText(getResources().getText(R.string.profile_settings));

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
        // A limit of 2 keeps both tab pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        // The layout callback's onPageSelected call later shows the game heading and icons for
        // this case.
        if (getIntent().getBooleanExtra("goToGameTab",false)){
            viewPager.setCurrentItem(1);
        }

    }

    private void entryAnim(){
        // Header and menu container slide down from one header height above their place while the
        // pager and icon fade in, all over 1000 ms.
        ObjectAnimator slideDownSettingsAnimation = ObjectAnimator.ofFloat(settingsLayout, "translationY", -settingsLayout.getHeight(), 0);
        slideDownSettingsAnimation.setDuration(1000);
        slideDownSettingsAnimation.start();

        ObjectAnimator slideDownContentAnimation = ObjectAnimator.ofFloat(containerLayout, "translationY", -settingsLayout.getHeight(), 0);
        slideDownContentAnimation.setDuration(1000);
        slideDownContentAnimation.start();

        viewPagerFullLayout.setAlpha(0.0f);
        viewPagerFullLayout.animate().alpha(1.0f).withLayer().setDuration(1000).start();

        settingsMenuIcon.setAlpha(0.0f);
        settingsMenuIcon.animate().alpha(1.0f).withLayer().setDuration(1000).start();
    }

    @Override
    public void onBackPressed() {

        // While the menu is open, back only closes it, and only if the icon is enabled, so a back
        // press during a menu animation is ignored.
        if(menuOpened){
            if(settingsMenuIcon.isEnabled()){
                settingsMenuIcon.setEnabled(false);
                closeMenuPage();
            }
        }else {
            // The entry animation is played in reverse, and HomePageActivity starts when the pager
            // fade ends; finish then ends this activity, and the default back handling is not
            // called.
            ObjectAnimator slideUpSettingsAnimation = ObjectAnimator.ofFloat(settingsLayout, "translationY", -settingsLayout.getHeight());
            slideUpSettingsAnimation.setDuration(1000);
            slideUpSettingsAnimation.start();

            ObjectAnimator slideUpContentAnimation = ObjectAnimator.ofFloat(containerLayout, "translationY", -settingsLayout.getHeight());
            slideUpContentAnimation.setDuration(1000);
            slideUpContentAnimation.start();


            settingsMenuIcon.setAlpha(1.0f);
            settingsMenuIcon.animate().alpha(0.0f).withLayer().setDuration(1000).start();

            viewPagerFullLayout.setAlpha(1.0f);
            viewPagerFullLayout.animate().alpha(0.0f).withLayer().setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    Intent i = new Intent(SettingsActivity.this, HomePageActivity.class);
                    startActivity(i);
                    finish();
                }
            }).start();
        }
    }

    private void changeTabsFont() {

        // Walks the TabLayout's first child, the strip holding the tab views, and each direct
        // child of every tab, setting tfNormal only on direct TextView children.
        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(tfNormal);
                }
            }
        }
    }


    @Override
    public void onPageSelected(int position) {
        // The selected tab gets the blue icon and the other the plain one, and the heading
        // follows; positions other than 0 and 1 change nothing.
        switch (position){
            case 0:
                heading.setText(getResources().getText(R.string.profile_settings));

                view1.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_profile_blue);
                tabLayout.getTabAt(0).setCustomView(view1);

                view2.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_game);
                tabLayout.getTabAt(1).setCustomView(view2);

                break;
            case 1:
                heading.setText(getResources().getText(R.string.game_settings));



                view1.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_profile);
                tabLayout.getTabAt(0).setCustomView(view1);
                view2.findViewById(R.id.settings_tab_icon).setBackgroundResource(R.drawable.settings_game_blue);
                tabLayout.getTabAt(1).setCustomView(view2);
                break;
        }
    }

    /**
     * Scroll callbacks are required by OnPageChangeListener; only page selection is used here.
     */
    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
}
