/*
 * Plays an intro video, chosen by language and gender, in an embedded YouTube player, then moves
 * the host activity on when the user taps the skip icon or when the video ends. onCreateView reads
 * the user's details, wires the skip icon, sizes it from the screen height and calls
 * initializeYoutube. initializeYoutube swaps in a fresh player fragment and attaches state and
 * playback listeners. The click handler and these listeners share the player, the skip icon,
 * videoSkipped and the captured activity. Both exit paths store the intro_video_shown flag, send a
 * video event with the watched percentage and call goToNextPage after 500 ms.
 */
package com.zensatra.rinapp.commonClasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import timber.log.Timber;

public class FullScreenVideoFragment extends BaseFragment {

    /**
     * Screen height in pixels, read once in onCreateView and used by the layout listener to size
     * the skip icon.
     */
    private int height;
    private boolean paused = false;
    /**
     * Player handed over by onInitializationSuccess; it is null until then and again after a skip
     * releases it, so each use is wrapped in a null check or a try block.
     */
    private YouTubePlayer videoView;
    private ImageView skipVideoLayout;
    /**
     * Set by the skip tap so that a late onLoaded does not start playback after the user has
     * chosen to leave.
     */
    private boolean videoSkipped =false;
    /**
     * YouTube video id from Constants.getIntroVideoString, set before initializeYoutube so the
     * success callback can load it.
     */
    private String videoString ="";
    String language, gender;
    /**
     * Activity captured at view creation; the toasts and goToNextPage use it later, when the
     * player callbacks arrive.
     */
    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_full_screen_video, container, false);
        WeakReference<FragmentActivity> weakActivity = new WeakReference<>(getActivity());
        activity = weakActivity.get();
        Constants.tagScreen("FullScreenVideo Fragment");
        skipVideoLayout =  view.findViewById(R.id.skip_video_layout);

        RelativeLayout videoRl =  view.findViewById(R.id.video_layout);

        //get the details of the user.
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        //get preference
        language = storeRetrieveDetails.getLang();
        //get gender of user
        gender = storeRetrieveDetails.getUserModelUpdate().getGender();
        //for fallback
        if(gender == null || gender.equals("")){
            gender = storeRetrieveDetails.getUserGender();
        }
        //load skip video icon
        Picasso.get().load(R.drawable.video_skip).into(skipVideoLayout);
        //add click lister on the skip video layout
        skipVideoLayout.setOnClickListener(v -> {
            // disable the click listener immediately
            skipVideoLayout.setOnClickListener(null);
            StoreRetrieveDetails.getInstance()
                    .storeBooleanCompletion("intro_video_shown", true);
            Constants.playRawFile(R.raw.button);
            videoSkipped =true;
            // percentage of the video watched before skipping, 0 if it cannot be read
            int skipPercentage = 0;
            // Worked example: 30000 ms watched of 120000 ms gives 30000 / 120000 * 100 = 25. If
            // the player is null, the exception leaves 0; a position and duration both of 0 give
            // NaN, which intValue turns into 0.
            try {
                double currentTime, totalTime;
                currentTime = videoView.getCurrentTimeMillis();
                totalTime = videoView.getDurationMillis();
                Double percentage = currentTime / totalTime * 100;
                skipPercentage = percentage.intValue();
            } catch (Exception e) {
                Timber.e(e);
            }
            //release the youtube fragment
            if(videoView!=null) {
                try {
                    // Pausing before release stops playback, and the field is cleared so onPause
                    // and later callbacks skip the released player.
                    videoView.pause();
                    videoView.release();
                    videoView = null;
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            // Copied into an effectively final local so the anonymous map initializer can read it.
            int finalSkipPercentage = skipPercentage;
            // The event type joins language and gender with an underscore, the same pair used to
            // pick the video.
            Constants.triggerEvent("video", new HashMap<String, String>() {{
                put("skipped", String.valueOf(finalSkipPercentage));
                put("type", language+"_"+gender);
            }},true);
            // Navigation is posted to run 500 ms later instead of inside the click itself.
            new Handler().postDelayed(this::goToNextPage, 500);
        });
        //get screen height
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the default display metrics, so height is the full screen height in pixels at
        // creation time.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        // Runs on every global layout pass of the video container and reapplies the same sizes.
        // Worked example for a 1920 px height: bottom margin 1920*10/100 = 192, height 1920*8/100
        // = 153 after integer division, width 1920*16/100 = 307, so the icon is about twice as
        // wide as it is tall.
        videoRl.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) skipVideoLayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, ((height * 10) / 100));
                    layoutParams.height = ((height * 8) / 100);
                    layoutParams.width = ((height * 16) / 100);
                    skipVideoLayout.setLayoutParams(layoutParams);
                    skipVideoLayout.invalidate();
                    skipVideoLayout.requestLayout();

                }
        );

        // Must be set before initializeYoutube, because the success callback loads this id.
        videoString = Constants.getIntroVideoString(language,gender);
        //set up the youtube player view
        initializeYoutube();
        return view;
    }

    /**
     * Each call replaces the player fragment. It is called again after a service disconnection.
     * commitAllowingStateLoss avoids an exception if state has already been saved.
     */
    private void initializeYoutube() {
        //set up the youtube player view
        YouTubePlayerSupportFragment youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.video_youtube_layout,youTubePlayerSupportFragment).commitAllowingStateLoss();
        String id = "YOUR_YOUTUBE_API_KEY";
        // Initialization is asynchronous: one of the two callbacks below arrives later, and only a
        // fresh, non-restored player gets the video and the listeners.
        youTubePlayerSupportFragment.initialize(id, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean bWasRestored) {
                // A restored player keeps its own state, so nothing is loaded or attached and
                // videoView keeps its earlier value.
                if (!bWasRestored) {
                    try {
                        videoView =  youTubePlayer;
                        // loadVideo starts loading; playback itself is started in onLoaded.
                        videoView.loadVideo(videoString);
                        youTubePlayer.setShowFullscreenButton(false);
                        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {

                            }

                            @Override
                            public void onLoaded(String s) {
                                // Playback is not started if the user tapped skip while the video
                                // was still loading.
                                if(!videoSkipped) {
                                    try {
                                        videoView.play();
                                    }
                                    catch (Exception e){
                                        Timber.e(e);
                                    }
                                }
                            }

                            @Override
                            public void onAdStarted() {

                            }

                            @Override
                            public void onVideoStarted() {//hide the skip button when the video starts

                                // The icon fades out over 500 ms and leaves the layout only when
                                // the fade ends, so it can still be tapped during the fade.
                                skipVideoLayout.animate().alpha(0f)
                                        .setDuration(500)
                                        .withLayer()
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                skipVideoLayout.setVisibility(View.GONE);
                                            }
                                        }).start();

                            }

                            @Override
                            public void onVideoEnded() {
                                // navigation happens below, so a tap on the icon must not repeat it
                                skipVideoLayout.setOnClickListener(null);
                                //show the skip button when the video ends
                                skipVideoLayout.animate().alpha(1f)
                                        .setDuration(500)
                                        .withLayer()
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                super.onAnimationStart(animation);
                                                skipVideoLayout.setVisibility(View.VISIBLE);
                                            }
                                        }).start();
                                skipVideoLayout.setVisibility(View.VISIBLE);
                                skipVideoLayout.setAlpha(1f);

                                // Same completion flag and event as a skip, but the watched share
                                // is reported as 100.
                                StoreRetrieveDetails.getInstance()
                                        .storeBooleanCompletion("intro_video_shown", true);
                                Constants.triggerEvent("video", new HashMap<String, String>() {{
                                    put("skipped", "100");
                                    put("type", language+"_"+gender);
                                }},true);
                                // The outer instance is named because this code sits inside an
                                // anonymous listener.
                                new Handler().postDelayed(FullScreenVideoFragment.this::goToNextPage, 500);
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                                // Any error brings the icon back so the user can still skip out.
                                skipVideoLayout.setVisibility(View.VISIBLE);
                                skipVideoLayout.setAlpha(1f);
                                // A service disconnection rebuilds the player fragment through
                                // initializeYoutube. Other errors only show a toast, inside a try
                                // block because getString throws once the fragment is detached.
                                if(errorReason.name().equals("UNEXPECTED_SERVICE_DISCONNECTION") )
                                    initializeYoutube();
                                else {
                                    try {
                                        Toast.makeText(activity, getString(R.string.error_playing_video), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }
                            }
                        });
                        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                            @Override
                            public void onPlaying() {
                                //hide the skip button when the video plays.
                                if (skipVideoLayout.getAlpha() ==1) {
                                    skipVideoLayout.setAlpha(0f);
                                    skipVideoLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onPaused() {
                                //show the skip button when the video pauses
                                skipVideoLayout.animate().alpha(1f)
                                        .setDuration(500)
                                        .withLayer()
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                super.onAnimationStart(animation);
                                                skipVideoLayout.setVisibility(View.VISIBLE);
                                            }
                                        }).start();

                            }

                            @Override
                            public void onStopped() {
                                // A stop shows the icon the same way a pause does.
                                skipVideoLayout.animate().alpha(1f)
                                        .setDuration(500)
                                        .withLayer()
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                super.onAnimationStart(animation);
                                                skipVideoLayout.setVisibility(View.VISIBLE);
                                            }
                                        }).start();
                            }

                            @Override
                            public void onBuffering(boolean b) {

                            }

                            @Override
                            public void onSeekTo(int i) {

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // The failure result text is shown to the user and logged, and the icon is made
                // visible so the screen can still be left.
                String youtubePlayerError = youTubeInitializationResult.toString();
                Toast.makeText(activity, youtubePlayerError, Toast.LENGTH_LONG).show();
                skipVideoLayout.setVisibility(View.VISIBLE);
                skipVideoLayout.setAlpha(1f);
                Timber.d(youtubePlayerError);

            }
        });
    }


    //proceed to next screen from here
    private void goToNextPage() {
        ((SplashScreen)activity).gotoSelectAct();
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
     * Pauses the player whenever the fragment pauses; errors from a released or disconnected
     * player are logged instead of thrown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(videoView!=null) {
            try {
                if (videoView.isPlaying() && !paused) {
                    paused = true;
                }
                videoView.pause();
            }
            catch (Exception e){
                Timber.e(e);
            }
        }
    }


}
