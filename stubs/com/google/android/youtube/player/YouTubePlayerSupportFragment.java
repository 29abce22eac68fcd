// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served here):
// no video can be fetched here, so the fragment shows a dark panel with the video's id, and its
// player plays a silent 5-second stand-in: loadVideo reports loading and loaded, play reports
// started and playing, and at the end it reports stopped and ended.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final int DURATION_MILLIS = 5000;

    private YouTubePlayer.OnInitializedListener initializedListener;
    private Player player;
    private TextView panel;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The developer key is ignored and initialization always succeeds once the view exists,
     * whereas the YouTube API checks the key and service and may call onInitializationFailure.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initializedListener = listener;
        if (getView() != null) deliverPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = new TextView(inflater.getContext());
        panel.setBackgroundColor(Color.BLACK);
        panel.setTextColor(Color.WHITE);
        panel.setGravity(Gravity.CENTER);
        panel.setText("\u25B6");
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initializedListener != null) deliverPlayer();
    }

    @Override
    public void onDestroyView() {
        if (player != null) player.release();
        super.onDestroyView();
    }

    private void deliverPlayer() {
        if (player == null) {
            player = new Player();
            initializedListener.onInitializationSuccess(this, player, false);
        }
    }

    private class Player implements YouTubePlayer {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable end = this::end;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean started;
        private boolean playing;
        private boolean released;
        private int positionMillis;
        private long playingSince;

        /**
         * Unlike the YouTube API, where loadVideo also starts playing the video, this only reports
         * loading and then loaded, and playback begins when play() is called.
         */
        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            started = false;
            positionMillis = 0;
            if (panel != null) panel.setText("\u25B6 " + videoId);
            if (stateListener != null) stateListener.onLoading();
            handler.post(() -> {
                if (!released && stateListener != null) stateListener.onLoaded(videoId);
            });
        }

        @Override
        public void play() {
            if (released || videoId == null || playing) return;
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            if (!started) {
                started = true;
                if (stateListener != null) stateListener.onVideoStarted();
            }
            if (playbackListener != null) playbackListener.onPlaying();
            handler.postDelayed(end, DURATION_MILLIS - positionMillis);
        }

        @Override
        public void pause() {
            if (!playing) return;
            positionMillis = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(end);
            if (playbackListener != null) playbackListener.onPaused();
        }

        private void end() {
            playing = false;
            positionMillis = DURATION_MILLIS;
            if (playbackListener != null) playbackListener.onStopped();
            if (stateListener != null) stateListener.onVideoEnded();
        }

        /**
         * After release this player silently ignores play calls, instead of throwing
         * IllegalStateException as a released YouTube player does.
         */
        @Override
        public void release() {
            released = true;
            playing = false;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) return positionMillis;
            return (int) Math.min(DURATION_MILLIS, positionMillis + SystemClock.uptimeMillis() - playingSince);
        }

        @Override
        public int getDurationMillis() {
            return DURATION_MILLIS;
        }

        /**
         * This call and setPlayerStyle are ignored here, while the real player shows or hides its
         * fullscreen button and changes its controls.
         */
        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
