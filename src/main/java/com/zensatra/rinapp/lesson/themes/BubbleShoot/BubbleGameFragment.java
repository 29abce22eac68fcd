/*
 * Runs one bubble-shooting question inside a ThemeActivity and turns the shots into right or wrong
 * answers for the activity. onAttach binds the activity as the listener. onCreateView builds three
 * reusable game helpers, registers them on the activity and calls startGame. setQuestionId then
 * runs loadNext, which loads a QuestionsModel, resets the counters and guns, and picks a helper by
 * question type. It may then show the TTS install screen and the first-run overlays. The helpers
 * report back through onSelect, onBubbleFall and onBubbleShoot. When the last bubble lands, the
 * result goes to the activity directly, or through a BlurredDialog whose dismissal reports it.
 */
package com.zensatra.rinapp.lesson.themes.BubbleShoot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.lesson.Interfaces;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.ThemeActivity;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.blurView.BlurredDialog;
import com.zensatra.rinapp.supportClasses.supportClasses.CompressDecompress;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

/**
 * Acts as the hub between the per-type game helpers, the gun animation in BubbleGunShoot and the
 * hosting activity. Helpers call onSelect, onBubbleFall, onBubbleShoot, speakOut and getSVGCanvas.
 * The results leave through mCallback. Some state is static (referQuestionsModel, audio, mAnswer),
 * so it is shared by every instance of this class.
 */
public class BubbleGameFragment extends BaseFragment implements Interfaces.BubbleShootInterface {


    /**
     * In the default load path its first 11 characters are the database key, and the full value
     * goes to createQuestionFromCursor. In the wordsLearnt path it is replaced by the QID column
     * of the loaded row. onBubbleShoot also uses its first 11 characters as the prefix of the
     * explanation audio key.
     */
    private String mQuestionId;
    /**
     * Holds the load mode taken from the "qType" argument. "daily" and "wordsLearnt" select
     * special paths in getDetails; any other value uses the default database path. onCreate
     * replaces null with an empty string, so the equals checks later never run on null.
     */
    private String mParam2 = "";
    /**
     * Static, so every instance shares one model. onCreateView resets it to an empty
     * QuestionsModel, and getDetails points it at the loaded question. onBubbleShoot reads
     * isAdaptive and the second wrong option from it to build the explanation and its audio key.
     */
    private static QuestionsModel referQuestionsModel;
    /**
     * The host activity, cast to ThemeActivity. It supplies the shared question views, the helper
     * registration setters, the fragment manager and the TTS re-initialisation hook.
     */
    private ThemeActivity currentActivity;
    /**
     * The question being played. It is replaced on each loadNext through getDetails, and read by
     * speakOut, onBubbleShoot and the type switch.
     */
    private QuestionsModel questionsModel;
    private TTSManager ttsManager;

    /**
     * Created once in onCreateView and reused across questions; it serves the audio types A3, A8,
     * A9 and A10 and receives request code 200 results.
     */
    private BubbleGameA3 bubbleGameAudio;
    /**
     * Created once per view and reused for the T1, T5, T9, I1 and A6 question types.
     */
    private BubbleGameOptions bubbleGameOptions;
    /**
     * Created once per view; it loads the fill-style questions T10 and A1.
     */
    private BubbleGameFill bubbleFill;
    /**
     * Unlike the three helpers above, this one and bubbleI4 are rebuilt for every question of
     * their type in loadNext.
     */
    private BubbleGameI2 bubbleI2;
    private BubbleGameI4 bubbleI4;

    /**
     * The user's gender from StoreRetrieveDetails, read once per view and passed to every TTS
     * speak call.
     */
    private String genders;
    /**
     * Cleared to an empty string by loadNext, and set by onSelect only when a wrong option is
     * picked. onBubbleShoot compares it with the second wrong option, and both dialog dismiss
     * listeners pass it to the activity.
     */
    private String wrongAns;
    private AppCompatTextView instruction;
    /**
     * True while an overlay is on screen. callOverlay does nothing while it is set, so overlays
     * queued during loadNext wait until the OK button of the current one clears it.
     */
    private boolean overLayCalled = false;
    private FrameLayout overlayContainer;
    private View overLayLayout;
    /**
     * A first-in, first-out queue of overlay keys ("instruction", "A", "A3", "T6"). callOverlay
     * shows the head, and each OK handler removes index 0 before showing the next.
     */
    ArrayList<String> overlayStack;
    private StoreRetrieveDetails store;
    /**
     * Set only when the T6 overlay is shown.
     */
    boolean continueCall;
    Fragment mFragment;
    /**
     * The helper driving the current question. speakOut and the TTS close button compare it by
     * identity, and onPause and onDestroy are forwarded to it.
     */
    Interfaces.FragmentLifeCycleInterface mBubbleCallBack;

    private BlurredDialog mBlurredDialog;
    BubbleGunShoot bubbleGunShoot;
    /**
     * Taken from the bubbleCount of the latest onSelect. It is the number of shots that must land
     * before the answer is judged.
     */
    int mTotalBubbleCount;
    /**
     * Counts the onBubbleShoot calls since loadNext. The answer is judged when it equals
     * mTotalBubbleCount; with a total of 3, only the third shot triggers the dialog or the right
     * callback.
     */
    int mCurrentBubbleCount;
    StoreRetrieveDetails storeRetrieveDetails;
    Typeface tf, tfBold;
    View rootView;
    File file;
    String setId;

    /**
     * The raw audio key for the wrong-answer dialog, built in onBubbleShoot. For a non-adaptive T9
     * question whose wrong pick is not the second wrong option, it is the first 11 characters of
     * mQuestionId followed by "WO1" and then "T9".
     */
    public static String audio = "";
    /**
     * The answer text that is spoken in onSelect, shown in the dialogs and sent to the activity on
     * a right answer. loadNext sets it per question type, and onBubbleShoot capitalises it.
     */
    public static String mAnswer;

    ImageView questionSpeak;
    TextView questionText;

    /**
     * the listener for dismiss of the dialogbox if wrong answer selected
     */
    private final DialogInterface.OnDismissListener mOnDismiss_BlurredDialog = dialog -> this.mCallback.wrong(this, wrongAns);

