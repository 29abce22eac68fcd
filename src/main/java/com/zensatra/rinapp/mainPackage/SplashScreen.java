/*
 * Runs the app's launch screen and decides which screen comes next. onCreate resets per-launch
 * flags in the StoreRetrieveDetails singleton, starts a backward sync when online, and sizes the
 * splash views from the screen height once the first layout pass is done.
 * splashScreenIntroAnimation then plays a fade and spring intro whose end schedules initialise.
 * initialise calls gotoSelectAct, which picks the first unmet step from stored state and shows its
 * fragment in the container or starts the next activity. onLanguageSelected and loginComplete both
 * re-enter gotoSelectAct, so routing is always recomputed from the updated store, while onStart
 * handles Branch deep-link sessions and referral credits on its own.
 */
package com.zensatra.rinapp.mainPackage;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.FullScreenVideoFragment;
import com.zensatra.rinapp.commonClasses.ReminderBroadcastReceiver;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.firebase.FirebaseMessages;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
import com.zensatra.rinapp.notification.NotificationHelper;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.onboarding.SignInUsingMobile;
import com.zensatra.rinapp.onboarding.UserDetailFormAfterSkip;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import needle.Needle;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.SyncData;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the LanguageChooserFragment listener, so a language picked in the container fragment
 * comes back through onLanguageSelected and restarts routing.
 */
public class SplashScreen extends BaseFragmentActivity implements LanguageChooserFragment.LanguageSelectionListener {

    /**
     * Set only inside the Branch rewards callback, where it selects the referral wording of the
     * bonus notification over the invite wording.
     */
    boolean referring = false;
    public PermissionOverLay permissionOverLay;

    /**
     * Shared singleton assigned in onCreate; every routing decision in gotoSelectAct and the
     * rewards callback reads it.
     */
    StoreRetrieveDetails storeRetrieveDetails = null;
    private boolean isFromSettings;
    private Handler handler = new Handler();
    private Branch branch;
    private boolean isSignedIn;

    View dialogLayout;

    private ImageView logo;
    private ImageView rinLogoImage;
    private ImageView splashBottomImage1;
    private RelativeLayout splashScreenLayout;

    private RelativeLayout pagerDotsLayout;
    FrameLayout guruImageLayout;
    LinearLayout languageSelectedLayout;
    LinearLayout languageSelected;
    LinearLayout zensatraLogoLayout;
    /**
     * Pixel height of the display, filled in onCreate. It is the base for the percentage sizes and
     * for the off-screen start position of the container in goSignIn.
     */
    int screenHeight;

    SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the splash artwork can use the whole display height that
        // screenHeight measures.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.noanim, R.anim.activity_fade_out);
        // A failed inflation is only logged; the code after it still runs.
        try {
            setContentView(R.layout.splash_screen);
        } catch (Exception e) {
            Timber.e(e);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Timber.e(getIntent().getExtras().toString());
        }

        Config.setContext(this.getApplicationContext());
        Constants.tagScreen("Rin Screen Page");

