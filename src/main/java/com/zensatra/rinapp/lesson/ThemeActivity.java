package com.zensatra.rinapp.lesson;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.BaseFragmentActivity;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.database.databaseFile.KeyWordDbOperations;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameA3;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFill;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameFragment;
import com.zensatra.rinapp.lesson.themes.BubbleShoot.BubbleGameOptions;
import com.zensatra.rinapp.lesson.themes.CarPlane.IntroFragment;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.TouchMovementMethod;
import com.zensatra.rinapp.supportClasses.TouchableSpan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts a lesson: the placement test, a lesson set, a test-out, review practice, a learnt word or
 * a daily question. The "theme" extra picks the car (the default), plane or bubble game; "block"
 * is played as the plane. It keeps the set's state in ThemeViewModel, loads each question into the
 * game, moves on after every answer and ends the game when the set is done or the lives are gone.
 */
public class ThemeActivity extends BaseFragmentActivity implements Interfaces.ThemeListener {

    /**
     * The theme of the lesson being played: "car", "plane", "block" or "bubble".
     */
    public static String themeName = "car";

    /**
     * Which bubble game asked for text-to-speech to start again, so that the engine's init result
     * reaches it.
     */
    public enum TTSFrom {BubbleOption, BubbleFill, BubbleA3}

    private static TTSFrom ttsReinitializedFrom;

    /**
     * True on low-memory phones: the themes then show still pictures instead of scrolling layers.
     */
    public boolean noScrollingImageView;
    public PermissionOverLay permissionOverLay;

    /**
     * The accuracy counts kept between lessons, each in the SharedPreferences file of its name.
     */
    private static final String[] ACCURACY_STORES = {"grammarMissed", "grammarTotal", "grammarCorrect",
            "qnTypesAccuracy", "skillsTotalAttempts", "skillsTotalCorrect", "skillsAdaptiveAttempts",
            "skillsAdaptiveCorrect", "skillsRatio"};
    /**
     * Points for each right answer.
     */
    private static final int RIGHT_ANSWER_SCORE = 3;

    private BubbleGameA3 bubbleGameA3;
    private BubbleGameOptions bubbleGameOptions;
    private BubbleGameFill bubbleGameFill;

    private ThemeViewModel themeViewModel;
    private QuestionUpdates questionUpdates;
    private Bundle extras;
    private String setId;
    private String type;
    private String startTime;
    private String questionStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        permissionOverLay = PermissionOverLay.newInstance();
        noScrollingImageView = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();

        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setId = extras.getString("set_id");
        type = extras.getString("type", "");
        themeName = extras.getString("theme", "car");
        startTime = savedInstanceState != null
                ? savedInstanceState.getString("startTime", Constants.getCurrentTime()) : Constants.getCurrentTime();

        // Question ids are the set id, "QE", then S or A and the number. A level's Review tab plays
        // the review queue as the review practice set "RV" + the level and number.
        themeViewModel = ViewModelProviders.of(this).get(ThemeViewModel.class);
        boolean levelReview = "Review".equals(getName()) && setId != null && !setId.startsWith("RV");
        themeViewModel.setSetID((levelReview ? "RV" + setId.substring(2) : setId != null ? setId : "") + "QE");
        if (savedInstanceState != null) {
            return;
        }
        loadAccuracy();
        if (isPlacement()) {
            themeViewModel.getPlacementQuestionSet();
        } else if (setId != null) {
            themeViewModel.initSet();
        }

        Fragment fragment;
        if (themeName.equals("bubble")) {
            fragment = BubbleGameFragment.newInstance(firstBubbleQuestion(), type, setId);
            Bundle args = fragment.getArguments();
            args.putString("Options", extras.getString("options"));
            args.putString("wordsLearntQID", extras.getString("wordsLearntQID"));
            args.putInt("setNo", extras.getInt("setNo"));
        } else {
            // ThemeSelector plays the block theme as the plane.
            fragment = themeName.equals("block") ? new ThemeSelector().setTheme() : new IntroFragment();
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            args.putString("set_id", setId);
            args.putInt("setNo", extras.getInt("setNo"));
            args.putInt(ThemeSelector.THEME_SELECTOR, themeName.equals("plane") ? 1 : 0);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("startTime", startTime);
    }