    /**
     * the listener for dismiss of the dialogbox in case of typo
     */
    private final DialogInterface.OnDismissListener mOnDismiss_TypoDialog = dialog -> {
        // A typo counts as a right answer. QuestionsModel's answer checks are reset first, then
        // the activity gets wrongAns rather than mAnswer.
        QuestionsModel.resetAnswerChecks();
        this.mCallback.right(this, wrongAns);
    };

    // The interface for the activity and this fragment to communicate with each other.
    Interfaces.ThemeListener mCallback;

    public BubbleGameFragment() {
        // Required empty public constructor
    }

    public QuestionsModel getQuestionsModel() {
        return questionsModel;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of BubbleGameFragment.
     */
    public static BubbleGameFragment newInstance(String param1, String param2, String setId) {
        // The keys "question_id", "qType" and "setId" are read back in onCreate; endGame reads
        // "setNo" from the same arguments.
        BubbleGameFragment fragment = new BubbleGameFragment();
        Bundle args = new Bundle();
        args.putString("question_id", param1);
        args.putString("qType", param2);
        args.putString("setId", setId);
        fragment.setArguments(args);
        // setId is also kept in the arguments Bundle, so it survives the fragment being recreated.
        fragment.setId = setId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the mode and ids are in place before the view and helpers
        // are built.
        super.onCreate(savedInstanceState);
        // These values come from the arguments Bundle, so they survive the fragment being
        // recreated.
        if (getArguments() != null) {
            mQuestionId = getArguments().getString("question_id");
            mParam2 = getArguments().getString("qType");
            setId = getArguments().getString("setId");
        }

        // Covers a missing "qType" argument; an empty mode falls through to the default database
        // path in getDetails.
        if (mParam2 == null) {
            mParam2 = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_game_bubbleshoot, container, false);
        // Both branches of the conditional give the host activity cast to ThemeActivity. A host of
        // another type fails the cast here.
        currentActivity = getActivity() != null && getActivity() instanceof ThemeActivity ? new WeakReference<>((ThemeActivity) getActivity()).get() : (ThemeActivity) getActivity();

        // Both typefaces are loaded from asset paths named by string resources. tf is used for
        // instruction and TTS text, and tfBold for the middle TTS line.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_regular));//Regular
        tfBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.titillium_semibold));//Bold

        Constants.tagScreen("Bubble Game fragment");
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();

        // This local copy of the singleton is what genders is read from; the field store is
        // assigned separately in loadNext.
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        ttsManager = TTSManager.getInstance();
        genders = store.getUserGender();

        // These views belong to the activity's layout, not to rootView, so they persist across
        // questions. loadNext shows, hides or disables them per type.
        questionText = currentActivity.findViewById(R.id.question_text);
        questionSpeak = currentActivity.findViewById(R.id.question_speak);
        instruction = currentActivity.findViewById(R.id.instruction_text);
        instruction.setVisibility(View.VISIBLE);
        instruction.setTypeface(tf);

        // The shared static model is reset to an empty one each time a view is created. A loaded
        // set, daily or wordsLearnt question replaces it.
        referQuestionsModel = new QuestionsModel();

        // Each helper is registered on the activity right after it is built, and all three exist
        // before startGame. speakOut and the TTS close handler compare mBubbleCallBack against
        // these same instances.
        bubbleGameAudio = new BubbleGameA3(BubbleGameFragment.this, rootView);
        currentActivity.setBubbleGameA3Instance(bubbleGameAudio);

        bubbleGameOptions = new BubbleGameOptions(BubbleGameFragment.this, rootView);
        currentActivity.setBubbleGameOptionInstance(bubbleGameOptions);

        bubbleFill = new BubbleGameFill(BubbleGameFragment.this);
        currentActivity.setBubbleFillInstance(bubbleFill);