        // Both helpers are fetched before any flag is touched, because the version check and all
        // later resets go through storeRetrieveDetails.
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        permissionOverLay = PermissionOverLay.newInstance();
        // Re-store the user model when the app version has changed since the last launch
        if (!storeRetrieveDetails.getString("userShown", "CurrentVersion", "").equals("") && !storeRetrieveDetails.getString("userShown", "CurrentVersion", "").equals("61027(1.0.2.7)")) {
            storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, true);
        }
        // Written after the comparison above so that the next launch compares against this value.
        // On a fresh install the stored value is the empty string, so the user model is not
        // re-stored; only a different non-empty value triggers that.
        storeRetrieveDetails.storeString("userShown", "CurrentVersion", "61027(1.0.2.7)");
        // These status flags start false on every launch.
        storeRetrieveDetails.setFetchStatusPlacement(false);
        storeRetrieveDetails.storeBooleanCompletion("resumeStatusGetAllFor", false);


        dialogLayout = getLayoutInflater().inflate(R.layout.check_tts, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(dialogLayout);
        prefs = getSharedPreferences("userShown", MODE_PRIVATE);

        Constants.getRemoteConfigData(this);
        if (storeRetrieveDetails.promptEnabled()) {
            ReminderBroadcastReceiver reminderBroadcastReceiver = ReminderBroadcastReceiver.getInstance();
        }
        storeRetrieveDetails.setFetchStatusCertificate(false);
        storeRetrieveDetails.storeBooleanCompletion("fetched_status_email", false);
        storeRetrieveDetails.storeBooleanCompletion("leaderboard_new_fetch_required", true);
        storeRetrieveDetails.storeBooleanCompletion("certificate_pop_up_shown", false);
        // The key is suffixed with the stored userId. With an empty id it becomes plain
        // "resumeStatusGetAllFor", the same key already cleared a few lines above.
        storeRetrieveDetails.storeBooleanCompletion("resumeStatusGetAllFor" + storeRetrieveDetails.getStringUserDetails("userId", ""), false);


        // True only when the caller put fromSettings in the intent. It makes back return to
        // SettingsActivity and makes gotoSelectAct show the language chooser.
        isFromSettings = getIntent().getBooleanExtra("fromSettings", false);
        // Only when a network is available, a Sync request carries the TinyDB updatedAt string as
        // lastUpdated. Both callbacks passed are null, so no result is handled here.
        if (Constants.isNetworkAvailable()) {
            TinyDB tinyDB = TinyDB.getInstance();
            Sync syncModel = new Sync();
            SyncData syncData = new SyncData();

            syncData.setLastUpdated(tinyDB.getString("updatedAt"));
            syncModel.setData(syncData);
            ServerHelper.getInstance().backwardSync(syncModel, null, null);
        }


        rinLogoImage = findViewById(R.id.rin_logo_image);
        splashBottomImage1 = findViewById(R.id.splash_bottom_image1);
        pagerDotsLayout = findViewById(R.id.pager_dots_layout);
        zensatraLogoLayout = findViewById(R.id.zensatra_logo_layout);

        // Picasso loads the bundled drawables into the image views.
        Picasso.get()
                .load(R.drawable.rin_title_logo)
                .into(rinLogoImage);

        Picasso.get()
                .load(R.drawable.splash_bottom_bg)
                .into(splashBottomImage1);

        logo = findViewById(R.id.logo);
        ImageView arrowDown = findViewById(R.id.arrow_down_lang);
        Picasso.get().load(R.drawable.arrow_down_lang_page)
                .into(arrowDown);

        guruImageLayout = findViewById(R.id.guru_image_layout);
        languageSelectedLayout = findViewById(R.id.language_selected_layout);
        languageSelected = findViewById(R.id.language_layout);
        // Tapping the current language hides the language strip and the pager dots and reopens
        // LanguageChooserFragment with this activity's extras. That is the same fragment
        // gotoSelectAct shows when no language is stored, and commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        languageSelected.setOnClickListener(v -> {
                    Constants.playRawFile(R.raw.button);
                    languageSelectedLayout.setVisibility(View.GONE);
                    pagerDotsLayout.setVisibility(View.GONE);
                    findViewById(R.id.container).setAlpha(0f);
                    findViewById(R.id.container).animate().alpha(1.0f).setDuration(500).withLayer().start();

                    findViewById(R.id.container).setAlpha(1f);
                    findViewById(R.id.container).setVisibility(View.VISIBLE);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    LanguageChooserFragment languageChooserFragment = new LanguageChooserFragment();
                    languageChooserFragment.setArguments(getIntent().getExtras());
                    fragmentTransaction.replace(R.id.container, languageChooserFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
        );
        splashScreenLayout = findViewById(R.id.splash_screen_layout);
        // This reads the userSettings file. A missing key means the setting was never written, so
        // each such setting is explicitly set to false.
        SharedPreferences prefs = getSharedPreferences("userSettings", MODE_PRIVATE);
        if (!prefs.contains("sounds")) {
            storeRetrieveDetails.setSoundEnabled(false);
        }
        if (!prefs.contains("accessibility")) {
            storeRetrieveDetails.setAccessibilityEnabled(false);
        }
        if (!prefs.contains("audioGuide")) {
            storeRetrieveDetails.setAudioGuideEnabled(false);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Sizes are applied only after the first layout, when layout params exist. The listener
        // removes itself first because global layout fires on every pass, and each pass would
        // otherwise start another intro.
        splashScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                splashScreenLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The arrow is a square 1.5% of the screen height, so a 1920 px display gives
                // (int) 28.8 = 28 px.
                arrowDown.getLayoutParams().height = (int) (screenHeight * 1.5f / 100);
                arrowDown.getLayoutParams().width = (int) (screenHeight * 1.5f / 100);
                arrowDown.requestLayout();
                arrowDown.invalidate();

                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) zensatraLogoLayout.getLayoutParams();
                // The multiplication comes before the division, so integer math doesn't truncate
                // 11/100 to zero. On 1920 px this gives 211 px for both the logo layout's bottom
                // margin and the bottom image's height, so the logo sits just above the image.
                marginLayoutParams.setMargins(0, 0, 0, screenHeight * 11 / 100);
                zensatraLogoLayout.setLayoutParams(marginLayoutParams);
                splashBottomImage1.getLayoutParams().height = screenHeight * 11 / 100;
                splashBottomImage1.requestLayout();
                splashBottomImage1.invalidate();
                // The title logo is placed 10% down the screen and sized as a square 85% of the
                // width, for example 918 px on a 1080 px wide display.
                rinLogoImage.setY(screenHeight * 10f / 100);
                rinLogoImage.getLayoutParams().height = screenWidth * 85 / 100;
                rinLogoImage.getLayoutParams().width = screenWidth * 85 / 100;
                rinLogoImage.requestLayout();
                rinLogoImage.invalidate();
                // The logo is sized from the height alone, 15% tall by 10% wide, so 1920 px gives
                // 288 by 192 px.
                logo.getLayoutParams().height = screenHeight * 15 / 100;
                logo.getLayoutParams().width = screenHeight * 10 / 100;

                logo.requestLayout();
                logo.invalidate();

                splashScreenIntroAnimation();
            }
        });
        Constants.generateBranchLink(this, null, null);

    }

    /**
     * Waits for one more layout pass, so the sizes set in onCreate are applied before anything
     * becomes visible. The logo layout then fades in over 500 ms while the title logo fades in
     * over 300 ms, and only the end of the title fade starts the bottom image's spring.
     */
    private void splashScreenIntroAnimation() {
        splashScreenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                splashScreenLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                guruImageLayout.setVisibility(View.VISIBLE);
                zensatraLogoLayout.setVisibility(View.VISIBLE);
                zensatraLogoLayout.setAlpha(0f);
                zensatraLogoLayout.animate().alpha(1.0f).setDuration(500).withLayer().start();

                rinLogoImage.setVisibility(View.VISIBLE);
                rinLogoImage.setAlpha(0f);

                rinLogoImage.animate().alpha(1.0f).setDuration(300).withLayer().
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                splashBottomImage1.setVisibility(View.VISIBLE);
                                // Offsetting the image by its own height starts it just below its
                                // laid-out place. The spring then brings the translation back to
                                // 0, and a damping ratio of 0.5 is below 1, so it overshoots and
                                // settles with a bounce.
                                splashBottomImage1.setTranslationY(splashBottomImage1.getHeight());
                                SpringAnimation springAnimation = new SpringAnimation(splashBottomImage1, SpringAnimation.TRANSLATION_Y);
                                SpringForce springForce = new SpringForce();
                                springForce.setFinalPosition(0);
                                springForce.setStiffness(350f);
                                springForce.setDampingRatio(0.5f);

                                springAnimation.setSpring(springForce);

                                // The end listener ignores the canceled flag, so initialise runs 1
                                // s after the spring stops for any reason, unless by then back has
                                // finished the activity or a turn of the phone has destroyed it (the
                                // new instance routes itself). It is posted on a new Handler rather
                                // than the handler field, so removeCallbacksAndMessages in goSignIn
                                // and gotoSelectAct does not cancel it.
                                springAnimation.addEndListener((dynamicAnimation, canceled, value, velocity) -> new Handler().postDelayed(() -> {
                                    if (!isFinishing() && !isDestroyed()) initialise();
                                }, 1000));
                                springAnimation.start();
                            }

                        }).start();


            }


        });
    }

    /**
     * Decides from the live permission state as well as the result arrays, and only on API 23 and
     * later. When camera and storage are both held, it stores one of two userShown flags depending
     * on whether audio is also held. Otherwise only the first result is read: a denial with a
     * rationale asks again through the overlay, and a denial without one shows the
     * required-permission alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The camera and storage pair that the overlay checks again.
        String[] permissions2 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_camera_overlay_permission", true);
                } else {
                    StoreRetrieveDetails.getInstance().storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
                permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
            } else {
                // The arrays are empty when the request was interrupted, so nothing is done in
                // that case.
                if (grantResults.length >= 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (shouldShowRequestPermissionRationale(permissions[0])) {
                            permissionOverLay.checkParticularPermission(this, permissions2);
                        } else {
                            permissionOverLay.showAlertDialog(getResources().getText(R.string.this_permission_is_required).toString(), this);
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionOverLay.checkParticularPermission(this, permissions2);
                    }
                }
            }
        }
    }

    /**
     * checkPath routes on the calling thread before the worker starts. The worker only gathers the
     * device country and sets up Branch and the notification helper, so routing never waits on it.
     */
    public void initialise() {
        checkPath();
        Thread getDeviceData = new Thread(() -> {
            try {
                String country;

                Map<String, Object> contextData = new HashMap<>();
                contextData.put("App Version", "61027(1.0.2.7)");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // API 24 and later expose a locale list, and its first entry is used. Older
                    // versions read the single locale field.
                    country = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    country = getResources().getConfiguration().locale.getCountry();
                }

                // A locale with no region gives an empty country. That case is skipped, so a
                // stored country is never overwritten with an empty string.
                if (!country.equals("")) {
                    contextData.put("Country", country);
                    // The country is written into both user models and then persisted.
                    storeRetrieveDetails.getUserModelUpdate().setCountry(country);
                    storeRetrieveDetails.userModelComplete.setCountry(country);
                    storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                }

                Branch branch = Branch.getAutoInstance(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper notificationHelper = new NotificationHelper(this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        getDeviceData.start();
    }


    /**
     * Called from gotoSelectAct when the user is not logged in. goSignIn puts Login in the
     * container, and if a language is stored its local name is shown in the header with a 500 ms
     * fade-in.
     */
    private void setIntroSlides() {
        goSignIn();
        pagerDotsLayout.setVisibility(View.VISIBLE);
        if (!storeRetrieveDetails.getLang().equals("")) {
            ((TextView) findViewById(R.id.lang_header_title)).setText(Constants.getLanguageNameInLocalLanguage(storeRetrieveDetails.getLang()));
            languageSelectedLayout.setVisibility(View.VISIBLE);
            languageSelectedLayout.setAlpha(0f);
            languageSelectedLayout.animate().alpha(1.0f).setDuration(500).withLayer().start();

        }
    }

    /**
     * Routing is redone only for request code 505 with result code 1; any other result leaves the
     * screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 505) {
            if (resultCode == 1) {
                checkPath();
            }
        }

    }

    private void checkPath() {
        gotoSelectAct();
    }

    /**
     * When opened from settings, back starts SettingsActivity without finishing. Otherwise it
     * sends the user to the launcher home screen and finishes the splash.
     */
    @Override
    public void onBackPressed() {
        if (isFromSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        }
    }


    /**
     * A Branch session starts only when the intent carries a data URI. On success, rewards are
     * loaded on a background pool of two threads, and the UI work is sent back with runOnUiThread.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Branch init
        branch = Branch.getInstance(this);

        if (getIntent() != null && getIntent().getData() != null) {
            branch.initSession(new Branch.BranchReferralInitListener() {
                                   @Override
                                   public void onInitFinished(JSONObject referringParams, BranchError error) {
                                       if (error == null) {

                                           Needle.onBackgroundThread()
                                                   .withThreadPoolSize(2)
                                                   .execute(() -> {
                                                               branch = Branch.getInstance(SplashScreen.this);

                                                               branch.loadRewards(new Branch.BranchReferralStateChangedListener() {
                                                                   @Override
                                                                   public void onStateChanged(boolean changed, @Nullable BranchError error) {
                                                                       isSignedIn = storeRetrieveDetails.isLoggedIn();
                                                                       // Credits must exceed 10 and the user must be logged
                                                                       // in; all credits are then redeemed and stored as
                                                                       // other score. For example, 500 credits is a
                                                                       // multiple of 250, so the ref count becomes 2 and
                                                                       // the referral text is used. With 100 credits the
                                                                       // invite text is used, and with 10 credits nothing
                                                                       // happens.
                                                                       if (branch.getCredits() > 10 && isSignedIn) {
                                                                           Branch.getInstance(SplashScreen.this).redeemRewards(branch.getCredits());
                                                                           storeRetrieveDetails.storeOtherScore(branch.getCredits());
                                                                           if (branch.getCredits() % 250 == 0) {
                                                                               referring = true;
                                                                               storeRetrieveDetails.storeRefCount(branch.getCredits() / 250);
                                                                           }
                                                                           runOnUiThread(() -> {
                                                                               if (referring) {
                                                                                   FirebaseMessages.sendNotification(SplashScreen.this, "Bonus coins", "You just got " + branch.getCredits() + " bonus coins for referring your friends", "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.funny, "General");
                                                                               } else {
                                                                                   FirebaseMessages.sendNotification(SplashScreen.this, "Bonus coins", "You just got " + branch.getCredits() + " bonus coins for accepting your friends invite", "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.funny, "General");
                                                                               }
                                                                           });
                                                                       }
                                                                   }
                                                               });
                                                           }
                                                   );
                                       }
                                   }
                               },
                    this.getIntent().getData(), this);

        }
    }


    /**
     * Replacing the intent means later getIntent calls, such as the data check in onStart and the
     * extras passed to LanguageChooserFragment, see the newest intent rather than the launch one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * The overlay check runs only when both ok_clicked and call_resume are set. call_resume is
     * cleared first, so each time it is set the check happens on a single resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        String[] permissionArray = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (StoreRetrieveDetails.getInstance().getBoolean("userShown", "ok_clicked") && StoreRetrieveDetails.getInstance().getBoolean("userShown", "call_resume")) {
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "call_resume", false);
            permissionOverLay.checkParticularPermission(this, permissionArray);
        }

    }


    /**
     * Stores a successful text-to-speech start in the inherited ttsInitializeSuccess flag.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        ttsInitializeSuccess = true;
    }


    /**
     * Stops the analytics lifecycle collection that onResume starts, so collection covers only the
     * time the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }


    /**
     * Cancels the handler's pending work, then slides the container up from below the screen while
     * Login is put in it. The stored email, Google and Facebook ids and phone number are cleared
     * first, so sign-in starts with no identity. Any failure is printed and the splash stays as it
     * is.
     */
    public void goSignIn() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            FrameLayout containerLayout = findViewById(R.id.container);
            // A translation equal to the screen height puts the container just off the bottom
            // edge. The spring then returns it to 0, and a damping ratio of 0.7 gives less bounce
            // than the bottom image's 0.5.
            containerLayout.setTranslationY(screenHeight);
            containerLayout.setVisibility(View.VISIBLE);
            SpringAnimation springAnimation = new SpringAnimation(containerLayout, SpringAnimation.TRANSLATION_Y);
            SpringForce springForce = new SpringForce();
            springForce.setFinalPosition(0);
            springForce.setStiffness(350f);
            springForce.setDampingRatio(0.7f);
            springAnimation.setSpring(springForce);
            springAnimation.start();

            Login login = new Login();
            storeRetrieveDetails.setUserEmail(null);
            storeRetrieveDetails.storeStringUserDetails("idGoogle", null);
            storeRetrieveDetails.storeStringUserDetails("idFacebook", null);
            storeRetrieveDetails.storeStringUserDetails("phoneNumber", null);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setAlpha(1f);
            fragmentTransaction.replace(R.id.container, login);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order and the first match wins, so moving a branch changes which
     * step a user sees first. An available update comes before everything else. Its dialog cannot
     * be cancelled, and its confirm button only opens the store listing, so routing goes no
     * further on that path.
     */
    public void gotoSelectAct() {
        if (Constants.isNetworkAvailable() && Constants.checkForUpdate()) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText("Update Available");
            sweetAlertDialog.setContentText("A new update is available.Please update to continue.");
            sweetAlertDialog.setConfirmText("Update");
            sweetAlertDialog.setConfirmClickListener((c -> {
                Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rin&hl=en"));
                startActivity(updateIntent);
            }));
            sweetAlertDialog.show();
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            try {
                // An empty stored language, or a launch from settings, skips every later branch
                // and shows the language chooser instead.
                if (!StoreRetrieveDetails.getInstance().getLang().equals("") && !isFromSettings) {
                    // The intro video is shown only once, only above API 19, and only when the
                    // YouTube app is installed. The loading view is hidden so the video fragment
                    // is not covered.
                    if (!storeRetrieveDetails.getBooleanCompletion("intro_video_shown") && Build.VERSION.SDK_INT > 19 && Constants.isAppInstalled("com.google.android.youtube")) {
                        findViewById(R.id.container).setAlpha(1f);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        findViewById(R.id.container_loading).setVisibility(View.GONE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, new FullScreenVideoFragment());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (storeRetrieveDetails.getCurrentCareerWithNoDefault().equals("")) {
                        findViewById(R.id.container).setAlpha(1f);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        CareerSelectionFragment careerSelectionFragment = new CareerSelectionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromSplash", true);
                        careerSelectionFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.container, careerSelectionFragment, "careerFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (((storeRetrieveDetails.getUserModelUpdate().getIdFacebook() != null && !storeRetrieveDetails.getUserModelUpdate().getIdFacebook().equals("")) || (storeRetrieveDetails.getUserModelUpdate().getIdGoogle() != null && !storeRetrieveDetails.getUserModelUpdate().getIdGoogle().equals(""))) && (storeRetrieveDetails.userModelComplete.getPhoneNumber() == null || storeRetrieveDetails.userModelComplete.getPhoneNumber().equals(""))) {
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        findViewById(R.id.container).setAlpha(1f);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, new SignInUsingMobile());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (!storeRetrieveDetails.isLoggedIn()) {
                        findViewById(R.id.container).setVisibility(View.GONE);
                        pagerDotsLayout.setVisibility(View.VISIBLE);
                        setIntroSlides();
                    } else if (storeRetrieveDetails.userModelComplete.getFirstName() == null || storeRetrieveDetails.userModelComplete.getFirstName().equals("") || storeRetrieveDetails.getStringUserDetails("userName", "").equals("") || storeRetrieveDetails.getStringUserDetails("gender", "").equals("") || storeRetrieveDetails.userModelComplete.getGender() == null || storeRetrieveDetails.userModelComplete.getGender().equals("")) {

                        // Reached when the user is logged in but the first name, the stored
                        // userName or the gender is empty in either store; UserDetailFormAfterSkip
                        // collects them.
                        findViewById(R.id.container).setVisibility(View.GONE);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        findViewById(R.id.container).setAlpha(1f);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, new UserDetailFormAfterSkip());
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (storeRetrieveDetails.getCurrentCareerWithNoDefault().equals("GE") && storeRetrieveDetails.getPlacedLevel("").equals("")) {
                        Intent intent = new Intent(ApplicationClass.getContext(), ThemeActivity.class);
                        intent.putExtra("set_id", "PTEL01");
                        intent.putExtra("theme", "plane");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent homePageIntent = new Intent(this, HomePageActivity.class);
                        homePageIntent.putExtra("set_id", "GEBL01");
                        startActivity(homePageIntent);
                        finish();
                    }
                } else {
                    try {
                        findViewById(R.id.container).setAlpha(1f);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        LanguageChooserFragment languageChooserFragment = new LanguageChooserFragment();
                        languageChooserFragment.setArguments(getIntent().getExtras());
                        fragmentTransaction.replace(R.id.container, languageChooserFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The language is stored before gotoSelectAct runs again, so its language check now reads the
     * new value.
     */
    @Override
    public void onLanguageSelected(String language) {
        storeRetrieveDetails.setLang(SplashScreen.this, language);
        pagerDotsLayout.setVisibility(View.VISIBLE);
        gotoSelectAct();

    }

    /**
     * Re-enters routing after login, so the next unmet step is chosen from the updated store.
     */
    public void loginComplete() {
        gotoSelectAct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
