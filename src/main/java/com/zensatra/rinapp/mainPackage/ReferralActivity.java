/*
 * Shows a referral screen that turns a stored referral count into four tiered progress bars and
 * lets a signed-in user share an invite link. On creation it reads the count and the cached link
 * from the StoreRetrieveDetails singleton. It fills the bronze, silver, gold and platinum bars,
 * ten referrals each, and animates them one after another. It also sizes the share icon once the
 * page has been laid out. The invite button either builds a Branch short link and opens the share
 * chooser, or shows the Login fragment in an embedded container. Back press plays an exit
 * animation, then opens HomePageActivity and finishes this activity.
 */
package com.zensatra.rinapp.mainPackage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

public class ReferralActivity extends BaseFragmentActivity {
    RelativeLayout loginFragmentLayout;
    RelativeLayout iconLayout;
    LinearLayout shareProgress;
    LinearLayout textLayout;
    FrameLayout buttonLayout;
    private FrameLayout referralPage;
    private ImageView shareIcon;
    /**
     * Holds the last generated short link; it is loaded from the "shareLink" key at creation and
     * overwritten whenever newShare receives a new URL.
     */
    String bLink = null;
    /**
     * Shared singleton that holds login state, user name and email, the referral count and the
     * cached link; the same instance is read here and in newShare.
     */
    private StoreRetrieveDetails storeRetrieveDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the Adobe Config its context before onResume and onPause start and pause lifecycle
        // collection.
        Config.setContext(getApplicationContext());
        Constants.tagScreen("invite page");
        // requestWindowFeature must run before setContentView, which is why the window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setContentView(R.layout.referral_page);

        loginFragmentLayout = (RelativeLayout) findViewById(R.id.login_fragment_layout);
        iconLayout = (RelativeLayout) findViewById(R.id.icon_relative_lay);
        shareProgress = (LinearLayout) findViewById(R.id.share_progress);
        textLayout = (LinearLayout) findViewById(R.id.text_lay);
        buttonLayout = (FrameLayout) findViewById(R.id.button_lay);
        TextView button = (TextView) findViewById(R.id.invite_button_text);
        AppCompatTextView textHeader = (AppCompatTextView) findViewById(R.id.text_share);
        TextView text = (TextView) findViewById(R.id.text_invite);
        TextView coins = (TextView) findViewById(R.id.coins);
        TextView successView = (TextView) findViewById(R.id.success);

        Typeface titilliumRegular = Typeface.createFromAsset(getAssets(), getString(R.string.titillium_regular));
        textHeader.setTypeface(titilliumRegular);
        text.setTypeface(titilliumRegular);
        coins.setTypeface(titilliumRegular);
        successView.setTypeface(titilliumRegular);

        // The reward shown per referral is fixed at 250 here and matches the text in the link
        // description in newShare.
        coins.setText("250 " + getResources().getString(R.string.coins));
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        ProgressBar p = (ProgressBar) findViewById(R.id.platinum);
        ProgressBar g = (ProgressBar) findViewById(R.id.gold);
        ProgressBar s = (ProgressBar) findViewById(R.id.silver);
        ProgressBar b = (ProgressBar) findViewById(R.id.bronze);
        Constants.tagScreen("Referral");
        // A maximum of 10 on every bar makes each bar stand for one block of ten referrals.
        p.setMax(10);
        b.setMax(10);
        g.setMax(10);
        s.setMax(10);

        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // Defaults to an empty link and a count of 0 when nothing has been stored yet.
        bLink = storeRetrieveDetails.getStringProgress("shareLink", "");
        int refCount = storeRetrieveDetails.getIntegerProgress("refCount", 0);

