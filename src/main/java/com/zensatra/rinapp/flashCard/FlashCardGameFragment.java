package com.zensatra.rinapp.flashCard;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragment;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.CustomProgressDialog;
import com.zensatra.rinapp.commonClasses.DottedUnderlineSpan;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.lesson.QuestionsModel;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFill;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.CircularTextView;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.PointerPopupWindow;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.zensatra.rinapp.supportClasses.TouchableSpan;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements TTSManager.InitListener so that a text-to-speech re-initialization started from the
 * "can't hear" button reports back through onSuccess or onFailed.
 */
public class FlashCardGameFragment extends BaseFragment implements TTSManager.InitListener {

    /**
     * Points at this fragment itself; onCreateView assigns it.
     */
    Fragment flashCardGameFragment;
    /**
     * Question list for the round. It is shuffled once in onCreateView, then indexed by
     * questionIndex, and its size sets the starting lives and the last question.
     */
    private ArrayList<GameModel> flashCardGameModel;
    private FragmentActivity activity;
    private TextView questionText;
    /**
     * Builder for the current fill-in question; loadQuestions replaces it for every fill-type
     * question.
     */
    FCFillQuestion fcFillQuestion;
    /**
     * Builder for the current option question; loadQuestions replaces it for every option-type
     * question.
     */
    FCOptionsQuestion optionQuestions1;
    private FrameLayout fcOptionLayout1;
    private FrameLayout fcOptionLayout2;
    private FrameLayout fcOptionLayout3;
    /**
     * The fill layout swaps between several panels: fcMicTypeLayout (choose mic or keyboard),
     * fcAVLLayout (listening), fcFillAnsLayout with fcTypeAnsLayout or fcMicAnsLayout (answer
     * entry). Handlers toggle their visibility to move between these states.
     */
    private FrameLayout fcFillAnsLayout;
    private LinearLayout fcMicTypeLayout;
    private FrameLayout fcTypeAnsLayout;
    private RelativeLayout fcMicAnsLayout;
    private RelativeLayout fcAVLLayout;
    private AppCompatTextView speakIn;
    private ImageView fcMicSubmit;
    private ImageView fcTypeSubmit;
    private AVLoadingIndicatorView avlIndicator;
    private TextView fcMicAccuracyText;
    private TextView fcSpokenAnswer;
    private ProgressBar fcSpeakProgress;
    private ProgressBar fcLeftProgress;
    private ProgressBar fcRightProgress;
    private FrameLayout fcQuestionBg;
    private ImageView quesBgImage;
    private ImageView endPageBgImage;
    private FrameLayout fillBelowParent;
    private FrameLayout fcFillBelowLayout;
    private String setId;
    private Typeface tf;
    /**
     * Position in the shuffled list. exitAnimation increments it just before calling
     * loadQuestions, so the builders read the same value loadQuestions received. Its parity also
     * decides which way the question card flips.
     */
    private int questionIndex = 0;
    // For options questions
    private LinearLayout fcLayoutOptionsDown;
    private LinearLayout optionParent1;
    private LinearLayout optionParent2;
    private LinearLayout fcQuestionLayout;
    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    private TextView unableToHear;
    AVLoadingIndicatorView leftAVL;
    AVLoadingIndicatorView rightAVL;
    private LinearLayout commonTopFc;
    /**
     * Keeps the life-bar entry animation to the first question that finishes layout.
     */
    boolean lifeAnimDone = false;
    private TTSManager ttsManager;
    /**
     * Chooses which text answerSubmitted checks: the typed field when false, the spoken-answer
     * view when true. The mic button sets it and the keyboard button clears it.
     */
    private boolean micType = false;
    private String userGender;
    /**
     * Speech recognizer for the current attempt. Each mic press on newer devices creates a new
     * one, and it is released by answerMatcher, onError, the retry and back buttons, and
     * onDestroyView.
     */
    private SpeechRecognizer sr;
    private CustomProgressDialog progressDialog;
    /**
     * Changes only on option questions: +3 for a correct answer, -1 for a wrong one. The
     * fill-question exit path leaves it unchanged. It is handed to the end screen.
     */
    private int levelScore = 0;
    /**
     * Starts at ceil(30% of the question count). finishAnimation subtracts one per wrong answer,
     * and loadQuestions ends the round once it is not above zero.
     */
    private int mLivesRemaining;
    /**
     * Raw text of the current question. removeAnswerFromQuestion collapses runs of spaces in it
     * before blanking the answer.
     */
    private String questionVar = "";
    /**
     * The question with the answer replaced by underscores, once removeAnswerFromQuestion has
     * found a match. speakOutIconAction reads it for A9 questions.
     */
    private String questionWithdash = "";
    /**
     * The translation popup currently on screen, kept so a new tap can dismiss it before showing
     * another.
     */
    private PointerPopupWindow p;
    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Expected answer of an A8 question. setWords substitutes the player's first name into it when
     * the prompt holds the placeholder.
     */
    private String mAnswer;
    /**
     * Type code of the current question as stored by loadQuestions, with T2 already rewritten to
     * A8. Most branches in this class key off it.
     */
    private String questionType;
    private String instructionText;
    /**
     * Pieces of an A8 question in shuffled order. speakOutList reads them aloud one after another.
     */
    private ArrayList<String> questionList;
    int screenHeight;
    /**
     * Set by endGame and written into the end fragment's bundle.
     */
    boolean hasWon;
    int screenWidth;
    /**
     * Correct option of the current question. loadQuestions sets it, and the option builder and
     * removeAnswerFromQuestion read it.
     */
    private String correctAnswer = "";
    /**
     * Set on the first option tap so that later taps on the same card are ignored until the next
     * option question resets it.
     */
    private boolean optionAnswered = false;

    private AppCompatEditText uAns;
    View rootView;
    private Handler handler;
    private FrameLayout fcViewAddLayout;

