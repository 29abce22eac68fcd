/*
 * Shows the intro screen of the interview speaking flow and decides whether the user can move on
 * to the main speaking screen. After the first layout pass, the title, description, timing section
 * and start button are placed at fixed fractions of the page height, and a set of fade and scale
 * animations starts. When the icon finishes scaling, the ripple starts, and 700 ms later the start
 * button fades in. Tapping start records whether the microphone and storage permissions are
 * granted. If both are granted, the button plays a press animation and then replaces this fragment
 * with InterviewSpeakingMainFragment; otherwise the permission overlay is shown.
 */
package com.zensatra.rinapp.interview.interviewSpeaking;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by InterviewSpeakingActivity, because onCreateView reads that activity's
 * permissionOverLay field through a cast.
 */
public class InterviewSpeakingIntroFragment extends BaseFragment {

    RippleBackground rippleBackground;
    RelativeLayout interviewSpeakingIntroPage;
    ImageView interviewSpeakingIntroIcon;
    FrameLayout interviewSpeakStartLayout;
    LinearLayout interviewSpeakingDescLayout,interviewSpeakingTimeLiveLayout;
    TextView interViewSpeakTitleText;
    AppCompatTextView interviewSpeakingDescText;
    Typeface tfRegular;
    View viewLineOne, viewLineTwo;
    /**
     * Singleton store that holds the two permission flags written on each start tap and read back
     * right after.
     */
    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Borrowed from the host activity rather than created here, so this fragment and the activity
     * share the same overlay instance.
     */
    private PermissionOverLay permissionOverLay;
    /**
     * Only assigned inside the icon animation's end callback, so it stays null until that
     * animation has finished once.
     */
    private Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_interview_speaking_intro, container, false);

        Constants.tagScreen("interview speaking intro fragment");
        rippleBackground = (RippleBackground) v.findViewById(R.id.ripple);
        interviewSpeakingDescLayout = (LinearLayout) v.findViewById(R.id.interview_speak_desc_layout);
        interviewSpeakingTimeLiveLayout = (LinearLayout) v.findViewById(R.id.time_live_section);
        viewLineOne = (View) v.findViewById(R.id.view_line1);
        viewLineTwo = (View) v.findViewById(R.id.view_line2);
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        // A host activity of any other type makes this cast throw ClassCastException while the
        // view is being created.
        permissionOverLay = ((InterviewSpeakingActivity)getActivity()).permissionOverLay;
        interviewSpeakingIntroIcon = (ImageView) v.findViewById(R.id.interview_speaking_intro_icon);
        Picasso.get()
                .load(R.drawable.interview_speaking_intro_icon)
                .into(interviewSpeakingIntroIcon);
        interViewSpeakTitleText = (TextView) v.findViewById(R.id.interview_speak_title_text);
        interviewSpeakStartLayout = (FrameLayout)v.findViewById(R.id.int_speak_start_layout);
        interviewSpeakingIntroPage = (RelativeLayout) v.findViewById(R.id.interview_speaking_intro_page);
        interviewSpeakingDescText = v.findViewById(R.id.interview_speak_desc_text);
        // The asset path of the font comes from a string resource, and only the description text
        // is given this typeface.
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));
        interviewSpeakingDescText.setTypeface(tfRegular);
        // The page's width and height are zero until it has been laid out, so positioning waits
        // for the first global layout callback.
        ViewTreeObserver vto = interviewSpeakingIntroPage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because the setY and requestLayout calls below trigger further
                // layout passes, which would otherwise re-run the positioning and restart every
                // animation.
                interviewSpeakingIntroPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Place views at fixed fractions of the page once its size is known
                interViewSpeakTitleText.setY(interviewSpeakingIntroPage.getHeight()*20/100);
                interViewSpeakTitleText.invalidate();
                interViewSpeakTitleText.requestLayout();

                // Multiplying before dividing keeps integer math from truncating the fraction to
                // zero. For a page 1000 px tall: title at 200, description at 650, timing section
                // at 800, start button at 900.
                interviewSpeakingDescLayout.setY(interviewSpeakingIntroPage.getHeight()*65/100);
                interviewSpeakingDescLayout.invalidate();
                interviewSpeakingDescLayout.requestLayout();

                interviewSpeakingTimeLiveLayout.setY(interviewSpeakingIntroPage.getHeight()*80/100);
                interviewSpeakingTimeLiveLayout.invalidate();
                interviewSpeakingTimeLiveLayout.requestLayout();

                // Each line gets a third of the page width, for example 300 px on a 900 px page;
                // the width is changed in the existing layout params object.
                viewLineOne.getLayoutParams().width = interviewSpeakingIntroPage.getWidth()/3;
                viewLineTwo.getLayoutParams().width = interviewSpeakingIntroPage.getWidth()/3;

                interviewSpeakStartLayout.setY(interviewSpeakingIntroPage.getHeight()*90/100);
                interviewSpeakStartLayout.invalidate();
                interviewSpeakStartLayout.requestLayout();

                // All of these animators start in the same frame and run concurrently: the fades
                // last 1500 ms and the title and icon scale-ins last 1000 ms, so the scale-ins
                // finish first.
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(interviewSpeakingDescText, "alpha", 0f, 1f);
                objectAnimator2.setDuration(1500);
                try {
                    objectAnimator2.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(interviewSpeakingTimeLiveLayout, "alpha", 0f, 1f);
                objectAnimator3.setDuration(1500);
                try {
                    objectAnimator3.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(viewLineOne, "alpha", 0f, 1f);
                objectAnimator4.setDuration(1500);
                objectAnimator4.start();

                ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(viewLineTwo, "alpha", 0f, 1f);
                objectAnimator5.setDuration(1500);
                objectAnimator5.start();

                ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(interViewSpeakTitleText, "scaleX", 0f, 1f);
                objectAnimator6.setDuration(1000);
                try {
                    objectAnimator6.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator objectAnimator7 = ObjectAnimator.ofFloat(interViewSpeakTitleText, "scaleY", 0f, 1f);
                objectAnimator7.setDuration(1000);
                try {
                    objectAnimator7.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(interviewSpeakingIntroIcon, "scaleX", 0f, 1f);
                objectAnimator.setDuration(1000);
                try {
                    objectAnimator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only this animator has a listener, so the ripple and the start button wait on
                // the icon's vertical scale-in finishing rather than on the fades.
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(interviewSpeakingIntroIcon, "scaleY", 0f, 1f);
                objectAnimator1.setDuration(1000);
                objectAnimator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rippleBackground.startRippleAnimation();
                        // The no-argument constructor binds to the looper of the thread running
                        // this callback, which is the thread the animation was started on.
                        handler = new Handler();
                        handler.postDelayed(() -> {
                            // The button is made visible just before its 1000 ms fade from alpha 0
                            // starts, so it appears as part of the fade.
                            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(interviewSpeakStartLayout, "alpha", 0f, 1f);
                            objectAnimator3.setDuration(1000);
                            interviewSpeakStartLayout.setVisibility(View.VISIBLE);
                            try {
                                objectAnimator3.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 700);
                    }
                });
                try {
                    objectAnimator1.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        interviewSpeakStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics event tagging the start button press with its label and the screen it
                // came from.
                Map<String, Object> params = new HashMap<>();
                params.put("label", "start");
                params.put("context", "InterviewSpeakingIntroFragment");
                Constants.tagEvent("ButtonClick", params);
                Constants.playRawFile(R.raw.button);
                // This array is handed to the overlay only in the branch where at least one
                // permission is missing.
                String [] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
                // Below API 23 there are no runtime permission checks, so the flag is stored as
                // true there. Despite the key name, true here means the permission is granted.
                if((Build.VERSION.SDK_INT >= 23) && (ApplicationClass.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED)){
                    storeRetrieveDetails.storeBoolean("userShown","show_microphone_overlay_permission", false);
                }else {
                    storeRetrieveDetails.storeBoolean("userShown","show_microphone_overlay_permission", true);
                }
                // Same rule as the microphone check, for external storage; the two flags are
                // written independently.
                if((Build.VERSION.SDK_INT >= 23) && (ApplicationClass.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED)) {
                    storeRetrieveDetails.storeBoolean("userShown","show_storage_overlay_permission", false);
                }else {
                    storeRetrieveDetails.storeBoolean("userShown","show_storage_overlay_permission", true);
                }
                // Both flags must be true to proceed. For example, microphone granted but storage
                // denied sends control to the overlay branch.
                if((storeRetrieveDetails.getBoolean("userShown","show_microphone_overlay_permission"))&&(storeRetrieveDetails.getBoolean("userShown","show_storage_overlay_permission"))){
                    permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                    // Press feedback: scale X and Y shrink from 1.0 to 0.9 over 0 to 100 ms. The
                    // two animators below grow the button back from 100 to 200 ms by using a 100
                    // ms start delay.
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(interviewSpeakStartLayout, "scaleX", 1.0f, 0.9f);
                    objectAnimator1.setInterpolator(new AccelerateInterpolator());
                    objectAnimator1.setDuration(100);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(interviewSpeakStartLayout, "scaleY", 1.0f, 0.9f);
                    objectAnimator2.setInterpolator(new AccelerateInterpolator());
                    objectAnimator2.setDuration(100);

                    ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(interviewSpeakStartLayout, "scaleX", 0.9f, 1.0f);
                    objectAnimator3.setStartDelay(100);
                    objectAnimator3.setDuration(100);

                    ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(interviewSpeakStartLayout, "scaleY", 0.9f, 1.0f);
                    objectAnimator5.setStartDelay(100);
                    objectAnimator5.setDuration(100);
                    // Navigation is tied to the end of the last grow-back animator, so the screen
                    // changes only after the roughly 200 ms press animation completes.
                    objectAnimator5.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The ripple is stopped before the fragment is replaced so that its
                            // animation does not keep running on the outgoing view.
                            rippleBackground.stopRippleAnimation();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Replace removes this fragment from the container. The commit is
                            // carried out asynchronously by the fragment manager.
                            fragmentTransaction.replace(R.id.interview_speaking_container,new InterviewSpeakingMainFragment());
                            fragmentTransaction.commit();
                        }
                    });
                    try {
                        objectAnimator1.start();
                        objectAnimator2.start();
                        objectAnimator3.start();
                        objectAnimator5.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // The permission list is set before show so that the overlay has it once it is
                    // displayed.
                    permissionOverLay.permissionAllow = permissions;
                    permissionOverLay.show(getActivity().getSupportFragmentManager(), "dialog");
                    permissionOverLay.setOnDismissListener(dialog -> permissionOverLay.dismiss());
                }
            }
        });
        // Returned before layout, so the positioning and animations above run later, from the
        // global layout callback.
        return v;
    }



}
