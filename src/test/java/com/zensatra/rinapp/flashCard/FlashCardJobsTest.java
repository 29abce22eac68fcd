/*
 * Each test launches FlashCardActivity through start() with lesson extras, idles the main looper,
 * then walks the fragments shown in R.id.container with toCarousel, flipAllAndProceed and
 * playQuiz, checking the fragment class at each step. answerOne picks a spoken, typed or option
 * answer by reading the question text and checking which views exist; option views carry a Boolean
 * tag that marks the right one. Results are read from the end screen's text, from
 * StoreRetrieveDetails progress keys and from intents the activity starts. Speech recognition and
 * text-to-speech are driven through Robolectric shadows, and the before method prepares the
 * database and user settings that every launch reads.
 */
package com.zensatra.rinapp.flashCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.DottedUnderlineSpan;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.HomePageActivityTest;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.TouchableSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Flash cards as DailyLessonsFragment.flashCard() starts them: the keyword list, the flip
 * carousel, the quiz and the end screen, on the content database's sets.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCardJobsTest {

    /**
     * Runs before each test: rebuilds the database helper and stores language "en" and career
     * "GE", which the set ids used below start with.
     */
    @Before
    public void openTheContentDatabase() {
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("GE");
    }

    /**
     * Runs main looper tasks due within the given time, so the waits below cover delays the
     * fragments post.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Fragment shown(FlashCardActivity activity) {
        // Whatever fragment fills R.id.container; its class tells which step of the lesson is
        // shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The extras DailyLessonsFragment.flashCard() puts on its intent. */
    private static FlashCardActivity start(String setId, int setNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class)
                .putExtra("lessonName", "Hello and names").putExtra("lessonKeywords", "name,happy,book,morning")
                .putExtra("lessonContext", "Say hello").putExtra("setNo", setNo)
                .putExtra("startTime", "2024-01-01 10:00:00").putExtra("set_id", setId);
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
        // Three seconds let the activity load the set and show its intro, or fail and go home as
        // the empty-set test expects.
        idle(3000);
        return activity;
    }

    /** Intro, keyword list and start: the carousel. */
    private static CustomViewPager toCarousel(FlashCardActivity activity) {
        // The intro's start button opens the keyword list; the list's own button then opens the
        // carousel.
        activity.findViewById(R.id.fc_start_fab).performClick();
        idle(3000);
        return toCarouselFromList(activity);
    }

    private static CustomViewPager toCarouselFromList(FlashCardActivity activity) {
        activity.findViewById(R.id.fc_start_image).performClick();
        idle(2000);
        assertTrue(shown(activity) instanceof FlashCardThemeMainFragment);
        return activity.findViewById(R.id.fc_view_pager);
    }

    private static FCFlipView card(CustomViewPager pager) {
        // Takes the first child of the pager child at the current index as that page's flip card.
        return (FCFlipView) ((FrameLayout) pager.getChildAt(pager.getCurrentItem())).getChildAt(0);
    }

    /** Flips every card in turn, then proceeds to the quiz. */
    private static void flipAllAndProceed(FlashCardActivity activity, CustomViewPager pager) {
        // Each pass flips the shown card before pressing the right arrow, since an unflipped card
        // does not move on.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            card(pager).performClick();
            idle(500);
            activity.findViewById(R.id.fc_right_arrow).performClick();
            idle(1000);
        }
        // After the last card, the proceed button opens the quiz, which must be a
        // FlashCardGameFragment.
        activity.findViewById(R.id.fc_proceed_fab).performClick();
        idle(3000);
        assertTrue(shown(activity) instanceof FlashCardGameFragment);
    }

    /** The typed answer to each fill question of the sets used here, found from its sentence. */
    private static String typedAnswer(String question) {
        // Matches a word in the sentence; any other fill question gets the last sentence.
        if (question.contains("chair")) return "bag";
        if (question.contains("price")) return "What is the price of this bag?";
        return "I put the fruit in the basket";
    }

    /** Answers the question shown, right or wrong. */
    private static void answerOne(FlashCardActivity activity, boolean right) {
        EditText typed = activity.findViewById(R.id.fc_type);
        String question = text(activity, R.id.fc_question_text);
        // The "receipt" question is answered by voice when right; every other question with a
        // typing field is answered by typing.
        if (typed != null && right && question.contains("receipt")) {
            speak(activity, "receipt");
        } else if (typed != null) {
            activity.findViewById(R.id.fc_type_prompt).performClick();
            typed.setText(right ? typedAnswer(question) : "xyz");
            activity.findViewById(R.id.fc_type_submit).performClick();
        } else {
            // With no typing field the question has options; the first visible option whose tag
            // equals the wanted rightness is tapped, and Boolean.equals is false for an untagged
            // option.
            for (int id : new int[]{R.id.fc_option1, R.id.fc_option2, R.id.fc_option3}) {
                View option = activity.findViewById(id);
                if (option.getVisibility() == View.VISIBLE && Boolean.valueOf(right).equals(option.getTag())) {
                    option.performClick();
                    break;
                }
            }
        }
        idle(3000);
    }

    /** Answers every question, right or wrong, until the end screen shows. */
    private static void playQuiz(FlashCardActivity activity, boolean right) {
        // Stops after ten answers so a quiz that never ends fails the assertion instead of
        // looping.
        for (int q = 0; q < 10 && shown(activity) instanceof FlashCardGameFragment; q++) {
            answerOne(activity, right);
        }
        assertTrue(shown(activity) instanceof FlashCardEndFragment);
        idle(2000);
    }

    /** Answers by the mic: the recognizer hears the words, which show before they are sent. */
    private static void speak(FlashCardActivity activity, String words) {
        // The mic click creates the shadow recognizer that getLatestSpeechRecognizer returns; its
        // results bundle then carries the words as the only match.
        activity.findViewById(R.id.fc_mic).performClick();
        idle(500);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        // The heard words must show in spoken_answer before the submit button sends them.
        assertEquals(words, text(activity, R.id.spoken_answer));
        activity.findViewById(R.id.fc_mic_submit).performClick();
    }

    private static String text(FlashCardActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // An absent view reads as "", so checks work on screens without that id.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void flashCardsRunFromTheKeywordListToTheEndScreenAndStoreTheCompletion() {
        FlashCardActivity activity = start("GEBL01", 1);
        assertEquals("Hello and names", text(activity, R.id.fc_lesson_name));
        activity.findViewById(R.id.fc_start_fab).performClick();
        idle(3000);
        // The keyword list opens its first word; opening another closes it.
        ExpandableListView words = activity.findViewById(R.id.fc_expandable_view);
        // The four groups are the set's words from the database; "goodbye" and "hello" below are
        // not among the lessonKeywords extra.
        assertEquals(4, words.getExpandableListAdapter().getGroupCount());
        assertTrue(words.isGroupExpanded(0));
        // Only rows currently laid out are searched; tapping the row of "goodbye" opens group 1
        // and must close group 0.
        for (int i = 0; i < words.getChildCount(); i++) {
            if (text(words.getChildAt(i), R.id.fc_list_group_text).equals("goodbye")) {
                words.getChildAt(i).findViewById(R.id.fc_group_layout).performClick();
            }
        }
        idle(1000);
        assertTrue(words.isGroupExpanded(1));
        assertFalse(words.isGroupExpanded(0));
        CustomViewPager pager = toCarouselFromList(activity);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("hello", ((TextView) card(pager).findViewById(R.id.fc_keyword_text)).getText().toString());
        flipAllAndProceed(activity, pager);
        // Image cards show their picture, unpacked from the bundled images on the first flip.
        assertTrue(new File(activity.getApplicationInfo().dataDir, "images/bag.jpg").exists());
        playQuiz(activity, true);

        // Three option questions at +3, the typed one adds nothing; 2 lives of ceil(0.3 x 4) left.
        assertEquals("9", text(activity, R.id.this_level_score));
        assertEquals("2", text(activity, R.id.fc_bonus_score));
        assertEquals(activity.getString(R.string.continue_again), text(activity, R.id.fc_continue_text));
        // The set id plus "FL" is the completion key; the high score check uses >= so a higher
        // stored score also passes.
        assertTrue(StoreRetrieveDetails.getInstance().getBooleanProgress("GEBL01FL"));
        assertTrue(StoreRetrieveDetails.getInstance().getIntegerProgress("FlashCard_high_score", 0) >= 9);

        activity.findViewById(R.id.fc_share_layout).performClick();
        idle(1000);
        // Sharing starts a chooser; the send intent inside it carries the level text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User is now at level 1 "));

        activity.findViewById(R.id.fc_continue_layout).performClick();
        idle(1000);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The defaults are the opposite of the expected values, so a missing extra fails the
        // check.
        assertFalse(home.getBooleanExtra("hasFailed", true));
        assertTrue(home.getBooleanExtra("showTabs", false));
    }

    @Test
    public void aSecondOptionTappedWhileTheFirstAnswerTurnsCountsForNothing() {
        FlashCardActivity activity = start("GEBL01", 1);
        flipAllAndProceed(activity, toCarousel(activity));
        // Answers typed questions until the first option question shows, where the double tap is
        // tried.
        while (activity.findViewById(R.id.fc_type) != null) {
            answerOne(activity, true);
        }
        View right = null;
        View wrong = null;
        for (int id : new int[]{R.id.fc_option1, R.id.fc_option2, R.id.fc_option3}) {
            View option = activity.findViewById(id);
            if (option.getVisibility() == View.VISIBLE && Boolean.TRUE.equals(option.getTag())) {
                right = option;
            } else if (option.getVisibility() == View.VISIBLE) {
                wrong = option;
            }
        }
        // The wrong option is tapped with no idle in between, so it arrives while the right
        // answer's turn is still running.
        right.performClick();
        wrong.performClick();
        idle(3000);
        playQuiz(activity, true);
        // As in a run without the second tap: no life lost and no question skipped.
        assertEquals("9", text(activity, R.id.this_level_score));
        assertEquals("2", text(activity, R.id.fc_bonus_score));
    }

    @Test
    public void cardsSwipeOnlyBackUntilTheCurrentOneIsFlipped() {
        FlashCardActivity activity = start("GEBL01", 1);
        CustomViewPager pager = toCarousel(activity);
        // Before the first card is flipped, neither a forward drag nor the right arrow moves the
        // pager, and the tap hint stays visible.
        drag(pager, -1);
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.fc_right_arrow).performClick();
        idle(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.click_text).getVisibility());

        // Flipping shows the explanation; a forward drag then reaches card 1, which starts
        // unflipped, so a further forward drag is blocked while a back drag still works.
        card(pager).performClick();
        idle(500);
        assertTrue(card(pager).isExplanationShown());
        drag(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(card(pager).isExplanationShown());
        drag(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        drag(pager, 1);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * A swipe across half the pager, begun beside the current card: direction -1 moves the finger
     * left (forward), 1 right (back).
     */
    private static void drag(View pager, int direction) {
        // For a width of 1000, a forward drag goes down at 960, moves in ten steps of 50 to 460,
        // 10 ms apart, and lifts at 110 ms; a back drag runs from 40 to 540.
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * (direction < 0 ? 0.96f : 0.04f);
        float dx = direction * pager.getWidth() * 0.5f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + dx * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + dx, y, 0));
        idle(1000);
    }

    @Test
    public void typedAndSpokenAnswersAreCheckedByQuestionType() {
        // GEEL02: A3 takes the whole sentence, A7 the keyword (spoken here, on a device with
        // Google's recognizer and the mic allowed), A8 the sentence of GRAMMAR_PART1; only its
        // yes/no (A10) question scores.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering a service with the RecognitionService.SERVICE_INTERFACE filter makes the
        // package manager report a recognizer, so the mic answer can be used.
        ComponentName recognizer = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // Set GEEL02 is opened as set number 4.
        FlashCardActivity activity = start("GEEL02", 4);
        flipAllAndProceed(activity, toCarousel(activity));
        playQuiz(activity, true);
        assertEquals("3", text(activity, R.id.this_level_score));
        assertEquals("2", text(activity, R.id.fc_bonus_score));
        assertTrue(StoreRetrieveDetails.getInstance().getBooleanProgress("GEEL02FL"));
    }

    @Test
    public void questionsAreReadAloudAndATappedWordShowsItsTranslation() {
        // Installing a package under Constants.ttsPackageName makes the speech engine look
        // installed to the activity.
        PackageInfo speechEngine = new PackageInfo();
        speechEngine.packageName = Constants.ttsPackageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechEngine);
        // With Hindi chosen, marked words show their translation from
        // ApplicationClass.wordsTranslations.
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "hi");
        // As HomePageActivity fills the shared map from the learnt words (it outlives the test).
        ApplicationClass.wordsTranslations.put("NAME", "naam");
        // The finally block removes the entry from the shared static map even when an assertion
        // fails, so other tests start without it.
        try {
            readAloudAndTranslate();
        } finally {
            ApplicationClass.wordsTranslations.remove("NAME");
        }
    }

    private static void readAloudAndTranslate() {
        FlashCardActivity activity = start("GEBL01", 1);
        flipAllAndProceed(activity, toCarousel(activity));
        boolean heardTheBlank = false;
        boolean translated = false;
        // The set is taken to have four questions; each turn checks the special cases, then
        // answers right to move on.
        for (int q = 0; q < 4; q++) {
            TextView question = activity.findViewById(R.id.fc_question_text);
            if (question.getText().toString().contains("Tom")) {
                // T1: the translated word is marked; touching it speaks it and shows the popup.
                Spanned words = (Spanned) question.getText();
                int at = words.toString().indexOf("name");
                // Exactly one dotted underline must cover the first character of "name".
                assertEquals(1, words.getSpans(at, at + 1, DottedUnderlineSpan.class).length);
                // The span's onTouch is called directly with an ACTION_DOWN event instead of
                // dispatching a touch to the view.
                words.getSpans(at, at + 1, TouchableSpan.class)[0]
                        .onTouch(question, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                assertEquals("name", speech().getLastSpokenText());
                // The translation popup is a window added to the window manager, so every added
                // view tree is searched for "naam".
                translated = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()
                        .stream().anyMatch(view -> found(view, "naam"));
            } else if (question.getText().toString().contains("raining")) {
                // A9: the question is only heard, its gap read as "dash", at full then half speed.
                activity.findViewById(R.id.fc_speak_out).performClick();
                heardTheBlank = speech().getLastSpokenText().contains("dash");
                // Reporting the utterance as done lets the slow button speak again.
                speech().getUtteranceProgressListener().onDone("UniqueID");
                idle(100);
                speech().clearLastSpokenText();
                activity.findViewById(R.id.fc_speak_slow).performClick();
                assertTrue(speech().getLastSpokenText().contains("dash"));
                // setSpeechRate stores the rate times 100 in mParams, so 50 means 0.5.
                Bundle engine = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
                assertEquals(50, engine.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
            }
            answerOne(activity, true);
        }
        assertTrue(heardTheBlank);
        assertTrue(translated);
    }

    @Test
    public void aFailedSpeechEngineRestartClosesItsWaitingDialog() {
        PackageInfo speechEngine = new PackageInfo();
        speechEngine.packageName = Constants.ttsPackageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechEngine);
        FlashCardActivity activity = start("GEBL01", 1);
        flipAllAndProceed(activity, toCarousel(activity));

        // The unable-to-hear button shows a waiting dialog while the speech engine restarts; an
        // init error must close it.
        activity.findViewById(R.id.unable_to_hear).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        speech().getOnInitListener().onInit(TextToSpeech.ERROR);
        idle(100);
        assertFalse(waiting.isShowing());
    }

    private static ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Depth-first search: a TextView matches only on exactly equal text, and each ViewGroup's
     * children are searched in order.
     */
    private static boolean found(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (found(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void losingEveryLifeEndsInRetryWhichStartsTheSetAgain() {
        // Storing false first means the later check shows a lost quiz does not mark the set done.
        StoreRetrieveDetails.getInstance().storeBooleanProgress("GEBL01FL", false);
        FlashCardActivity activity = start("GEBL01", 1);
        flipAllAndProceed(activity, toCarousel(activity));
        playQuiz(activity, false);

        // Two wrong answers use up both lives and end the quiz.
        assertEquals(activity.getString(R.string.nicetry_ending_page), text(activity, R.id.well_done_text));
        // No lives left, so the bonus is 0 and the button offers a retry.
        assertEquals("0", text(activity, R.id.fc_bonus_score));
        assertEquals(activity.getString(R.string.retry), text(activity, R.id.fc_continue_text));
        assertFalse(StoreRetrieveDetails.getInstance().getBooleanProgress("GEBL01FL"));

        activity.findViewById(R.id.fc_continue_layout).performClick();
        idle(1000);
        // Retry starts the same activity again with the same set extras and a start time, and
        // finishes this one.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashCardActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("GEBL01", again.getStringExtra("set_id"));
        assertEquals(1, again.getIntExtra("setNo", 0));
        assertNotNull(again.getStringExtra("startTime"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSetWithoutFlashCardsSaysSoAndGoesHome() {
        // Set GEBL02 has no flash cards: a toast, a start of the home page and finishing are
        // expected.
        FlashCardActivity activity = start("GEBL02", 2);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstAndLeavesForHomeAsFailed() {
        FlashCardActivity activity = start("GEBL01", 1);
        // Uses the shared back-button check kept with the home page tests.
        HomePageActivityTest.backAsksFirstAndLeavesForHomeAsFailed(activity);
    }

    @Test
    public void theMicOverlayAsksForTheMicrophoneFirstAndForStorageOnceItIsAllowed() {
        FlashCardActivity activity = start("GEBL01", 1);
        flipAllAndProceed(activity, toCarousel(activity));
        // Answers option questions until a question with a typing field, and so the mic, shows.
        while (activity.findViewById(R.id.fc_type) == null) {
            answerOne(activity, true);
        }
        activity.findViewById(R.id.fc_mic).performClick();
        idle(500);
        // The permission overlay's confirm button leads to the first system prompt, for the
        // microphone only.
        activity.permissionOverLay.getView().findViewById(R.id.ok_got).performClick();
        idle(500);
        // One prompt at a time: the system drops a request made while another is open.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the microphone is granted, the result callback must go on to ask for storage.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