        // mFragment was set in onAttachToContext, which runs before onCreateView, so the activity
        // receives this fragment here.
        mCallback.startGame(mFragment);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen-view hit to the application's default analytics tracker on every
        // resume.
        Tracker tracker = ((ApplicationClass) currentActivity.getApplication()).getDefaultTracker();
        tracker.setScreenName("Bubble Game fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * The id is stored even when the fragment is detached. No other code in this class calls
     * loadNext, so a detached call stores the id but loads nothing.
     */
    public void setQuestionId(String questionId) {
        mQuestionId = questionId;
        if (isAdded() && getActivity() != null)
            loadNext();
    }

    @Override
    public Bitmap getSVGCanvas(String imageName) {
        // Reads the SVG from dataDir/images/<imageName>.svg. On an IOException, such as a missing
        // file, images.zip is unpacked from assets into that folder and the read is retried once.
        // A parse error gives up at once, and a failed retry is only printed, so the method
        // returns null in either case.
        SVG getSVG = null;
        try {
            getSVG = SVG.getFromInputStream(new FileInputStream(currentActivity.getApplicationInfo().dataDir + "/images/" + imageName + ".svg"));
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            CompressDecompress.unzipFromAssets(currentActivity, "app_images/images.zip", currentActivity.getApplicationInfo().dataDir + "/images/");
            try {
                getSVG = SVG.getFromInputStream(new FileInputStream(currentActivity.getApplicationInfo().dataDir + "/images/" + imageName + ".svg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        Bitmap output = null;
        if (getSVG != null) {
            //getting the actual width and height required
            int ht = (int) Math.ceil(getSVG.getDocumentViewBox().height());
            int wt = (int) Math.ceil(getSVG.getDocumentViewBox().width());
            try {
                output = Bitmap.createBitmap(wt, ht, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(output);
                getSVG.renderToCanvas(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    // function to check tts engine is installed or not
    private void checkTTSInstalled() {
        // The screen shows only while Google TTS is missing and the "tts_popup" flag is false.
        // Setting the flag at once limits it to one showing. The else branch clears the flag when
        // TTS is present, so it can appear again if TTS is later removed.
        if (Constants.isGoogleTTSNotInstalled() && !StoreRetrieveDetails.getInstance().getBoolean("userShown", "tts_popup")) {
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "tts_popup", true);

            // The container belongs to the activity. Both dismiss buttons empty and hide it, which
            // also detaches the arrow and stops its animation.
            FrameLayout ttsContainer = currentActivity.findViewById(R.id.cant_hear_container);
            ttsContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ttsView = null;
            if (inflater != null) {
                ttsView = inflater.inflate(R.layout.cant_hear_audio_layout, ttsContainer);
            }

            // The screen size in pixels is captured once. All sizes in the layout listener below
            // are percentages of it.
            DisplayMetrics metrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int SCREEN_HEIGHT = metrics.heightPixels;
            final int SCREEN_WIDTH = metrics.widthPixels;

            RelativeLayout ttsAudioLayout = ttsView.findViewById(R.id.tts_audio_layout);
            FrameLayout imageLayout = ttsView.findViewById(R.id.image_layout);
            LinearLayout continueLayout = ttsView.findViewById(R.id.continue__without_audio_layout);

            ImageView arrowDown = ttsView.findViewById(R.id.pink_arrow_down);
            ImageView closeTTSpage = ttsView.findViewById(R.id.close_tts);
            ImageView ttsMainImage = ttsView.findViewById(R.id.tts_main_image_layout);
            TextView ttsTextView = ttsView.findViewById(R.id.tts_text);
            TextView ttsTextView1 = ttsView.findViewById(R.id.tts_text1);
            TextView ttsTextView2 = ttsView.findViewById(R.id.tts_text2);
            TextView gotoButton = ttsView.findViewById(R.id.Goto_button);
            TextView continueWithoutAudio = ttsView.findViewById(R.id.continue_without_audio);

            Picasso.get().load(R.drawable.tts_close).into(closeTTSpage);

            // The button acts only when its label equals goto_play_store, the text onGlobalLayout
            // gives it.
            gotoButton.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                if (gotoButton.getText().toString().equalsIgnoreCase(currentActivity.getString(R.string.goto_play_store))) {
                    // open the TTS engine page in the Play Store app
                    try {
                        // The market: scheme opens the Play Store app. Without that app,
                        // startActivity throws ActivityNotFoundException and the same page is
                        // opened over https instead.
                        Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.ttsPackageName));
                        currentActivity.startActivity(rateApp);
                    } catch (ActivityNotFoundException e) {
                        // this code will work when playstore is not installed in device
                        Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.ttsPackageName));
                        currentActivity.startActivity(rateApp);
                    }
                }
            });

            // Continuing without audio stops any speech in progress. TTSManager is fetched with a
            // context only when no instance is held yet.
            continueWithoutAudio.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                if (ttsManager == null)
                    ttsManager = TTSManager.getInstance(currentActivity);
                if (ttsManager != null)
                    ttsManager.stop();
                ttsContainer.removeAllViews();
                ttsContainer.setVisibility(View.GONE);
            });

            // Closing the screen re-initialises TTS and tells ThemeActivity which helper asked.
            // Only the options, fill and A3 helpers have a branch; with any other helper the close
            // only hides the screen.
            closeTTSpage.setOnClickListener(v -> {
                Constants.playRawFile(R.raw.button);
                ttsContainer.removeAllViews();
                ttsContainer.setVisibility(View.GONE);
                if (mBubbleCallBack == bubbleGameOptions) {
                    ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleOption);
                    ttsManager = TTSManager.getInstance(currentActivity);
                } else if (mBubbleCallBack == bubbleFill) {
                    ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleFill);
                    ttsManager = TTSManager.getInstance(currentActivity);
                } else if (mBubbleCallBack == bubbleGameAudio) {
                    ThemeActivity.TTSisReinitializedFrom(ThemeActivity.TTSFrom.BubbleA3);
                    ttsManager = TTSManager.getInstance(currentActivity);
                }

            });

            // Sizing waits for the first layout pass, and the listener removes itself first so it
            // runs once. On a 1920-pixel-high screen the image block is placed at y 249 (1920 × 13
            // / 100 with integer division) and made 768 high.
            ttsAudioLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ttsAudioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageLayout.setY(SCREEN_HEIGHT * 13 / 100);
                    imageLayout.getLayoutParams().height = SCREEN_HEIGHT * 40 / 100;
                    imageLayout.requestLayout();
                    imageLayout.invalidate();

                    closeTTSpage.getLayoutParams().height = SCREEN_HEIGHT * 3 / 100;
                    closeTTSpage.getLayoutParams().width = SCREEN_HEIGHT * 3 / 100;
                    closeTTSpage.requestLayout();
                    closeTTSpage.invalidate();

                    ttsMainImage.getLayoutParams().height = SCREEN_HEIGHT * 35 / 100;
                    ttsMainImage.getLayoutParams().width = SCREEN_WIDTH * 85 / 100;
                    ttsMainImage.requestLayout();
                    ttsMainImage.invalidate();

                    continueLayout.getLayoutParams().height = SCREEN_HEIGHT * 15 / 100;
                    continueLayout.requestLayout();
                    continueLayout.invalidate();

                    gotoButton.getLayoutParams().width = SCREEN_WIDTH * 50 / 100;
                    gotoButton.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                    gotoButton.requestLayout();
                    gotoButton.invalidate();

                    continueWithoutAudio.getLayoutParams().width = SCREEN_WIDTH * 90 / 100;
                    continueWithoutAudio.getLayoutParams().height = SCREEN_HEIGHT * 8 / 100;
                    continueWithoutAudio.requestLayout();
                    continueWithoutAudio.invalidate();

                    arrowDown.setY(SCREEN_HEIGHT * 19 / 100);
                    arrowDown.getLayoutParams().height = SCREEN_HEIGHT * 7 / 100;
                    arrowDown.getLayoutParams().width = SCREEN_WIDTH * 7 / 100;
                    arrowDown.requestLayout();
                    arrowDown.invalidate();
                    arrowDown.setVisibility(View.VISIBLE);

                    Picasso.get().load(R.drawable.tts_install_image).into(ttsMainImage);
                    Picasso.get().load(R.drawable.tts_pink_arrow_down).into(arrowDown);

                    gotoButton.setVisibility(View.VISIBLE);
                    gotoButton.setText(R.string.goto_play_store);

                    // The arrow bobs 10 pixels up and back every 500 ms with no end. The detach
                    // listener cancels it, because otherwise the infinite animator would keep
                    // running after the container is emptied.
                    ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(arrowDown, "translationY", arrowDown.getY(), arrowDown.getY() - 10);
                    rotateAnimation.setDuration(500);
                    rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
                    rotateAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                    rotateAnimation.start();
                    arrowDown.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            rotateAnimation.cancel();
                        }
                    });

                    // The three text lines are filled here, inside the layout callback, together
                    // with the images and the button label.
                    ttsTextView.setText(currentActivity.getResources().getText(R.string.install));
                    ttsTextView1.setText(currentActivity.getResources().getText(R.string.google_tts));
                    ttsTextView2.setText(currentActivity.getResources().getText(R.string.from_play_store));

                    ttsTextView.setTypeface(tf);
                    ttsTextView1.setTypeface(tfBold);
                    ttsTextView2.setTypeface(tf);
                }
            });
        } else {
            //reset the var, will be used to check tts dialog box is never shown once after tts installation
            StoreRetrieveDetails.getInstance().storeBoolean("userShown", "tts_popup", false);
        }
    }

    /**
     * getDetails must run first, because every later step reads questionsModel. Counters are
     * zeroed and a new BubbleGunShoot is built for each question. mAnswer starts as the question
     * text, and the type switch may override it.
     */
    private void loadNext() {
        getDetails();
        mCurrentBubbleCount = 0;
        mTotalBubbleCount = 0;
        bubbleGunShoot = new BubbleGunShoot(BubbleGameFragment.this, rootView);
        bubbleGunShoot.loadGuns();

        wrongAns = "";

        mAnswer = questionsModel.getQuestion();
        questionText.setVisibility(View.VISIBLE);
        questionText.setEnabled(true);

        // This stops before any helper is configured, so the TTS and overlay steps are skipped
        // too.
        if (currentActivity == null) return;

        // Types not listed here load no helper and leave mBubbleCallBack at its previous value, or
        // null on the first question.
        switch (questionsModel.getQuestionType()) {
            case "T1":
                mBubbleCallBack = bubbleGameOptions;
                instruction.setText(getResources().getText(R.string.T1));
                bubbleGameOptions.inflateOptions(questionsModel);
                break;
            case "T2":
                // For T2 the spoken answer is the correct option, but for adaptive questions it
                // falls back to the question text.
                mAnswer = questionsModel.getCorrectOption();
                if (questionsModel.isAdaptive()) {
                    mAnswer = questionsModel.getQuestion();
                }
                BubbleGameJumbled bubbleJumbled = new BubbleGameJumbled(this, rootView, questionsModel);
                mBubbleCallBack = bubbleJumbled;
                questionSpeak.setVisibility(View.GONE);
                instruction.setText(getResources().getText(R.string.T2));
                bubbleJumbled.loadBubbles();
                break;
            case "T5":
                // For T5 a correct option of "0" reads as No and anything else as Yes: question
                // "Q" with option "0" gives "Q : No".
                if (questionsModel.getCorrectOption().equals("0"))
                    mAnswer = questionsModel.getQuestion() + " : No";
                else
                    mAnswer = questionsModel.getQuestion() + " : Yes";
                mBubbleCallBack = bubbleGameOptions;
                instruction.setText(getResources().getText(R.string.T5));
                bubbleGameOptions.inflateOptions(questionsModel);
                break;
            case "T6":


                // T6 pairs the two '#'-separated halves of the question with the first part of the
                // correct option and of wrong option 1. Question "a#b", correct "c#x" and wrong 1
                // "e#y" give "a : c and b : e". The question needs at least two parts.
                mAnswer = questionsModel.getQuestion().split("#")[0] + " : " + questionsModel.getCorrectOption().split("#")[0] + " and " + questionsModel.getQuestion().split("#")[1] + " : " + questionsModel.getWrongOption1().split("#")[0];
                questionText.setVisibility(View.INVISIBLE);
                questionSpeak.setVisibility(View.INVISIBLE);
                BubbleGameMatch mGame = new BubbleGameMatch(this, rootView, questionsModel);
                mBubbleCallBack = mGame;
                instruction.setText(getResources().getText(R.string.T6));
                mGame.loadBubbles();
                break;
            case "T9":
                // For T9 (and likewise I1 and T10) the answer is the local-language question and
                // the correct option, on two lines.
                mAnswer = questionsModel.getQuestionLocal() + "\n" + questionsModel.getCorrectOption();
                mBubbleCallBack = bubbleGameOptions;
                instruction.setText(getResources().getText(R.string.T9));
                bubbleGameOptions.inflateOptions(questionsModel);
                break;
            case "I1":
                mAnswer = questionsModel.getQuestionLocal() + "\n" + questionsModel.getCorrectOption();
                mBubbleCallBack = bubbleGameOptions;
                instruction.setText(getResources().getText(R.string.I1));
                bubbleGameOptions.inflateOptions(questionsModel);
                break;
            case "T10":
                mAnswer = questionsModel.getQuestionLocal() + "\n" + questionsModel.getCorrectOption();
                mBubbleCallBack = bubbleFill;
                // T10 hides the speaker button, and no instruction text is set for it in this
                // branch.
                questionSpeak.setVisibility(View.GONE);
                bubbleFill.loadQuestion(questionsModel);
                break;
            case "A1":
                mBubbleCallBack = bubbleFill;
                instruction.setText(getResources().getText(R.string.A1));
                questionSpeak.setVisibility(View.GONE);
                bubbleFill.loadQuestion(questionsModel);
                break;
            case "I4":
                // A new BubbleGameI4 is built for each I4 question and handed the model in its
                // constructor, so inflateOptions takes no argument.
                bubbleI4 = new BubbleGameI4(BubbleGameFragment.this, rootView, questionsModel);
                mBubbleCallBack = bubbleI4;
                instruction.setText(getResources().getText(R.string.I4));
                bubbleI4.inflateOptions();
                break;
            case "A3":
                // A3, A8, A9 and A10 share bubbleGameAudio and hide both the question text and its
                // speaker. Only the instruction string differs.
                mBubbleCallBack = bubbleGameAudio;
                questionText.setVisibility(View.GONE);
                questionSpeak.setVisibility(View.GONE);
                instruction.setText(getResources().getText(R.string.A3));
                bubbleGameAudio.loadAudioViews(questionsModel);
                break;
            case "I2":
                // I2 likewise gets a fresh helper per question, which speakOut recognises by
                // comparing with bubbleI2.
                bubbleI2 = new BubbleGameI2(this, rootView, questionsModel);
                mBubbleCallBack = bubbleI2;
                instruction.setText(getResources().getText(R.string.I2));
                bubbleI2.loadQuestion();
                break;

            case "A6":
                mBubbleCallBack = bubbleGameOptions;
                instruction.setText(getResources().getText(R.string.A6));
                bubbleGameOptions.inflateOptions(questionsModel);
                break;
            case "A10":
                mBubbleCallBack = bubbleGameAudio;
                questionText.setVisibility(View.GONE);
                questionSpeak.setVisibility(View.GONE);
                instruction.setText(getResources().getText(R.string.A10));
                bubbleGameAudio.loadAudioViews(questionsModel);
                break;
            case "A8":
                mBubbleCallBack = bubbleGameAudio;
                questionText.setVisibility(View.GONE);
                questionSpeak.setVisibility(View.GONE);
                instruction.setText(getResources().getText(R.string.A8));
                bubbleGameAudio.loadAudioViews(questionsModel);
                break;
            case "A9":
                mBubbleCallBack = bubbleGameAudio;
                questionText.setVisibility(View.GONE);
                questionSpeak.setVisibility(View.GONE);
                instruction.setText(getResources().getText(R.string.A9));
                bubbleGameAudio.loadAudioViews(questionsModel);
                break;
        }

        // This runs after mBubbleCallBack is set, so the TTS close button compares against the
        // current question's helper.
        checkTTSInstalled();

        store = StoreRetrieveDetails.getInstance();
        // First-run overlays are queued in a fixed order: instruction, then A and A3, then T6.
        // Only the first callOverlay shows anything. Later calls return early while overLayCalled
        // is true, and each OK tap pulls the next key.
        if (!store.getBooleanCompletion("overlays_called_carplane")) {
            overlayStack = new ArrayList<>();
            overLayCalled = false;

            if (!store.getBooleanCompletion("overlay_shown_instruction")) {
                overlayStack.add("instruction");
                callOverlay();
            }
            // Any type containing the letter A queues the general audio overlay if unseen. Only A3
            // adds the A3 overlay as well, so an unseen A3 question queues "A" then "A3".
            if (!store.getBooleanCompletion("overlay_shown_audio") || !store.getBooleanCompletion("overlay_shown_a3")) {
                if (questionsModel.getQuestionType().contains("A")) {
                    if (!store.getBooleanCompletion("overlay_shown_audio"))
                        overlayStack.add("A");
                    if (!store.getBooleanCompletion("overlay_shown_a3") && questionsModel.getQuestionType().equals("A3"))
                        overlayStack.add("A3");
                    callOverlay();
                }
            }
            if (!store.getBooleanCompletion("overlay_shown_t6_bubble")) {
                // A T type other than T6 adds nothing. callOverlay still runs, and with an empty
                // queue it hides the outer overlay.
                if (questionsModel.getQuestionType().contains("T")) {
                    if (!store.getBooleanCompletion("overlay_shown_t6_bubble") && questionsModel.getQuestionType().equals("T6"))
                        overlayStack.add("T6");
                    callOverlay();
                }
            }
            // The master flag is set only when all four overlays were seen before this load began.
            // After the last one is dismissed, the block is skipped from the next loadNext on.
            if (store.getBooleanCompletion("overlay_shown_t6_bubble") && store.getBooleanCompletion("overlay_shown_audio") && store.getBooleanCompletion("overlay_shown_a3") && store.getBooleanCompletion("overlay_shown_instruction")) {
                store.storeBooleanCompletion("overlays_called_carplane", true);
            }
        }
    }

    /**
     * Shows the overlay named at the head of overlayStack. Each OK handler removes the head,
     * stores that overlay's seen flag, clears overLayCalled and calls this method again. An empty
     * queue gives the title "", and the default branch hides the outer overlay.
     */
    private void callOverlay() {
        FrameLayout overlay = currentActivity.findViewById(R.id.overlay_container);
        overlayContainer = currentActivity.findViewById(R.id.overlay_container_child);
        LayoutInflater inflat = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout gameFrame = currentActivity.findViewById(R.id.questions_container);
        Typeface tf3 = Typeface.createFromAsset(currentActivity.getAssets(), getString(R.string.titillium_semibold));//Bold

        if (!overLayCalled) {
            String title = "";
            if (overlayStack.size() > 0) title = overlayStack.get(0);
            switch (title) {
                case "A":
                    overLayCalled = true;
                    overlay.setVisibility(View.VISIBLE);
                    overlayContainer.setVisibility(View.VISIBLE);
                    if (inflat != null) overLayLayout = inflat.inflate(R.layout.overlay_audio, overlayContainer);
                    overLayLayout.setVisibility(View.VISIBLE);
                    TextView tv = currentActivity.findViewById(R.id.ok_overlay_audio);
                    tv.setTypeface(tf3);

                    RelativeLayout rl = currentActivity.findViewById(R.id.overlay_audio_parent);
                    rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The audio overlay card is set to 77% of the outer overlay height
                            // after layout; a 1000-pixel overlay gives 770.
                            rl.getLayoutParams().height = overlay.getHeight() * 77 / 100;
                            rl.requestLayout();
                            rl.invalidate();
                        }
                    });
                    ImageView iv = currentActivity.findViewById(R.id.audio_overlay_background);
                    // SRC_IN keeps the shape of the background drawable and replaces its colour
                    // with the given tint.
                    iv.getBackground().setColorFilter(Color.parseColor("#e040fb"), PorterDuff.Mode.SRC_IN);

                    tv.setOnClickListener(v -> {
                        overlayContainer.removeAllViews();
                        overlayContainer.setVisibility(View.GONE);
                        overLayLayout.setVisibility(View.GONE);
                        overlayStack.remove(0);
                        store.storeBooleanCompletion("overlay_shown_audio", true);
                        overLayCalled = false;
                        callOverlay();
                    });
                    break;
                // The overlay copies the current instruction text, which is why loadNext sets that
                // text before it queues any overlay.
                case "instruction":
                    overLayCalled = true;
                    overlay.setVisibility(View.VISIBLE);
                    if (inflat != null)
                        overLayLayout = inflat.inflate(R.layout.overlay_instructions, overlayContainer);
                    overLayLayout.setVisibility(View.VISIBLE);
                    TextView tvIns = currentActivity.findViewById(R.id.ok_overlay_instruction);
                    AppCompatTextView instructionsOverlay = currentActivity.findViewById(R.id.instruction_text_overlay);
                    instructionsOverlay.setText(instruction.getText());
                    instructionsOverlay.setTypeface(tf);
                    tvIns.setTypeface(tf3);

                    tvIns.setOnClickListener(v -> {
                        overlayContainer.removeAllViews();
                        overlayContainer.setVisibility(View.GONE);
                        overLayLayout.setVisibility(View.GONE);
                        overlayStack.remove(0);
                        store.storeBooleanCompletion("overlay_shown_instruction", true);
                        overLayCalled = false;
                        callOverlay();
                    });
                    instructionsOverlay.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    break;
                case "A3":
                    overLayCalled = true;
                    overlay.setVisibility(View.VISIBLE);
                    overlayContainer = currentActivity.findViewById(R.id.overlay_container_child);
                    overlayContainer.setVisibility(View.VISIBLE);
                    LayoutInflater inflaterA3 = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflaterA3 != null)
                        overLayLayout = inflaterA3.inflate(R.layout.overlay_a3, overlayContainer);
                    overLayLayout.setVisibility(View.VISIBLE);
                    TextView tvA3 = currentActivity.findViewById(R.id.ok_overlay_a3);

                    RelativeLayout rlayout = currentActivity.findViewById(R.id.overlay_a3_parent);
                    rlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The measured height is written back as an explicit layout height,
                            // fixing the card at the size of its first layout pass.
                            rlayout.getLayoutParams().height = rlayout.getHeight();
                            rlayout.requestLayout();
                            rlayout.invalidate();
                        }
                    });

                    ImageView ivM = currentActivity.findViewById(R.id.overlay_mic);
                    ImageView ivT = currentActivity.findViewById(R.id.overlay_type);
                    Picasso.get().load(R.drawable.overlay_mic_bubble).into(ivM);
                    Picasso.get().load(R.drawable.overlay_type_bubble).into(ivT);

                    tvA3.setTypeface(tf3);

                    tvA3.setOnClickListener(v -> {
                        overlayContainer.removeAllViews();
                        overlayContainer.setVisibility(View.GONE);
                        overLayLayout.setVisibility(View.GONE);
                        // Unlike the audio and instruction overlays, the A3 and T6 OK handlers
                        // also hide the outer overlay. The recursive call shows it again if more
                        // keys remain.
                        overlay.setVisibility(View.GONE);
                        store.storeBooleanCompletion("overlay_shown_a3", true);
                        overlayStack.remove(0);
                        overLayCalled = false;
                        callOverlay();
                    });
                    break;
                case "T6":
                    overLayCalled = true;
                    continueCall = true;
                    overlay.setVisibility(View.VISIBLE);
                    overlayContainer = currentActivity.findViewById(R.id.overlay_container_child);
                    overlayContainer.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null)
                        overLayLayout = inflater.inflate(R.layout.overlay_bubble_t6, overlayContainer);
                    overLayLayout.setVisibility(View.VISIBLE);
                    // The T6 demonstration is stretched to the height of questions_container, so
                    // it covers the whole game area.
                    overLayLayout.getLayoutParams().height = gameFrame.getHeight();
                    overLayLayout.requestLayout();
                    overLayLayout.invalidate();

                    ImageView arrow = currentActivity.findViewById(R.id.arrow_blue_overlay);
                    TextView tvb = currentActivity.findViewById(R.id.overlay_bubble_b);
                    TextView tvc = currentActivity.findViewById(R.id.overlay_bubble_c);
                    ImageView hand = currentActivity.findViewById(R.id.hand_bubble_overlay);
                    TextView combo = currentActivity.findViewById(R.id.overlay_bubble_all);
                    TextView tv6 = currentActivity.findViewById(R.id.ok_overlay_t6);
                    tv6.setTypeface(tf3);

                    tv6.setOnClickListener(v -> {
                        overlayContainer.removeAllViews();
                        overlayContainer.setVisibility(View.GONE);
                        overLayLayout.setVisibility(View.GONE);
                        overlay.setVisibility(View.GONE);
                        store.storeBooleanCompletion("overlay_shown_t6_bubble", true);
                        overlayStack.remove(0);
                        overLayCalled = false;
                        callOverlay();
                    });

                    // The demonstration starts once bubble b is laid out. The hand and bubble b
                    // slide to bubble c over 1000 ms while the arrow fades over 800 ms. When the
                    // hand's X slide ends, b and c are hidden and the combined bubble pulses for
                    // 200 ms. After 700 ms everything resets and the loop repeats.
                    tvb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tvb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            float x = tvb.getX();
                            float y = tvb.getY();

                            // The hand is offset by half its width and height from the bubble.
                            // With tvb at x 100 and a hand 60 wide, translationX runs from 130 to
                            // c's x plus 30.
                            ObjectAnimator handX = ObjectAnimator.ofFloat(hand, "translationX", x + (hand.getWidth() / 2), tvc.getX() + (hand.getWidth() / 2));
                            ObjectAnimator handY = ObjectAnimator.ofFloat(hand, "translationY", y - (hand.getHeight() / 2), tvc.getY() - (hand.getHeight() / 2));

                            // Bubble b is shifted left by one and a half widths using integer
                            // arithmetic. At x 100 and width 81, 3 × 81 / 2 is 121, so it starts
                            // at -21.
                            ObjectAnimator BX = ObjectAnimator.ofFloat(tvb, "translationX", x - ((3 * tvb.getWidth()) / 2), tvc.getX() - ((3 * tvb.getWidth()) / 2));
                            ObjectAnimator BY = ObjectAnimator.ofFloat(tvb, "translationY", y - tvb.getHeight(), tvc.getY() - tvb.getHeight());

                            ObjectAnimator comboEffectX = ObjectAnimator.ofFloat(combo, "scaleX", 1f, 0.9f, 1f);
                            ObjectAnimator comboEffectY = ObjectAnimator.ofFloat(combo, "scaleY", 1f, 0.9f, 1f);

                            ObjectAnimator arrowFade = ObjectAnimator.ofFloat(arrow, "alpha", 1f, 0f);

                            comboEffectX.setDuration(200);
                            comboEffectY.setDuration(200);
                            comboEffectX.setInterpolator(new OvershootInterpolator());
                            comboEffectY.setInterpolator(new OvershootInterpolator());
                            arrowFade.setDuration(800);

                            handX.setDuration(1000);
                            handY.setDuration(1000);
                            BX.setDuration(1000);
                            BY.setDuration(1000);

                            handX.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    tvb.setVisibility(View.INVISIBLE);
                                    tvc.setVisibility(View.INVISIBLE);
                                    combo.setVisibility(View.VISIBLE);
                                    comboEffectX.start();
                                    comboEffectY.start();

                                    //reset animation after a while
                                    Handler restart = new Handler();
                                    restart.postDelayed(() -> {
                                        // The loop ends once tvb has left the window, such as
                                        // after the OK button empties the container; otherwise it
                                        // would restart on detached views.
                                        if (tvb.getWindowToken() == null) return;
                                        arrow.setAlpha(1f);
                                        tvb.setVisibility(View.VISIBLE);
                                        tvc.setVisibility(View.VISIBLE);

                                        combo.setVisibility(View.INVISIBLE);

                                        tvb.setTranslationX(x - ((3 * tvb.getWidth()) / 2));
                                        tvb.setTranslationY(y - tvb.getHeight());

                                        hand.setTranslationX(tvb.getX() + (hand.getWidth() / 2));
                                        hand.setTranslationY(tvb.getY() - (hand.getHeight() / 2));

                                        handX.start();
                                        handY.start();
                                        BX.start();
                                        BY.start();
                                        arrowFade.start();

                                    }, 700);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });

                            arrowFade.start();
                            handX.start();
                            handY.start();
                            BX.start();
                            BY.start();

                        }
                    });
                    break;
                default:
                    overlay.setVisibility(View.GONE);
                    break;
            }
        }
    }


    /**
     * Loads questionsModel and points referQuestionsModel at it by one of three paths. If a load
     * fails, the exception is only logged and both keep their previous values.
     */
    private void getDetails() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        if (mParam2.equalsIgnoreCase("daily")) {
            try {
                if (getArguments() != null) {
                    // Daily questions are built from the id plus an "Options" string in the
                    // arguments, not from the database.
                    questionsModel = QuestionsModel.getDailyQuestion(mQuestionId, getArguments().getString("Options"));
                    referQuestionsModel = questionsModel;

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (mParam2.equalsIgnoreCase("wordsLearnt")) {
            String qID = "";
            if (getArguments() != null) {
                qID = getArguments().getString("wordsLearntQID");
            }
            // The id comes from the "wordsLearntQID" argument, or an empty string without
            // arguments. A null cursor ends the whole activity.
            Cursor c = db.getQuestionDetails(qID);

            if (c != null) {
                c.moveToFirst();
                try {
                    mQuestionId = c.getString(c.getColumnIndex("QID"));
                    String flagString = StoreRetrieveDetails.getInstance().getLang();
                    // The boolean says whether the app language is "en". The first two returned
                    // strings are appended to the id passed to createQuestionFromCursor.
                    String[] data = db.getStaticClassification(mQuestionId, flagString.equals("en"));
                    questionsModel = QuestionsModel.createQuestionFromCursor(c, mQuestionId + data[0] + data[1]);
                    referQuestionsModel = questionsModel;
                } catch (Exception ex) {
                    Timber.e(ex);
                }
                c.close();
            } else {
                currentActivity.finish();
            }
        } else {
            if (mQuestionId != null) {
                // The database key is the first 11 characters, so mQuestionId must be at least
                // that long. The substring sits outside the try, so a shorter id is not caught.
                // The cursor is closed in finally even when building the model fails.
                Cursor c = db.getQuestionDetails(mQuestionId.substring(0, 11));
                try {
                    questionsModel = QuestionsModel.createQuestionFromCursor(c, mQuestionId);
                    referQuestionsModel = questionsModel;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) c.close();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is forwarded, to the audio helper; other codes are passed to super
        // and ignored.
        switch (requestCode) {
            case 200:
                bubbleGameAudio.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above, onAttach(Context) does the binding, so this overload binds only on
        // older versions. Binding twice just reassigns the same two fields.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }


    /**
     * Binds the hosting activity as the theme listener.
     */
    protected void onAttachToContext(Context context) {
        mFragment = this;
        // A context that is not a FragmentActivity leaves mCallback null. An activity that does
        // not implement ThemeListener fails the cast, which is rethrown with a message naming
        // both.
        Activity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        try {
            mCallback = (Interfaces.ThemeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ThemeListener for " + mFragment.toString());
        }
    }

    @Override
    public void onSelect(int indexOfGun, boolean isCorrectOption, int bubbleCount, String ans) {
        questionText.setEnabled(false);
        mTotalBubbleCount = bubbleCount;
        if (!mParam2.equalsIgnoreCase("daily")) {
            speakOut(mAnswer, false);
        }
        bubbleGunShoot.pointGuns(indexOfGun);

        if (!isCorrectOption) {
            wrongAns = ans;
        }
    }

    /**
     * Speaks only for some type and helper pairs. T9 and T10 never speak, and neither do I1, the
     * jumbled and match helpers, or types without a branch. A1 with the fill helper, and A6 and T5
     * with the options helper, speak only when force is true. Every spoken path also needs the
     * audio guide setting.
     */
    public void speakOut(String text, boolean force) {
        String qType = questionsModel.getQuestionType();
        // The TTSManager instance is fetched again on each call, so the field follows any
        // re-initialisation from the TTS close button.
        ttsManager = TTSManager.getInstance();
        if (qType.equals("T9") || qType.equals("T10")) {
            // nothing is spoken for T9 and T10 questions
        } else if (mBubbleCallBack == bubbleFill && (force || !qType.equals("A1"))) {
            if (StoreRetrieveDetails.getInstance().audioGuideEnabled())
                ttsManager.speak(text, genders, 1, null);
        } else if (mBubbleCallBack == bubbleGameOptions && (!qType.equals("I1"))
                && (force || (!qType.equals("A6") && !qType.equals("T5")))) {
            if (StoreRetrieveDetails.getInstance().audioGuideEnabled())
                ttsManager.speak(text, genders, 1, null);
        } else if (mBubbleCallBack == bubbleI2) {
            if (StoreRetrieveDetails.getInstance().audioGuideEnabled())
                ttsManager.speak(text, genders, 1, null);
        } else if (mBubbleCallBack == bubbleI4) {
            if (StoreRetrieveDetails.getInstance().audioGuideEnabled())
                ttsManager.speak(text, genders, 1, null);
        }
    }

    @Override
    public void onBubbleFall(boolean isCorrectOption) {
        // Each falling bubble fires the guns; a later onBubbleShoot counts the landing shot.
        bubbleGunShoot.shootGuns(isCorrectOption);

    }

    /**
     * Replaces this fragment with the game-over screen.
     */
    public void endGame(boolean isCorrectlyEnded) {
        // Swaps R.id.container for the game-over screen and passes hasWon, setId and setNo, which
        // is 0 when absent. commitAllowingStateLoss lets this run after the activity has saved its
        // state without throwing; any other failure is only printed.
        try {
            // initialing fragment manager
            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();

            // creating fragment transaction
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            BubbleGameOverFragment bubbleGameOver = new BubbleGameOverFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("hasWon", isCorrectlyEnded);
            bundle.putString("setId", setId);
            if (getArguments() != null)
                bundle.putInt("setNo", getArguments().getInt("setNo"));
            bubbleGameOver.setArguments(bundle);

            // adding fragment to fragment transaction
            fragmentTransaction.replace(R.id.container, bubbleGameOver);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBubbleShoot(boolean isCorrect) {

        // The count goes up before the check, so it matches mTotalBubbleCount on the last shot. If
        // onSelect never ran, the total stays 0 and the answer is never judged.
        mCurrentBubbleCount++;
        if ((mParam2.equals("daily") && questionsModel.getQuestionType().equalsIgnoreCase("T1")) || mAnswer == null) {
            mAnswer = questionsModel.getQuestion().replaceFirst("_+", questionsModel.getCorrectOption());
        }
        // The first character is uppercased with the English locale, so mAnswer must not be empty
        // at this point.
        mAnswer = (mAnswer.substring(0, 1).toUpperCase(Locale.ENGLISH) + mAnswer.substring(1));
        if (mCurrentBubbleCount == mTotalBubbleCount) {

            if (!isCorrect) {
                String expln;
                audio = "";
                try {
                    // Adaptive questions get no audio key, leaving audio empty. Non-adaptive ones
                    // start from the 11-character question key.
                    if (!referQuestionsModel.isAdaptive()) {
                        audio = mQuestionId.substring(0, 11);
                    }
                    // A case-insensitive match with the second wrong option selects its
                    // explanation and the "WO2" suffix. Anything else, including an empty
                    // wrongAns, uses the first explanation and "WO1".
                    if (wrongAns.equalsIgnoreCase(referQuestionsModel.getWrongOption2())) {
                        expln = QuestionsModel.getWrongAns2Explanation();
                        if (!referQuestionsModel.isAdaptive()) {
                            audio = audio.concat("WO2");
                        }
                    } else {
                        expln = QuestionsModel.getWrongAns1Explanation();
                        if (!referQuestionsModel.isAdaptive())
                            audio = audio.concat("WO1");
                    }
                } catch (Exception e) {
                    // If anything above throws, the first explanation is used, and audio keeps
                    // whatever it held up to the failure.
                    e.printStackTrace();
                    expln = QuestionsModel.getWrongAns1Explanation();
                }

                if (!referQuestionsModel.isAdaptive() && questionsModel.getQuestionType().equalsIgnoreCase("T9"))
                    audio = audio.concat("T9");
                wrongDialog(mAnswer, expln, BubbleGameFragment.this, audio);

            } else if (QuestionsModel.getIfTypo()) {
                typoDialog(mAnswer, QuestionsModel.getWrongAns1Explanation(), BubbleGameFragment.this);
            } else {
                mCallback.right(this, mAnswer);
            }
        }
    }

    /**
     * Shows the typo dialog through the given fragment's manager. If showing fails, the error is
     * printed, no dismiss fires, and no result reaches the activity.
     */
    private void typoDialog(String Ans, String explanation, BubbleGameFragment bubble) {
        try {
            mBlurredDialog = BlurredDialog.newInstance();
            mBlurredDialog.setCorrectWord(Ans);
            mBlurredDialog.setExplanation(explanation);
            mBlurredDialog.setDescription((String) getResources().getText(R.string.typo));
            mBlurredDialog.setTitle(getString(R.string.almost_there));
            mBlurredDialog.setOnDismissListener(mOnDismiss_TypoDialog);
            mBlurredDialog.show(bubble.getFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wrong-answer dialog carries the audio key and the correct answer. Its dismissal reports
     * wrong with wrongAns, and a failure to show it is only printed, leaving no result.
     */
    private void wrongDialog(String Ans, String explanation, Fragment fragment, String audio) {
        try {
            mBlurredDialog = BlurredDialog.newInstance();
            mBlurredDialog.setRawFile(audio);
            mBlurredDialog.setCorrectWord(Ans);
            mBlurredDialog.setExplanation(explanation);
            mBlurredDialog.setTitle((String) getResources().getText(R.string.wrg_popup), false);
            mBlurredDialog.setDescription(getString(R.string.correct_answer));
            mBlurredDialog.setOnDismissListener(mOnDismiss_BlurredDialog);
            mBlurredDialog.show(fragment.getFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // The active game releases what it holds before the fragment itself goes away.
        if (mBubbleCallBack != null)
            mBubbleCallBack.onDestroy();
        super.onDestroy();
        // Stops any speech after the fragment's own teardown.
        if (ttsManager != null) ttsManager.stop();
    }

    @Override
    public void onPause() {


        // The active helper is paused before the fragment, so it can halt its own work first.
        if (mBubbleCallBack != null)
            mBubbleCallBack.onPause();
        super.onPause();
    }
}