    /**
     * Hands the ViewModel the stored accuracy counts; the skill shares fall back to the defaults.
     */
    private void loadAccuracy() {
        HashMap<String, HashMap<String, Integer>> stores = new HashMap<>();
        for (String name : ACCURACY_STORES) {
            HashMap<String, Integer> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : getSharedPreferences(name, MODE_PRIVATE).getAll().entrySet()) {
                if (entry.getValue() instanceof Integer)
                    values.put(entry.getKey(), (Integer) entry.getValue());
            }
            stores.put(name, values);
        }
        if (stores.get("skillsRatio").isEmpty())
            stores.put("skillsRatio", new HashMap<>(Constants.skillsRatioConstants));
        themeViewModel.setGrammarMissed(stores.get("grammarMissed"));
        themeViewModel.setGrammarTotal(stores.get("grammarTotal"));
        themeViewModel.setGrammarCorrect(stores.get("grammarCorrect"));
        themeViewModel.setQnTypesAccuracy(stores.get("qnTypesAccuracy"));
        themeViewModel.setSkillsTotalAttempts(stores.get("skillsTotalAttempts"));
        themeViewModel.setSkillsTotalAttemptsOriginal(new HashMap<>(stores.get("skillsTotalAttempts")));
        themeViewModel.setSkillsTotalCorrect(stores.get("skillsTotalCorrect"));
        themeViewModel.setSkillsAdaptiveAttempts(stores.get("skillsAdaptiveAttempts"));
        themeViewModel.setSkillsAdaptiveCorrect(stores.get("skillsAdaptiveCorrect"));
        themeViewModel.setSkillsRatio(stores.get("skillsRatio"));
        themeViewModel.setSkillsPercent();
    }

    private void storeAccuracy() {
        themeViewModel.storeAccuracyOverTime();
        Constants.storeStaticValues(this, themeViewModel.getGrammarMissed(), "grammarMissed");
        Constants.storeStaticValues(this, themeViewModel.getGrammarTotal(), "grammarTotal");
        Constants.storeStaticValues(this, themeViewModel.getGrammarCorrect(), "grammarCorrect");
        Constants.storeStaticValues(this, themeViewModel.getQnTypesAccuracy(), "qnTypesAccuracy");
        Constants.storeStaticValues(this, themeViewModel.getSkillsTotalAttempts(), "skillsTotalAttempts");
        Constants.storeStaticValues(this, themeViewModel.getSkillsTotalCorrect(), "skillsTotalCorrect");
        Constants.storeStaticValues(this, themeViewModel.getSkillsAdaptiveAttempts(), "skillsAdaptiveAttempts");
        Constants.storeStaticValues(this, themeViewModel.getSkillsAdaptiveCorrect(), "skillsAdaptiveCorrect");
    }

    /**
     * A daily question and a learnt word are one question each, with no set behind them.
     */
    private boolean isSingleQuestion() {
        return type.equalsIgnoreCase("daily") || type.equalsIgnoreCase("wordsLearnt");
    }

    private String firstBubbleQuestion() {
        if (type.equalsIgnoreCase("daily"))
            return extras.getString("quesString");
        return isSingleQuestion() ? null : themeViewModel.getCurrentQuestionID();
    }

    public void setBubbleGameA3Instance(BubbleGameA3 bubbleGameA3) {
        this.bubbleGameA3 = bubbleGameA3;
    }

    public void setBubbleGameOptionInstance(BubbleGameOptions bubbleGameOptions) {
        this.bubbleGameOptions = bubbleGameOptions;
    }

    public void setBubbleFillInstance(BubbleGameFill bubbleGameFill) {
        this.bubbleGameFill = bubbleGameFill;
    }

    public static void TTSisReinitializedFrom(TTSFrom from) {
        ttsReinitializedFrom = from;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        ttsReinitialized(true);
    }

    @Override
    public void onFailed() {
        super.onFailed();
        ttsReinitialized(false);
    }

    private void ttsReinitialized(boolean success) {
        if (ttsReinitializedFrom == null)
            return;
        switch (ttsReinitializedFrom) {
            case BubbleOption:
                if (bubbleGameOptions != null) bubbleGameOptions.ttsInitialize(success);
                break;
            case BubbleFill:
                if (bubbleGameFill != null) bubbleGameFill.ttsInitialize(success);
                break;
            case BubbleA3:
                if (bubbleGameA3 != null) bubbleGameA3.ttsInitialize(success);
                break;
        }
        ttsReinitializedFrom = null;
    }

    /**
     * The speech recogniser is started from this activity, so its result comes here first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && bubbleGameA3 != null)
            bubbleGameA3.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Boolean isPlacement() {
        return setId != null && setId.startsWith("PT");
    }

    @Override
    public String getName() {
        return extras.getString("lessonName");
    }

    @Override
    public String getKeywords() {
        return extras.getString("lessonKeywords");
    }

    @Override
    public String getLessonContext() {
        return extras.getString("lessonContext");
    }

    @Override
    public void startGame(Fragment callerFragment) {
        questionStartTime = Constants.getCurrentTime();
        if (callerFragment instanceof BubbleGameFragment) {
            BubbleGameFragment bubbleGame = (BubbleGameFragment) callerFragment;
            // Called while the game's view is being made, so the question loads just after.
            new Handler().post(() -> bubbleGame.setQuestionId(firstBubbleQuestion()));
        } else {
            questionUpdates = new QuestionUpdates(this, (Interfaces.FragmentInterface) callerFragment);
            questionUpdates.updateQuestion(themeViewModel.getCurrentQuestionID());
        }
    }

    @Override
    public boolean right(Fragment callerFragment, String answer) {
        answered(callerFragment, true, answer);
        return true;
    }

    @Override
    public boolean wrong(Fragment callerFragment, String answer) {
        answered(callerFragment, false, answer);
        return false;
    }

    /**
     * Records and counts the answer (for progress sync, the review queue and the word's record in
     * words learnt), then shows the next question or ends the game: the placement test ends
     * when its closing questions are done; a set ends, won, when every question is answered, or
     * lost when the lives run out.
     */
    private void answered(Fragment callerFragment, boolean correct, String answer) {
        if (isSingleQuestion()) {
            endGame(callerFragment, correct);
            return;
        }
        String questionId = themeViewModel.getCurrentQuestionID();
        StoreRetrieveDetails.getInstance().storeQnCompletion(questionId, correct, answer, questionStartTime, Constants.getCurrentTime());
        QuestionsModel question = callerFragment instanceof BubbleGameFragment
                ? ((BubbleGameFragment) callerFragment).getQuestionsModel() : questionUpdates.getQuestionsModel();
        new KeyWordDbOperations(this).writeToWordsLearntDb(question.getKeyWord(), correct);
        themeViewModel.storeAccuracyDetails(questionId, correct);
        themeViewModel.getProgressValue(correct);
        if (correct)
            themeViewModel.addLevelScore(RIGHT_ANSWER_SCORE);

        if (isPlacement()) {
            if (themeViewModel.isPlaced())
                themeViewModel.showExtraPlacementQuestions();
            else
                themeViewModel.placementProceed(correct);
            if (themeViewModel.isEnding())
                endGame(callerFragment, true);
            else
                nextQuestion(callerFragment);
            return;
        }

        themeViewModel.proceedToNext(correct);
        if (themeViewModel.getLivesRemaining() <= 0)
            endGame(callerFragment, false);
        else if (themeViewModel.getCurrentCount() >= themeViewModel.getTotalCount() || themeViewModel.getCurrentQuestionID() == null)
            endGame(callerFragment, true);
        else
            nextQuestion(callerFragment);
    }

    private void nextQuestion(Fragment callerFragment) {
        questionStartTime = Constants.getCurrentTime();
        if (callerFragment instanceof BubbleGameFragment)
            ((BubbleGameFragment) callerFragment).setQuestionId(themeViewModel.getCurrentQuestionID());
        else
            questionUpdates.updateQuestion(themeViewModel.getCurrentQuestionID());
    }

    /**
     * Saves the lesson's accuracy and result, then lets the game show its end.
     */
    private void endGame(Fragment callerFragment, boolean hasWon) {
        if (!isSingleQuestion()) {
            storeAccuracy();
            if (!isPlacement()) {
                StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
                if (themeViewModel.isTestingOut()) {
                    if (hasWon) {
                        int placedLevel = Arrays.asList(Constants.placementLevels).indexOf(storeRetrieveDetails.getPlacedLevel(""));
                        themeViewModel.isTestOutSuccess(setId, Math.max(placedLevel, 0), Character.getNumericValue(setId.charAt(1)));
                    }
                } else {
                    // Under the set it was started for: a level's review completes its Review tab.
                    storeRetrieveDetails.storeQnSetCompletion(callerFragment, setId + "QE", hasWon,
                            themeViewModel.getLevelScore(), themeName, startTime, Constants.getCurrentTime());
                }
                storeRetrieveDetails.storeCareerTotalScore(themeViewModel.getLevelScore() + themeViewModel.getBonusScore());
            }
        }
        if (callerFragment instanceof BubbleGameFragment)
            ((BubbleGameFragment) callerFragment).endGame(hasWon);
        else
            ((Interfaces.FragmentInterface) callerFragment).endGame(hasWon);
    }

    /**
     * After the placement test: the home page, at the set the placed level starts from.
     */
    public void goToNextFragment() {
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("set_id", StoreRetrieveDetails.getInstance().getCurrentSetID());
        startActivity(intent);
        finish();
    }

    /**
     * Leaves the lesson for the home page, on the road map when the lesson came from there.
     */
    public void backPressedOverride() {
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtras(extras);
        intent.putExtra("tabno", extras.getBoolean("fromRoadMap", false) ? 2 : 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressedOverride();
    }

    /**
     * Shows words in a question or a guide. With "," each item goes on its own line, followed by
     * its translation in the learner's language; otherwise each word can be touched to hear it (and
     * see its translation), and translated words are bold. PLAYERNAME becomes the user's first name.
     */
    public void setWords(TextView text, String words, String split) {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        if (words.contains("PLAYERNAME"))
            words = words.replaceAll("PLAYERNAME", storeRetrieveDetails.getUserName().split(" ")[0]);
        boolean translated = !storeRetrieveDetails.getLang().equals("en");

        if (split.equals(",")) {
            StringBuilder lines = new StringBuilder();
            for (String item : words.split("\\s*,\\s*")) {
                String translation = translated ? getTranslation(item) : null;
                lines.append(lines.length() > 0 ? "\n" : "").append(item);
                if (translation != null && !translation.isEmpty())
                    lines.append(" - ").append(translation);
            }
            text.setText(lines);
            return;
        }

        SpannableStringBuilder input = new SpannableStringBuilder(words);
        int wordStart = 0;
        for (String word : words.split(split)) {
            int wordEnd = wordStart + word.length();
            if (!word.isEmpty() && !word.contains("_")) {
                String translation = translated ? getTranslation(word) : null;
                if (translation != null && !translation.isEmpty())
                    input.setSpan(new StyleSpan(Typeface.BOLD), wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                input.setSpan(new TouchableSpan(wordStart, wordEnd, words) {
                    @Override
                    public boolean onTouch(View widget, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            TTSManager ttsManager = TTSManager.getInstance();
                            if (ttsManager != null)
                                ttsManager.speak(word, storeRetrieveDetails.getUserGender(), 1, null);
                            if (translation != null && !translation.isEmpty())
                                Toast.makeText(ThemeActivity.this, translation, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }, wordStart, wordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            wordStart = wordEnd + split.length();
        }
        text.setText(input);
        text.setMovementMethod(new TouchMovementMethod());
    }

    private static String getTranslation(String word) {
        return ApplicationClass.wordsTranslations.get(QuestionsModel.removeSpecialChars(word).toUpperCase(Locale.ENGLISH));
    }
}
