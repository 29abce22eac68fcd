/*
 * Drives ConversationActivity under Robolectric from its intro through tapped or spoken turns to
 * the end screen, the review pages, sharing, retrying and going home, checking lives, scores and
 * the progress JSON kept in TinyDB. Setup resets the database helper and takes the store
 * singleton, sets language and career, and registers speech packages, a recognition service and
 * the mic and storage permissions. The open and start helpers get the activity to the intro or to
 * the first options. The tap and say helpers each play one turn and then run the main looper until
 * the next options, the walked-out layout or the end fragment appears. Each test puts the speak
 * mode, career or difficulty into the store before starting, because the activity is built
 * afterwards.
 */
package com.zensatra.rinapp.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * A conversation started as DailyLessonsFragment.conversation() starts it, played by tapping or
 * speaking the answers on a device with Google's speech engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * Set by open(); every helper reaches the shown fragment through this activity's fragment
     * manager.
     */
    private ConversationActivity activity;
    /**
     * The store singleton is fetched after the database helper is re-initialised, so each test
     * starts from that reset.
     */
    private StoreRetrieveDetails store;

    @Before
    public void openTheContentDatabaseOnADeviceWithSpeech() {
        // This reset has to run before getInstance() below so that the store is taken after it.
        DatabaseHelper.reInitialiseInstance();
        store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.setCareer("GE");
        Application app = RuntimeEnvironment.getApplication();
        // Both packages are installed so package lookups for them succeed; the speaking test
        // deletes the first one again.
        for (String name : new String[]{"com.google.android.tts", "com.google.android.googlequicksearchbox"}) {
            PackageInfo engine = new PackageInfo();
            engine.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(engine);
        }
        // A resolver entry for RecognitionService.SERVICE_INTERFACE, so a query for an available
        // recognition service finds this one.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        recognizer.serviceInfo.name = "com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        // Granting these two permissions up front lets permission checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every task that falls due in that
     * span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Runs the main looper in 100 ms steps until the condition holds, for at most the given seconds
     * of app time; each step also leaves the app's own threads (the review's page loader) 10 ms.
     */
    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns without
        // idling; with seconds = 20 the loop allows steps 0 to 199, and the assertion fails on
        // step 200.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("timed out", step < seconds * 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real sleep, because idling the looper does not advance threads the app started
            // itself.
            Thread.sleep(10);
        }
    }

    /** Opens the conversation's intro with DailyLessonsFragment.conversation()'s extras. */
    private void open(String setId) throws InterruptedException {
        // setNo is always 2 here, and original_setId repeats setId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("setId", setId);
        intent.putExtra("setNo", 2);
        intent.putExtra("original_setId", setId);
        // setup() takes the activity through create, start and resume, so the intro fragment has
        // to be in the container as soon as it returns.
        activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertTrue(shown() instanceof IntroFragment);
        // The submit button gets its click listener only once the intro is ready, so waiting for
        // that makes the first tap land.
        waitFor(activity.findViewById(R.id.submit_button)::hasOnClickListeners, 10);
    }

    /** Opens the conversation and taps past the intro to its first options. */
    private void start(String setId) throws InterruptedException {
        open(setId);
        // Tapping submit leaves the intro; the wait then looks for a first-turn option such as
        // "GEBL02CO1", which is no more than two characters longer than setId + "CO".
        activity.findViewById(R.id.submit_button).performClick();
        waitFor(() -> offered(setId + "CO") != null, 20);
    }

    /** Flips the speak/options switch of the dialog the tapped view opens, and continues. */
    private static void flipSpeakSwitch(View opener) {
        // The tapped view opens a dialog, which is read back as the most recent one; toggling and
        // then continuing applies the new mode.
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.toggle_speak_convo).performClick();
        dialog.findViewById(R.id.continue_button).performClick();
    }

    private Fragment shown() {
        // Whatever fragment currently occupies the container, which is the intro, conversation,
        // end or review fragment in these tests.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        // Looks the id up in the shown fragment's view, so the caller has to know which fragment
        // is up and that the view there is a TextView.
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** The shown option whose tag is the next answer on the given path, if it is offered. */
    private View offered(String path) {
        // Returning null while another fragment is shown, or while the view is gone, lets waitFor
        // conditions poll this method safely during fragment changes.
        if (!(shown() instanceof ConversationFragment) || shown().getView() == null) {
            return null;
        }
        // The three option views are found by resource name, option1 to option3.
        for (int i = 1; i <= 3; i++) {
            View option = shown().getView().findViewById(activity.getResources().getIdentifier("option" + i, "id", activity.getPackageName()));
            // An option must be visible, clickable and tagged under the path. The length limit
            // keeps it to one turn deeper: with path "GEBL02CO1.", the tag "GEBL02CO1.2" is one
            // character longer and matches, while "GEBL02CO1.2.1" is too long.
            if (option.isShown() && option.hasOnClickListeners() && option.getTag() != null && option.getTag().toString().startsWith(path)
                    && option.getTag().toString().length() <= path.length() + 2) {
                return option;
            }
        }
        return null;
    }

    /** Taps the offered option with the answer number (1 best; 2 wrong in a basic-level set, else plain) and waits for what follows. */
    private void tap(int answer) throws InterruptedException {
        // Takes the first visible option whose tag ends in the answer digit; for example, answer 2
        // picks the tag "GEBL02CO1.2".
        View option = null;
        for (int i = 1; i <= 3 && option == null; i++) {
            View candidate = shown().getView().findViewById(activity.getResources().getIdentifier("option" + i, "id", activity.getPackageName()));
            if (candidate.isShown() && candidate.getTag() != null && candidate.getTag().toString().endsWith(String.valueOf(answer))) {
                option = candidate;
            }
        }
        assertTrue("no option " + answer + " offered", option != null);
        // The tag is read before the click because the next turn's options replace it, and the
        // wait below needs it as the prefix.
        String path = option.getTag().toString();
        option.performClick();
        // Fetched before waiting so that the walked-out check uses this conversation fragment's
        // view even if the shown fragment changes.
        View walkedOut = shown().getView().findViewById(R.id.customer_walked_lay);
        // A tap ends in one of three ways: the end fragment, the customer walking out, or options
        // for the next turn.
        waitFor(() -> shown() instanceof ConvoEndFragment || walkedOut.getVisibility() == View.VISIBLE || offered(path + ".") != null, 20);
        // The extra second lets animations and delayed work settle before the next tap or
        // assertion.
        idle(1);
    }

    /** The last conversation in the progress the app keeps in TinyDB for the server. */
    private static JsonObject lastStored() {
        // Parses TinyDB's "progressModel" string and takes its "conversations" array; the last
        // entry is the conversation just played, and an empty array fails here.
        JsonArray stored = JsonParser.parseString(TinyDB.getInstance().getString("progressModel"))
                .getAsJsonObject().getAsJsonArray("conversations");
        return stored.get(stored.size() - 1).getAsJsonObject();
    }

    @Test
    public void tappingAnAnswerEachTurnCompletesTheConversationAndItsReviewShowsEachTurn() throws InterruptedException {
        // Speaking is switched off, so every turn is answered by tapping; GE_score is read first
        // because it keeps adding up across conversations.
        store.setConvoSpeakEnabled(false);
        int careerScore = store.getIntegerProgress("GE_score", 0);
        start("GEBL02");
        assertEquals("Hello! What would you like?", firstQuestion());
        // Answers 1, 2, 1, 1, 1 make the stored path "GEBL02CO1.2.1.1.1" checked below.
        for (int answer : new int[]{1, 2, 1, 1, 1}) {
            tap(answer);
        }

        assertTrue(shown() instanceof ConvoEndFragment);
        assertEquals(activity.getString(R.string.congrats_ending_page), text(R.id.txtv_NiceTry));
        // The shown score of 12 plus the bonus of 4 gives the 16 that is added to GE_score and
        // stored as the conversation's score; four best answers are counted under "three" and the
        // one wrong answer under "one".
        assertEquals("12", text(R.id.yourscr));
        assertEquals("4", text(R.id.bonus_score));
        assertEquals("4", text(R.id.three));
        assertEquals("1", text(R.id.one));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.neutral_parent_layout).getVisibility());
        assertEquals(careerScore + 16, store.getIntegerProgress("GE_score", 0));
        assertTrue(store.getBooleanProgress("GEBL02CO"));
        JsonObject stored = lastStored();
        assertEquals("GEBL02CO", stored.get("name").getAsString());
        assertEquals("GEBL02CO1.2.1.1.1", stored.get("path").getAsString());
        assertEquals("Options", stored.get("medium").getAsString());
        assertEquals(16, stored.get("score").getAsInt());

        // Kept so that coming back from the review can be shown to leave the total unchanged.
        String total = text(R.id.total_score);
        shown().getView().findViewById(R.id.review_button).performClick();
        // The review counts as loaded only when its title has text, not merely when its fragment
        // is shown.
        waitFor(() -> shown() instanceof ConvoReviewFragment && text(R.id.review_title).length() > 0, 20);
        assertEquals("Hello! What would you like?", text(R.id.qn_text));
        assertEquals("A coffee, please.", text(R.id.ans_text1));
        assertEquals("Ask politely for what you want.", text(R.id.review_text));
        assertEquals("CORRECT", text(R.id.review_title));
        shown().getView().findViewById(R.id.next_review).performClick();
        assertEquals("Great. Small or large?", text(R.id.qn_text));
        assertEquals("I don't care.", text(R.id.ans_text2));
        assertEquals("WRONG", text(R.id.review_title));
        // Three more clicks, on pages 2, 3 and 4, reach the fifth and last turn's page.
        for (int page = 2; page < 5; page++) {
            shown().getView().findViewById(R.id.next_review).performClick();
        }
        assertEquals("Great. Thank you. Have a nice day!", text(R.id.qn_text));
        // Clicking next on the last page leaves the review and returns to the end fragment.
        shown().getView().findViewById(R.id.next_review).performClick();
        idle(2);
        assertTrue(shown() instanceof ConvoEndFragment);
        assertEquals(total, text(R.id.total_score));

        shown().getView().findViewById(R.id.share_button).performClick();
        // The started activity carries the share intent in its EXTRA_INTENT extra, and that
        // intent's text holds the level line.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User is now at level 2 "));
        // Done goes home with completed module 1, hasFailed false and the set id.
        shown().getView().findViewById(R.id.done_button).performClick();
        idle(1);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("completed module", 0));
        assertFalse(home.getBooleanExtra("hasFailed", true));
        assertEquals("GEBL02", home.getStringExtra("set_id"));
    }

    /** Says an answer into the mic and submits what the percentage popup scores. */
    private void say(String words) throws InterruptedException {
        // The first option's tag is the current turn's path, read before the mic replaces the
        // options, so the wait below can find the next turn.
        String path = shown().getView().findViewById(R.id.option1).getTag().toString();
        // Tapping the mic starts listening; idling lets the speech recognizer be created before
        // results are sent to it.
        shown().getView().findViewById(R.id.mic).performClick();
        idle(2);
        Bundle heard = new Bundle();
        // A single heard phrase is delivered through the latest recognizer's results callback, as
        // a device recognizer would deliver it.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        View popup = shown().getView().findViewById(R.id.popup_container);
        // The percentage popup appears once the heard words are scored, and submitting it plays
        // the turn.
        waitFor(() -> popup.getVisibility() == View.VISIBLE, 3);
        shown().getView().findViewById(R.id.submit_layout).performClick();
        waitFor(() -> shown() instanceof ConvoEndFragment || offered(path + ".") != null, 20);
        idle(1);
    }

    private String firstQuestion() {
        // The first child of the chat layout is the opening question box, so this returns the
        // conversation's first line.
        return ((ChatQuestionBox) ((ViewGroup) shown().getView().findViewById(R.id.chatLayout)).getChildAt(0)).getTextMessage();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speakingEachAnswerIsGradedByHowMuchOfItWasHeard() throws InterruptedException {
        // Without speech output: the stand-in engine ends each line at once, before the options'
        // slide-in ends and takes the mic's listener away again, where a voice takes seconds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.tts");
        // Speaking is switched on, so the mic is used each turn.
        store.setConvoSpeakEnabled(true);
        int careerScore = store.getIntegerProgress("GE_score", 0);
        start("GEBL02");
        // Four lives in speaking mode, against the six that the tapping tests start with.
        assertEquals("4", text(R.id.lives_left));
        assertEquals("A coffee, please.", text(R.id.option1));
        say("a coffee please");
        // "a coffee please" matches the first option "A coffee, please." fully, so it scores 100%.
        assertEquals("100", text(R.id.percent_sign).replace("%", ""));
        say("small");
        // Saying "small" costs a life, which brings the lives from 4 down to 3.
        assertEquals("3", text(R.id.lives_left));
        say("no thank");
        say("here");
        say("thanks you too");

        assertTrue(shown() instanceof ConvoEndFragment);
        // The shown score of 7 plus the bonus of 3 gives the stored score of 10, yet GE_score
        // rises by only 7; the spoken answers are counted as 3, 1 and 1 under three, two and one,
        // and the path records all five turns as 1.
        assertEquals("7", text(R.id.yourscr));
        assertEquals("3", text(R.id.bonus_score));
        assertEquals("3", text(R.id.three));
        assertEquals("1", text(R.id.two));
        assertEquals("1", text(R.id.one));
        assertEquals(careerScore + 7, store.getIntegerProgress("GE_score", 0));
        assertTrue(store.getBooleanProgress("GEBL02CO"));
        JsonObject stored = lastStored();
        assertEquals("Speaking", stored.get("medium").getAsString());
        assertEquals("GEBL02CO1.1.1.1.1", stored.get("path").getAsString());
        assertEquals(10, stored.get("score").getAsInt());
    }

    @Test
    public void wrongAnswersWalkTheCustomerOutWhereRetryStartsAgainAndExitEndsFailed() throws InterruptedException {
        // From six lives, three wrong taps bring the lives to 0 and the customer walks out.
        store.setConvoSpeakEnabled(false);
        start("GEBL02");
        View walkedOut = shown().getView().findViewById(R.id.customer_walked_lay);
        for (int turn = 0; turn < 3; turn++) {
            tap(2);
        }
        assertEquals(View.VISIBLE, walkedOut.getVisibility());
        assertEquals("0", text(R.id.lives_left));

        // The first button of the walked-out layout retries in place, hiding that layout,
        // restoring six lives and going back to the first question.
        shown().getView().findViewById(R.id.btn1).performClick();
        waitFor(() -> offered("GEBL02CO") != null, 20);
        assertEquals(View.GONE, walkedOut.getVisibility());
        assertEquals("6", text(R.id.lives_left));
        assertEquals("Hello! What would you like?", firstQuestion());
        // One best answer and then three wrong answers walk the customer out again.
        tap(1);
        tap(2);
        tap(2);
        tap(2);
        assertEquals(View.VISIBLE, walkedOut.getVisibility());

        // The second button exits to the end fragment with the "nice try" text; its review button
        // then reads retry, and the set is not marked complete.
        shown().getView().findViewById(R.id.btn2).performClick();
        waitFor(() -> shown() instanceof ConvoEndFragment, 10);
        assertEquals(activity.getString(R.string.nicetry_ending_page), text(R.id.txtv_NiceTry));
        assertEquals(activity.getString(R.string.retry), text(R.id.review_button));
        assertFalse(store.getBooleanProgress("GEBL02CO"));
        assertFalse(lastStored().get("iscomplete").getAsBoolean());

        // In this state the review button restarts ConversationActivity with the same setId and
        // finishes this one.
        shown().getView().findViewById(R.id.review_button).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("GEBL02", again.getStringExtra("setId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnansweredTurnCostsALifeWhenTheHardLevelsFifteenSecondsRunOut() throws InterruptedException {
        store.setConvoSpeakEnabled(false);
        // Hard difficulty gives each turn a 15-second limit: at 14 seconds after the options are
        // offered the lives are still 6, and one second later they are 5.
        store.setDifficultyLevel("Hard");
        start("GEBL02");
        idle(14);
        assertEquals("6", text(R.id.lives_left));
        idle(1);
        assertEquals("5", text(R.id.lives_left));
    }

    @Test
    public void aSevenTurnConversationOfAnotherCareerCountsPlainAnswersAsNeutral() throws InterruptedException {
        store.setConvoSpeakEnabled(false);
        // Switching the career to HO and playing HOEL01 checks a second career's content, which
        // runs seven turns instead of five.
        store.setCareer("HO");
        start("HOEL01");
        for (int turn = 0; turn < 7; turn++) {
            tap(2);
        }

        assertTrue(shown() instanceof ConvoEndFragment);
        // Answer 2 in this set is plain rather than wrong: the score is 0, the bonus is 6, all
        // seven answers count under "two", the neutral row is shown, and the set is still marked
        // complete.
        assertEquals("0", text(R.id.yourscr));
        assertEquals("6", text(R.id.bonus_score));
        assertEquals("7", text(R.id.two));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.neutral_parent_layout).getVisibility());
        assertTrue(store.getBooleanProgress("HOEL01CO"));
        assertEquals("HOEL01CO2.2.2.2.2.2.2", lastStored().get("path").getAsString());
    }

    @Test
    public void theSpeakSwitchOfTheIntroSetsTheModeAndTheOneInTheConversationRestartsIt() throws InterruptedException {
        // Only the intro is opened; its access text starts at cannot_speak because the speak
        // setting in the store is left as it was.
        open("GEBL02");
        TextView access = activity.findViewById(R.id.access_text);
        assertEquals(activity.getString(R.string.cannot_speak), access.getText().toString());
        // Flipping the intro's switch turns speaking off and starts the conversation in tapping
        // mode, with six lives and no mic.
        flipSpeakSwitch(access);
        waitFor(() -> offered("GEBL02CO") != null, 20);
        assertFalse(store.convoSpeakEnabled());
        assertEquals(activity.getString(R.string.can_speak), access.getText().toString());
        assertEquals("6", text(R.id.lives_left));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.mic).getVisibility());

        // Flipping the switch again from inside the conversation turns speaking on, finishes the
        // activity and restarts it with the same setId.
        flipSpeakSwitch(shown().getView().findViewById(R.id.mic_indicating_popup));
        assertTrue(store.convoSpeakEnabled());
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("GEBL02", again.getStringExtra("setId"));
    }

    @Test
    public void backingOutOfAConversationAsksFirstAndGoesHomeAsFailed() throws InterruptedException {
        store.setConvoSpeakEnabled(false);
        start("GEBL02");
        // The back key is sent to the conversation fragment's view and opens a confirmation
        // dialog; confirming goes home with hasFailed and showTabs set.
        shown().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hasFailed", false));
        assertTrue(home.getBooleanExtra("showTabs", false));
        assertTrue(activity.isFinishing());
    }
}
