/*
 * Builds the question area of the activity for one set entry and judges the answer given.
 * updateQuestion loads the question row into a QuestionsModel, resets the shared views and, by
 * question type, hands drawing to one of three inner renderers, which fill questionsContainer with
 * option buttons, a text field with an OK button, or word chips. The fill and T6 renderers call
 * finishAnim themselves. Option buttons instead carry a "true" or "false" tag from checkAnswer.
 * finishAnim reaches the game fragment through the static current field, so only the renderer that
 * loaded last reports, and only once for each question. The constructor must run after the
 * activity's layout with these view ids is set, and updateQuestion must run before
 * getQuestionsModel returns anything.
 */
package com.zensatra.rinapp.lesson;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.OptionAudioButton;
import com.zensatra.rinapp.supportClasses.TTSManager;
import com.zensatra.rinapp.supportClasses.flowLayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Draws the questions of the car and plane themes into the activity's question area and judges
 * the answer: the game fragment's correct or wrong moves the car or plane and tells the activity.
 * Choices (OptionQuestions), typed or ordered answers (FillQuestion) and the T6 word match
 * (TextSixQuestions) each have a part of their own.
 */
public class QuestionUpdates {

    /**
     * The type and the full answer of the question on screen; an option button reads them when
     * tapped.
     */
    public static String questionType = "";
    /**
     * Starts as the question text on each load. Some renderers then replace it with a formatted
     * version: the local question and correct option on two lines, the question with " : Yes" or "
     * : No", or the two T6 pairs.
     */
    public static String mAnswer = "";

    /**
     * The renderer of the question on screen, which finishAnim reports to.
     */
    private static QuestionUpdates current;

    private final FragmentActivity activity;
    private final Interfaces.FragmentInterface gameFragment;
    private final FrameLayout questionsContainer;
    private final TextView questionText;
    private final ImageView questionSpeak;
    private final TextView instruction;
    private final Typeface typeface;
    /**
     * Null until the first load succeeds. A failed load leaves the previous model in place.
     */
    private QuestionsModel questionsModel;
    /**
     * Cleared on each successful load and set by the first finishAnim, so taps during the 600 ms
     * flash are ignored.
     */
    private boolean answered;

