package com.zensatra.rinapp.skeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.DbOperations;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.mainPackage.DailyQuestions;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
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
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

/**
 * The home screen as a signed-in user reaches it from SplashScreen, with the backend stand-in
 * started on this machine and serving the audio packs and content database from a folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    private BackendServer backend;
    private File storage;
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @Before
    public void setUp() throws Exception {
        // The audio packs the home page fetches for the current level.
        storage = Files.createTempDirectory("storage").toFile();
        for (String level : new String[]{"GEBL", "GEEL", "GEPL"}) {
            zip(new File(storage, "your-project-id.appspot.com/AudioRecordingfiles/" + level + "1_5.zip"), level + "01AR.mp3");
        }
        System.setProperty("rinapp.storage.dir", storage.getPath());
        System.setOut(new PrintStream(backendLog, true));
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // ServerHelper keeps the client of the server it first met: it meets this one.
        Field instance = ServerHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseHelper.reInitialiseInstance();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.setOut(console);
        System.clearProperty("rinapp.storage.dir");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(storage.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void zip(File file, String entry) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes());
            out.closeEntry();
        }
    }

    /** What sign-in, the profile form, course choice and placement store for a user. */
    static StoreRetrieveDetails signedIn(String career, String placement) {
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.userModelComplete.setIsAuthenticated(true);
        store.userModelComplete.setFirstName("Asha");
        store.userModelComplete.setGender("female");
        store.userModelComplete.setEmail(null);
        store.storeStringUserDetails("userName", "Asha");
        store.storeStringUserDetails("gender", "female");
        store.storeStringUserDetails("email", "");
        store.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        store.setCareer(career);
        store.storePlacedLevel(placement);
        store.storeStringUserDetails("notif_time", "19:00");
        return store;
    }

    /** Starts the home page as SplashScreen does, and lets its first layout and posts run. */
    static HomePageActivity home(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putExtra("set_id", "GEBL01").putExtras(extras);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        idle(3);
        return home;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the app's background work has handed back its result. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(1);
        }
    }

    static Fragment shown(HomePageActivity home, int containerId) {
        return home.getSupportFragmentManager().findFragmentById(containerId);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheUserAndTheBottomBarSwitchesScreens() {
        StoreRetrieveDetails store = signedIn("GE", "BL01");
        HomePageActivity home = home(new Intent());

        assertEquals("Asha", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(String.valueOf(store.storeTotalScore(0)), ((TextView) home.findViewById(R.id.profile_coins)).getText().toString());
        assertEquals(home.getString(R.string.ge), ((TextView) home.findViewById(R.id.profile_level)).getText().toString());
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof LevelGuideFragment);

        ViewGroup bottomBar = home.findViewById(R.id.bottomBar);
        bottomBar.getChildAt(1).performClick();
        idle(2);
        assertTrue(shown(home, R.id.fragment_container_layout) instanceof RoadMapFragment);
        bottomBar.getChildAt(3).performClick();
        idle(2);
        assertTrue(shown(home, R.id.container) instanceof CareerSelectionFragment);
    }

    @Test
    public void sideMenuOpensSettings() {
        signedIn("GE", "BL01");
        HomePageActivity home = home(new Intent());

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
        store.storeBooleanProgress("GEBL01QE", false);
        HomePageActivity home = home(new Intent());

        LevelGuideFragment guide = (LevelGuideFragment) shown(home, R.id.fragment_container_layout);
        guide.getView().findViewById(R.id.submit_guide_button).performClick();
        idle(2);
        DailyLessonsFragment lessons = (DailyLessonsFragment) shown(home, R.id.video_container);
        assertNotNull(lessons);
        lessons.getView().findViewById(R.id.tab1).performClick();
        idle(1);
        Intent lesson = started();
        assertEquals("com.zensatra.rinapp.lesson.ThemeActivity", lesson.getComponent().getClassName());
        assertEquals("GEBL01", lesson.getStringExtra("set_id"));
        assertEquals(1, lesson.getIntExtra("setNo", 0));
        assertEquals("name,happy,book,morning", lesson.getStringExtra("lessonKeywords"));
    }

    @Test
    public void syncPromptSendsTheProgressToTheServer() {
        StoreRetrieveDetails store = signedIn("GE", "EL01");
        WolfeapivproductionClient client = new ApiClientFactory()
                .endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500010");
        String id = client.usersPost(user, "1").getData().getId();
        ServerHelper.getInstance().userID = id;
        TinyDB.getInstance().putString("updatedAt", "2024-01-01");
        TinyDB.getInstance().putString("updatedAtServer", "2024-01-05");
        TinyDB.getInstance().putString("popUpShownDate", "");
        HomePageActivity home = home(new Intent());

        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        await(() -> home.getString(R.string.sync_complete).equals(ShadowToast.getTextOfLatestToast()));
        Sync held = client.syncIdPost(id, new Sync(), "1", id);
        assertTrue(held.getData().getProgress().contains("placement>EL01"));
    }
}
