/*
 * Shows the sign-in screen, starts Google, Facebook or mobile-number sign-in, and routes the
 * result onward. onCreateView binds the views and registers both networks with the shared
 * EasyLogin instance. It also wires click handlers that slide the sign-in sheet away, tag
 * analytics events, store the chosen sign-in type and request the network login while a loading
 * view is shown. Each network reports back through onLoginSuccess or onError. Success either goes
 * straight to selectGoToPage or passes the token and this fragment to ServerHelper, while failure
 * goes through cancelLoading. The "from" argument picks the compact leaderboard variant or the
 * full page, and also picks which container hosts the loading view.
 */
package com.zensatra.rinapp.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.mainPackage.ReferralActivity;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.ProgressFragment;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.LoadingFragment;
import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import com.zensatra.rinapp.supportClasses.easylogin.EasyLogin;
import com.zensatra.rinapp.supportClasses.easylogin.listener.OnLoginCompleteListener;
import com.zensatra.rinapp.supportClasses.easylogin.networks.FacebookNetwork;
import com.zensatra.rinapp.supportClasses.easylogin.networks.GoogleNetwork;
import com.zensatra.rinapp.supportClasses.easylogin.networks.SocialNetwork;
import com.facebook.login.widget.LoginButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the OnLoginCompleteListener for both networks, so their results arrive in onLoginSuccess
 * and onError here, and ServerHelper also receives this instance.
 */
public class Login extends BaseFragment implements OnLoginCompleteListener {

    /**
     * The current context.
     */
    private FragmentActivity activity;

    /**
     * The root view.
     */
    private View rootView;

    /**
     * True on the full page and false when "from" is "leaderboard". When true, a login click
     * creates a LoadingFragment; when false, only the leaderboard loading view can be shown.
     */
    private boolean loadingNeeded;

    /**
     * Access token taken from the network that last reported success. It is passed to
     * ServerHelper, and a network other than Google or Facebook leaves the previous value in
     * place.
     */
    private AccessToken token;

    /**
     * Runs on every construction, including the framework's no-argument recreation. When
     * StoreRetrieveDetails reports no logged-in user, EasyLogin's stored preferences are reset
     * before any view exists.
     */
    public Login() {
        if (!StoreRetrieveDetails.getInstance().isLoggedIn()) {
            EasyLogin.getInstance().resetPrefs();
        }
    }