    /**
     * Submit handler for both the typed and the spoken answer. It checks whichever text micType
     * selects and then flips the whole answer area through finishAnimation. Whatever the
     * spoken-answer view shows at that moment, including a "couldn't catch" message, is the text
     * that gets checked.
     */
    private View.OnClickListener answerSubmitted = view -> {
        BubbleGameFill.hideKeyboard(activity, view);
        boolean isCorrect;
        if (!micType) {
            isCorrect = checkAnswer(uAns.getText().toString());
        } else {
            // Resets micType here so the next question starts in typing mode unless the mic is
            // pressed again.
            micType = false;
            isCorrect = checkAnswer(fcSpokenAnswer.getText().toString());
        }
        finishAnimation(fcViewAddLayout, isCorrect);
    };
    /**
     * Shared handler for the mic and keyboard prompts of fill questions. It reads the tag ("mic"
     * or "keyboard") that FCFillQuestion sets on each view.
     */
    private View.OnClickListener inputTypeClicked = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            speakIn.setText("");
            if (view.getTag().toString().equals("mic")) {
                micType = true;
                // The two stored flags are rewritten from the live permission state on every mic
                // press. Below API 23 permissions are granted at install time, so both flags are
                // stored true there.
                StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
                PermissionOverLay permissionOverLay = ((FlashCardActivity) activity).permissionOverLay;
                String[] permissionAllow = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ApplicationClass.getContext().checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)) {
                    storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", false);
                } else {
                    storeRetrieveDetails.storeBoolean("userShown", "show_microphone_overlay_permission", true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ApplicationClass.getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
                    storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", false);
                } else {
                    storeRetrieveDetails.storeBoolean("userShown", "show_storage_overlay_permission", true);
                }
                // If either permission is missing, the overlay is shown with both permission names
                // and no recognition starts on this press; the user has to press the mic again.
                if (!storeRetrieveDetails.getBoolean("userShown", "show_microphone_overlay_permission") || !storeRetrieveDetails.getBoolean("userShown", "show_storage_overlay_permission")) {
                    permissionOverLay.permissionAllow = permissionAllow;
                    permissionOverLay.show(activity.getSupportFragmentManager(), "dialog");
                    permissionOverLay.setOnDismissListener(dialogInterface -> {
                        permissionOverLay.dismiss();
                    });

                } else {
                    // Reaching this branch means both permissions are held, so recognition can
                    // start right away.
                    permissionOverLay.setOnDismissListener(dialogInterface -> {
                        permissionOverLay.dismiss();
                    });

                    // Lollipop and later use the in-app SpeechRecognizer with its own listener.
                    // Older versions launch the system recognition activity, and they do so only
                    // when the network is available.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        askForOfflineSpeechInput();
                    } else {
                        if (Constants.isNetworkAvailable()) {
                            // Switches to the listening panel with a spinner before the system
                            // recognition screen opens.
                            fcMicTypeLayout.setVisibility(View.INVISIBLE);
                            fcAVLLayout.setVisibility(View.VISIBLE);
                            avlIndicator.setVisibility(View.INVISIBLE);
                            fcSpeakProgress.setVisibility(View.VISIBLE);
                            fcMicAnsLayout.setVisibility(View.VISIBLE);
                            promptSpeechInput();
                        } else {
                            // With no network the answer panel is shown with the red no_internet
                            // message in speakIn, and recognition is not started.
                            fcMicTypeLayout.setVisibility(View.INVISIBLE);
                            fcAVLLayout.setVisibility(View.INVISIBLE);
                            avlIndicator.setVisibility(View.INVISIBLE);
                            fcSpeakProgress.setVisibility(View.INVISIBLE);
                            avlIndicator.setVisibility(View.INVISIBLE);
                            fcSpeakProgress.setVisibility(View.INVISIBLE);
                            fcFillAnsLayout.setVisibility(View.VISIBLE);
                            fcMicAnsLayout.setVisibility(View.VISIBLE);
                            fcTypeAnsLayout.setVisibility(View.INVISIBLE);
                            fcMicAccuracyText.setVisibility(View.INVISIBLE);
                            speakIn.setVisibility(View.VISIBLE);
                            speakIn.setAlpha(1);
                            speakIn.setTextColor(ContextCompat.getColor(activity, R.color.red));
                            speakIn.setText(R.string.no_internet);
                        }
                    }
                }

            } else if (view.getTag().toString().equals("keyboard")) {

                // Keyboard mode: hides the choice and listening panels, shows the typing panel,
                // and then asks for the soft keyboard on the answer field.
                micType = false;
                fcMicTypeLayout.setVisibility(View.INVISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.VISIBLE);
                fcTypeAnsLayout.setVisibility(View.VISIBLE);
                fcMicAnsLayout.setVisibility(View.INVISIBLE);
                try {
                    // ALWAYS_VISIBLE keeps the keyboard up. ADJUST_RESIZE shrinks the window so
                    // the typing panel is not covered by the keyboard.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(uAns, InputMethodManager.SHOW_IMPLICIT);
                        uAns.requestFocus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Tap handler for option cards. Each option's tag holds the Boolean returned by checkAnswer
     * when the card was built, so the string "true" marks the right option.
     */
    private View.OnClickListener answerOnClick = view -> {
        // Drops every tap after the first on the same card, so the result is counted once and
        // finishAnimation starts once.
        if (optionAnswered) {
            return;
        }
        optionAnswered = true;
        if (view.getTag().toString().equalsIgnoreCase("true")) {
            finishAnimation(view, true);
        } else {
            finishAnimation(view, false);
        }
    };
    private Intent intent = null;
    /**
     * Last chosen speech rate: 1 for normal, 0.5 for slow. ttsInitialize reuses it to replay the
     * prompt after a re-initialization.
     */
    private float floatRate = 1;
    /**
     * Normal-speed audio button. It logs an event, unbinds both audio buttons until the speech
     * finishes, shows the left progress spinner in place of the icon, and then speaks the prompt.
     */
    private View.OnClickListener onClick_leftIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("action", "audio normal click");
            params.put("context", "FlashCardGameFragment");
            Constants.tagEvent("ButtonClick", params);


            floatRate = 1;
            // Both audio buttons stay without listeners until the utterance-end callback in
            // speakOutString or speakOutList sets them again. This stops two utterances from
            // overlapping.
            mLeftIcon.setOnClickListener(null);
            mRightIcon.setOnClickListener(null);
            unableToHear.setVisibility(View.VISIBLE);
            fcLeftProgress.setVisibility(View.VISIBLE);
            leftAVL.setVisibility(View.INVISIBLE);
            mLeftIcon.setImageResource(0);
            speakOutIconAction(floatRate);
        }
    };

    /**
     * Slow audio button. It works like the normal one but runs at rate 0.5 and uses the right-hand
     * spinner and indicator.
     */
    private android.view.View.OnClickListener onClick_rightIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("action", "audio slow click");
            params.put("context", "FlashCardGameFragment");
            Constants.tagEvent("ButtonClick", params);

            floatRate = 0.5f;
            unableToHear.setVisibility(View.VISIBLE);
            mLeftIcon.setOnClickListener(null);
            mRightIcon.setOnClickListener(null);
            fcRightProgress.setVisibility(View.VISIBLE);
            rightAVL.setVisibility(View.INVISIBLE);
            mRightIcon.setImageResource(0);
            speakOutIconAction(floatRate);
        }
    };

    // Re-initializes text to speech when the user can't hear the audio
    private View.OnClickListener cantHearInitializeTTs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("label", "can't hear");
            params.put("context", "QuestionUpdates");
            Constants.tagEvent("ButtonClick", params);

            ttsManager.clearInstance();
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.setProgressTitle("Please Wait");
            progressDialog.setProgressDescription("Initializing Audio..");
            progressDialog.showProgress();
            ttsManager = TTSManager.getInstance(FlashCardGameFragment.this);
        }
    };

    @Override
    public void onSuccess() {
        ttsInitialize(true);
    }

    @Override
    public void onFailed() {
        ttsInitialize(false);
    }

    /**
     * Compares a candidate answer with the current question. The literal codes "0" and "1" (the
     * No/Yes options) are compared directly with the correct option. For A8 the answer field is
     * used after removeSpecialChars and a case-insensitive compare. Other types accept a match
     * with either the correct option or the question text itself. Example: candidate "1" with
     * correct option "0" returns false. Candidate "Apple!" against "apple" returns true if
     * removeSpecialChars strips the "!". A null candidate returns false.
     */
    public boolean checkAnswer(String uAns) {
        if (uAns == null) {
            return false;
        } else if (uAns.equals("0")) {
            return uAns.equalsIgnoreCase(flashCardGameModel.get(questionIndex).getCorrectOption());
        } else if (uAns.equals("1")) {
            return uAns.equalsIgnoreCase(flashCardGameModel.get(questionIndex).getCorrectOption());
        } else{
            if(questionType.equals("A8")){
                return QuestionsModel.removeSpecialChars(uAns).equalsIgnoreCase(QuestionsModel.removeSpecialChars(flashCardGameModel.get(questionIndex).getAnswer()));
            } else{
                return QuestionsModel.removeSpecialChars(uAns).equalsIgnoreCase(QuestionsModel.removeSpecialChars(flashCardGameModel.get(questionIndex).getCorrectOption())) || QuestionsModel.removeSpecialChars(uAns).equalsIgnoreCase(QuestionsModel.removeSpecialChars(flashCardGameModel.get(questionIndex).getQuestion()));
            }

        }
    }

    /**
     * Expected answer of each question in the order it was loaded: getAnswer for A8,
     * getCorrectOption for the rest. It goes to the end fragment.
     */
    ArrayList<String> answerList = new ArrayList<>();

    /**
     * Handles a finished recognition. It releases the recognizer first and nulls it, so a new mic
     * press builds a fresh one. Only the first hypothesis is used.
     */
    private void answerMatcher(ArrayList<String> result) {
        try {
            if (sr != null) {
                sr.cancel();
                sr.destroy();
                sr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.size() > 0) {
            String res = result.get(0);
            // The first hypothesis is accepted only if it contains a lowercase ASCII letter. For
            // example "hello" is shown as the answer in grey, while "123" or an all-uppercase "OK"
            // shows the red "couldn't catch" message instead.
            if (res.matches(".*[a-z].*")) {
                fcMicTypeLayout.setVisibility(View.INVISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.VISIBLE);
                fcMicAnsLayout.setVisibility(View.VISIBLE);
                fcTypeAnsLayout.setVisibility(View.INVISIBLE);
                fcMicAccuracyText.setVisibility(View.INVISIBLE);
                fcSpokenAnswer.setTextColor(ContextCompat.getColor(activity, R.color.hot_seat_ans_grey));
                fcSpokenAnswer.setText(res);
            } else {
                fcMicTypeLayout.setVisibility(View.INVISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.VISIBLE);
                fcMicAnsLayout.setVisibility(View.VISIBLE);
                fcTypeAnsLayout.setVisibility(View.INVISIBLE);
                fcMicAccuracyText.setVisibility(View.INVISIBLE);
                fcSpokenAnswer.setTextColor(ContextCompat.getColor(activity, R.color.red));
                fcSpokenAnswer.setText(R.string.audio_couldnt_catch);
            }

        } else {
            // An empty or null result list shows the same red retry message as an unusable
            // hypothesis.
            fcMicTypeLayout.setVisibility(View.INVISIBLE);
            fcAVLLayout.setVisibility(View.INVISIBLE);
            avlIndicator.setVisibility(View.INVISIBLE);
            fcSpeakProgress.setVisibility(View.INVISIBLE);
            avlIndicator.setVisibility(View.INVISIBLE);
            fcSpeakProgress.setVisibility(View.INVISIBLE);
            fcFillAnsLayout.setVisibility(View.VISIBLE);
            fcMicAnsLayout.setVisibility(View.VISIBLE);
            fcTypeAnsLayout.setVisibility(View.INVISIBLE);
            fcMicAccuracyText.setVisibility(View.INVISIBLE);
            fcSpokenAnswer.setTextColor(ContextCompat.getColor(activity, R.color.red));
            fcSpokenAnswer.setText(R.string.audio_couldnt_catch);

        }
    }

    // showing google speech input dialog
    private void promptSpeechInput() {
        // Builds a free-form recognition request in the device's default locale with a
        // spoken-prompt string.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                activity.getString(R.string.please_speak_out));
        try {
            // Started from the activity, so the result with request code 100 goes to the
            // activity's onActivityResult and not to this fragment.
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
            // When no activity handles the recognition intent, it looks for one of two search
            // packages that can supply it and opens its store page. It tries the market: URI first
            // and the web store page if no store app handles that. If neither package is
            // installed, app stays empty and nothing is opened.
            String app = "com.google.android.googlequicksearchbox";
            if (!Constants.isAppInstalled("com.google.android.googlequicksearchbox")) {
                if (Constants.isAppInstalled("com.google.android.apps.searchlite"))
                    app = "com.google.android.apps.searchlite";
                else
                    app = "";
            }


            if (!app.equals("")) {
                try {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
                }
            }
        }
    }

    /**
     * Starts in-app recognition. If no recognition service resolves, it falls back to the system
     * recognition activity. If at least one resolves, it binds to an explicit service component
     * when the first search package is installed, or to the default recognizer when only the
     * second is installed. With neither installed it shows a toast.
     */
    private void askForOfflineSpeechInput() {
        try {
            if (SpeechRecognizer.isRecognitionAvailable(activity)) {
                List<ResolveInfo> list = ApplicationClass.getContext().getPackageManager().queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);

                if (list.size() > 0) {
                    boolean hasService = false;
                    if (Constants.isAppInstalled("com.google.android.googlequicksearchbox")) {
                        hasService = true;
                        sr = SpeechRecognizer.createSpeechRecognizer(ApplicationClass.getContext(), ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
                    } else if (Constants.isAppInstalled("com.google.android.apps.searchlite")) {
                        hasService = true;
                        sr = SpeechRecognizer.createSpeechRecognizer(ApplicationClass.getContext());
                    }
                    if (hasService) {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                        // The language is fixed to English here, while promptSpeechInput uses the
                        // device locale.
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");

                        // Given an hint to the recognizer about what the user is going to say
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                        //Specify how many results you want to receive. The results will be sorted
                        // where the first result is the one with higher confidence.
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                        // The listener drives all later UI changes and result handling for this
                        // attempt.
                        sr.setRecognitionListener(new SpeechListener());
                        sr.startListening(intent);
                    } else {
                        Toast.makeText(activity, "Package not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    promptSpeechInput();
                }
            } else {
                Toast.makeText(activity, "Speech to text not available", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException a) {
            a.printStackTrace();
        }

    }

    /**
     * Receives recognizer callbacks and switches the fill layout between the listening state and
     * the answer panel.
     */
    private class SpeechListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            // Shows the animated listening indicator and the "speak now" prompt once the
            // recognizer can accept audio.
            fcMicTypeLayout.setVisibility(View.INVISIBLE);
            fcAVLLayout.setVisibility(View.VISIBLE);
            avlIndicator.setVisibility(View.VISIBLE);
            fcSpeakProgress.setVisibility(View.INVISIBLE);
            fcMicAnsLayout.setVisibility(View.INVISIBLE);
            speakIn.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.dark_secondary_text));
            speakIn.setText(activity.getResources().getText(R.string.speak_now));
        }

        @Override
        public void onBeginningOfSpeech() {
            fcMicTypeLayout.setVisibility(View.INVISIBLE);
            fcAVLLayout.setVisibility(View.VISIBLE);
            avlIndicator.setVisibility(View.VISIBLE);
            fcSpeakProgress.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        /**
         * Stops capture as soon as the user pauses, so the recognizer moves on to producing
         * results.
         */
        @Override
        public void onEndOfSpeech() {
            sr.stopListening();
        }

        @Override
        public void onError(int error) {
            // Maps each recognizer error code to a short message. Unknown codes use the
            // audio_couldnt_catch string. The message is shown in red on the answer panel, where
            // the retry and back buttons are.
            String message;
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    // audio recording error
                    message = " Error in the audio, try again";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    // other client side errors
                    message = "Error while recording";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    // insufficient permissions
                    message = "Insufficient permission, please enable settings in settings page";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    // other network related errors
                    message = " Network error, please try again. Check your internet connection";
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    // network operation timed out
                    message = "Network timeout, Please try again with proper internet";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    // no recognition result matched
                    message = "No matches found. Try again";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    // RecognitionService busy. Wait and try again
                    message = "Recognizer busy, please try again";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    // server sends error status
                    message = " Server error, Please try again";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    // no speech input
                    message = "Speech timeout, Please try again.";
                    break;
                default:
                    message = (String) ApplicationClass.getContext().getResources().getText(R.string.audio_couldnt_catch);
                    break;
            }
            fcAVLLayout.setVisibility(View.INVISIBLE);
            avlIndicator.setVisibility(View.INVISIBLE);
            fcSpeakProgress.setVisibility(View.INVISIBLE);
            fcMicTypeLayout.setVisibility(View.INVISIBLE);
            fcFillAnsLayout.setVisibility(View.VISIBLE);
            fcMicAnsLayout.setVisibility(View.VISIBLE);
            fcTypeAnsLayout.setVisibility(View.INVISIBLE);
            fcMicAccuracyText.setVisibility(View.INVISIBLE);
            fcSpokenAnswer.setVisibility(View.VISIBLE);
            fcSpokenAnswer.setTextColor(ContextCompat.getColor(activity, R.color.red));
            fcSpokenAnswer.setText(message);

            // Releases the recognizer after an error. The next mic press creates a new one.
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
                sr.destroy();
            }

        }

        @Override
        public void onResults(Bundle results) {
            // A missing result list shows the red retry message; otherwise answerMatcher picks the
            // hypothesis.
            ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (result != null) {
                answerMatcher(result);
            } else {
                fcMicTypeLayout.setVisibility(View.INVISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                avlIndicator.setVisibility(View.INVISIBLE);
                fcSpeakProgress.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.VISIBLE);
                fcMicAnsLayout.setVisibility(View.VISIBLE);
                fcTypeAnsLayout.setVisibility(View.INVISIBLE);
                fcMicAccuracyText.setVisibility(View.INVISIBLE);
                fcSpokenAnswer.setVisibility(View.VISIBLE);
                fcSpokenAnswer.setTextColor(ContextCompat.getColor(activity, R.color.red));
                fcSpokenAnswer.setText(R.string.audio_couldnt_catch);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Stops listening when any partial result arrives. The final hypothesis still comes
            // through onResults.
            sr.stopListening();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }


    /**
     * Flips the container of the answered view to show a tick or a cross. view is the tapped
     * option card or the fill answer area, and its parent is the container that rotates. A wrong
     * answer costs one life here. The result image is a square 10% of the screen width wide, for
     * example 108 px on a 1080 px screen. It is centred in the container.
     */
    private void finishAnimation(View view, boolean isCorrect) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        final ImageView result = new ImageView(activity);
        if (isCorrect) {
            Picasso.get().load(R.drawable.fc_right).into(result);
        } else {
            Picasso.get().load(R.drawable.fc_wrong).into(result);
            mLivesRemaining--;
        }
        result.setVisibility(View.INVISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int wid = (10 * width) / 100;
        parent.addView(result, new FrameLayout.LayoutParams(wid, wid, Gravity.CENTER));
        // The pivot is set to the right edge so the container swings around that side while it
        // slides left by the full width of its own parent over the same 300 ms.
        parent.setPivotX(parent.getRight());
        parent.setPivotY(parent.getHeight() / 2);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(parent, "rotationY", -180);
        rotate.setDuration(300);
        rotate.start();
        ObjectAnimator move = ObjectAnimator.ofFloat(parent, "translationX", -((View) parent.getParent()).getWidth());
        move.setDuration(300);
        // After the slide it plays the right or wrong sound. A wrong answer first shakes the
        // surrounding layout through 0, 7, 0, -7, 0 degrees in 200 ms. Either way exitAnimation
        // runs next with the result.
        move.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isCorrect) {
                    Constants.playRawFile(R.raw.sound_car_plane_wrong);
                    ObjectAnimator shake = ObjectAnimator.ofFloat(parent.getParent(), "rotation", 0, 7, 0, -7, 0);
                    shake.setInterpolator(new LinearInterpolator());
                    shake.setDuration(200);
                    shake.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            exitAnimation(false);
                        }
                    });
                    shake.start();
                } else {
                    Constants.playRawFile(R.raw.sound_car_plane_correct);
                    exitAnimation(true);
                }
            }
        });
        move.start();
        // The result image is turned 180 degrees about Y so it reads correctly on the mirrored
        // back face of the rotated container.
        result.animate().rotationY(180).setDuration(300).withLayer().start();
        // At 150 ms the container is edge-on halfway through its 300 ms turn, so swapping the
        // background and showing the result there hides the change.
        new Handler().postDelayed(() -> {
            parent.setBackgroundResource(R.drawable.white_rounded_rectangle);
            result.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }, 150);
    }

    /**
     * Flips the question card off screen and, once the answer area has shrunk away, moves on to
     * the next question. The direction alternates with questionIndex parity. Example: index 0
     * turns the card from 0 to -180 degrees and slides it to -screenWidth. Index 1 turns it from
     * -180 back to 0 and slides it to 0. The question text turns to plus or minus 90 degrees and
     * moves half its width in 150 ms, so it is edge-on at the midpoint of the card's flip.
     */
    private void exitAnimation(boolean isCorrect) {
        fcQuestionBg.setPivotX(fcQuestionBg.getRight());
        if (questionIndex % 2 == 0) {
            fcQuestionBg.animate().rotationY(fcQuestionBg.getRotationY() - 180).setDuration(300).withLayer().setInterpolator(new LinearInterpolator()).start();
            fcQuestionLayout.animate().rotationY(-90).setDuration(150).withLayer().start();
            fcQuestionLayout.setPivotX(fcQuestionLayout.getRight());
            fcQuestionLayout.animate().translationX(-fcQuestionLayout.getWidth() / 2).setDuration(150).withLayer().setInterpolator(new LinearInterpolator()).start();
        } else {
            fcQuestionBg.animate().rotationY(fcQuestionBg.getRotationY() + 180).setDuration(300).withLayer().setInterpolator(new LinearInterpolator()).start();
            fcQuestionLayout.animate().rotationY(90).setDuration(150).withLayer().start();
            fcQuestionLayout.setPivotX(fcQuestionLayout.getLeft());
            fcQuestionLayout.animate().translationX(fcQuestionLayout.getWidth() / 2).setDuration(150).withLayer().setInterpolator(new LinearInterpolator()).start();
        }
        // On the last question, or with no lives left, the background image switches to the
        // end-page image at the flip's midpoint.
        if (questionIndex + 1 >= flashCardGameModel.size() || mLivesRemaining == 0) {
            new Handler().postDelayed(() -> {
                quesBgImage.setVisibility(View.GONE);
                endPageBgImage.setVisibility(View.VISIBLE);
            }, 150);
        }
        fcQuestionBg.animate().translationX(questionIndex % 2 == 0 ? -screenWidth : 0).setDuration(300).withLayer().setInterpolator(new LinearInterpolator()).start();
        // Option-type questions (T1, T5, T9, A6, A9, A10) fade the instruction and shrink both
        // option rows and the lower row. The scale-Y animation of the first row carries the only
        // listener, so scoring and loading the next question happen once.
        if (questionType.equals("T1")  ||
                questionType.equals("T5") ||
                questionType.equals("T9") ||
                questionType.equals("A6") ||
                questionType.equals("A9") ||
                questionType.equals("A10")) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(activity.findViewById(R.id.fc_instruction_text), "alpha", 1f, 0f);
            objectAnimator.setDuration(500);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(optionParent1, "scaleY", 1f, 0f);
            objectAnimator1.setDuration(300);
            objectAnimator1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fcOptionLayout3.setVisibility(View.INVISIBLE);
                    fcOptionLayout2.setVisibility(View.INVISIBLE);
                    fcOptionLayout1.setVisibility(View.INVISIBLE);
                    fcQuestionLayout.setVisibility(View.INVISIBLE);
                    // Correct adds 3 points. Wrong subtracts 1, empties one life icon and stops
                    // any speech still playing. Either way the index advances and the next
                    // question loads. If no question or life remains, loadQuestions ends the
                    // round.
                    if (isCorrect) {
                        levelScore += 3;
                        loadQuestions(++questionIndex);
                    } else {
                        levelScore -= 1;
                        setEmptyHeart(mLivesRemaining);
                        if (ttsManager != null) {
                            ttsManager.stop();
                        }
                        loadQuestions(++questionIndex);
                    }

                }
            });
            objectAnimator1.start();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(optionParent1, "scaleX", 1f, 0f);
            objectAnimator2.setDuration(300);
            objectAnimator2.start();
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(optionParent2, "scaleY", 1f, 0f);
            objectAnimator3.setDuration(300);
            objectAnimator3.start();
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(optionParent2, "scaleX", 1f, 0f);
            objectAnimator4.setDuration(300);
            objectAnimator4.start();

            ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(fcLayoutOptionsDown, "scaleY", 1f, 0f);
            objectAnimator8.setDuration(300);
            objectAnimator8.start();
            ObjectAnimator objectAnimator9 = ObjectAnimator.ofFloat(fcLayoutOptionsDown, "scaleX", 1f, 0f);
            objectAnimator9.setDuration(300);
            objectAnimator9.start();
        } else {
                    // Fill-type questions shrink the answer area after a 200 ms delay, then hide
                    // it and load the next question. A wrong answer also empties a life icon, but
                    // levelScore is not changed on this path.
                    ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(fillBelowParent, "scaleY", 1f, 0f);
                    objectAnimator3.setDuration(300);
                    objectAnimator3.setStartDelay(200);
                    objectAnimator3.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fillBelowParent.setVisibility(View.INVISIBLE);
                            fcQuestionLayout.setVisibility(View.INVISIBLE);
                            if(isCorrect){
                                loadQuestions(++questionIndex);
                            } else{
                                setEmptyHeart(mLivesRemaining);
                                loadQuestions(++questionIndex);
                            }

                        }
                    });
                    objectAnimator3.start();
                    ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(fillBelowParent, "scaleX", 1f, 0f);
                    objectAnimator4.setDuration(300);
                    objectAnimator4.setStartDelay(200);
                    objectAnimator4.start();
                }
    }


    // Speaking out complete list
    private void speakOutList(int index, float rate) {
        if (index < questionList.size()) {
            ttsManager.speak(questionList.get(index), userGender, rate, new TTSManager.MyUtteranceListener() {
                @Override
                public void onStartOfSpeech(String utteranceId) {
                    activity.runOnUiThread(() -> {
                        if (rate == 1) {
                            fcLeftProgress.setVisibility(View.INVISIBLE);
                            unableToHear.setVisibility(View.VISIBLE);
                            leftAVL.setVisibility(View.VISIBLE);
                        } else {
                            fcRightProgress.setVisibility(View.INVISIBLE);
                            unableToHear.setVisibility(View.VISIBLE);
                            rightAVL.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onEndOfSpeech(String utteranceId) {
                    activity.runOnUiThread(() -> {
                        // For example, with 3 pieces the chain runs indices 0, 1 and 2, and only
                        // the end of index 2 re-enables the buttons.
                        if ((index + 1) < questionList.size()) {
                            speakOutList(index + 1, rate);
                        } else {
                            mLeftIcon.setOnClickListener(onClick_leftIcon);
                            mRightIcon.setOnClickListener(onClick_rightIcon);
                            unableToHear.setVisibility(View.GONE);
                            if (rate == 1) {
                                fcLeftProgress.setVisibility(View.INVISIBLE);
                                leftAVL.setVisibility(View.INVISIBLE);
                                Picasso.get().load(R.drawable.audio_icon_grey).into(mLeftIcon);
                            } else {
                                fcRightProgress.setVisibility(View.INVISIBLE);
                                rightAVL.setVisibility(View.INVISIBLE);
                                Picasso.get().load(R.drawable.audio_icon_slow_grey).into(mRightIcon);
                            }
                        }
                    });
                }

                @Override
                public void onErrorInSpeech(String utteranceId) {

                }
            });
        }
    }

    // Speaking out string
    private void speakOutString(String words, String gender, float rate) {
        ttsManager.speak(words, gender, rate, new TTSManager.MyUtteranceListener() {

            @Override
            public void onStartOfSpeech(String utteranceId) {
                activity.runOnUiThread(() -> {
                    if (rate == 1) {
                        fcLeftProgress.setVisibility(View.INVISIBLE);
                        leftAVL.setVisibility(View.VISIBLE);
                        mLeftIcon.setImageResource(0);
                    } else {
                        fcRightProgress.setVisibility(View.INVISIBLE);
                        rightAVL.setVisibility(View.VISIBLE);
                        mRightIcon.setImageResource(0);
                    }
                });
            }

            @Override
            public void onEndOfSpeech(String utteranceId) {
                activity.runOnUiThread(() -> {
                    unableToHear.setVisibility(View.GONE);
                    mLeftIcon.setOnClickListener(onClick_leftIcon);
                    mRightIcon.setOnClickListener(onClick_rightIcon);
                    if (rate == 1) {
                        fcLeftProgress.setVisibility(View.INVISIBLE);
                        leftAVL.setVisibility(View.INVISIBLE);
                        Picasso.get().load(R.drawable.audio_icon_grey).into(mLeftIcon);
                    } else {
                        fcRightProgress.setVisibility(View.INVISIBLE);
                        rightAVL.setVisibility(View.INVISIBLE);
                        Picasso.get().load(R.drawable.audio_icon_slow_grey).into(mRightIcon);
                    }
                });

            }

            @Override
            public void onErrorInSpeech(String utteranceId) {
            }
        });
    }

    // Removes Answer word from the question sentence and replaces with _ dash
    private void removeAnswerFromQuestion() {
        boolean isReplaced = false;
        String[] symbols = {"\\.", "\\?", ",", "'"};
        // Collapses runs of spaces so splitting on one space gives no empty words. For example "a
        // b" becomes "a  b" and then "a b". If a collapse happens, questionWithdash is also set to
        // the collapsed text.
        while (questionVar.contains("  ")) {
            questionVar = questionVar.replace("  ", " ");
            questionWithdash = questionVar;
        }
        String[] wordsFromQuestion = questionVar.split(" ");
        //splitting question with space
        for (int i = 0; i < wordsFromQuestion.length; i++) {
            // First pass: compares each space-separated word with the answer, ignoring case and
            // outer spaces. Empty words and an empty answer never match.
            if (!wordsFromQuestion[i].trim().equalsIgnoreCase("") && !correctAnswer.trim().equalsIgnoreCase("") && wordsFromQuestion[i].trim().equalsIgnoreCase(correctAnswer.trim())) {
                wordsFromQuestion[i] = "____";
                isReplaced = true;
                break;
            }
        }
        int index = 0;
        if (!isReplaced) {
            ArrayList<String> wordFromQ;
            boolean toBreak = false;
            // Second pass: tries each separator in turn on every word, splits the word at it and
            // rejoins it with the separator after blanking the matching piece. Example with answer
            // "dog": "dog's" does not split on ".", "?" or ",", but the apostrophe split gives
            // ["dog","s"], which is rebuilt as "____'s".
            while (!isReplaced && index < symbols.length) {
                for (int word = 0; word < wordsFromQuestion.length; word++) {
                    wordFromQ = new ArrayList<>(Arrays.asList(wordsFromQuestion[word].split(symbols[index])));
                    for (int w = 0; w < wordFromQ.size(); w++) {
                        if (wordFromQ.get(w).equalsIgnoreCase(correctAnswer)) {
                            wordFromQ.set(w, "____");
                            isReplaced = true;
                            toBreak = true;
                            break;
                        }
                    }
                    if (toBreak) {
                        toBreak = false;
                        StringBuilder newWord = new StringBuilder();
                        for (int w = 0; w < wordFromQ.size(); w++) {
                            if (w == wordFromQ.size() - 1) {
                                newWord.append(wordFromQ.get(w));
                            } else {
                                newWord.append(wordFromQ.get(w)).append(symbols[index].replace("\\", ""));
                            }
                        }
                        wordsFromQuestion[word] = newWord.toString();
                        break;
                    }

                }
                // The separator advances only while nothing has been replaced, so the loop stops
                // at the first successful separator or after the fourth.
                if (!isReplaced) {
                    index += 1;
                }

            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : wordsFromQuestion) {
            stringBuilder.append(s).append(" ");
        }
        // A rebuilt sentence that differs from the original means one of the first two passes
        // replaced something.
        if (!stringBuilder.toString().trim().equalsIgnoreCase(questionVar.trim())) {
            setWords(questionText, stringBuilder.toString().trim(), " ");
            questionWithdash = stringBuilder.toString();
        } else {
            // Third pass: a case-insensitive substring scan. Example with answer "ice" in
            // "ice-cream": the word passes fail, but position 0 matches, nothing precedes it and
            // "-" follows it, so the text becomes "____-cream".
            String ansTrimmed = correctAnswer.trim();
            for (int i = 0; i < questionVar.length(); i++) {

                // Once the answer no longer fits between position i and the end, no later position
                // can match, so the question is shown unchanged.
                if (ansTrimmed.length() + i > questionVar.length()) {
                    setWords(questionText, questionVar, " ");
                    return;
                } else {
                    int highIndex = ansTrimmed.length() + i;
                    boolean alterPresent = true;
                    for (int alter = 0; alter < ansTrimmed.length(); alter++) {
                        if (ansTrimmed.toLowerCase(Locale.ENGLISH).charAt(alter) != questionVar.toLowerCase(Locale.ENGLISH).charAt(i + alter)) {
                            alterPresent = false;
                            break;
                        }
                    }
                    // A match counts only at a word start, meaning position 0 or a non-letter
                    // before it. After it must come a non-letter, or it must reach the end of
                    // the text.
                    if (alterPresent && ((i == 0) || (!Character.isLetter(questionVar.charAt(i - 1)))) &&
                            (highIndex >= questionVar.length() || !Character.isLetter(questionVar.charAt(highIndex)))) {
                        setWords(questionText, questionVar.substring(0, i) + "____" + questionVar.substring(highIndex), " ");
                        questionWithdash = questionVar.substring(0, i) + "____" + questionVar.substring(highIndex);
                        return;
                    }
                }

            }
            setWords(questionText, questionVar, " ");

        }
    }

    /**
     * wordsTranslations maps an upper-cased English word to its translation; setWords fills it
     * from ApplicationClass when it is empty. translatedWords maps a word as shown to its
     * translation for the tap popups.
     */
    HashMap<String, String> wordsTranslations = new HashMap<>();
    HashMap<String, String> translatedWords = new HashMap<>();


    /**
     * Looks up the upper-cased, trimmed word. It returns null when the table is empty or has no
     * entry.
     */
    private String getTranslation(String word) {
        if (wordsTranslations.size() > 0) {
            return wordsTranslations.get(word.toUpperCase(Locale.ENGLISH).trim());
        }
        return null;
    }

    /**
     * Builds a square popup, popup_width on both sides, holding one bold line of text. The text
     * auto-sizes between 18 and 20 dp in 2 dp steps. The sizes are converted to pixels first, and
     * the unit argument 0 means pixels.
     */
    public PointerPopupWindow create(String text) {
        PointerPopupWindow popupWindow = new PointerPopupWindow(getContext(), getResources().getDimensionPixelSize(R.dimen.popup_width), getResources().getDimensionPixelSize(R.dimen.
                popup_width));
        AppCompatTextView t = new AppCompatTextView(activity);
        t.setGravity(Gravity.CENTER);
        t.setText(text);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(t, CircularTextView.convertDptoPixels(ApplicationClass.getContext(), 18),
                CircularTextView.convertDptoPixels(ApplicationClass.getContext(), 20), CircularTextView.convertDptoPixels(ApplicationClass.getContext(), 2), 0);
        t.setTextColor(ContextCompat.getColor(ApplicationClass.getContext(), R.color.hot_seat_ans_grey));
        t.setTypeface(tf, Typeface.BOLD);
        t.setPadding(2, t.getPaddingTop(), 2, t.getPaddingBottom());
        t.setMaxLines(1);
        t.setBackgroundResource(R.drawable.namecard_new);
        popupWindow.setContentView(t);
        return popupWindow;
    }

    private String translation;


    /**
     * Displays text in the given TextView and makes its words tappable. PLAYERNAME becomes the
     * player's first name, or "User" when none is stored. With a comma split, each item gets " -
     * translation" appended when the app language is not English, items are put on separate lines,
     * and no spans are added. With a space split, every word without an underscore gets a touch
     * span, and translated words are also made bold with a dotted underline.
     */
    @SuppressLint("ClickableViewAccessibility")

    public void setWords(final TextView text, String words, final String split) {
        //replacing playername string with user name

        final String finalWords;
        String spWords;
        if (wordsTranslations.size() == 0) {
            wordsTranslations = ApplicationClass.wordsTranslations;
        }
        if (words.contains("PLAYERNAME")) {
            // Takes the first space-separated part of the stored user name and falls back to
            // "User" when that part is empty.
            if (storeRetrieveDetails.getUserName().split(" ").length > 0 && !storeRetrieveDetails.getUserName().split(" ")[0].isEmpty())
                spWords = storeRetrieveDetails.getUserName().split(" ")[0];
            else
                spWords = "User";
            finalWords = words.replaceAll("PLAYERNAME", spWords);
            if (mAnswer != null) {
                mAnswer = mAnswer.replaceAll("PLAYERNAME", spWords);
            }
        } else {
            finalWords = words;
        }
        List<String> stringList;
        int tempLength;
        if (split.equals(",")) {
            // The pattern splits on a comma that is followed by one whitespace character, with any
            // whitespace before it.
            stringList = Arrays.asList(finalWords.split("\\s*,\\s"));
            tempLength = 2;
            spWords = finalWords;
            for (String st : stringList) {

                if (!storeRetrieveDetails.getLang().equals("en")) {

                    translation = getTranslation(QuestionsModel.removeSpecialChars(st.toUpperCase(Locale.ENGLISH)));
                    if (translation != null && !translation.equalsIgnoreCase("")) {
                        spWords = spWords.replaceFirst(st, st + " - " + translation);
                    }

                }
            }
            spWords = spWords.replaceAll(", ", "\n");
        } else {
            spWords = finalWords;
            stringList = Arrays.asList(finalWords.split(" "));
            tempLength = 1;
        }
        final SpannableStringBuilder input = new SpannableStringBuilder(spWords);
        if (!split.equals(",")) {
            int wordStart = 0;
            for (final String str : stringList) {
                if (str.length() > 0) {
                    int wordEnd = wordStart + str.length();
                    // Blanked words containing "_" get no spans but still advance the offset. A
                    // word whose end would run past the text is skipped.
                    if (!str.contains("_") && wordEnd <= spWords.length()) {
                        final int finalStart = wordStart;
                        final int finalEnd = wordEnd;
                        if (!storeRetrieveDetails.getLang().equals("en")) {

                            translation = getTranslation(QuestionsModel.removeSpecialChars(str.toUpperCase(Locale.ENGLISH)));

                        }
                        if (finalStart < finalEnd) {
                            if (translation != null && !translation.equals("")) {

                                // Records the translation under the displayed word so the tap
                                // handler can find it from the text it cuts out.
                                translatedWords.put(str, translation);
                                if (split.equals(" ")) {

                                    input.setSpan(new DottedUnderlineSpan(Color.WHITE, str), finalStart, finalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                input.setSpan(new StyleSpan(Typeface.BOLD), finalStart, finalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }
                            final String finalWords1 = spWords;
                            // The touch span handles ACTION_DOWN itself. It speaks the word for
                            // space-split text, and when a translation is known it replaces any
                            // open popup with a new one pointing at the touch position. It returns
                            // true so the touch is consumed, and updateDrawState is left empty so
                            // the span adds no link styling.
                            input.setSpan(new TouchableSpan(wordStart, wordEnd, spWords) {
                                @Override
                                public boolean onTouch(View widget, MotionEvent event) {

                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        // TouchableSpan is clickable span, intercepting it
                                        // onTouch() and performing our required actions
                                        final String wd = finalWords1.substring(finalStart, finalEnd);

                                        if (split.equals(" ")) {
                                            speakOut(wd);

                                        }
                                        if (translatedWords.get(wd) != null) {
                                            if (p != null) {
                                                p.dismiss();
                                            }
                                            p = create(translatedWords.get(wd));
                                            p.showAsPointer(widget, (int) event.getX(), -25);
                                        }

                                    }
                                    return true;
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                }
                            }, wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    wordStart += str.length() + tempLength;


                }

            }
        }
        text.setText(input);
        // TouchMovementMethod passes touches on the text to the spans.
        text.setMovementMethod(new TouchMovementMethod());
    }

    /**
     * A tapped word without an underscore is spoken at normal rate, except on T10 questions. A
     * word with an underscore focuses the answer field and asks for the keyboard instead.
     */
    private void speakOut(String spokenStr) {
        userGender = StoreRetrieveDetails.getInstance().getUserGender();
        if (!spokenStr.contains("_")) {
            if (!questionType.equals("T10")) {
                ttsManager.speak(spokenStr, userGender, 1, null);
            }
        } else {
            try {
                uAns.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(uAns, InputMethodManager.SHOW_IMPLICIT);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private void speakOutIconAction(float rate) {
        if (questionType.equalsIgnoreCase("A8")) {
            speakOutList(0, rate);
        } else if (questionType.equals("A9")) {
            // Clearing questionWithdash first lets an empty value afterwards show that
            // removeAnswerFromQuestion found no match, unless it collapsed spaces.
            questionWithdash = "";
            removeAnswerFromQuestion();
            if (questionWithdash.equals("")) {
                speakOutString(flashCardGameModel.get(questionIndex).getQuestion(), userGender, rate);
            } else {
                String str = questionWithdash.replaceAll("(_)+", "dash");
                speakOutString(str, userGender, rate);
            }

        } else {
            speakOutString(flashCardGameModel.get(questionIndex).getQuestion(), userGender, rate);
        }
    }

    /**
     * Ends the round. After 1100 ms the question card slides to 20% of the screen height (400 px
     * on a 2000 px screen) and stretches 1.5 times from its top over 500 ms. At 1600 ms the end
     * fragment replaces this one. The life bar shrinks right away with an anticipate curve.
     */
    private void endGame(boolean hasWon) {
        this.hasWon = hasWon;
        ObjectAnimator moveCard = ObjectAnimator.ofFloat(fcQuestionBg, "y", screenHeight * 20 / 100);
        moveCard.setDuration(500);
        moveCard.setStartDelay(1100);
        moveCard.start();
        ObjectAnimator stretchCard = ObjectAnimator.ofFloat(fcQuestionBg, "scaleY", 1.5f);
        stretchCard.setDuration(500);
        stretchCard.setStartDelay(1100);
        stretchCard.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fcQuestionBg.setPivotY(fcQuestionBg.getTop());
            }
        });
        stretchCard.start();
        handler.postDelayed(() -> {
                FlashCardEndFragment fcEndFragment = new FlashCardEndFragment();
                // The end fragment receives this fragment's own argument bundle with the results
                // added, or a new bundle when there were no arguments.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("hasWon", hasWon);
                bundle.putInt("levelScore", levelScore);
                // Remaining lives become the bonus score, floored at zero.
                bundle.putInt("bonusScore", mLivesRemaining < 0 ? 0 : mLivesRemaining);
                bundle.putString("setID", setId);
                // setNo is written back with its current value, which is 0 when the bundle had
                // none.
                bundle.putInt("setNo", bundle.getInt("setNo"));
                bundle.putStringArrayList("answerList",answerList);
                fcEndFragment.setArguments(bundle);
                if (activity != null) {

                    // commitAllowingStateLoss lets this delayed transaction go through even if the
                    // activity has already saved its state.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fcEndFragment)
                            .commitAllowingStateLoss();
                }
            }, 1600);
            commonTopFc.animate().scaleY(0).setDuration(500).withLayer().setInterpolator(new AnticipateInterpolator()).start();
            commonTopFc.animate().scaleX(0).setDuration(500).withLayer().setInterpolator(new AnticipateInterpolator()).start();
    }

    /**
     * Empties the life icon at the given index. The icons are added left to right, so with 3 lives
     * the first miss leaves 2 and empties child 2, the rightmost icon. At zero or below every icon
     * is emptied.
     */
    private void setEmptyHeart(int mLivesRemaining) {
        if (mLivesRemaining <= 0) {
            for (int i = 0; i < commonTopFc.getChildCount(); i++) {
                Picasso.get().load(R.drawable.bolt_empty).into( (ImageView) commonTopFc.getChildAt(i));
            }

        } else{
            Picasso.get().load(R.drawable.bolt_empty).into((ImageView) commonTopFc.getChildAt(mLivesRemaining));
        }
    }

    /**
     * Sets up the round before any question appears. It reads the set id, takes the question list
     * from the activity or loads it by course code, shuffles it, and computes lives and screen
     * size. It then finds the card views in the activity's layout, not in rootView, starts the
     * card animation, and adds one full bolt icon per life.
     */
    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fc_game, container, false);
        Constants.tagScreen(this.getClass().getSimpleName());
        handler = new Handler();
        activity = new WeakReference<>(getActivity()).get();

        if (getArguments() != null) {
            setId = getArguments().getString("setId");
        }
        flashCardGameFragment = this;
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        flashCardGameModel = ((FlashCardActivity) activity).questionSet;
        if (flashCardGameModel == null) {
            // The course code is the activity's set_id extra, or a fixed default when the extra is
            // missing, with "FL" appended.
            String courseCode = activity.getIntent().getExtras().getString("set_id", "GEBL03") + "FL";
            try {
                flashCardGameModel = GameModel.flashCardModel(courseCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.shuffle(flashCardGameModel);
        tf = Typeface.createFromAsset(activity.getAssets(),
                getString(R.string.titillium_regular));

        ttsManager = TTSManager.getInstance();
        // Lives are the ceiling of 30% of the question count. For example 10 questions give 3
        // lives, 7 give ceil(2.1) = 3, and 1 gives 1.
        mLivesRemaining = (int) Math.ceil(flashCardGameModel.size() * 0.3);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        fcQuestionBg = activity.findViewById(R.id.fc_question_bg);
        quesBgImage = activity.findViewById(R.id.ques_bg_image);
        endPageBgImage = activity.findViewById(R.id.end_page_bg_image);
        commonTopFc = activity.findViewById(R.id.common_top_fc);
        // startGame loads the first question only after 300 ms, so the life icons added below
        // exist before any wrong answer can empty one.
        startGame();
        for (int i = 0; i< mLivesRemaining; i++){
            ImageView imageView = new ImageView(getContext());
            // Each life icon is a square 2.5% of the screen height, for example 50 px on a 2000 px
            // screen, with 4 px side margins.
            LinearLayout.LayoutParams lPrams = new LinearLayout.LayoutParams((int) (screenHeight *2.5f / 100), (int) (screenHeight *2.5f / 100));
            lPrams.setMargins(4,0,4,0);
            Picasso.get().load(R.drawable.bolt_full).into(imageView);
            commonTopFc.addView(imageView, lPrams);
        }
        return rootView;
    }
    /**
     * Grows the question card from zero to full size over 300 ms and loads question 0 when that
     * growth has finished.
     */
    private void startGame() {
        fcQuestionBg.setVisibility(View.VISIBLE);
        fcQuestionBg.setScaleX(0);
        fcQuestionBg.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
        fcQuestionBg.setScaleY(0);
        fcQuestionBg.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
        new Handler().postDelayed(() -> {

            loadQuestions(0);
        }, 300);
    }
    /**
     * Builds the question at qIndex while questions and lives remain, and otherwise hides the
     * question area and ends the round. The round counts as won when lives are still above zero.
     * T2 questions are handled exactly like A8. Option types T1, T5, T9, A6, A9 and A10 use
     * FCOptionsQuestion, and fill types A1, A3, A7 and A8 use FCFillQuestion. Any other type
     * builds no view.
     */
    private void loadQuestions(int qIndex) {
        if (qIndex < flashCardGameModel.size() && mLivesRemaining > 0) {
            questionType = flashCardGameModel.get(qIndex).getQuestionType();
            correctAnswer = flashCardGameModel.get(qIndex).getCorrectOption();
            if(questionType.equalsIgnoreCase("T2")){
                questionType = "A8";
            }
            // The expected answer is recorded before the view is built, so answerList has one
            // entry per question that was loaded.
            if(questionType.equals("A8")){
                answerList.add(flashCardGameModel.get(qIndex).getAnswer());
            } else{
                answerList.add(flashCardGameModel.get(qIndex).getCorrectOption());
            }

            switch (questionType) {

                case "T1":
                    instructionText = (String) activity.getResources().getText(R.string.T1);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                case "T5":
                    instructionText = (String) activity.getResources().getText(R.string.T5);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                case "T9":
                    instructionText = (String) activity.getResources().getText(R.string.T9);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                case "A1":
                    instructionText = (String) activity.getResources().getText(R.string.A1);
                    fcFillQuestion = new FCFillQuestion();
                    fcFillQuestion.updateQuestions();
                    break;
                case "A3":
                case "A7":
                    instructionText = (String) activity.getResources().getText(R.string.A3);
                    fcFillQuestion = new FCFillQuestion();
                    fcFillQuestion.updateQuestions();
                    break;
                case "A6":
                    instructionText = (String) activity.getResources().getText(R.string.A6);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                case "A8":
                    instructionText = (String) activity.getResources().getText(R.string.A8);
                    fcFillQuestion = new FCFillQuestion();
                    fcFillQuestion.updateQuestions();
                    break;
                case "A9":
                    instructionText = (String) activity.getResources().getText(R.string.A9);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                case "A10":
                    instructionText = (String) activity.getResources().getText(R.string.A10);
                    optionQuestions1 = new FCOptionsQuestion();
                    optionQuestions1.updateQuestions();
                    break;
                default:
                    break;
            }
        } else {
            activity.findViewById(R.id.questions_container).setVisibility(View.INVISIBLE);
            endGame(mLivesRemaining <= 0 ? false : true);
        }
    }

    /**
     * On success it waits 2 s, dismisses the progress dialog and replays the question at the last
     * chosen rate. On failure it records the failure in BaseFragmentActivity and dismisses the
     * progress dialog.
     */
    public void ttsInitialize(boolean success) {
        if (success) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> {
                if (progressDialog != null) {
                    progressDialog.cancelProgress();
                    progressDialog.dismissProgress();
                }
                speakOutIconAction(floatRate);
            }, 2000);
        } else {
            BaseFragmentActivity.ttsInitializeSuccess = false;
            if (progressDialog != null) {
                progressDialog.cancelProgress();
                progressDialog.dismissProgress();
            }
        }
    }

    /**
     * Cancels and releases any active recognizer so it does not deliver results to views that are
     * being torn down.
     */
    @Override
    public void onDestroyView() {
        if (sr != null) {
            sr.cancel();
            sr.destroy();
            sr = null;
        }
        super.onDestroyView();
    }


    /**
     * Fades the life bar in with a slight overshoot. Both builders call it from their first layout
     * pass, and the flag limits it to one run per fragment.
     */
    private void fcLifeAnimation(){
        if(!lifeAnimDone) {
            lifeAnimDone = true;
            commonTopFc.setVisibility(View.VISIBLE);
            commonTopFc.setScaleX(0);
            commonTopFc.setScaleY(0);
            commonTopFc.animate().scaleY(1).setStartDelay(300).setDuration(500).withLayer().setInterpolator(new OvershootInterpolator(0.8f)).start();
            commonTopFc.animate().scaleX(1).setStartDelay(300).setDuration(500).withLayer().setInterpolator(new OvershootInterpolator(0.8f)).start();
        }
    }


    /**
     * Builds a fill-in question. It replaces the content of questions_container with a new fill
     * layout and rebinds the shared view fields to it, so older references point at the new views
     * from here on.
     */
    private class FCFillQuestion {
        @SuppressLint("SetTextI18n")
        void updateQuestions() {
            FrameLayout mainQuesParent = activity.findViewById(R.id.questions_container);
            mainQuesParent.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View questionsLayout = inflater != null ? inflater.inflate(R.layout.fc_fill_layout, mainQuesParent) : null;
            uAns = questionsLayout.findViewById(R.id.fc_type);
            fcMicSubmit = questionsLayout.findViewById(R.id.fc_mic_submit);
            fcTypeSubmit = questionsLayout.findViewById(R.id.fc_type_submit);
            fcMicTypeLayout = questionsLayout.findViewById(R.id.fc_mic_type_layout);
            fcViewAddLayout = questionsLayout.findViewById(R.id.fc_view_add_layout);
            fcAVLLayout = questionsLayout.findViewById(R.id.fc_avl_layout);
            fcFillAnsLayout = questionsLayout.findViewById(R.id.fc_fill_ans_layout);
            fcMicAnsLayout = questionsLayout.findViewById(R.id.fc_mic_ans_layout);
            fcTypeAnsLayout = questionsLayout.findViewById(R.id.fc_type_ans_layout);
            fcMicAccuracyText = questionsLayout.findViewById(R.id.fc_mic_accuracy_text);
            fcSpokenAnswer = questionsLayout.findViewById(R.id.spoken_answer);
            fcSpokenAnswer.setTypeface(tf);
            fcLeftProgress = questionsLayout.findViewById(R.id.fc_left_progress);
            fcRightProgress = questionsLayout.findViewById(R.id.fc_right_progress);
            unableToHear = questionsLayout.findViewById(R.id.unable_to_hear);
            // The "can't hear" link re-creates the text-to-speech engine through
            // cantHearInitializeTTs.
            unableToHear.setOnClickListener(cantHearInitializeTTs);
            avlIndicator = questionsLayout.findViewById(R.id.fc_speak_out_avl);
            fcSpeakProgress = questionsLayout.findViewById(R.id.fc_speak_progress);
            fcQuestionBg = activity.findViewById(R.id.fc_question_bg);
            LinearLayout audioIconsLayout = questionsLayout.findViewById(R.id.fc_audio_icons_layout);
            questionVar = flashCardGameModel.get(questionIndex).getQuestion();


            fcFillBelowLayout = questionsLayout.findViewById(R.id.fc_fill_below_layout);
            fillBelowParent = questionsLayout.findViewById(R.id.fill_below_parent);

            TextView orText = questionsLayout.findViewById(R.id.fc_or_text);
            TextView typePrompt = questionsLayout.findViewById(R.id.fc_type_prompt);
            ImageView micIcon = questionsLayout.findViewById(R.id.fc_mic);

            ImageView micRetry = questionsLayout.findViewById(R.id.fc_mic_retry);
            Picasso.get().load(R.drawable.mic_icon_grey).into(micIcon);

            fcMicSubmit.setOnClickListener(answerSubmitted);
            fcTypeSubmit.setOnClickListener(answerSubmitted);
            // A1 questions hide the "or" text and the mic, so they can be answered only by typing.
            if (questionType.equals("A1")) {
                orText.setVisibility(View.GONE);
                micIcon.setVisibility(View.GONE);
            }
            // Retry releases the current recognizer and presses the mic again, which runs the
            // permission checks and starts a new recognizer.
            micRetry.setOnClickListener(view -> {
                if (sr != null) {
                    sr.stopListening();
                    sr.cancel();
                    sr.destroy();
                }
                micIcon.performClick();

            });
            AppCompatTextView instruction = questionsLayout.findViewById(R.id.fc_instruction_text);
            fcQuestionLayout = questionsLayout.findViewById(R.id.fc_question_layout);
            questionText = questionsLayout.findViewById(R.id.fc_question_text);
            StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
            userGender = storeRetrieveDetails.getUserGender();
            instruction.setText(instructionText);
            instruction.setTypeface(tf);
            questionText.setTypeface(tf);

            // Sets the plain question text first. For A1, removeAnswerFromQuestion later replaces
            // it with the blanked version.
            questionText.setText(flashCardGameModel.get(questionIndex).getQuestion());

            leftAVL = questionsLayout.findViewById(R.id.fc_left_avl);
            rightAVL = questionsLayout.findViewById(R.id.fc_right_avl);
            ImageView fillAnsBack = questionsLayout.findViewById(R.id.fc_fill_ans_back);
            ImageView micBack = questionsLayout.findViewById(R.id.fc_avl_back);
            Picasso.get().load(R.drawable.fc_left_arrow).into(micBack);
            Picasso.get().load(R.drawable.fc_left_arrow).into(fillAnsBack);
            Picasso.get().load(R.drawable.submit_white).into(fcMicSubmit);
            Picasso.get().load(R.drawable.reload_grey).into(micRetry);
            Picasso.get().load(R.drawable.submit_white).into(fcTypeSubmit);
            // Both back arrows release any recognizer and return to the mic-or-keyboard choice.
            // The answer-panel arrow also clears the shown texts and hides the keyboard.
            fillAnsBack.setOnClickListener(view -> {
                if (sr != null) {
                    sr.stopListening();
                    sr.cancel();
                    sr.destroy();
                }
                fcMicAccuracyText.setText("");
                fcSpokenAnswer.setText("");
                fcMicTypeLayout.setVisibility(View.VISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.INVISIBLE);

                BubbleGameFill.hideKeyboard(activity, view);
            });

            micBack.setOnClickListener(view -> {
                if (sr != null) {
                    sr.stopListening();
                    sr.cancel();
                    sr.destroy();
                }

                fcMicTypeLayout.setVisibility(View.VISIBLE);
                fcAVLLayout.setVisibility(View.INVISIBLE);
                fcFillAnsLayout.setVisibility(View.INVISIBLE);
            });


            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;
            //Function to use view tree observer to get the height of the layout after its measured
            ViewTreeObserver vto = questionsLayout.getViewTreeObserver();
            // Single call back for layout params
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                              @Override
                                              public void onGlobalLayout() {
                                                  questionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                  instruction.getLayoutParams().height = (height * 10) / 100;
                                                  instruction.getLayoutParams().width = (width * 90) / 100;
                                                  instruction.requestLayout();
                                                  instruction.invalidate();
                                                  fcQuestionLayout.getLayoutParams().height = (height * 40) / 100;
                                                  fcQuestionLayout.getLayoutParams().width = (width * 90) / 100;
                                                  fcQuestionLayout.setPadding((height * 3) / 100, (height * 3) / 100, (height * 3) / 100, (height * 3) / 100);
                                                  fcQuestionLayout.requestLayout();
                                                  fcQuestionLayout.invalidate();
                                                  fcFillBelowLayout.getLayoutParams().height = (height * 33) / 100;
                                                  fcFillBelowLayout.getLayoutParams().width = (width * 90) / 100;
                                                  fcFillBelowLayout.requestLayout();
                                                  fcFillBelowLayout.invalidate();
                                                  mLeftIcon.getLayoutParams().height = (height * 10) / 100;
                                                  mLeftIcon.getLayoutParams().width = (height * 10) / 100;
                                                  mLeftIcon.requestLayout();
                                                  mLeftIcon.invalidate();
                                                  mRightIcon.getLayoutParams().height = (height * 10) / 100;
                                                  mRightIcon.getLayoutParams().width = (height * 10) / 100;
                                                  mRightIcon.requestLayout();
                                                  mRightIcon.invalidate();
                                                  fcMicSubmit.getLayoutParams().height = (height * 7) / 100;
                                                  fcMicSubmit.getLayoutParams().width = (height * 7) / 100;
                                                  fcMicSubmit.requestLayout();
                                                  fcMicSubmit.invalidate();
                                                  fcTypeSubmit.getLayoutParams().height = (height * 7) / 100;
                                                  fcTypeSubmit.getLayoutParams().width = (height * 7) / 100;
                                                  fcTypeSubmit.requestLayout();
                                                  fcTypeSubmit.invalidate();
                                                  micBack.getLayoutParams().height = (height * 4) / 100;
                                                  micBack.getLayoutParams().width = (height * 4) / 100;
                                                  micBack.requestLayout();
                                                  micBack.invalidate();
                                                  fillAnsBack.getLayoutParams().height = (height * 4) / 100;
                                                  fillAnsBack.getLayoutParams().width = (height * 4) / 100;
                                                  fillAnsBack.requestLayout();
                                                  fillAnsBack.invalidate();
                                                  micRetry.getLayoutParams().height = (height * 7) / 100;
                                                  micRetry.getLayoutParams().width = (height * 7) / 100;
                                                  micRetry.requestLayout();
                                                  micRetry.invalidate();
                                                  questionText.getLayoutParams().height = (height * 18) / 100;
                                                  questionText.requestLayout();
                                                  questionText.invalidate();
                                                  rightAVL.getLayoutParams().height = (height * 7) / 100;
                                                  rightAVL.getLayoutParams().width = (height * 7) / 100;
                                                  rightAVL.requestLayout();
                                                  rightAVL.invalidate();
                                                  leftAVL.getLayoutParams().height = (height * 7) / 100;
                                                  leftAVL.getLayoutParams().width = (height * 7) / 100;
                                                  leftAVL.requestLayout();
                                                  leftAVL.invalidate();
                                                  fcRightProgress.getLayoutParams().height = (height * 7) / 100;
                                                  fcRightProgress.getLayoutParams().width = (height * 7) / 100;
                                                  fcRightProgress.requestLayout();
                                                  fcRightProgress.invalidate();
                                                  fcLeftProgress.getLayoutParams().height = (height * 7) / 100;
                                                  fcLeftProgress.getLayoutParams().width = (height * 7) / 100;
                                                  fcLeftProgress.requestLayout();
                                                  fcLeftProgress.invalidate();
                                                  instruction.setVisibility(View.VISIBLE);
                                                  instruction.setAlpha(0);
                                                  instruction.animate().alpha(1).setDuration(300).withLayer().start();
                                                  fcQuestionLayout.setVisibility(View.VISIBLE);
                                                  fcQuestionLayout.setScaleX(0);
                                                  fcQuestionLayout.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcQuestionLayout.setScaleY(0);
                                                  fcQuestionLayout.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcFillBelowLayout.setVisibility(View.VISIBLE);
                                                  fcFillBelowLayout.setScaleX(0);
                                                  fcFillBelowLayout.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcFillBelowLayout.setScaleY(0);
                                                  fcFillBelowLayout.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcLifeAnimation();
                                              }
                                          }
            );
            // A3, A7 and A8 hide the question text, so the prompt is heard through the audio
            // buttons and not read.
            if (questionType.equals("A3") || questionType.equals("A7") || questionType.equals("A8")) {
                questionText.setVisibility(View.GONE);
            }
            // Types starting with 'A' show the audio buttons and bind the mic and keyboard prompts
            // through their tags. Other types hide the audio controls.
            if (questionType.charAt(0) == 'A') {
                audioIconsLayout.setVisibility(View.VISIBLE);
                mLeftIcon = questionsLayout.findViewById(R.id.fc_speak_out);
                Picasso.get().load(R.drawable.audio_icon_grey).into(mLeftIcon);
                mRightIcon = questionsLayout.findViewById(R.id.fc_speak_slow);
                Picasso.get().load(R.drawable.audio_icon_slow_grey).into(mRightIcon);
                speakIn = questionsLayout.findViewById(R.id.fc_speak_in);
                speakIn.setTypeface(tf);
                mLeftIcon.setOnClickListener(onClick_leftIcon);
                mRightIcon.setOnClickListener(onClick_rightIcon);
                micIcon.setTag("mic");
                typePrompt.setTag("keyboard");
                micIcon.setOnClickListener(inputTypeClicked);
                typePrompt.setOnClickListener(inputTypeClicked);
            } else {
                audioIconsLayout.setVisibility(View.GONE);
                unableToHear.setVisibility(View.GONE);
            }

            // An A8 question is split on "/", then on "#" if that gave one piece, then on spaces.
            // For example "red/blue/green" gives three pieces. The pieces are shuffled before
            // speakOutList reads them.
            if(questionType.equals("A8")){
                if (questionList != null) {
                    questionList.clear();
                }
                questionList = new ArrayList<>(Arrays.asList(flashCardGameModel.get(questionIndex).getQuestion().split("/")));
                if (questionList.size() == 1) {
                    questionList = new ArrayList<>(Arrays.asList(flashCardGameModel.get(questionIndex).getQuestion().split("#")));
                }
                if (questionList.size() == 1) {
                    questionList = new ArrayList<>(Arrays.asList(flashCardGameModel.get(questionIndex).getQuestion().split(" ")));
                }
                mAnswer = flashCardGameModel.get(questionIndex).getAnswer();
                Collections.shuffle(questionList);
            }

            if (questionType.equals("A1")) {
                removeAnswerFromQuestion();
            }

            // Enter or the Done action triggers the type-submit button. Returning false leaves the
            // editor's default handling in place.
            uAns.setOnEditorActionListener((textView, i, keyEvent) -> {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (i == EditorInfo.IME_ACTION_DONE)) {
                    fcTypeSubmit.performClick();
                }
                return false;
            });
        }
    }

    /**
     * Builds an option question: two Yes/No cards for T5 and A10, three word cards for the other
     * option types. It replaces the content of questions_container and resets the tap guard so the
     * new cards accept one answer.
     */
    private class FCOptionsQuestion {
        @SuppressLint("SetTextI18n")
        void updateQuestions() {
            FrameLayout mainQuesParent = activity.findViewById(R.id.questions_container);
            mainQuesParent.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View questionsLayout = inflater != null ? inflater.inflate(R.layout.fc_options_layout, mainQuesParent) : null;
            optionAnswered = false;
            AppCompatTextView instruction = questionsLayout.findViewById(R.id.fc_instruction_text);
            questionText = questionsLayout.findViewById(R.id.fc_question_text);
            questionText.setTypeface(tf);
            LinearLayout audioIconsLayout = questionsLayout.findViewById(R.id.fc_audio_icons_layout);
            LinearLayout fcOptionsBelowLayout = questionsLayout.findViewById(R.id.fc_options_below_layout);
            leftAVL = questionsLayout.findViewById(R.id.fc_left_avl);
            rightAVL = questionsLayout.findViewById(R.id.fc_right_avl);
            fcLeftProgress = questionsLayout.findViewById(R.id.fc_left_progress);
            fcRightProgress = questionsLayout.findViewById(R.id.fc_right_progress);
            fcQuestionBg = activity.findViewById(R.id.fc_question_bg);
            fcLayoutOptionsDown = questionsLayout.findViewById(R.id.fc_layout_options_down);

            optionParent1 = questionsLayout.findViewById(R.id.option_parent1);
            optionParent2 = questionsLayout.findViewById(R.id.option_parent2);

            fcOptionLayout1 = questionsLayout.findViewById(R.id.fc_option1_layout);
            fcOptionLayout2 = questionsLayout.findViewById(R.id.fc_option2_layout);
            fcOptionLayout3 = questionsLayout.findViewById(R.id.fc_option3_layout);

            AppCompatTextView fcOption1 = questionsLayout.findViewById(R.id.fc_option1);
            AppCompatTextView fcOption2 = questionsLayout.findViewById(R.id.fc_option2);
            AppCompatTextView fcOption3 = questionsLayout.findViewById(R.id.fc_option3);
            fcOption1.setTypeface(tf);
            fcOption2.setTypeface(tf);
            fcOption3.setTypeface(tf);


            mLeftIcon = questionsLayout.findViewById(R.id.fc_speak_out);
            Picasso.get().load(R.drawable.audio_icon_grey).into(mLeftIcon);
            mRightIcon = questionsLayout.findViewById(R.id.fc_speak_slow);
            Picasso.get().load(R.drawable.audio_icon_slow_grey).into(mRightIcon);
            fcQuestionLayout = questionsLayout.findViewById(R.id.fc_question_layout);
            unableToHear = questionsLayout.findViewById(R.id.unable_to_hear);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;

            instruction.setText(instructionText);
            instruction.setTypeface(tf);
            questionVar = flashCardGameModel.get(questionIndex).getQuestion();
            // Only the 'A' option types show the audio buttons. A9 and A10 also hide the question
            // text, so the question is only heard.
            if (questionType.equals("A6") || questionType.equals("A9") || questionType.equals("A10")) {
                audioIconsLayout.setVisibility(View.VISIBLE);
            } else {
                audioIconsLayout.setVisibility(View.GONE);
                unableToHear.setVisibility(View.GONE);
            }
            if (questionType.equals("A9") || questionType.equals("A10")) {
                questionText.setVisibility(View.GONE);
            }

            StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
            userGender = storeRetrieveDetails.getUserGender();
            unableToHear.setOnClickListener(cantHearInitializeTTs);
            mLeftIcon.setOnClickListener(onClick_leftIcon);
            mRightIcon.setOnClickListener(onClick_rightIcon);

            //Function to use view tree observer to get the height of the layout after its measured
            ViewTreeObserver vto = questionsLayout.getViewTreeObserver();
            // Single call back for layout params
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                              @Override
                                              public void onGlobalLayout() {
                                                  questionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                  fcOptionLayout1.getLayoutParams().height = (height * 17) / 100;
                                                  fcOptionLayout1.getLayoutParams().width = (width * 42) / 100;
                                                  fcOptionLayout1.requestLayout();
                                                  fcOptionLayout1.invalidate();
                                                  fcOptionLayout2.getLayoutParams().height = (height * 17) / 100;
                                                  fcOptionLayout2.getLayoutParams().width = (width * 42) / 100;
                                                  fcOptionLayout2.requestLayout();
                                                  fcOptionLayout2.invalidate();
                                                  fcOptionLayout3.getLayoutParams().height = (height * 17) / 100;
                                                  fcOptionLayout3.getLayoutParams().width = (width * 42) / 100;
                                                  fcOptionLayout3.requestLayout();
                                                  fcOptionLayout3.invalidate();
                                                  fcQuestionLayout.getLayoutParams().height = (height * 38) / 100;
                                                  fcQuestionLayout.getLayoutParams().width = (width * 90) / 100;
                                                  fcQuestionLayout.setPadding((height * 3) / 100, (height * 3) / 100, (height * 3) / 100, (height * 3) / 100);
                                                  fcQuestionLayout.requestLayout();
                                                  fcQuestionLayout.invalidate();

                                                  fcOptionsBelowLayout.getLayoutParams().height = (height * 40) / 100;
                                                  fcOptionsBelowLayout.getLayoutParams().width = (width * 90) / 100;
                                                  fcOptionsBelowLayout.requestLayout();
                                                  fcOptionsBelowLayout.invalidate();

                                                  instruction.getLayoutParams().height = (height * 10) / 100;
                                                  instruction.getLayoutParams().width = (width * 90) / 100;
                                                  instruction.requestLayout();
                                                  instruction.invalidate();

                                                  mLeftIcon.getLayoutParams().height = (height * 10) / 100;
                                                  mLeftIcon.getLayoutParams().width = (height * 10) / 100;
                                                  mLeftIcon.requestLayout();
                                                  mLeftIcon.invalidate();
                                                  mRightIcon.getLayoutParams().height = (height * 10) / 100;
                                                  mRightIcon.getLayoutParams().width = (height * 10) / 100;
                                                  mRightIcon.requestLayout();
                                                  mRightIcon.invalidate();

                                                  rightAVL.getLayoutParams().height = (height * 7) / 100;
                                                  rightAVL.getLayoutParams().width = (height * 7) / 100;
                                                  rightAVL.requestLayout();
                                                  rightAVL.invalidate();
                                                  leftAVL.getLayoutParams().height = (height * 7) / 100;
                                                  leftAVL.getLayoutParams().width = (height * 7) / 100;
                                                  leftAVL.requestLayout();
                                                  leftAVL.invalidate();
                                                  questionText.getLayoutParams().height = (height * 18) / 100;
                                                  questionText.requestLayout();
                                                  questionText.invalidate();
                                                  fcRightProgress.getLayoutParams().height = (height * 7) / 100;
                                                  fcRightProgress.getLayoutParams().width = (height * 7) / 100;
                                                  fcRightProgress.requestLayout();
                                                  fcRightProgress.invalidate();
                                                  fcLeftProgress.getLayoutParams().height = (height * 7) / 100;
                                                  fcLeftProgress.getLayoutParams().width = (height * 7) / 100;
                                                  fcLeftProgress.requestLayout();
                                                  fcLeftProgress.invalidate();



                                                  instruction.setVisibility(View.VISIBLE);
                                                  instruction.setAlpha(0);
                                                  instruction.animate().alpha(1).setDuration(300).withLayer().start();
                                                  fcQuestionBg.setVisibility(View.VISIBLE);
                                                  fcQuestionLayout.setVisibility(View.VISIBLE);
                                                  fcQuestionLayout.setScaleX(0);
                                                  fcQuestionLayout.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcQuestionLayout.setScaleY(0);
                                                  fcQuestionLayout.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout1.setVisibility(View.VISIBLE);
                                                  fcOptionLayout1.setScaleX(0);
                                                  fcOptionLayout1.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout1.setScaleY(0);
                                                  fcOptionLayout1.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout2.setVisibility(View.VISIBLE);
                                                  fcOptionLayout2.setScaleX(0);
                                                  fcOptionLayout2.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout2.setScaleY(0);
                                                  fcOptionLayout2.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout3.setVisibility(View.VISIBLE);
                                                  fcOptionLayout3.setScaleX(0);
                                                  fcOptionLayout3.animate().scaleX(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcOptionLayout3.setScaleY(0);
                                                  fcOptionLayout3.animate().scaleY(1).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).withLayer().start();
                                                  fcLifeAnimation();

                                              }
                                          }
            );
            String[] values;
            String[] answers;
            // Yes/No types show the question with touchable words and hide the third option row.
            // Their two values are the raw correct and wrong options.
            if (questionType.equals("T5") || questionType.equals("A10")) {
                setWords(questionText, flashCardGameModel.get(questionIndex).getQuestion(), " ");
                fcLayoutOptionsDown.setVisibility(View.GONE);
                values = new String[2];
                values[0] = flashCardGameModel.get(questionIndex).getCorrectOption();
                values[1] = flashCardGameModel.get(questionIndex).getWrongOption();


            } else {
                // Other option types blank the answer out of the question and offer the correct
                // answer with two wrong options.
                removeAnswerFromQuestion();
                values = new String[3];
                values[0] = correctAnswer;
                values[1] = flashCardGameModel.get(questionIndex).getWrongOption();
                values[2] = flashCardGameModel.get(questionIndex).getWrongOption2();

            }

            ArrayList<String> randomOptions = new ArrayList<>();
            Collections.addAll(randomOptions, values);
            // Shuffles the options and copies them back into values. answers keeps these raw
            // strings, so the Yes/No labels written afterwards do not change the check.
            Collections.shuffle(randomOptions);
            for (int i = 0; i < randomOptions.size(); i++) {
                values[i] = randomOptions.get(i);
            }
            answers = values.clone();

            if (questionType.equals("T5") || questionType.equals("A10")) {
                for (int i = 0; i < values.length; i++) {
                    // Raw "0" is displayed as "No" and "1" as "Yes". For example, a correct value
                    // "1" shuffled to the second slot displays as "Yes" and is tagged true.
                    switch (values[i]) {
                        case "0":
                            values[i] = "No";
                            break;
                        case "1":
                            values[i] = "Yes";
                            break;
                    }
                }
            }
            if (questionType.equals("T5") || questionType.equals("A10")) {
                fcOption1.setText(values[0]);
                fcOption2.setText(values[1]);
                // Each card's tag stores checkAnswer's result for the raw value, and answerOnClick
                // reads it when the card is tapped.
                fcOption1.setTag(checkAnswer(answers[0]));
                fcOption2.setTag(checkAnswer(answers[1]));
                fcOption1.setOnClickListener(answerOnClick);
                fcOption2.setOnClickListener(answerOnClick);
            } else {
                try {
                    // Capitalizes the first letter of each option. An empty option makes charAt
                    // throw, and the catch then shows all three values as they are.
                    fcOption1.setText((Character.toString(values[0].charAt(0)).toUpperCase(Locale.ENGLISH)) + values[0].substring(1));
                    fcOption2.setText((Character.toString(values[1].charAt(0)).toUpperCase(Locale.ENGLISH)) + values[1].substring(1));
                    fcOption3.setText((Character.toString(values[2].charAt(0)).toUpperCase(Locale.ENGLISH)) + values[2].substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    fcOption1.setText(values[0]);
                    fcOption2.setText(values[1]);
                    fcOption3.setText(values[2]);
                }
                fcOption1.setTag(checkAnswer(answers[0]));
                fcOption2.setTag(checkAnswer(answers[1]));
                fcOption3.setTag(checkAnswer(answers[2]));


                fcOption1.setOnClickListener(answerOnClick);
                fcOption2.setOnClickListener(answerOnClick);
                fcOption3.setOnClickListener(answerOnClick);
            }
        }
    }
}