        // Size and position the share icon relative to the page once it has been laid out
        referralPage = (FrameLayout) findViewById(R.id.referral_page_parent);
        shareIcon = (ImageView) findViewById(R.id.icon_share);
        Picasso.get().load(R.drawable.share).into(shareIcon);
        final ViewTreeObserver vto = referralPage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once; the requestLayout calls
                // below would otherwise trigger this callback again on every layout pass.
                referralPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = referralPage.getWidth();
                int height = referralPage.getHeight();
                // Offsets are percentages of the measured page with integer division, e.g. a
                // 1000x600 page gives y = 250, icon width = 400 (from the height) and icon height
                // = 240 (from the width).
                shareIcon.setY(((height * 25) / 100));
                shareIcon.getLayoutParams().width = (height * 40) / 100;
                shareIcon.invalidate();
                shareIcon.requestLayout();
                shareIcon.getLayoutParams().height = (width * 40) / 100;
                shareIcon.invalidate();
                shareIcon.requestLayout();
            }
        });

        TextView text1 = (TextView) findViewById(R.id.text1);
        text1.setText(String.valueOf(refCount));

        // Fill the tiers bronze -> silver -> gold -> platinum, ten referrals each
        if (refCount > 30) {
            if (refCount % 10 != 0) {
                p.setProgress(refCount % 10);
            } else {
                p.setProgress(10);
            }
            g.setProgress(10);
            s.setProgress(10);
            b.setProgress(10);

            // Each animator runs from 0 up to the progress set on its bar above.
            ObjectAnimator bronzeAnimator = ObjectAnimator.ofInt(b, "progress", 0, b.getProgress());

            ObjectAnimator silverAnimator = ObjectAnimator.ofInt(s, "progress", 0, s.getProgress());

            ObjectAnimator goldAnimator = ObjectAnimator.ofInt(g, "progress", 0, g.getProgress());

            ObjectAnimator platinumAnimator = ObjectAnimator.ofInt(p, "progress", 0, p.getProgress());

            AnimatorSet animSet = new AnimatorSet();

            animSet.playSequentially(bronzeAnimator, silverAnimator, goldAnimator, platinumAnimator);

            // The duration set on the AnimatorSet applies to each child, so each bar takes 1200 ms
            // and the whole sequence takes 4800 ms.
            animSet.setDuration(1200);
            animSet.start();


        } else if (refCount > 20) {
            if (refCount % 10 != 0) {
                g.setProgress(refCount % 10);
            } else {
                g.setProgress(10);
            }
            s.setProgress(10);
            b.setProgress(10);
            p.setProgress(0);


            ObjectAnimator bronzeAnimator = ObjectAnimator.ofInt(b, "progress", 0, b.getProgress());

            ObjectAnimator silverAnimator = ObjectAnimator.ofInt(s, "progress", 0, s.getProgress());

            ObjectAnimator goldAnimator = ObjectAnimator.ofInt(g, "progress", 0, g.getProgress());

            ObjectAnimator platinumAnimator = ObjectAnimator.ofInt(p, "progress", 0, p.getProgress());

            AnimatorSet animSet = new AnimatorSet();

            animSet.playSequentially(bronzeAnimator, silverAnimator, goldAnimator, platinumAnimator);

            animSet.setDuration(1200);
            animSet.start();

        } else if (refCount > 10) {
            if (refCount % 10 != 0) {
                s.setProgress(refCount % 10);
            } else {
                s.setProgress(10);
            }
            b.setProgress(10);
            p.setProgress(0);
            g.setProgress(0);

            ObjectAnimator bronzeAnimator = ObjectAnimator.ofInt(b, "progress", 0, b.getProgress());

            ObjectAnimator silverAnimator = ObjectAnimator.ofInt(s, "progress", 0, s.getProgress());

            ObjectAnimator goldAnimator = ObjectAnimator.ofInt(g, "progress", 0, g.getProgress());

            ObjectAnimator platinumAnimator = ObjectAnimator.ofInt(p, "progress", 0, p.getProgress());

            AnimatorSet animSet = new AnimatorSet();

            animSet.playSequentially(bronzeAnimator, silverAnimator, goldAnimator, platinumAnimator);

            animSet.setDuration(1200);
            animSet.start();
        } else {
            b.setProgress(refCount);
            p.setProgress(0);
            g.setProgress(0);
            s.setProgress(0);

            ObjectAnimator bronzeAnimator = ObjectAnimator.ofInt(b, "progress", 0, b.getProgress());

            ObjectAnimator silverAnimator = ObjectAnimator.ofInt(s, "progress", 0, s.getProgress());

            ObjectAnimator goldAnimator = ObjectAnimator.ofInt(g, "progress", 0, g.getProgress());

            ObjectAnimator platinumAnimator = ObjectAnimator.ofInt(p, "progress", 0, p.getProgress());

            AnimatorSet animSet = new AnimatorSet();

            animSet.playSequentially(bronzeAnimator, silverAnimator, goldAnimator, platinumAnimator);

            animSet.setDuration(1200);

            animSet.start();

        }
        // The button's visibility and label are set only when the network is up; offline, only the
        // toast is shown and the button keeps its layout defaults.
        if (Constants.isNetworkAvailable()) {
            // Both branches hide the login container and show the button; they differ only in
            // whether the label reads sign-in or invite.
            if (!StoreRetrieveDetails.getInstance().isLoggedIn()) {
                findViewById(R.id.login_layout_invite).setVisibility(View.GONE);
                findViewById(R.id.invite_button).setVisibility(View.VISIBLE);
                button.setText(getResources().getText(R.string.sign_in));
            } else {
                button.setText(getResources().getText(R.string.invite_now));
                findViewById(R.id.login_layout_invite).setVisibility(View.GONE);
                findViewById(R.id.invite_button).setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }

        findViewById(R.id.invite_button).setOnClickListener(v -> {
            // Login state is checked again at click time, because the user may have signed in
            // through the embedded Login fragment since the screen was created.
            if (StoreRetrieveDetails.getInstance().isLoggedIn()) {
                Map<String, Object> m = new HashMap<>();
                m.put("label", "invite");
                m.put("action", "share button for referral");
                m.put("context", "ReferralActivity");
                // The analytics event is sent before newShare, so it is logged even if link
                // generation later fails.
                Constants.tagEvent("ButtonClick", m);

                newShare();
            } else {
                // The container must be made visible before the Login fragment is placed in it;
                // the "from" argument tells the fragment it was opened from the referral screen.
                findViewById(R.id.login_layout_invite).setVisibility(View.VISIBLE);
                Login login = new Login();
                Bundle args = new Bundle();
                args.putString("from", "referral");
                login.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("R");
                fragmentTransaction.replace(R.id.login_layout_invite, login);
                fragmentTransaction.commit();
            }

        });
    }

    /**
     * Creates a Branch short link for the referral and shares it once it is ready.
     */
    public void newShare() {
        // Generates a new link on every tap rather than reusing bLink. The URL arrives
        // asynchronously in the callback, and the chooser opens only from there.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("item/12345")
                .setTitle(getString(R.string.share_earn))
                .setContentDescription("Gain 250 coins for every friend who joins")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        // The user's name and email go into the link as control parameters, so they travel with
        // the link data.
        LinkProperties lp = new LinkProperties()
                .setChannel("Android")
                .setFeature("share option")
                .addControlParameter("label", storeRetrieveDetails.getUserName())
                .addControlParameter("email", storeRetrieveDetails.getUserEmail());

        buo.generateShortUrl(this, lp, (url, error) -> {
            // On error the callback does nothing, so no chooser appears and the stored link stays
            // as it was.
            if (error == null) {
                bLink = url;
                // Saves the new link under the same "shareLink" key that onCreate reads, so the
                // next visit starts with the latest link.
                storeRetrieveDetails.storeStringUserDetails("shareLink", bLink);
                linkShare(bLink);
            }
        });
    }

    /**
     * Opens the system share chooser with the invite text and link.
     */
    private void linkShare(String url) {
        // The share text is plain text with the URL appended at the end, sent through ACTION_SEND
        // so any app that accepts text/plain can take it.
        String shareBody = "Download " + getResources().getString(R.string.app_name) + "- An awesome app to learn and practice Spoken English.  " + url;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "INVITE FRIENDS"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses Adobe lifecycle collection; it is paired with collectLifecycleData in onResume.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        // Sends a Google Analytics screen view for "Referral" on every resume, not only on first
        // creation.
        Tracker t = ((ApplicationClass) getApplication()).getDefaultTracker();
        t.setScreenName("Referral");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back runs the exit animation and navigation in ConcludeAnim
        // instead of the default back handling, including for the Login fragment added to the back
        // stack.
        ConcludeAnim();
    }

    /**
     * Moves the upper views up and the lower views down by the page height while the page fades
     * out, and when the slide set ends it starts HomePageActivity and finishes this one.
     */
    public void ConcludeAnim() {
        AnimatorSet concludeSet = new AnimatorSet();
        // A negative translation of the full page height moves the progress block and icon fully
        // above the visible area.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(shareProgress, "translationY", -referralPage.getHeight());
        topAnim.setDuration(1000);
        ObjectAnimator imageAnim = ObjectAnimator.ofFloat(iconLayout, "translationY", -referralPage.getHeight());
        imageAnim.setDuration(1000);
        ObjectAnimator textAnim = ObjectAnimator.ofFloat(textLayout, "translationY", referralPage.getHeight());
        textAnim.setDuration(1000);
        ObjectAnimator buttonAnim = ObjectAnimator.ofFloat(buttonLayout, "translationY", referralPage.getHeight());
        buttonAnim.setDuration(1000);


        // This fade runs on its own 1000 ms animation in parallel with concludeSet; only
        // concludeSet's end listener triggers navigation.
        referralPage.animate().alpha(0.0f).withLayer().setDuration(1000).start();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(referralPage, "alpha", 1f, 0f);
        alphaAnim.setDuration(1000);

        concludeSet.playTogether(topAnim, imageAnim, textAnim, buttonAnim);

        concludeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A new HomePageActivity is started explicitly before finish, so leaving this
                // screen always lands on the home page.
                Intent i = new Intent(ReferralActivity.this, HomePageActivity.class);
                startActivity(i);
                finish();
            }
        });
        concludeSet.start();
    }
}