    /**
     * Created as a field initializer, before onCreateView, but it only reads the views and
     * GOOGLE_NETWORK when clicked, and onCreateView has assigned them by then.
     */
    private View.OnClickListener googleSignInClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network connection the click only shows a toast: no animation, no
            // analytics and no login request.
            if (Constants.isNetworkAvailable()) {
                // Translation is reset to 0 first so the slide always starts from the fully shown
                // position, then moves down by the sheet's own height over 300 ms.
                loginSlideLayout.setTranslationY(0);
                loginSlideLayout.animate()
                        .translationY(loginSlideLayout.getHeight())
                        .withLayer()
                        .setDuration(300)
                        .start();

                blackBg.animate()
                        .alpha(0)
                        .setDuration(200)
                        .start();

                // The parent is set GONE at 280 ms, just before the 300 ms slide ends, so the
                // dimmed overlay stops catching taps once the sheet is off screen.
                new Handler().postDelayed(() -> {
                    loginLayoutSlideParent.setVisibility(View.GONE);
                }, 280);

                HashMap<String, Object> params = new HashMap<>();
                params.put("label","sign in with google");
                params.put("context","Login");
                Constants.tagEvent("ButtonClick",params);

                // The double-brace map is an anonymous HashMap subclass whose initializer block
                // fills in the single "pressed" entry.
                Constants.triggerEvent("LoginNow", new HashMap<String, String>(){
                    {
                        put("pressed","google");
                    }
                },true);

                // The sign-in type is stored before the request. cancelLoading and
                // cancelLoginToShowMobilePage read it back (defaulting to "Facebook") to label
                // their analytics events.
                StoreRetrieveDetails.getInstance().storeStringUserDetails("signInType","Google");
                params = new HashMap<>();
                params.put("registrationType","Google");
                Constants.tagEvent("RegistrationStart", params);

                // A login is requested only when Google is not already connected. Otherwise the
                // click just logs, so no callback arrives and no loader is shown.
                if (!GOOGLE_NETWORK.isConnected()) {
                    GOOGLE_NETWORK.requestLogin(Login.this);
                    // The LoadingFragment is kept in loadingFragment so that cancelLoading,
                    // selectGoToPage or cancelLoginToShowMobilePage can later call reverseLoading
                    // on it.
                    if (loadingNeeded) {
                        activity.findViewById(R.id.container_loading)
                                .setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment
                                .newInstance(activity.getSupportFragmentManager(),
                                        R.id.container_loading);
                    }
                } else {
                    Timber.e("gplus already connected");
                }
            } else
                Toast.makeText(activity, "Please enable internet", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Google network.
     */
    private GoogleNetwork GOOGLE_NETWORK;

    /**
     * Facebook button.
     */
    private LoginButton fbLoginLayout;

    /**
     * Read from the "tabNo" argument, which defaults to 3 when the key is absent. It stays 0 when
     * there is no arguments bundle at all, and is handed to HomePageActivity.loginComplete.
     */
    private int gotoTab;

    /**
     * The leaderboard screen.
     */
    FrameLayout loginLeaderboardLayout;

    /**
     * The loading fragment.
     */
    private LoadingFragment loadingFragment;
    /**
     * These views are assigned in onCreateView, and the layout and key listeners set up there read
     * them later.
     */
    RelativeLayout loginFragmentLayout;
    TextView loginToContinue;
    ConstraintLayout loginSlideLayout;
    FrameLayout loginLayoutSlideParent;
    View blackBg;
    RelativeLayout signInCommonLayout;
    /**
     * Display height in pixels, used to size loginToContinue to 8 percent of the screen.
     */
    int screenHeight;

    private Typeface tfRegular;

    ScrollView termsConditionsLayout;

    ImageView termsCloseButton;
    TextView termsConditionButton;

    /**
     * Used only in selectGoToPage, and only when "from" is "leaderboard" and this is a
     * ProgressFragment.
     */
    private Fragment fragment = null;

    /** The leaderboard page that this login calls back once it is complete. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * the easy login object.
     */
    private EasyLogin easyLogin;

    /**
     * Comes from the "from" argument and stays empty when it is absent. The code compares it with
     * leaderboard, groups, progress, payment and talk, mostly ignoring case.
     */
    String from = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        Constants.tagScreen("Login Page");
        // Arguments are optional; without them gotoTab and from keep their defaults.
        Bundle b = getArguments();
        if (b != null) {
            gotoTab = b.getInt("tabNo", 3);
            from = b.getString("from", "");
        }
        activity = new WeakReference<>(getActivity()).get();

        // The semibold face styles the full-page Facebook button, and the regular face is kept for
        // the warning text in the version-mismatch dialog.
        Typeface tfSemiBold = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_semibold));
        tfRegular = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));

        loginFragmentLayout = rootView.findViewById(R.id.login_fragment_layout);

        loginSlideLayout = rootView.findViewById(R.id.login_layout_slide);

        ConstraintLayout mobileLayout = rootView.findViewById(R.id.mobile_layout);

        loginLayoutSlideParent = rootView.findViewById(R.id.login_layout_slide_full);
        loginToContinue = rootView.findViewById(R.id.login_to_continue);
        termsConditionButton = rootView.findViewById(R.id.terms_condition_button);
        signInCommonLayout = rootView.findViewById(R.id.sign_in_common_layout);
        termsConditionsLayout = rootView.findViewById(R.id.terms_conditions_layout);
        termsCloseButton = rootView.findViewById(R.id.terms_close_button);
        loginLeaderboardLayout = rootView.findViewById(R.id.login_leaderboard_layout);
        blackBg = rootView.findViewById(R.id.black_bg);

        ConstraintLayout googleSignIn = rootView.findViewById(R.id.google_sign_in);
        googleSignIn.setOnClickListener(googleSignInClick);

        // addSocialNetworks must run before the getSocialNetwork lookups below, so both networks
        // are registered before they are cast and stored.
        easyLogin = EasyLogin.getInstance();
        addSocialNetworks();
        GOOGLE_NETWORK = (GoogleNetwork) easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE);
        FacebookNetwork fbNetwork = (FacebookNetwork) easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK);

        // Full page by default; the leaderboard branch turns the loading fragment off.
        loadingNeeded = true;

        // The leaderboard variant uses its own Facebook button, gets no mobile sign-in handler and
        // keeps its font as defined in the layout.
        if ("leaderboard".equals(from)) {
            fbLoginLayout = rootView.findViewById(R.id.fb_leaderboard_layout);
            loadingNeeded = false;
        } else {

            fbLoginLayout = rootView.findViewById(R.id.fb_layout);
            fbLoginLayout.setTypeface(tfSemiBold);
            fbLoginLayout.setVisibility(View.VISIBLE);

            // Mobile sign-in needs no network callback: it directly replaces the activity's
            // container with SignInUsingMobile.
            mobileLayout.setOnClickListener( view -> {
                if (Constants.isNetworkAvailable()) {
                    // The button is disabled for 1000 ms, so a quick double tap cannot commit two
                    // replace transactions.
                    mobileLayout.setEnabled(false);

                    Constants.triggerEvent("LoginNow", new HashMap<String, String>(){
                        {
                            put("pressed","phoneNumber");
                        }
                    },true);

                    StoreRetrieveDetails.getInstance().storeStringUserDetails("signInType","Mobile");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("registrationType","Mobile");
                    Constants.tagEvent("RegistrationStart", params);

                    activity.findViewById(R.id.container).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.container).setAlpha(1);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, new SignInUsingMobile());
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();

                    new Handler().postDelayed(() -> {
                        mobileLayout.setEnabled(true);
                    }, 1000);
                } else {
                    Toast.makeText(activity, "Please enable internet", Toast.LENGTH_SHORT).show();
                }
            });

            // Tapping the dimmed parent dismisses the sheet with the same slide-down, fade and 280
            // ms hide sequence as the login buttons.
            loginLayoutSlideParent.setOnClickListener(view -> {
                loginSlideLayout.setTranslationY(0);
                loginSlideLayout.animate()
                        .translationY(loginSlideLayout.getHeight())
                        .withLayer()
                        .setDuration(300)
                        .start();

                blackBg.animate()
                        .alpha(0)
                        .setDuration(200)
                        .start();

                new Handler().postDelayed(() -> {
                    loginLayoutSlideParent.setVisibility(View.GONE);
                }, 280);
            });

        }

        // A view holds one click listener, so this assignment is the one in effect for both
        // variants, and it repeats the dismiss sequence.
        loginLayoutSlideParent.setOnClickListener(view -> {
            loginSlideLayout.setTranslationY(0);
            loginSlideLayout.animate()
                    .translationY(loginSlideLayout.getHeight())
                    .withLayer()
                    .setDuration(300)
                    .start();

            blackBg.animate()
                    .alpha(0)
                    .setDuration(200)
                    .start();

            new Handler().postDelayed(() -> {
                loginLayoutSlideParent.setVisibility(View.GONE);
            }, 280);
        });

        // setCompoundDrawables uses the drawable's own bounds, here fixed at 2,0 to 25,50 pixels;
        // if the drawable is missing, the button gets no icon.
        Drawable fb_ic = ContextCompat.getDrawable(activity,R.drawable.login_ic_fb_new);
        if(fb_ic!=null)
            fb_ic.setBounds(2, 0, 25, 50);
        fbLoginLayout.setCompoundDrawables(fb_ic, null, null, null);
        // Follows the same steps as the Google click, but always requests the Facebook login. The
        // button is passed along with this fragment as listener.
        fbLoginLayout.setOnClickListener(view -> {
            if(Constants.isNetworkAvailable()){
                loginSlideLayout.setTranslationY(0);
                loginSlideLayout.animate()
                        .translationY(loginSlideLayout.getHeight())
                        .withLayer()
                        .setDuration(300)
                        .start();

                blackBg.animate()
                        .alpha(0)
                        .setDuration(200)
                        .start();

                new Handler().postDelayed(() -> {
                    loginLayoutSlideParent.setVisibility(View.GONE);
                }, 280);

                HashMap<String, Object> params = new HashMap<>();
                params.put("label","sign in with facebook");
                params.put("context","Login");
                Constants.tagEvent("ButtonClick",params);

                Constants.triggerEvent("LoginNow", new HashMap<String, String>(){
                    {
                        put("pressed","facebook");
                    }
                },true);

                StoreRetrieveDetails.getInstance().storeStringUserDetails("signInType","Facebook");
                params = new HashMap<>();
                params.put("registrationType","Facebook");
                Constants.tagEvent("RegistrationStart", params);

                fbNetwork.requestLogin(fbLoginLayout, Login.this);
                if (loadingNeeded) {
                    // For progress, payment and talk, the loader goes into this fragment's own
                    // loading_login container through the child fragment manager. Other full-page
                    // callers use the activity's container_loading.
                    if ((from.equalsIgnoreCase("progress")) || (from.equalsIgnoreCase("payment"))|| (from.equalsIgnoreCase("talk"))) {
                        rootView.findViewById(R.id.loading_login)
                                .setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment
                                .newInstance(getChildFragmentManager(),
                                        R.id.loading_login);
                    } else {
                        activity.findViewById(R.id.container_loading)
                                .setVisibility(View.VISIBLE);
                        loadingFragment = LoadingFragment
                                .newInstance(activity.getSupportFragmentManager(),
                                        R.id.container_loading);
                    }
                } else {
                    // The leaderboard variant creates no LoadingFragment and only reveals its
                    // inline loading view, which cancelLoading hides again.
                    if (from.equalsIgnoreCase("leaderboard")) {
                        rootView.findViewById(R.id.loading_layout_leaderboard)
                                .setVisibility(View.VISIBLE);
                    }
                }
            } else Toast.makeText(activity, "Please enable internet",Toast.LENGTH_SHORT).show();

        });

        // Reads the default display's metrics once here; the first layout pass below uses the
        // height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;


        // Runs once, because the listener removes itself first, after the first layout pass, when
        // the sheet and terms heights used by the slide animations are measured.
        loginFragmentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loginFragmentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(from.equalsIgnoreCase("leaderboard")){
                            loginLeaderboardLayout.setVisibility(View.VISIBLE);
                        } else {
                            signInCommonLayout.setVisibility(View.VISIBLE);
                            // Integer arithmetic: for example, a 1920 px screen gives 1920 * 8 /
                            // 100 = 153 px. requestLayout then applies the new height.
                            loginToContinue.getLayoutParams().height = (screenHeight * 8/100);
                            loginToContinue.invalidate();
                            loginToContinue.requestLayout();

                            // The back-key handler is installed only on the full page; the
                            // leaderboard variant never gets it here.
                            setBackPressListener();
                        }

                        // Opens the sheet. The overlay fades from alpha 0 to 1 in 200 ms while the
                        // sheet slides up from its own height to 0 with a slight overshoot
                        // (tension 0.7).
                        loginToContinue.setOnClickListener(view ->{

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("label","Log In/Sign up to continue");
                            params.put("context","Login");
                            Constants.tagEvent("ButtonClick",params);

                            Constants.triggerEvent("LoginPage", new HashMap<String, String>(){
                                {
                                    put("pressed","loginToContinue");
                                }
                            },true);

                            Constants.playRawFile(R.raw.button);

                            blackBg.setAlpha(0f);
                            loginLayoutSlideParent.setVisibility(View.VISIBLE);
                            blackBg.animate()
                                    .alpha(1)
                                    .setDuration(200)
                                    .start();

                            ObjectAnimator animationY = ObjectAnimator.ofFloat(loginSlideLayout, "translationY", loginSlideLayout.getHeight(), 0f);
                            animationY.setDuration(200);
                            animationY.setInterpolator(new OvershootInterpolator(0.7f));
                            animationY.start();
                            loginSlideLayout.setVisibility(View.VISIBLE);

                            // Installing the listener again also requests focus for the root view,
                            // which the key listener needs in order to receive the back key.
                            setBackPressListener();
                        });

                        // The terms panel slides up from its own height with the same 200 ms
                        // overshoot used for the sign-in sheet.
                        termsConditionButton.setOnClickListener(v -> {
                            Constants.playRawFile(R.raw.button);

                            Constants.tagScreen("Terms and Conditions Page");
                            Constants.triggerEvent("LoginPage", new HashMap<String, String>(){
                                {
                                    put("Custom Page View","Terms and Conditions Page");
                                }
                            },true);
                            ObjectAnimator animationY = ObjectAnimator.ofFloat(termsConditionsLayout, "translationY", termsConditionsLayout.getHeight(), 0f);
                            animationY.setDuration(200);
                            animationY.setInterpolator(new OvershootInterpolator(0.7f));
                            animationY.start();
                            termsConditionsLayout.setVisibility(View.VISIBLE);
                        });

                        termsCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Constants.playRawFile(R.raw.button);
                                // With a single target value, the animator starts from the current
                                // translation, so the panel slides down from wherever it is.
                                ObjectAnimator animationY = ObjectAnimator.ofFloat(termsConditionsLayout, "translationY", termsConditionsLayout.getHeight());
                                animationY.setDuration(200);
                                animationY.setInterpolator(new OvershootInterpolator(0.7f));
                                animationY.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // INVISIBLE rather than GONE keeps the panel measured, so
                                        // its height stays available for the next slide-up.
                                        termsConditionsLayout.setVisibility(View.INVISIBLE);
                                    }
                                });
                                animationY.start();
                            }
                        });
                    }
                });

        return rootView;
    }

    /**
     * Each network is added only when EasyLogin has none registered, so repeated calls from
     * onCreateView and cancelLoading do not stack duplicates. Any exception is printed and
     * swallowed.
     */
    private void addSocialNetworks() {
        try {
            if (easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE) == null) {
                easyLogin.addSocialNetwork(new GoogleNetwork(new WeakReference<>(getActivity()).get()));
            }
            //access permission for read
            ArrayList<String> mPermissions = new ArrayList<>(Collections.singletonList("public_profile, email, user_hometown, user_likes"));
            if (easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK) == null) {
                easyLogin.addSocialNetwork(new FacebookNetwork(activity, mPermissions));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached only while Google is not connected; a connected network keeps
     * whatever listener it had.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!GOOGLE_NETWORK.isConnected()) {
            GOOGLE_NETWORK.setListener(this);
        }

    }

    /**
     * Clearing the listener stops the Google network from calling back into this fragment after it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        if (GOOGLE_NETWORK != null) {
            GOOGLE_NETWORK.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(SocialNetwork.Network network, String errorMessage) {
        // If the failing network still reports connected, it is logged out first, so the next
        // attempt starts a fresh login.
        if (easyLogin.getSocialNetwork(network).isConnected()) {
            easyLogin.getSocialNetwork(network).logout();
        }
        try {
            // Toast.makeText throws when called on a thread without a Looper; the catch then posts
            // the same text through runOnUiThread instead.
            Toast.makeText(ApplicationClass.getContext(),
                    network.name() + ": " + errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Timber.e(e);
            String t = network.name() + ": " + errorMessage;
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(ApplicationClass.getContext(),
                        t, Toast.LENGTH_SHORT).show());
            }
        }

        // With versionMismatch false, cancelLoading toasts this message after its reset.
        cancelLoading("Unable to login : " + errorMessage, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoginSuccess(SocialNetwork.Network network) {
        // Logs at warning level under the "Login" tag.
        Timber.tag("Login").w("Success");
        if (network == SocialNetwork.Network.GOOGLE) {
            token = easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE).getAccessToken();
        } else if (network == SocialNetwork.Network.FACEBOOK) {
            token = easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK).getAccessToken();
        }

        // A null authentication flag counts as not authenticated, so in that case a new signed
        // user is created from the token.
        if (StoreRetrieveDetails.getInstance().userModelComplete.getIsAuthenticated() != null && StoreRetrieveDetails.getInstance().userModelComplete.getIsAuthenticated()){
            // Already-authenticated users coming from leaderboard or groups skip the server update
            // and finish on the UI thread. Other callers update the user with usersPut, passing
            // this fragment.
            if(from.equalsIgnoreCase("leaderboard") || from.equalsIgnoreCase("groups"))
                activity.runOnUiThread(this::selectGoToPage);
            else {
                ServerHelper.getInstance().usersPut(true, token, Login.this);
            }
        } else {
            ServerHelper.getInstance().createSignedUser(token, Login.this);
        }
    }

    /**
     * Switches to mobile-number entry after a network sign-in. It does nothing when activity is
     * null; otherwise it tags completion with the stored sign-in type, reverses the loader and
     * shows SignInUsingMobile in the activity container.
     */
    public void cancelLoginToShowMobilePage() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                HashMap<String, Object> params = new HashMap<>();
                params.put("loginType",StoreRetrieveDetails.getInstance().getStringUserDetails("signInType","Facebook"));
                Constants.tagEvent("LoginCompletion", params);

                Constants.triggerEvent("LoginPage", new HashMap<String, String>(){
                    {
                        put("pressed","signInSuccessful");
                    }
                },true);
                if (this.loadingFragment != null) {
                    loadingFragment.reverseLoading();
                }
                activity.findViewById(R.id.container).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.container).setAlpha(1);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, new SignInUsingMobile());
                fragmentTransaction.commitAllowingStateLoss();
            });
        }
    }

    /**
     * Undoes a failed or rejected login. Both networks are logged out and both user models are
     * marked unauthenticated before the networks are re-added, so the next attempt starts clean.
     * Errors there are swallowed so that the UI reset below still runs on the main thread. With
     * versionMismatch true, a blocking dialog with an install button is shown; otherwise the message in
     * string is toasted.
     */
    public void cancelLoading(String string, boolean versionMismatch) {
        // Each network is looked up fresh. If a lookup returns null, the resulting exception lands
        // in the catch, and the authentication flags may then stay unchanged.
        try {
            if (easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK).isConnected()) {
                easyLogin.getSocialNetwork(SocialNetwork.Network.FACEBOOK).logout();
            }
            if (easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE).isConnected()) {
                easyLogin.getSocialNetwork(SocialNetwork.Network.GOOGLE).logout();
            }
            StoreRetrieveDetails.getInstance().getUserModelUpdate().setIsAuthenticated(false);
            StoreRetrieveDetails.getInstance().userModelComplete.setIsAuthenticated(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the logouts so any network missing from EasyLogin is registered again;
        // networks already present are left as they are.
        addSocialNetworks();
        // The UI reset is posted to the main thread, so cancelLoading can be called from network
        // or server callbacks on other threads.
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (loadingFragment != null) {
                    loadingFragment.reverseLoading();
                }
                try {
                    // A failure anywhere in this block, including the dialog setup, is printed and
                    // leaves the rest of the block unrun.
                    rootView.findViewById(R.id.loading_login)
                            .setVisibility(View.VISIBLE);
                    // Only the leaderboard variant has its inline loading view hidden again here.
                    if (from.equalsIgnoreCase("leaderboard")) {
                        rootView.findViewById(R.id.loading_layout_leaderboard).setVisibility(View.GONE);
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("form","login");
                    params.put("field", StoreRetrieveDetails.getInstance().getStringUserDetails("signInType","Facebook"));
                    Constants.tagEvent("InputError", params);

                    Constants.triggerEvent("LoginPage", new HashMap<String, String>(){
                        {
                            put("pressed","signInFailed");
                        }
                    },true);
                    if (versionMismatch) {
                        // Cancelling by back press and by touching outside are both turned off, so
                        // the install button is the only control on the dialog.
                        View popupView = getLayoutInflater().inflate(R.layout.check_tts, null);
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setView(popupView);
                        try {
                            // A failure to show the dialog, for example when the window is gone,
                            // is logged, and the view setup below still runs.
                            alertDialog.show();
                        } catch (Exception ae) {
                            Timber.e(ae);
                        }

                        LinearLayout loginPopup = popupView.findViewById(R.id.login_popup_layout);
                        ImageView loginImage = popupView.findViewById(R.id.login_popup_image);
                        TextView install = popupView.findViewById(R.id.login_popup_install);
                        AppCompatTextView warning = popupView.findViewById(R.id.login_popup_warning);
                        warning.setTypeface(tfRegular);
                        // The warning text auto-sizes from 13 dp to 18 dp in 3 dp steps, all
                        // converted to pixels and passed with COMPLEX_UNIT_PX.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(warning, CircularTextView.convertDptoPixels(activity,13),
                                CircularTextView.convertDptoPixels(activity,18), CircularTextView.convertDptoPixels(activity,3), TypedValue.COMPLEX_UNIT_PX);
                        loginPopup.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.login_warning).into(loginImage);

                        // The dialog is dismissed first. The store app's market intent is tried,
                        // and the web listing is opened only when no activity handles it.
                        install.setOnClickListener(v -> {
                            alertDialog.dismiss();
                            alertDialog.cancel();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zensatra.rinapp"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ae) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zensatra.rinapp"));
                                startActivity(intent);
                            }
                        });
                    } else {
                        Toast.makeText(ApplicationClass.getContext(), string, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
    }

    /**
     * Must run on the main thread, because it shows a toast and changes views; onLoginSuccess
     * posts it with runOnUiThread. It persists all user models to TinyDB before routing onward.
     */
    public void selectGoToPage() {
        Toast.makeText(ApplicationClass.getContext(), getString(R.string.login_complete), Toast.LENGTH_SHORT).show();
        StoreRetrieveDetails.getInstance().storeToTinyDB(StoreRetrieveDetails.modelType.all, false);
        try {
            // Loader reversal and the view lookup are each wrapped separately, so a failure in one
            // does not stop the analytics and routing below.
            if (this.loadingFragment != null)
                loadingFragment.reverseLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootView.findViewById(R.id.loading_login)
                    .setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("isComplete","true");
        Constants.tagEvent("LoginCompletion", params);

        Constants.triggerEvent("LoginPage", new HashMap<String, String>(){
            {
                put("pressed","signInSuccessfull");
            }
        },true);
        // Routing order: SplashScreen first, then the ProgressFragment leaderboard callback, then
        // HomePageActivity with gotoTab, then ReferralActivity. Any other host gets only the toast
        // and the events.
        if (activity instanceof SplashScreen)
            ((SplashScreen) activity).loginComplete();
        else if (from.equalsIgnoreCase("leaderboard") && fragment instanceof ProgressFragment) {
            ((ProgressFragment) fragment).CallbackLoginLeaderboard();
        } else {
            if (activity instanceof HomePageActivity) {
                ((HomePageActivity) activity).loginComplete(gotoTab);
            } else if (activity instanceof ReferralActivity) {
                // The ReferralActivity is finished and a new instance is started, so it restarts
                // with the logged-in state.
                Intent intent = new Intent(activity, ReferralActivity.class);
                activity.finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The root view must be focusable and focused to receive key events. The method returns early
     * when onCreateView has not yet produced a view.
     */
    final void setBackPressListener() {
        if (getView() == null) {
            return;
        }

        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is handled, so each back press acts once rather than once for down
            // and once for up.
            if (event.getAction() != KeyEvent.ACTION_UP)
                return false;
            // A back press while the terms panel is showing slides the panel down and hides it at
            // 280 ms, just before the 300 ms slide ends, and consumes the event.
            if (keyCode == KeyEvent.KEYCODE_BACK && termsConditionsLayout.getVisibility() == View.VISIBLE) {
                termsConditionsLayout.animate()
                        .translationY(termsConditionsLayout.getHeight())
                        .withLayer()
                        .setDuration(300)
                        .start();
                new Handler().postDelayed(() -> termsConditionsLayout.setVisibility(View.INVISIBLE), 280);
                // The listener is removed after closing the terms panel, so a later back press
                // goes to the activity until loginToContinue installs it again.
                getView().setOnKeyListener(null);
                return true;
            }
            // Returning false leaves every other key, including back with no terms panel showing,
            // to the default handling.
            return false;
        });
    }
}
