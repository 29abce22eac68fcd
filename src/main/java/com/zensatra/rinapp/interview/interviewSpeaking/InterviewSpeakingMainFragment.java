/*
 * Runs a spoken interview in which each question is shown, the user's spoken answer is recorded to
 * its own audio file, and the user can play it back or re-record before submitting. Recordings go
 * into a directory under the app's files dir, named by the current set ID. Each loaded question
 * also adds an item to a list that is later sent to the server. After the last question, endGame
 * zips that directory, uploads the archive to S3 through TransferUtility, then calls ServerHelper
 * with the upload key and a result dialog follows. The click listeners share mRecorder,
 * mediaPlayer, isPlaying, mFileName and currentIndex, so recording, stopping, playing and
 * submitting must happen in that order.
 */
package com.zensatra.rinapp.interview.interviewSpeaking;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.Custom_ttf;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.zensatra.rinapp.supportClasses.supportClasses.CompressDecompress;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdador.model.model.InterviewGameRequestAudioQuestionsItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InterviewSpeakingMainFragment extends BaseFragment {


    /**
     * Created by startRecording and kept until stopRecording or onDestroyView releases it and sets
     * it back to null.
     */
    private MediaRecorder mRecorder;
    boolean isRecording = false;
    boolean audioRecorded = false;
    /**
     * True while the recorded answer is playing; playRecordedAudio toggles on it, and a new
     * recording starts only when it is false.
     */
    boolean isPlaying = false;
    /**
     * Output path for the current question, set by loadQuestion as mFileNamePrefix + index +
     * ".mp3", so index 2 gives .../audio/AUD_<setId>_2.mp3; startRecording writes it and
     * stopRecording loads it into the player.
     */
    private String mFileName;
    private String mFileNamePrefix;
    /**
     * Replaced with a fresh player in startRecording, prepared in stopRecording and released on
     * submit; the submit and re-record listeners return at once while it is null, so both need a
     * finished recording first.
     */
    private MediaPlayer mediaPlayer;
    private TextView audioDurationText;
    private SeekBar audioSeekBar;
    /**
     * Main-thread handler that reposts the seek bar runnable every 100 ms during playback.
     */
    private Handler handler = new Handler();
    private ImageView playAudioButton;
    private FragmentActivity activity;
    private RippleBackground rippleStopBackground;
    private ImageView intSpeakRecButton;
    private TextView intSpeakStopButton;
    private RelativeLayout recordedLayout;
    private FrameLayout reRecordLayout;
    private RelativeLayout speakingQuestionLayout;
    private FrameLayout submitLayout;
    private LinearLayout interviewSpeakMainPage;
    private LinearLayout intSpeakQuestionLay;
    private LinearLayout intSpeakButtonLayout;
    private Typeface tfRegular,tfSemi;
    /**
     * Index of the question on screen; only the submit listener advances it.
     */
    private int currentIndex = 0;
    private ArrayList<GameModel> questionSet;
    /**
     * One item is added per loaded question, and the whole list is sent in updateServer.
     */
    private ArrayList<InterviewGameRequestAudioQuestionsItem> interviewGameAudioQuestionsItemList = new ArrayList<>();
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 29;
    private PermissionOverLay permissionOverLay;
    private Custom_ttf uploadProgressText;
    private Custom_ttf uploadText;
    private ProgressBar uploadProgressBar;
    private Button retryButton;
    private String mDir;
    /**
     * Archive path next to the audio directory, mDir + ".zip", the same path that zipFileAtPath
     * writes to.
     */
    private File zipFile;
    /**
     * S3 object key built by uploadAudioFiles and reused by updateServer, so the server gets the
     * key of the archive that was just uploaded.
     */
    private String key;
    Timer timer;
    /**
     * Set to false once an upload starts, after which the back key listener in onResume blocks
     * going back; exit sets it to true again.
     */
    private boolean canGoBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interview_speaking_main, container, false);
        Constants.tagScreen("interview speaking main fragment");

        activity = new WeakReference<>(getActivity()).get();
        rippleStopBackground = view.findViewById(R.id.ripple_recording);
        intSpeakRecButton = view.findViewById(R.id.interview_rec_button);
        intSpeakStopButton = view.findViewById(R.id.interview_speak_stop);
        audioSeekBar = view.findViewById(R.id.audio_seek_bar);
        recordedLayout = view.findViewById(R.id.recorded_layout);
        playAudioButton = view.findViewById(R.id.audio_play_button);
        playAudioButton.setOnClickListener(playAudioOnClick);
        reRecordLayout = view.findViewById(R.id.int_speak_reRecord_layout);
        submitLayout = view.findViewById(R.id.int_speak_submit_layout);
        submitLayout.setOnClickListener(show_submitted_page);
        speakingQuestionLayout = view.findViewById(R.id.speaking_question_layout);
        interviewSpeakMainPage = view.findViewById(R.id.int_speak_main_page);
        intSpeakQuestionLay = view.findViewById(R.id.int_speak_question_lay);
        intSpeakButtonLayout = view.findViewById(R.id.int_speak_btn_layout);
        audioDurationText = view.findViewById(R.id.audio_duration_text);
        uploadProgressText = view.findViewById(R.id.upload_progress);
        uploadText = view.findViewById(R.id.upload_text);
        uploadProgressBar = view.findViewById(R.id.upload_progressbar);
        retryButton = view.findViewById(R.id.retry_button);

        // Builds the recordings directory as <filesDir>/<setId>/audio; mkdirs also creates the
        // missing set directory.
        mDir = getContext().getFilesDir().getAbsolutePath() + "/" +
                StoreRetrieveDetails.getInstance().getCurrentSetID() + "/audio";

        File file = new File(mDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        mFileNamePrefix = mDir + "/AUD_" + StoreRetrieveDetails.getInstance().getCurrentSetID() + "_";
        zipFile = new File(mDir + ".zip");

        // The host activity must be an InterviewSpeakingActivity, or this cast throws
        // ClassCastException.
        permissionOverLay = ((InterviewSpeakingActivity) activity).permissionOverLay;

        Picasso.get().load(R.drawable.interview_speak_record).into(intSpeakRecButton);
        Picasso.get().load(R.drawable.interview_speak_play).into(playAudioButton);

        // The "setId" extra must be present and at least six characters long, or substring throws.
        // Its first six characters plus "RE" select the question set, and loadQuestion below needs
        // questionSet to be non-null.
        String setId = activity.getIntent().getStringExtra("setId").substring(0, 6);
        try {
            questionSet = GameModel.interviewGameModel(setId + "RE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //set question layout 25 percentage from top
        interviewSpeakMainPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first call, so the offset is applied once, after layout
                // has given the page a real height; a 1600 px page puts the question at y = 400.
                interviewSpeakMainPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = interviewSpeakMainPage.getHeight();
                intSpeakQuestionLay.setY(height * 25 / 100);
                intSpeakQuestionLay.invalidate();
                intSpeakQuestionLay.requestLayout();

            }
        });

        // Re-record works only once a recording exists. It stops any playback, fades the recorded
        // layout out over one second, then records again to the same mFileName, replacing the
        // earlier answer, and shows the stop button.
        reRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    isPlaying = false;
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    handler.removeCallbacks(run);
                }
                Constants.playRawFile(R.raw.button);
                ObjectAnimator recLayoutAnim = ObjectAnimator.ofFloat(recordedLayout, "alpha", 1, 0);
                recLayoutAnim.setDuration(1000);
                recLayoutAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        recordedLayout.setVisibility(View.INVISIBLE);
                        audioSeekBar.setProgress(0);
                        if (!isPlaying) {
                            startRecording();
                        }
                        intSpeakRecButton.setVisibility(View.INVISIBLE);
                        intSpeakRecButton.setOnClickListener(null);
                        rippleStopBackground.setVisibility(View.VISIBLE);
                        intSpeakStopButton.setVisibility(View.VISIBLE);
                        rippleStopBackground.startRippleAnimation();
                    }
                });
                recLayoutAnim.start();
            }
        });

        intSpeakStopButton.setOnClickListener(stopRecord);
        tfRegular = Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_regular));
        tfSemi= Typeface.createFromAsset(activity.getAssets(), getString(R.string.titillium_semibold));

        // Question 0 is shown first; its record listener is also set inside loadQuestion.
        loadQuestion(currentIndex);
        intSpeakRecButton.setOnClickListener(recordOnClick);
        return view;
    }


    /**
     * Shows question i, or ends the game once i is past the last index. For i > 0 it first fades
     * out recordedLayout, which still holds the previous answer, and only then animates the new
     * question in. Each call adds a question item and points mFileName at the file for index i.
     */
    private void loadQuestion(int i) {
        if (i < questionSet.size()) {
            intSpeakQuestionLay.removeAllViews();
            intSpeakStopButton.setVisibility(View.INVISIBLE);
            intSpeakRecButton.setVisibility(View.VISIBLE);
            intSpeakRecButton.setOnClickListener(recordOnClick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            {
                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text));
                textView.setText(questionSet.get(i).getQuestion());
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(tfRegular);
                textView.setGravity(Gravity.CENTER);
                intSpeakQuestionLay.addView(textView, params);
            }
            if (i == 0) questionAnimation();
            else {
                ObjectAnimator recLayoutAnim = ObjectAnimator.ofFloat(recordedLayout, "alpha", 1, 0);
                recLayoutAnim.setDuration(1000);
                recLayoutAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        questionAnimation();
                    }
                });
                recLayoutAnim.start();
            }
            InterviewGameRequestAudioQuestionsItem questionsItem = new InterviewGameRequestAudioQuestionsItem();
            questionsItem.setQuestion(questionSet.get(i).getQuestion());
            // The question ID is the set ID and the index, so question 1 becomes "<setId>_1"; it
            // matches the index in that question's audio file name.
            questionsItem.setQuestionid(StoreRetrieveDetails.getInstance().getCurrentSetID() + "_" + i);
            interviewGameAudioQuestionsItemList.add(questionsItem);
            mFileName = mFileNamePrefix + i + ".mp3";
        } else {
            endGame();
        }
    }

    /**
     * Runs three one-second animations together: the question flips on rotationX from 90° with a
     * small overshoot, the question fades in, and the record button fades from 0 to 1. The record
     * button needs this fade because recordOnClick leaves it at alpha 0.
     */
    private void questionAnimation() {
        speakingQuestionLayout.setVisibility(View.VISIBLE);
        ObjectAnimator questionTransAnim = ObjectAnimator.ofFloat(intSpeakQuestionLay, "rotationX",90, -15, 15, 0);
        questionTransAnim.setDuration(1000);
        ObjectAnimator questionAnim = ObjectAnimator.ofFloat(intSpeakQuestionLay, "alpha", .25F, .5f, .75f, 1);
        questionAnim.setDuration(1000);
        ObjectAnimator recBtnAnim = ObjectAnimator.ofFloat(intSpeakRecButton, "alpha", 0, 1);
        recBtnAnim.setDuration(1000);
        try {
            questionTransAnim.start();
            questionAnim.start();
            recBtnAnim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the upload progress widgets before the archive is built and uploaded.
     */
    private void endGame() {
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadProgressText.setVisibility(View.VISIBLE);
        uploadText.setVisibility(View.VISIBLE);
        zipFile.delete();
        zipFiles();
    }

    void zipFiles() {


        // endGame deletes an earlier session's archive, so an existing zip is this session's own.
        // The directory is zipped again only when no archive is present.
        if (!zipFile.exists()) {
            // On failure the retry button logs its click and calls zipFiles again, which checks
            // again whether the archive exists before zipping.
            boolean success = CompressDecompress.zipFileAtPath(mDir, mDir + ".zip");
            if (!success) {
                Toast.makeText(activity, "An error occurred while processing the files.", Toast.LENGTH_SHORT).show();
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(v->{
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("context", "InterviewSpeakingMainFragment");
                    eventMap.put("label", retryButton.getText().toString());
                    Constants.tagEvent("ButtonClick", eventMap);
                    retryButton.setVisibility(View.GONE);
                    zipFiles();
                });
                return;
            }
        }

        uploadAudioFiles();
    }

    /**
     * Without a network it shows a retry button that calls this method again. Otherwise it builds
     * an S3 client and a TransferUtility, makes a new key, cancels any upload with that key, and
     * starts uploading zipFile. The listener then reports progress, continues to updateServer on
     * COMPLETED, and shows a retry dialog on FAILED.
     */
    void uploadAudioFiles() {
        if (!Constants.isNetworkAvailable()) {
            Toast.makeText(activity, getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT).show();
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(v -> {
                retryButton.setVisibility(View.GONE);
                uploadAudioFiles();
            });
            return;
        }


        // Uses the shared credentials provider from ServerHelper and turns on S3 transfer
        // acceleration for the upload.
        AmazonS3 mOptions = new AmazonS3Client(ServerHelper.getInstance().credentialsProvider, Constants.AWS_BUCKET_REGION);
        mOptions.setS3ClientOptions(S3ClientOptions.builder()
                .setAccelerateModeEnabled(true)
                .build());

        TransferUtility util = TransferUtility.builder()
                .s3Client(mOptions)
                .context(activity.getApplicationContext())
                .build();


        // The key has the form interview/<userId>/audio/<setId>/<epoch>.zip. Because of the
        // timestamp, each call, including each retry, writes a new object. An empty user ID gives
        // "interview//audio/...".
        key = "interview/" +
                StoreRetrieveDetails.getInstance().getStringUserDetails("userId", "") + "/audio/" +
                StoreRetrieveDetails.getInstance().getCurrentSetID() + "/" + Constants.getTimeInEPOC(Constants.getCurrentTime()) + ".zip";


        List<TransferObserver> currentObservers = util
                .getTransfersWithType(TransferType.UPLOAD);

        // cancel any pending upload with the same key
        for (TransferObserver o : currentObservers) {
            // Because the key includes the current time, only a transfer started with the same
            // time value can match here.
            if (o.getKey().equals(key)) {

                if (o.getKey().equals(key)) {
                    util.cancel(o.getId());
                }
            }
        }


        // Uploads the archive to the fixed bucket with a private ACL; results arrive only through
        // the listener set below.
        TransferObserver observer = util.upload(
                "rinapp-storage", key, zipFile, CannedAccessControlList.Private);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int i, TransferState transferState) {
                // Other states are ignored. On FAILED, showDialog gets fromServerUpdate false, so
                // Retry starts a new upload and not a server update.
                if (transferState.equals(TransferState.COMPLETED)) {
                    updateServer();
                } else if (transferState.equals(TransferState.FAILED)) {
                    uploadProgressText.setText("0%");
                    showDialog(false, false);
                }
            }

            @Override
            public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
                // Percent of bytes sent, e.g. 512 of 2048 bytes gives 25%. It is capped at 99 so
                // that 100% appears only after the server update succeeds. When bytesTotal is 0, the float
                // division gives NaN or Infinity; the int cast turns these into 0 or
                // Integer.MAX_VALUE, and the cap then shows 0% or 99%.
                float progress = bytesCurrent * 100.0F / bytesTotal;
                uploadProgressText.setText(Math.min((int)progress,99) + "%");
                // The bar's max and progress are raw byte counts, so the bar shows the same share
                // as the percent text.
                uploadProgressBar.setMax((int) bytesTotal);
                uploadProgressBar.setProgress((int) bytesCurrent);
            }

            @Override
            public void onError(int i, Exception e) {
            }
        });
        Toast.makeText(activity, getString(R.string.uploading_files), Toast.LENGTH_SHORT).show();
        // From here on, the back key is blocked until exit runs.
        canGoBack = false;

    }

    private void updateServer() {
        // Passes the question list, the uploaded archive's key, the set ID and this fragment to
        // ServerHelper.
        ServerHelper.getInstance().sendInterviewSpeakingData(interviewGameAudioQuestionsItemList, key, StoreRetrieveDetails.getInstance().getCurrentSetID(), this);
    }

    /**
     * Shows the dialog through runOnUiThread; fromServerUpdate is true, so a failed Retry resends
     * the server data and does not upload again.
     */
    public void getServerResponse(boolean isSuccess) {
        activity.runOnUiThread(() -> showDialog(isSuccess, true));
    }


    /**
     * On success it shows 100% and a non-cancelable dialog whose OK runs exit. On failure a
     * warning dialog offers Retry, which calls updateServer or uploadAudioFiles depending on
     * fromServerUpdate, and Later, which exits without retrying. Exceptions from show are caught
     * and printed.
     */
    void showDialog(boolean isSuccess, boolean fromServerUpdate) {

        SweetAlertDialog dialog;
        if (isSuccess) {

            uploadProgressText.setText("100%");
            dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
            dialog.setCancelable(false);
            dialog.showCancelButton(false);
            dialog.setTitleText(getString(R.string.upload_complete))
                    .setContentText(getString(R.string.upload_complete_desc))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        exit();
                    });
        } else {
            dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
            dialog.setCancelable(false);
            dialog.showCancelButton(false);
            dialog.setTitleText("Uh Oh!!")
                    .setContentText("An error occurred")
                    .setConfirmText(((String) getResources().getText(R.string.retry)))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        if (fromServerUpdate) updateServer();
                        else uploadAudioFiles();


                    })
                    .setCancelText("Later")
                    .setCancelClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        exit();
                    });
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Allows the back key again and replaces this fragment with InterviewSpeakingEndFragment in
     * the activity's container.
     */
    public void exit() {
        canGoBack = true;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.interview_speaking_container, new InterviewSpeakingEndFragment());
        transaction.commit();
    }


    /**
     * Sets the recorder up in the order MediaRecorder requires: audio source, then output format,
     * then file and encoder, and prepare before start. It also swaps in a new idle MediaPlayer, so
     * stopRecording can set the finished file as its data source. When prepare fails, a toast is
     * shown, start is still tried, and an IllegalStateException from start is caught.
     */
    private void startRecording() {

        isRecording = true;
        audioRecorded = true;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(activity, "An error occurred while recording. Please try again later", Toast.LENGTH_SHORT).show();
        }
        try {
            mRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reposts itself every 100 ms through seekUpdation while mediaPlayer is non-null;
     * handler.removeCallbacks(run) stops the cycle.
     */
    private Runnable run = this::seekUpdation;

    private void seekUpdation() {
        if (mediaPlayer != null) {
            // The seek bar max is the duration in ms, so at 2.35 s the progress is 2350.
            audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(run, 100);
        }
    }

    private View.OnClickListener pauseOnClick = view -> {
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        playAudioButton.setImageResource(R.drawable.interview_speak_play);
        playAudioButton.setOnClickListener(this.playAudioOnClick);
    };

    /**
     * Clears its own click listener first, so a second tap cannot start a second recorder. It
     * starts recording unless playback is on, then fades the record button out and the stop button
     * in, one second each; the stop button becomes visible when its fade starts.
     */
    View.OnClickListener recordOnClick = view -> {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("context", "InterviewSpeakingMainFragment");
        eventMap.put("label", "record icon");
        Constants.tagEvent("ButtonClick", eventMap);
        rippleStopBackground.setVisibility(View.VISIBLE);
        rippleStopBackground.startRippleAnimation();
        intSpeakRecButton.setOnClickListener(null);
        if (!isPlaying) {
            startRecording();
        }
        // fade out the record button, then fade in the stop button
        ObjectAnimator recBtnAnim = ObjectAnimator.ofFloat(intSpeakRecButton, "alpha", 1, 0);
        recBtnAnim.setDuration(1000);
        recBtnAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator stopBtnAnim = ObjectAnimator.ofFloat(intSpeakStopButton, "alpha", 0, 1);
                stopBtnAnim.setDuration(1000);
                stopBtnAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        intSpeakStopButton.setVisibility(View.VISIBLE);
                    }
                });
                try {
                    stopBtnAnim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            recBtnAnim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Does nothing when no recorder exists. It stops and frees the recorder, then loads the new
     * file into the player made by startRecording. An error is printed and leaves the player
     * unprepared. After that the recorded layout fades in, ready for playback from the start.
     */
    private void stopRecording() {
        if (mRecorder == null) return;
        rippleStopBackground.setVisibility(View.INVISIBLE);
        rippleStopBackground.stopRippleAnimation();
        isRecording = false;
        try {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            mediaPlayer.setDataSource(mFileName);
            mediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        ObjectAnimator recLayoutAnim = ObjectAnimator.ofFloat(recordedLayout, "alpha", 0, 1);
        recLayoutAnim.setDuration(1000);
        recLayoutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                recordedLayout.setVisibility(View.VISIBLE);
                playAudioButton.setImageResource(R.drawable.interview_speak_play);
                playAudioButton.setOnClickListener(playAudioOnClick);
                audioSeekBar.setProgress(0);
                // getDuration is in ms, so a 75000 ms answer shows "01:15".
                audioDurationText.setText(getTimeString(mediaPlayer.getDuration()));
            }
        });
        recLayoutAnim.start();
    }

    /**
     * Toggles playback. From the stopped state it starts the player, sizes the seek bar to the
     * duration, and starts the seek updates and a once-a-second elapsed-time timer. From the
     * playing state it pauses and restores the play icon, which replaces the pause icon set at the
     * top.
     */
    private void playRecordedAudio() {
        {
            playAudioButton.setImageResource(R.drawable.pause);
            if (!isPlaying) {
                isPlaying = true;
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    audioSeekBar.setMax(mediaPlayer.getDuration());
                    seekUpdation();

                    // refresh the elapsed time once a second while playing
                    timer = new Timer();
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the check moves to the
                            // UI thread. Once the player stops or pauses, the timer cancels and
                            // purges itself, and the next play creates a new Timer.
                            activity.runOnUiThread(() -> {
                                if (mediaPlayer != null && mediaPlayer.isPlaying())
                                    audioDurationText
                                            .post(() -> audioDurationText.setText(getTimeString(mediaPlayer.getCurrentPosition() + 1000)));
                                else {
                                    timer.cancel();
                                    timer.purge();
                                }

                            });
                        }
                    };
                    timer.scheduleAtFixedRate(timerTask, 0, 1000);

                    // On completion it restores the play icon and full duration, stops the seek
                    // updates and clears isPlaying. The next tap then calls start again, which
                    // MediaPlayer plays from the beginning.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        playAudioButton.setImageResource(R.drawable.interview_speak_play);
                        audioDurationText.setText(getTimeString(mediaPlayer.getDuration()));
                        handler.removeCallbacks(run);
                        isPlaying = false;
                        audioRecorded = false;
                        audioSeekBar.setProgress(0);
                    });
                }
            } else {
                isPlaying = false;
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                playAudioButton.setImageResource(R.drawable.interview_speak_play);
            }
        }
    }

        /**
         * Drops whole hours and formats the rest as mm:ss, so 3,725,000 ms leaves 125,000 ms,
         * which gives "02:05".
         */
        private String getTimeString(long millis) {
            long x = millis % (60 * 60 * 1000);
            int minutes = (int) (x / (60 * 1000));
            int seconds = (int) (x % (60 * 1000) / 1000);
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }

        /**
         * Logs the tap as an analytics event before toggling playback.
         */
        private View.OnClickListener playAudioOnClick = v -> {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("context", "InterviewSpeakingMainFragment");
            eventMap.put("label", "play audio icon");
            Constants.tagEvent("ButtonClick", eventMap);
            playRecordedAudio();
        };


        /**
         * Logs the tap as an analytics event before stopping the recorder.
         */
        private View.OnClickListener stopRecord = v -> {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("context", "InterviewSpeakingMainFragment");
            eventMap.put("label", "stop record icon");
            Constants.tagEvent("ButtonClick", eventMap);
            stopRecording();
        };

        /**
         * Needs a finished recording. It hides the question, stops playback and seek updates,
         * releases the player and sets it to null, so submit and re-record do nothing until the
         * next recording. Then it loads the next question: with three questions, submitting at
         * index 2 calls loadQuestion(3), which runs endGame.
         */
        private View.OnClickListener show_submitted_page = v -> {
            if (mediaPlayer == null) return;
            speakingQuestionLayout.setVisibility(View.GONE);
            if (mediaPlayer.isPlaying()) {
                isPlaying = false;
                mediaPlayer.stop();
                handler.removeCallbacks(run);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            Constants.playRawFile(R.raw.button);
            loadQuestion(++currentIndex);
        };


        @Override
        public void onResume() {
            super.onResume();
            if (getView() == null) return;
            // Reports a screen view to the application's analytics tracker.
            Tracker mTracker = ((ApplicationClass) activity.getApplication()).getDefaultTracker();
            mTracker.setScreenName("Interview Speaking");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The view must be focusable and focused, or the key listener below would not receive
            // the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            // Consumes only a back key release while an upload blocks going back. Every other key,
            // including the press itself, returns false and is handled as usual.
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!canGoBack) {
                            Toast.makeText(activity, getString(R.string.cannot_go_back), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }
                return false;
            });
        }

        /**
         * Stops the seek runnable and the elapsed-time timer, then frees the recorder and the
         * player. MediaRecorder.stop throws a RuntimeException when no audio was captured or the
         * recorder is in the wrong state; the exception is caught so that release still runs.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            handler.removeCallbacks(run);
            if (timer != null) timer.cancel();
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mRecorder.release();
                mRecorder = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }
