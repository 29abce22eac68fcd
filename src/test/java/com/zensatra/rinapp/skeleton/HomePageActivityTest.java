/*
 * Drives the home screen under Robolectric against a backend server started in-process on a free
 * port, which serves audio zips and a content database from a temporary folder built in setUp.
 * Each test first stores a signed-in user through signedIn and may seed progress, notifications or
 * remote settings given as system properties. It then launches HomePageActivity through home,
 * which runs the main looper for three seconds so posted work settles. Results are read from the
 * fragment in a container, the next started intent, the latest dialog or toast, and the server's
 * captured console output. await advances the looper for up to a minute while calls to the server
 * finish, and tearDown stops the server, restores System.out and deletes the folder.
 */
package com.zensatra.rinapp.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.ProgressRequestModelSetsItem;
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.comprehension.ComprehensionActivity;
import com.zensatra.rinapp.conversation.ConversationActivity;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.database.databaseUpdation.DbDownloadService;
import com.zensatra.rinapp.flashCard.FlashCardActivity;
import com.zensatra.rinapp.hotSeat.HotSeatActivity;
import com.zensatra.rinapp.interview.SchedulingActivity;
import com.zensatra.rinapp.interview.flip.FlipActivity;
import com.zensatra.rinapp.interview.interviewSpeaking.InterviewSpeakingActivity;
import com.zensatra.rinapp.mainPackage.DailyQuestions;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.memorization.MemorizationActivity;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
import com.zensatra.rinapp.notification.deeplinking.LessonLinkingActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

/**
 * The home screen as a signed-in user reaches it from SplashScreen, with the backend stand-in
 * started on this machine and serving the audio packs and content database from a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * Started anew for every test on a port the system picks, and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * Temporary folder handed to the server through the rinapp.storage.dir property; files are
     * written under relative paths inside it, and tearDown deletes the whole tree.
     */
    private File storage;
    /**
     * Collects everything printed to System.out during a test, the server's messages included, so
     * a test can look for a line such as the certificate mail.
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so tearDown can put it back after setUp redirects it.
     */
    private final PrintStream console = System.out;

    /**
     * The order of steps matters. The storage property is set before the server starts. Output is
     * redirected before start so the server's prints are captured. The URL property can only be
     * set after start, because port 0 leaves the port choice to the system.
     */
    @Before
    public void setUp() throws Exception {
        // The audio packs the home page fetches for the current level.
        storage = Files.createTempDirectory("storage").toFile();
        // One zip per level prefix, each holding one entry; for GEBL the file GEBL1_5.zip holds
        // the entry GEBL01AR.mp3.
        for (String level : new String[]{"GEBL", "GEEL", "GEPL"}) {
            zip(new File(storage, "your-project-id.appspot.com/AudioRecordingfiles/" + level + "1_5.zip"), level + "01AR.mp3");
        }
        System.setProperty("rinapp.storage.dir", storage.getPath());
        System.setOut(new PrintStream(backendLog, true));
        // Port 0 asks for any free port, and backend.port() reports the one chosen.
        backend = BackendServer.start(0);
        // The app reads the server address from this property.
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // ServerHelper was made with the application, before this server was up: it is made anew.
        Field instance = ServerHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With a null receiver, Field.set writes the static field, so the next
        // ServerHelper.getInstance() builds a new helper that reads the address just set.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // The server stops before System.out is restored, so any last prints still land in the
        // captured log.
        backend.stop();
        System.setOut(console);
        System.clearProperty("rinapp.storage.dir");
        // Files.walk yields a directory before its contents; sorting in reverse puts every child
        // before its parent, so each directory is already empty when File.delete reaches it.
        // try-with-resources closes the stream, which holds directory handles while open.
        try (Stream<Path> files = Files.walk(storage.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            // A failure while walking the folder fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a zip with one entry whose bytes are the entry's own name; e.g. entry GEBL01AR.mp3
     * gets those 12 characters as its content.
     */
    private static void zip(File file, String entry) throws Exception {
        // Creates any missing parent folders; if they already exist mkdirs returns false and the
        // write goes ahead anyway.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes());
            out.closeEntry();
        }
    }

    /** What sign-in, the profile form, course choice and placement store for a user. */
    public static StoreRetrieveDetails signedIn(String career, String placement) {
        // The tests rely on this being the instance the activity reads, e.g. the header's name and
        // coins.
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        // The model fields are set before storeToTinyDB, so the saved user record carries the
        // authenticated flag, the first name and the gender.
        store.userModelComplete.setIsAuthenticated(true);
        store.userModelComplete.setFirstName("Asha");
        store.userModelComplete.setGender("female");
        store.storeStringUserDetails("userName", "Asha");
        store.storeStringUserDetails("gender", "female");
        store.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        // career and placement arrive as codes, such as GE and BL01 in the tests, and are stored
        // as given.
        store.setCareer(career);
        store.storePlacedLevel(placement);
        return store;
    }

    /** Starts the home page as SplashScreen does, and lets its first layout and posts run. */
    public static HomePageActivity home(Intent extras) {
        // set_id GEBL01 is put first, so a caller's extra with the same key, applied afterwards by
        // putExtras, replaces it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putExtra("set_id", "GEBL01").putExtras(extras);
        // setup takes the activity through creation to resumed and visible.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // Three seconds of looper time let delayed posts scheduled during start run before the
        // test reads the screen.
        idle(3);
        return home;
    }

    static void idle(int seconds) {
        // Robolectric's main looper runs only messages that are due; idleFor moves its clock
        // forward and runs everything due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A module's back press: the first, cancelled, keeps the module open; the second, confirmed,
     * leaves it for home, which is told that the module was failed.
     */
    public static void backAsksFirstAndLeavesForHomeAsFailed(android.app.Activity module) {
        // The first press shows a confirm dialog; cancelling it must leave the module open.
        module.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_cancel).performClick();
        idle(1);
        assertFalse(module.isFinishing());
        module.onBackPressed();
        // The second press is confirmed and must start HomePageActivity with hasFailed true, then
        // finish the module.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        idle(1);
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // checked only once.
        Intent home = shadowOf(module).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hasFailed", false));
        assertTrue(module.isFinishing());
    }

    /** Runs the main looper until the app's background work has handed back its result. */
    static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time rather than looper time, because the work runs on real
        // threads against the real local server; it allows 60 000 ms.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads real time, and idle(1) then delivers whatever
                // they posted to the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(1);
        }
    }

    /**
     * Returns null when the container holds no fragment.
     */
    static Fragment shown(HomePageActivity home, int containerId) {
        return home.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Takes the oldest intent the application recorded as started and removes it; returns null
     * once none are left.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheUserAndTheBottomBarSwitchesScreens() {
        // With GE at BL01, the header must show the stored first name, the coin total and the
        // course's string resource.
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        HomePageActivity home = home(new Intent());

        assertEquals("Asha", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        // The expected coins come from the store through storeTotalScore(0), so the header is
        // checked against whatever the store reports rather than against a fixed number.
        assertEquals(String.valueOf(store.storeTotalScore(0)), ((TextView) home.findViewById(R.id.profile_coins)).getText().toString());
        assertEquals(home.getString(R.string.ge), ((TextView) home.findViewById(R.id.profile_level)).getText().toString());
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof LevelGuideFragment);

        ViewGroup bottomBar = home.findViewById(R.id.bottomBar);
        // Bottom bar children are addressed by index: child 1 puts the road map in the main
        // container, and child 3 puts the course selection in a different container,
        // R.id.container.
        bottomBar.getChildAt(1).performClick();
        idle(2);
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof RoadMapFragment);
        bottomBar.getChildAt(3).performClick();
        idle(2);
        assertTrue(shown(home, R.id.container) instanceof CareerSelectionFragment);

        // The profile picture opens settings.
        home.findViewById(R.id.profile_image).performClick();
        idle(1);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensSettings() {
        signedIn("GE", "BL01");
        HomePageActivity home = home(new Intent());

        // Tapping the menu area puts SlidingMenuNewFragment in container_layout. The test reads
        // its imageSet array directly: entry 1 must open settings and finish home.
        home.findViewById(R.id.menu_container).performClick();
        idle(2);
        SlidingMenuNewFragment menu = (SlidingMenuNewFragment) shown(home, R.id.container_layout);
        menu.imageSet[1].performClick();
        idle(3);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void levelGuideLeadsToTheDailyLessonsWhoseTabStartsTheLesson() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        // Stores the QE flag of set GEBL01 as false.
        store.storeBooleanProgress("GEBL01QE", false);
        HomePageActivity home = home(new Intent());

        LevelGuideFragment guide = (LevelGuideFragment) shown(home, R.id.fragment_container_layout);
        // the first-use tour: four steps, then it is not shown again
        for (int step = 0; step < 4; step++) {
            // Each click on the overlay button moves the tour on one step; after the fourth, the
            // overlay is gone and overlay_homepage is saved as true in the userShown preferences.
            home.findViewById(R.id.button_overlay).performClick();
        }
        assertEquals(View.GONE, home.findViewById(R.id.home_page_overlay).getVisibility());
        assertTrue(home.getSharedPreferences("userShown", 0).getBoolean("overlay_homepage", false));
        guide.getView().findViewById(R.id.submit_guide_button).performClick();
        idle(2);
        // The daily lessons open in video_container, which is not the guide's container.
        DailyLessonsFragment lessons = (DailyLessonsFragment) shown(home, R.id.video_container);
        assertNotNull(lessons);
        lessons.getView().findViewById(R.id.tab1).performClick();
        idle(1);
        Intent lesson = started();
        // The lesson screen is compared by its fully qualified name string.
        assertEquals("com.zensatra.rinapp.lesson.ThemeActivity", lesson.getComponent().getClassName());
        assertEquals("GEBL01", lesson.getStringExtra("set_id"));
        assertEquals(1, lesson.getIntExtra("setNo", 0));
        // The lesson must get set number 1 and the comma-separated keywords of GEBL01 from the
        // bundled content.
        assertEquals("name,happy,book,morning", lesson.getStringExtra("lessonKeywords"));
    }

    @Test
    public void syncPromptSendsTheProgressToTheServer() {
        StoreRetrieveDetails store = signedIn("GE", "EL01");
        // Registers a user on the local server and makes that user the app's current user id.
        String id = backendUser("919876500010");
        // This test expects the sync prompt at start to follow from three values: a local update
        // date older than the server's, and an empty popUpShownDate.
        TinyDB.getInstance().putString("updatedAt", "2024-01-01");
        TinyDB.getInstance().putString("updatedAtServer", "2024-01-05");
        TinyDB.getInstance().putString("popUpShownDate", "");
        HomePageActivity home = home(new Intent());

        // Confirming the prompt starts the upload, and the sync_complete toast marks its end.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        await(() -> home.getString(R.string.sync_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The progress is read back from the server through the generated client; the uploaded
        // text must contain placement>EL01, the placement passed to signedIn.
        assertTrue(client().syncIdPost(id, new Sync(), "1", id).getData().getProgress().contains("placement>EL01"));
    }

    /** Opens the set's daily lessons as a module hands back to the home page, with its first modules done. */
    private static DailyLessonsFragment lessonsOf(String career, String setId, String... done) {
        // Every user here is placed at BL01. The chosen set is made current for the career and
        // marked not complete.
        StoreRetrieveDetails store = signedIn(career, "BL01");
        store.setCareerSetID(career, setId);
        store.storeBooleanProgress(setId, false);
        // Eight module keys are stored, each true only if it is listed in done; lessonsOf("GE",
        // "GEBL02", "QE", "CO") sets GEBL02QE and GEBL02CO true and the other six false.
        for (String key : new String[]{"QE", "FL", "CO", "CM", "HT", "ME", "IT", "RE"}) {
            store.storeBooleanProgress(setId + key, Arrays.asList(done).contains(key));
        }
        // tabno 1 with showTabs opens the set's tabs directly. The loop after this line drains
        // every intent started during launch, so a later started() returns only what the tab click
        // starts.
        HomePageActivity home = home(new Intent().putExtra("tabno", 1).putExtra("showTabs", true));
        while (started() != null) ;
        return (DailyLessonsFragment) shown(home, R.id.video_container);
    }

    @Test
    public void eachModuleTabStartsItsScreenWithTheSetItReads() {
        // career, set, tab, modules done before it, the screen, the extra it reads the set from, set number
        Object[][] modules = {
                {"GE", "GEBL01", 2, new String[]{"QE"}, FlashCardActivity.class, "set_id", 1},
                {"GE", "GEBL02", 2, new String[]{"QE"}, ConversationActivity.class, "setId", 2},
                {"GE", "GEBL02", 3, new String[]{"QE", "CO"}, ComprehensionActivity.class, "setId", 2},
                {"GE", "GEEL01", 2, new String[]{"QE"}, HotSeatActivity.class, "set_id", 3},
                {"IN", "INIL01", 2, new String[]{"QE"}, MemorizationActivity.class, "setId", 1},
                {"IN", "INIL01", 3, new String[]{"QE", "ME"}, FlipActivity.class, "setId", 1},
                {"IN", "INIL02", 1, new String[]{}, InterviewSpeakingActivity.class, "setId", 2},
        };
        // Each row builds a fresh home through lessonsOf, so one row's progress is overwritten by
        // the next. For example, the row INIL01 with tab 3 and QE and ME done must start
        // FlipActivity with setId INIL01 and setNo 1.
        for (Object[] module : modules) {
            DailyLessonsFragment lessons = lessonsOf((String) module[0], (String) module[1], (String[]) module[3]);
            // The tab id, such as tab2, is looked up by name because its number comes from the
            // row.
            lessons.getView().findViewById(lessons.getResources().getIdentifier("tab" + module[2], "id",
                    RuntimeEnvironment.getApplication().getPackageName())).performClick();
            idle(1);
            Intent screen = started();
            assertEquals(((Class<?>) module[4]).getName(), screen.getComponent().getClassName());
            assertEquals(module[1], screen.getStringExtra((String) module[5]));
            // getIntExtra gives 0 when setNo is absent, and no row expects 0.
            assertEquals(module[6], screen.getIntExtra("setNo", 0));
        }
    }

    /** A finger's tap on a view inside the parent, as the parent's touch listeners see it. */
    static void tap(ViewGroup parent, View child) {
        // The child's bounds are relative to the parent, so their centre is where the parent's
        // touch listeners expect the finger; a child with left 40 and width 100 is tapped at x 90.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap, and both carry
        // the same down time.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void notificationListOpensTheDailyQuestionAndClearAllDeletesTheRest() {
        signedIn("GE", "BL01");
        DbOperations push = new DbOperations(RuntimeEnvironment.getApplication());
        push.writeDeletedDb(null);
        // The question and the tip are stored before home launches, so the list built at start
        // holds both.
        push.writeDb("question", "Word of the day", "What is a cup?", "body", "def", "2024-01-01");
        push.writeDb("tip", "Speak slowly", null, "body", "def", "2024-01-01");
        HomePageActivity home = home(new Intent());

        home.findViewById(R.id.notification_icons_layout).performClick();
        idle(1);
        ListView list = home.findViewById(R.id.list_view_notifications);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        // The first row, the question, is tapped through its own touch listener; it must open
        // DailyQuestions and finish home.
        tap(row);
        idle(1);
        assertEquals(DailyQuestions.class.getName(), started().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // After the question has been opened, the list on the relaunched home holds one row.
        home = home(new Intent());
        assertEquals(1, ((ListView) home.findViewById(R.id.list_view_notifications)).getCount());
        home.findViewById(R.id.notification_icons_layout).performClick();
        idle(1);
        // Clear all must empty the stored notifications, checked through readDb rather than
        // through the list.
        home.findViewById(R.id.clear_all_notification).performClick();
        idle(1);
        assertEquals(0, push.readDb().getCount());
    }

    @Test
    public void aSmoochNotificationWithAShortTitleIsListed() {
        signedIn("GE", "BL01");
        DbOperations push = new DbOperations(RuntimeEnvironment.getApplication());
        push.writeDeletedDb(null);
        // A row of this type with a null second text must still show its title in the list.
        push.writeDb("smooch", "New reply", null, "body", "def", "2024-01-01");
        HomePageActivity home = home(new Intent());

        home.findViewById(R.id.notification_icons_layout).performClick();
        idle(1);
        ListView list = home.findViewById(R.id.list_view_notifications);
        TextView title = list.getChildAt(0).findViewById(R.id.notification_text_view);
        assertEquals("New reply", title.getText().toString());
    }

    /** A tap with the finger on the row itself, as its touch listener sees it. */
    static void tap(View row) {
        // The point 5,5 is relative to the row itself, just inside its top-left corner, so the
        // row's layout position does not matter.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void newContentDatabaseIsOfferedAndDownloadedAndItsLessonsShown() throws Exception {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        // One above the bundled version, so the served database counts as newer.
        int newVersion = DatabaseHelper.DATABASE_VERSION + 1;
        // the served database: the bundled one with a set retitled
        File changed = Files.createTempFile("questions", ".sqlite").toFile();
        // The served file starts as a copy of the bundled asset, so the retitled set is its only
        // difference.
        try (InputStream bundled = RuntimeEnvironment.getApplication().getAssets().open("databases/questions.sqlite")) {
            Files.copy(bundled, changed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(changed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the title of GEBL01 changes; after the update the guide must show the new title.
        database.execSQL("UPDATE architecture SET set_title = 'Hello and goodbye' WHERE set_name = 'GEBL01'");
        database.close();
        // The archive holds a single entry named questions.sqlite, which is then deleted from the
        // temporary copy.
        File archive = new File(storage, "YOUR_PROJECT_ID.appspot.com/questions.sqlite.zip");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("questions.sqlite"));
            Files.copy(changed.toPath(), out);
            out.closeEntry();
        }
        changed.delete();
        // Reports room on the data directory: 100 000 blocks in all, 50 000 of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // The app reads this remote setting from a system property, and finally clears it so later
        // tests do not see it.
        System.setProperty("firebase.remoteconfig.database_version", String.valueOf(newVersion));
        try {
            // a start fetches the remote settings, and home offers the download on the next
            home(new Intent());
            // Until the download finishes, the title still shows the bundled text.
            HomePageActivity home = home(new Intent());
            TextView title = home.findViewById(R.id.set_guide_lesson_title);
            assertEquals("Saying hello", title.getText().toString());

            // Confirming the offer starts the download.
            ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
            // The wait ends when the app uses the external database and no longer needs another
            // extraction.
            await(() -> store.getBooleanCompletion("useExternalDB") && !store.getBooleanCompletion("extractDBAgain"));
            assertEquals(newVersion, store.getIntegerProgress("localVersionDB", 0));
            // One extraction attempt is counted, under a key made of dbExtractionTrial and the new
            // version.
            assertEquals(1, store.getIntegerProgress("dbExtractionTrial" + newVersion, 0));
            DatabaseHelper.getInstance(); // waits for the database to be reopened
            // home, opened again, shows the new lessons and offers no download
            home = home(new Intent());
            title = home.findViewById(R.id.set_guide_lesson_title);
            assertEquals("Hello and goodbye", title.getText().toString());
            // No dialog is showing, so no download is offered for the version already in place.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("firebase.remoteconfig.database_version");
            // the bundled version, as the next test's new process has it
            DatabaseHelper.DATABASE_VERSION = newVersion - 1;
        }
    }

    @Test
    public void lessonLinkOpensThePlacedUsersCurrentLesson() {
        signedIn("GE", "EL01");
        // Creating the link activity records a start of the home page, and home is then built from
        // that same intent.
        Robolectric.buildActivity(LessonLinkingActivity.class).create();
        Robolectric.buildActivity(HomePageActivity.class, started()).setup();
        idle(3);
        // The user is placed at EL01, so the lesson for set GEEL01 must start with its keywords.
        Intent lesson = started();
        assertEquals("com.zensatra.rinapp.lesson.ThemeActivity", lesson.getComponent().getClassName());
        assertEquals("GEEL01", lesson.getStringExtra("set_id"));
        assertEquals("brother,sister,house,mother", lesson.getStringExtra("lessonKeywords"));
    }

    @Test
    public void completedCourseSendsTheCertificateToTheEmailGiven() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        // The user id is set directly on the helper; no server user is registered in this test.
        ServerHelper.getInstance().userID = "user-1";
        // Making GEPL01 current and complete shows the course-completed panel in the main
        // container.
        store.setCareerSetID("GE", "GEPL01");
        store.storeBooleanProgress("GEPL01", true);
        HomePageActivity home = home(new Intent());
        View panel = shown(home, R.id.fragment_container_layout).getView();
        assertEquals(home.getString(R.string.course_completed, "General English"),
                ((TextView) panel.findViewById(R.id.lesson_completed_text)).getText().toString());

        panel.findViewById(R.id.get_certificate_layout).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.email_pop_up_layout).getVisibility());
        ((EditText) panel.findViewById(R.id.certificate_email_edit)).setText("asha@example");
        // The first address is refused with a toast before anything is sent; the second, with a
        // full domain, is accepted.
        panel.findViewById(R.id.certificate_email_submit).performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) panel.findViewById(R.id.certificate_email_edit)).setText("asha@example.com");
        panel.findViewById(R.id.certificate_email_submit).performClick();
        await(() -> home.getString(R.string.sending_certificate_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server prints a line for each mail, with the course name and the user id set above,
        // and the check finds it in the captured output.
        assertTrue(backendLog.toString().contains("Mail to asha@example.com: certificate of the General English Course for user user-1"));

        // Learn again swaps the panel for the road map.
        panel.findViewById(R.id.learn_again_layout).performClick();
        idle(2);
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof RoadMapFragment);
    }

    @Test
    public void sideMenuSyncSendsTheProgressAndTellsTheUser() {
        signedIn("GE", "PL01");
        // Placed at PL01, the uploaded progress must contain placement>PL01.
        String id = backendUser("919876500011");
        HomePageActivity home = home(new Intent());

        home.findViewById(R.id.menu_container).performClick();
        idle(2);
        ((SlidingMenuNewFragment) shown(home, R.id.container_layout)).imageSet[3].performClick();
        // Entry 3 of imageSet starts the sync, and the sync_complete toast ends the wait.
        await(() -> home.getString(R.string.sync_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(client().syncIdPost(id, new Sync(), "1", id).getData().getProgress().contains("placement>PL01"));
    }

    @Test
    public void sideMenuSyncEndingAfterTheMenuWasRemovedStillTellsTheUser() {
        signedIn("GE", "PL01");
        backendUser("919876500013");
        HomePageActivity home = home(new Intent());

        home.findViewById(R.id.menu_container).performClick();
        idle(2);
        SlidingMenuNewFragment menu = (SlidingMenuNewFragment) shown(home, R.id.container_layout);
        menu.imageSet[3].performClick();
        // The looper moves on in 50 ms steps until the loading view shows, which means the sync
        // has begun; only then is the menu removed.
        while (home.findViewById(R.id.container_loading_for_slide).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // commitNow removes the menu fragment at once, before the sync returns, and the success
        // toast must still appear.
        home.getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
        await(() -> home.getString(R.string.sync_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startUpSyncBringsBackTheProgressKeptOnTheServer() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        String id = backendUser("919876500012");
        // Gives the server progress that marks GEBL01 complete for this user.
        ProgressRequestModel progress = new ProgressRequestModel();
        ProgressRequestModelSetsItem set = new ProgressRequestModelSetsItem();
        set.setName("GEBL01");
        set.setIscomplete(true);
        progress.setSets(new ArrayList<>(List.of(set)));
        // Stores that progress on the server under the user's id.
        client().progressIduserPut(id, progress, "1", id);
        // this device last synced before the server got that progress
        TinyDB.getInstance().putString("updatedAt", "2024-01-01 00:00:00");

        // The start-up sync run from SplashScreen must fetch that progress; the wait ends once
        // GEBL01 is complete on the device.
        Robolectric.buildActivity(SplashScreen.class).setup();
        await(() -> store.getBooleanProgress("GEBL01"));
    }

    private static WolfeapivproductionClient client() {
        // Builds the generated API client aimed at the local server, whose address setUp stored in
        // a property.
        return new ApiClientFactory().endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
    }

    /** A user the backend knows, signed in on this device. */
    private static String backendUser(String phone) {
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber(phone);
        // Registering by phone number returns the new user's id, which becomes ServerHelper's user
        // so the app syncs as that user.
        String id = client().usersPost(user, "1").getData().getId();
        ServerHelper.getInstance().userID = id;
        return id;
    }

    @Test
    public void finishedSetOffersTheNextLessonAndMovesOnToIt() {
        // GEBL01 with QE and FL done must show the next lesson button and the next set's title.
        DailyLessonsFragment lessons = lessonsOf("GE", "GEBL01", "QE", "FL");
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        idle(3);
        View next = lessons.getView().findViewById(R.id.next_lesson_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("At the cafe", ((TextView) lessons.getView().findViewById(R.id.next_level_title_text)).getText().toString());

        // Six more seconds let the delayed move happen: the set is marked complete, GEBL02 becomes
        // current and home is started again.
        idle(6);
        assertTrue(store.getBooleanProgress("GEBL01"));
        assertEquals("GEBL02", store.getCurrentSetID());
        assertEquals(HomePageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void lockedModuleTabNamesTheModuleToPlayFirst() {
        // GEBL02 with nothing done: tab 2 is locked, the toast names the module to play first, and
        // no screen starts.
        DailyLessonsFragment lessons = lessonsOf("GE", "GEBL02");
        lessons.getView().findViewById(R.id.tab2).performClick();
        idle(1);
        assertEquals(lessons.getString(R.string.play_first, "Lesson"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
    }

    @Test
    public void scrolledNotificationListOpensTheRowTappedAndShowsATitleOnce() {
        signedIn("GE", "BL01");
        DbOperations push = new DbOperations(RuntimeEnvironment.getApplication());
        push.writeDeletedDb(null);
        // Eleven writes in all: nine news rows, a repeated News 0 title with a later date, and one
        // question. The stored count is 10, so the repeated title does not add a row of its own.
        for (int i = 0; i < 9; i++) {
            push.writeDb("news", "News " + i, null, "body", "def", "2024-01-01");
        }
        push.writeDb("news", "News 0", null, "body", "def", "2024-01-02");
        push.writeDb("question", "Word of the day", "What is a cup?", "body", "def", "2024-01-01");
        HomePageActivity home = home(new Intent());
        assertEquals(10, push.readDb().getCount());

        home.findViewById(R.id.notification_icons_layout).performClick();
        idle(1);
        ListView list = home.findViewById(R.id.list_view_notifications);
        assertEquals(10, list.getCount());
        // Selecting the last row scrolls the list, so the first visible position is above 0.
        list.setSelection(9);
        idle(1);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // getChildAt counts from the first visible row, so adapter position 9 is child 9 minus
        // that position; with 4 rows scrolled off it is child 5. The test expects that last row to
        // be the question.
        tap(list.getChildAt(9 - list.getFirstVisiblePosition()));
        idle(1);
        assertEquals(DailyQuestions.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void failedSyncTellsTheUser() {
        signedIn("GE", "BL01");
        // a user the server does not know
        ServerHelper.getInstance().userID = "no-such-user";
        // The same dates that bring up the sync prompt; the unknown user id makes the sync fail.
        TinyDB.getInstance().putString("updatedAt", "2024-01-01");
        TinyDB.getInstance().putString("updatedAtServer", "2024-01-05");
        TinyDB.getInstance().putString("popUpShownDate", "");
        HomePageActivity home = home(new Intent());

        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        // The failure toast ends the wait, and the loading view must be hidden again.
        await(() -> home.getString(R.string.sync_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.container_loading_for_slide).getVisibility());
    }

    @Test
    public void backOnTheHomeTabAsksForAReminderTimeOnceThenOffersToExit() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        HomePageActivity home = home(new Intent());
        // The first back press on the home tab asks for a reminder; confirming opens settings with
        // goToGameTab set.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        Intent settings = started();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("goToGameTab", false));

        home = home(new Intent());
        home.onBackPressed();
        // On the next launch, cancelling stores 19:00 as notif_time and starts an intent with the
        // home category.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_cancel).performClick();
        assertEquals("19:00", store.getStringUserDetails("notif_time", ""));
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        home = home(new Intent());
        // After both of these, back shows the les_warn_conf exit question instead.
        home.onBackPressed();
        assertEquals(home.getString(R.string.les_warn_conf),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_title)).getText().toString());
    }

    @Test
    public void homeStaysBehindThePlacementTestAndAForcedUpdate() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        // An empty placement makes home start placement set PTEL01 and finish itself.
        store.storeStringUserProgress("placement", "");
        HomePageActivity home = home(new Intent());
        Intent placement = started();
        assertEquals("com.zensatra.rinapp.lesson.ThemeActivity", placement.getComponent().getClassName());
        assertEquals("PTEL01", placement.getStringExtra("set_id"));
        assertTrue(home.isFinishing());

        store.storeStringUserProgress("placement", "BL01");
        // A version code far above the build's makes the remote setting call for an update; the
        // dialog must stay up when back is pressed on it.
        System.setProperty("firebase.remoteconfig.latest_version_code", "999999");
        try {
            home(new Intent());
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("Update Available", ((TextView) update.findViewById(R.id.sweet_alert_title)).getText().toString());
            update.onBackPressed();
            assertTrue(update.isShowing());
        } finally {
            System.clearProperty("firebase.remoteconfig.latest_version_code");
        }
    }

    @Test
    public void mockInterviewSetOpensTheBookingOnlyWhenPaid() {
        // For set INIL03, tab 1 of a user without jobready shows a toast and starts home again.
        lessonsOf("IN", "INIL03").getView().findViewById(R.id.tab1).performClick();
        idle(1);
        assertEquals("Already Scheduled", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePageActivity.class.getName(), started().getComponent().getClassName());

        // a user who bought the Job Ready course (test code only)
        StoreRetrieveDetails.getInstance().storeBooleanUserDetails("jobready", true);
        // With jobready stored true, the same tab opens SchedulingActivity.
        lessonsOf("IN", "INIL03").getView().findViewById(R.id.tab1).performClick();
        idle(1);
        assertEquals(SchedulingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void contentDownloadRetriesQuietlyThreeTimesThenStops() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        int newVersion = DatabaseHelper.DATABASE_VERSION + 1;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // A pending version one above the bundled one asks for a download.
        store.storeIntegerProgress("NewVersionDatabase", newVersion);
        // After three attempts the download service still starts; at four it does not start and no
        // dialog is shown.
        store.storeIntegerProgress("dbExtractionTrial" + newVersion, 3);
        home(new Intent());
        assertTrue(downloadServiceStarted());

        store.storeIntegerProgress("dbExtractionTrial" + newVersion, 4);
        home(new Intent());
        assertFalse(downloadServiceStarted());
        // getLatestDialog returns null here because this home showed no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Drains every started service intent and reports whether any of them named DbDownloadService;
     * intents with no component are passed over by the null check.
     */
    private static boolean downloadServiceStarted() {
        boolean started = false;
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Using |= keeps the loop going after a match, so the queue is empty for the next
            // call.
            started |= service.getComponent() != null && service.getComponent().getClassName().equals(DbDownloadService.class.getName());
        }
        return started;
    }

    @Test
    public void completedCourseLetsTheUserPickAnotherCourseAfterBrowsingOne() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        store.setCareerSetID("GE", "GEPL01");
        store.storeBooleanProgress("GEPL01", true);
        HomePageActivity home = home(new Intent());
        ViewGroup cards = shown(home, R.id.fragment_container_layout).getView().findViewById(R.id.courses_add_layout);
        // Tapping the first course card opens its details with six entries, and closing them
        // leaves the panel INVISIBLE.
        tap(cards.getChildAt(0));
        idle(1);
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.courses_child_add_layout)).getChildCount());
        home.findViewById(R.id.courses_close_button).performClick();
        idle(2);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.courses_child_layout).getVisibility());

        // The second card switches the career to IN and starts home again on tab 1.
        tap(cards.getChildAt(1));
        idle(1);
        assertEquals("IN", store.getCurrentCareer());
        Intent restart = started();
        assertEquals(HomePageActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("tabno", 0));
    }

    @Test
    public void moduleOpenedFromTheRoadMapComesBackToItsSet() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        store.storeBooleanProgress("GEBL01", true);
        store.setCareerSetID("GE", "GEBL02");
        // Opened on tab 2 from the road map with set GEBL01 at position 0, home must show that
        // set's lessons over the road map even though GEBL02 is current.
        HomePageActivity home = home(new Intent().putExtra("tabno", 2).putExtra("fromRoadMap", true)
                .putExtra("roadMapSetId", "GEBL01").putExtra("fromRoadMapPosition", 0).putExtra("badgePosition", 0));

        DailyLessonsFragment lessons = (DailyLessonsFragment) shown(home, R.id.video_container);
        assertEquals("GEBL01", lessons.getArguments().getString("set_id"));
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof RoadMapFragment);
        // The lesson started from tab 1 must carry the road map set and flag, for its way back.
        lessons.getView().findViewById(R.id.tab1).performClick();
        idle(1);
        Intent lesson = started();
        assertEquals("GEBL01", lesson.getStringExtra("set_id"));
        assertEquals("GEBL01", lesson.getStringExtra("roadMapSetId"));
        assertTrue(lesson.getBooleanExtra("fromRoadMap", false));
    }
}