    /**
     * All views are looked up through the activity, so they are shared with whatever else uses
     * those ids. The typeface is read once from the asset path held in a string resource.
     */
    QuestionUpdates(FragmentActivity activity, Interfaces.FragmentInterface gameFragment) {
        this.activity = activity;
        this.gameFragment = gameFragment;
        questionsContainer = activity.findViewById(R.id.questions_container);
        questionText = activity.findViewById(R.id.question_text);
        questionSpeak = activity.findViewById(R.id.question_speak);
        instruction = activity.findViewById(R.id.instruction_text);
        typeface = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.titillium_regular));
    }

    /**
     * Shows the question of a set entry: the question id, the classification (11-12) and the type
     * (13 on). A test-out id is 9 characters with a "00" pad, told by the digit at index 8.
     */
    void updateQuestion(String setEntry) {
        // setEntry must be at least 11 characters long, or charAt and substring throw. If the
        // character at index 8 is a digit, the id is the first 9 characters; otherwise it is the
        // first 11.
        String questionId = Character.isDigit(setEntry.charAt(8)) ? setEntry.substring(0, 9) : setEntry.substring(0, 11);
        Cursor cursor = DatabaseHelper.getInstance().getQuestionDetails(questionId);
        try {
            questionsModel = QuestionsModel.createQuestionFromCursor(cursor, setEntry);
        } catch (Exception e) {
            Timber.e(e);
            // On a failed parse, the previous question stays on screen, and current, answered and
            // the statics keep their values.
            return;
        } finally {
            // The cursor is closed in finally, whether parsing succeeds or throws.
            cursor.close();
        }
        // Set only after a successful parse. From now on this instance, and no earlier one,
        // receives the answer from finishAnim.
        current = this;
        answered = false;
        questionType = questionsModel.getQuestionType();
        mAnswer = questionsModel.getQuestion();

        // Clears the previous question's answer widgets. Each renderer then adds one fresh column.
        questionsContainer.removeAllViews();
        questionsContainer.setVisibility(View.VISIBLE);
        questionText.setVisibility(View.VISIBLE);
        questionText.setTypeface(typeface);
        // Hidden and re-enabled for every question. Only renderers that call showSpeaker bring it
        // back.
        questionSpeak.setVisibility(View.GONE);
        questionSpeak.setEnabled(true);
        instruction.setVisibility(View.VISIBLE);
        instruction.setText(instructionText(questionType));

        // T6 goes to the word match, the six fill types go to FillQuestion, and every other type
        // goes to OptionQuestions.
        switch (questionType) {
            case "T6":
                new TextSixQuestions().show();
                break;
            case "T2":
            case "T10":
            case "A1":
            case "A3":
            case "A8":
            case "I2":
                new FillQuestion().show();
                break;
            default:
                new OptionQuestions().show();
        }
    }

    QuestionsModel getQuestionsModel() {
        return questionsModel;
    }

    /**
     * Types without a case of their own, such as T1 and T10, get R.string.T1.
     */
    private static int instructionText(String type) {
        switch (type) {
            case "T2": return R.string.T2;
            case "T5": return R.string.T5;
            case "T6": return R.string.T6;
            case "T9": return R.string.T9;
            case "I1": return R.string.I1;
            case "I2": return R.string.I2;
            case "I4": return R.string.I4;
            case "A1": return R.string.A1;
            case "A3": return R.string.A3;
            case "A6": return R.string.A6;
            case "A8": return R.string.A8;
            case "A9": return R.string.A9;
            case "A10": return R.string.A10;
            default: return R.string.T1;
        }
    }

    /**
     * Marks the chosen answer green or red and, a moment later, hands the result to the game. Only
     * the first answer to a question counts.
     */
    public static void finishAnim(Context context, View view, boolean correct, int bgRes) {
        // Captured in a local so that the delayed runnable reports to the renderer that was
        // current at tap time, even if another question loads within the 600 ms.
        final QuestionUpdates updates = current;
        if (updates == null || updates.answered)
            return;
        // Set before the delay, so a second tap during the flash returns at the check above.
        updates.answered = true;
        view.setBackgroundColor(ContextCompat.getColor(context, correct ? R.color.daily_ques_green : R.color.red));
        // A TextView passes on the text it shows. Any other view passes an empty string.
        String answer = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // After 600 ms the caller's own background drawable is put back, then the game fragment is
        // told correct or wrong.
        view.postDelayed(() -> {
            view.setBackgroundResource(bgRes);
            if (correct)
                updates.gameFragment.correct(answer);
            else
                updates.gameFragment.wrong(answer);
        }, 600);
    }

    /**
     * Speaks text; the listener gets the end of speech. With no speech engine the button is freed at
     * once.
     */
    private void speak(String text, TTSManager.MyUtteranceListener listener) {
        TTSManager ttsManager = TTSManager.getInstance();
        if (ttsManager != null)
            ttsManager.speak(text, StoreRetrieveDetails.getInstance().getUserGender(), 1, listener);
        else
            questionSpeak.setEnabled(true);
    }

    private void showSpeaker(String text, TTSManager.MyUtteranceListener listener) {
        questionSpeak.setVisibility(View.VISIBLE);
        // Disabling the button stops repeated taps while speaking. It is enabled again only by the
        // listener passed in, or by speak when there is no engine.
        questionSpeak.setOnClickListener(v -> {
            questionSpeak.setEnabled(false);
            speak(text, listener);
        });
    }

    /**
     * The question text with the correct option taken out by StaticFunctions, used for gap-style
     * display.
     */
    private String questionWithBlank() {
        return StaticFunctions.removeAnswerFromQuestion(questionsModel.getQuestion(), questionsModel.getCorrectOption());
    }

    /**
     * Each call adds a new full-width vertical column to the container. Each renderer calls it
     * once per question.
     */
    private LinearLayout answerLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        questionsContainer.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * The margins and padding here are pixels. The text size is in scaled pixels. The FlowLayout
     * params let chips wrap onto new lines.
     */
    private TextView wordChip(String word) {
        TextView chip = new TextView(activity);
        chip.setText(word);
        chip.setTextSize(17);
        chip.setTypeface(typeface, Typeface.BOLD);
        chip.setTextColor(ContextCompat.getColor(activity, R.color.black));
        chip.setBackgroundResource(R.drawable.white_rounded_rect_t6);
        chip.setPadding(24, 12, 24, 12);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 8, 8, 8);
        chip.setLayoutParams(params);
        return chip;
    }

    /**
     * T1, T5, T9, I1, I4, A6, A9 and A10: the answer is chosen from two or three option buttons.
     * The A types are heard: the sentence is spoken at once and again from the speaker.
     */
    class OptionQuestions {
        void show() {
            String question = questionsModel.getQuestion();
            // For T5 and A10 the options hold "0" for No and any other value for Yes.
            boolean yesNo = questionType.equals("T5") || questionType.equals("A10");
            // T9 and I1 show getQuestionLocal. T5 shows the full question. A9 and A10 hide the
            // text, so they are only heard. Every other type shows the question with its answer
            // blanked out.
            switch (questionType) {
                case "T9":
                case "I1":
                    questionText.setText(questionsModel.getQuestionLocal());
                    mAnswer = questionsModel.getQuestionLocal() + "\n" + questionsModel.getCorrectOption();
                    break;
                case "T5":
                    questionText.setText(question);
                    break;
                case "A9":
                case "A10":
                    questionText.setVisibility(View.GONE);
                    break;
                default:
                    ((ThemeActivity) activity).setWords(questionText, questionWithBlank(), " ");
            }
            // Example: question "The sky is blue" with correct option "1" gives "The sky is blue :
            // Yes".
            if (yesNo)
                mAnswer = question + (questionsModel.getCorrectOption().equals("0") ? " : No" : " : Yes");

            // For A types the speaker is shown and disabled right away, because speech starts at
            // once. The automatic play and each tap get separate listener instances.
            if (questionType.startsWith("A")) {
                showSpeaker(question, new OptionQuestionsSpeechListener(this, questionSpeak));
                questionSpeak.setEnabled(false);
                speak(question, new OptionQuestionsSpeechListener(this, questionSpeak));
            } else if (StoreRetrieveDetails.getInstance().accessibilityEnabled()) {
                showSpeaker(questionText.getText().toString().replaceAll("(_)+", "dash"),
                        new OptionQuestionsOtherSpeechListener(this, questionSpeak));
            }

            // Yes/no questions use only the correct option and one wrong option. Null or blank
            // options are dropped. For example, "went", "go" and " " give two buttons.
            List<String> options = new ArrayList<>();
            for (String option : new String[]{questionsModel.getCorrectOption(), questionsModel.getWrongOption1(),
                    yesNo ? null : questionsModel.getWrongOption2()}) {
                if (option != null && !option.trim().isEmpty())
                    options.add(option);
            }
            // Shuffled so the correct option is not always the first button.
            Collections.shuffle(options);
            LinearLayout layout = answerLayout();
            for (String option : options) {
                OptionAudioButton button = new OptionAudioButton(activity, null);
                button.setText(yesNo ? (option.equals("0") ? "No" : "Yes") : option);
                button.setTypeface(typeface);
                // The tag is the string "true" or "false", from checking the option's own text.
                button.setTag(String.valueOf(questionsModel.checkAnswer(option)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 8, 0, 8);
                layout.addView(button, params);
            }
        }
    }

    /**
     * T2, T10, A1, A3, A8 and I2: the answer is typed. For T2 the words of the sentence are given
     * and tapping them writes them in order. A1, A3 and A8 are heard first.
     */
    class FillQuestion {
        void show() {
            String question = questionsModel.getQuestion();
            LinearLayout layout = answerLayout();
            EditText answerField = new EditText(activity);
            answerField.setSingleLine(true);
            answerField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            answerField.setTypeface(typeface);
            answerField.setTextColor(ContextCompat.getColor(activity, R.color.black));
            answerField.setBackgroundResource(R.drawable.white_rounded_rect_t6);
            answerField.setPadding(24, 16, 24, 16);

            switch (questionType) {
                case "T2":
                    questionText.setVisibility(View.GONE);
                    // An adaptive T2 keeps the slash-separated question as mAnswer. Otherwise
                    // mAnswer is the correct option.
                    mAnswer = questionsModel.isAdaptive() ? question : questionsModel.getCorrectOption();
                    List<String> words = new ArrayList<>(Arrays.asList(question.split("/")));
                    if (words.size() == 1)
                        words = new ArrayList<>(Arrays.asList(question.split(" ")));
                    Collections.shuffle(words);
                    FlowLayout wordsLayout = new FlowLayout(activity);
                    for (String word : words) {
                        TextView chip = wordChip(word.trim());
                        // Each tap appends the chip's word after a single space (with no leading
                        // space when the field is empty) and hides the chip, so each chip is used
                        // once. The field can still be edited by hand.
                        chip.setOnClickListener(v -> {
                            String typed = answerField.getText().toString().trim();
                            answerField.setText(typed.isEmpty() ? word.trim() : typed + " " + word.trim());
                            chip.setVisibility(View.GONE);
                        });
                        wordsLayout.addView(chip);
                    }
                    layout.addView(wordsLayout);
                    break;
                case "T10":
                    questionText.setText(questionsModel.getQuestionLocal());
                    mAnswer = questionsModel.getQuestionLocal() + "\n" + questionsModel.getCorrectOption();
                    break;
                case "A8":
                    questionText.setVisibility(View.GONE);
                    break;
                case "A3":
                    ((ThemeActivity) activity).setWords(questionText, question, " ");
                    break;
                default:
                    ((ThemeActivity) activity).setWords(questionText, questionWithBlank(), " ");
            }
            // A types are spoken at once, as with option questions, and the speaker stays disabled
            // until that speech's listener acts.
            if (questionType.startsWith("A")) {
                showSpeaker(question, new FillQuestionSpeechListener(this, questionSpeak));
                questionSpeak.setEnabled(false);
                speak(question, new FillQuestionSpeechListener(this, questionSpeak));
            }

            TextView submit = new TextView(activity);
            submit.setText(R.string.ok);
            submit.setTextSize(17);
            submit.setTypeface(typeface, Typeface.BOLD);
            submit.setTextColor(Color.WHITE);
            submit.setGravity(Gravity.CENTER);
            submit.setBackgroundResource(R.drawable.rounded2);
            submit.setPadding(48, 16, 48, 16);
            submit.setOnClickListener(v -> {
                String answer = answerField.getText().toString();
                // A near miss (a typo, or an accepted other wording) counts as right.
                boolean correct = questionType.equals("T2")
                        ? questionsModel.checkAnswer(answer) || questionsModel.isAdaptive() && questionsModel.checkAnswerA3(answer)
                        : questionsModel.checkAnswer(answer) || !questionsModel.checkWrong(answer);
                // The flash is shown on the OK button, whose rounded2 background comes back
                // afterwards.
                finishAnim(activity, submit, correct, R.drawable.rounded2);
            });
            // The keyboard's Done key acts as OK. Returning false leaves the editor's usual
            // handling of the action in place.
            answerField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    submit.performClick();
                return false;
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 8, 0, 8);
            layout.addView(answerField, params);
            layout.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * T6: two words are matched with words from the options. The first word of the right option
     * goes with the first word of the question, the first word of the first wrong option with the
     * second; the other option words are there to mislead. Tapped words fill the two blanks in turn.
     */
    class TextSixQuestions {
        void show() {
            // The question must split on "#" into at least two parts, and each option into at
            // least one, or the indexing below throws.
            String[] questionWords = questionsModel.getQuestion().split("#");
            String[] correctWords = questionsModel.getCorrectOption().split("#");
            String[] wrongWords = questionsModel.getWrongOption1().split("#");
            // Example: question "cat#dog", correct "kitten#x" and wrong "puppy#y" give "cat :
            // kitten and dog : puppy".
            mAnswer = questionWords[0] + " : " + correctWords[0] + " and " + questionWords[1] + " : " + wrongWords[0];
            questionText.setVisibility(View.GONE);

            LinearLayout layout = answerLayout();
            TextView[] pairs = new TextView[2];
            for (int i = 0; i < pairs.length; i++) {
                pairs[i] = new TextView(activity);
                pairs[i].setText(String.format("%s : ____", questionWords[i]));
                pairs[i].setTextSize(20);
                pairs[i].setTypeface(typeface, Typeface.BOLD);
                pairs[i].setTextColor(ContextCompat.getColor(activity, R.color.black));
                layout.addView(pairs[i]);
            }

            // At most four chips: both words of the correct option and both of the first wrong
            // option, trimmed, with blanks left out.
            List<String> options = new ArrayList<>();
            for (String word : new String[]{correctWords[0], correctWords.length > 1 ? correctWords[1] : "",
                    wrongWords[0], wrongWords.length > 1 ? wrongWords[1] : ""}) {
                if (!word.trim().isEmpty())
                    options.add(word.trim());
            }
            Collections.shuffle(options);
            List<String> chosen = new ArrayList<>();
            FlowLayout source = new FlowLayout(activity);
            // Starts invisible and fades in from alpha 0 to 1 over 500 ms. The listener is given
            // the chip row.
            source.setVisibility(View.INVISIBLE);
            for (String word : options) {
                TextView chip = wordChip(word);
                chip.setOnClickListener(v -> {
                    // Once both blanks are filled, further taps do nothing.
                    if (chosen.size() == pairs.length)
                        return;
                    // chosen.size() is read before the add, so the first tap fills pair 0 and the
                    // second fills pair 1.
                    pairs[chosen.size()].setText(String.format("%s : %s", questionWords[chosen.size()], word));
                    chosen.add(word);
                    // Disabled so the same chip cannot fill both blanks.
                    chip.setEnabled(false);
                    if (chosen.size() == pairs.length) {
                        // Compared case-insensitively against the trimmed first words. Order
                        // matters, so choosing the right two words swapped counts as wrong.
                        boolean correct = chosen.get(0).equalsIgnoreCase(correctWords[0].trim())
                                && chosen.get(1).equalsIgnoreCase(wrongWords[0].trim());
                        // The flash is shown on the second chip tapped, which then gets its chip
                        // background back.
                        finishAnim(activity, chip, correct, R.drawable.white_rounded_rect_t6);
                    }
                });
                source.addView(chip);
            }
            layout.addView(source);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(source, "alpha", 0f, 1f);
            fadeIn.setDuration(500);
            fadeIn.addListener(new TextSixQuestionsAnimatorListener(this, source));
            fadeIn.start();
        }
    }
}
