/*
 * Runs ServerHelper's sign-in, profile, progress and ranking calls against a backend started in
 * this JVM. The backend prints each SMS to standard output, so setUp routes System.out into
 * backendLog and sms reads the OTP from there; tearDown restores the console. The SignIn and
 * Progress subclasses replace screen callbacks with fields that tests wait on through await, which
 * pumps the main looper until a condition holds or ten seconds pass. The static helpers are public
 * so that other test classes reuse them.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.LeaderboardData;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.ProgressRequestModelScoresItem;
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.ProgressFragment;
import com.zensatra.rinapp.onboarding.SignInUsingMobile;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The app's own server calls against the backend stand-in, started here on a free port of this
 * machine, which the rinapp.server.url setting points ServerHelper at.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerHelperTest {
    private BackendServer backend;
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so that tearDown can put it back.
     */
    private final PrintStream console = System.out;

    /** SignInUsingMobile without its screen: it notes what ServerHelper hands back to it. */
    public static class SignIn extends SignInUsingMobile {
        String verifiedNumber;
        boolean signedIn;

        SignIn() {
            // The button starts disabled, and await in signIn takes its turning enabled as the
            // sign that generateOTP has finished.
            submitMobileNumber = new TextView(ApplicationClass.getContext());
            submitMobileNumber.setEnabled(false);
        }

        @Override
        public void otpCodeEntered(String mobileNumber) {
            verifiedNumber = mobileNumber;
        }

        @Override
        public void selectWhereToSend() {
            signedIn = true;
        }
    }

    /** ProgressFragment without its screen: it notes the leaderboard it is given. */
    public static class Progress extends ProgressFragment {
        LeaderboardData shown;

        @Override
        public void setLeaderBoardAdapter(LeaderboardData leaderboardData) {
            shown = leaderboardData;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Output is redirected before the backend starts, so its very first SMS lines land in
        // backendLog. The true argument turns on flushing at each println.
        System.setOut(new PrintStream(backendLog, true));
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // Cleared last, after the URL property is set, so no instance left from an earlier test is
        // reused.
        newSingletons();
    }

    /** The singletons outlive one test's application: each test starts from new ones. */
    public static void newSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{ServerHelper.class, StoreRetrieveDetails.class, TinyDB.class}) {
            // Each listed class must keep its singleton in a static field named instance, or this
            // throws NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.setOut(console);
    }

    @Test
    public void otpSignInCreatesTheUserAndSyncsIt() {
        // The first name is set before sign-in so that the user created by sign-in carries it,
        // which the userName check reads back.
        StoreRetrieveDetails.getInstance().getUserModelUpdate().setFirstName("Asha");
        SignIn fragment = signIn("9876500001");
        String userId = ServerHelper.getInstance().userID;
        assertTrue(userId.length() > 0);
        assertEquals(userId, prefs("userDetails").getString("userId", ""));
        assertTrue(StoreRetrieveDetails.getInstance().userModelComplete.getIsAuthenticated());
        assertEquals("Asha", prefs("userDetails").getString("userName", ""));
        assertEquals("9876500001", fragment.verifiedNumber);
    }

    @Test
    public void wrongOtpIsRefused() {
        SignIn fragment = new SignIn();
        ServerHelper.getInstance().generateOTP("919876500002", fragment);
        await(() -> fragment.submitMobileNumber.isEnabled());
        // Adds one to the sent OTP modulo 10000 and pads it to four digits, so the result always
        // differs: 0420 gives 0421, and 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(sms("919876500002")) + 1) % 10000);
        ServerHelper.getInstance().verifyOTP("91", "9876500002", wrong, fragment);
        await(() -> "Incorrect OTP entered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(fragment.verifiedNumber);
    }

    @Test
    public void progressPutComesBackWithBackwardSync() {
        signIn("9876500003");
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.progressModelUpdate.setScores(generalScore(340));
        store.progressModelUpdate.setPlacementLevel("IL02");
        ServerHelper.getInstance().progressPut();
        // Null scores are taken as the sign that the progress put has completed.
        await(() -> store.progressModelUpdate.getScores() == null);
        assertTrue(TinyDB.getInstance().getString("updatedAtServer").length() > 0);

        // as on a new device: nothing of the progress is kept here
        prefs("userProgress").edit().clear().commit();
        // backwardSync with an empty Sync and null arguments must refill userProgress from the
        // server: the General score comes back under GE_score and the placement level under
        // placement.
        ServerHelper.getInstance().backwardSync(new Sync(), null, null);
        await(() -> prefs("userProgress").getInt("GE_score", 0) == 340);
        assertEquals("IL02", prefs("userProgress").getString("placement", ""));
    }

    @Test
    public void usersPutSendsTheProfileEdit() {
        signIn("9876500004");
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.getUserModelUpdate().setFirstName("Ravi");
        ServerHelper.getInstance().usersPut(false, null, null);
        // userModelUpdate turning null is taken as the sign that the edit was sent.
        await(() -> store.userModelUpdate == null);

        // With the name removed here, only the server's copy can bring Ravi back.
        prefs("userDetails").edit().remove("userName").commit();
        ServerHelper.getInstance().backwardSync(new Sync(), null, null);
        await(() -> "Ravi".equals(prefs("userDetails").getString("userName", "")));
    }

    @Test
    public void rankingIsComputedFromTheScoresSent() {
        // A separate client on the same URL creates a second user with 900 points directly, so the
        // leaderboard has someone above the signed-in user.
        WolfeapivproductionClient client = new ApiClientFactory()
                .endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        UserRequestModel other = new UserRequestModel();
        other.setPhoneNumber("919876500099");
        other.setFirstName("Meera");
        String otherId = client.usersPost(other, "1").getData().getId();
        ProgressRequestModel otherProgress = new ProgressRequestModel();
        otherProgress.setScores(generalScore(900));
        client.progressIduserPut(otherId, otherProgress, "1", otherId);

        signIn("9876500005");
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.progressModelUpdate.setScores(generalScore(120));
        ServerHelper.getInstance().progressPut();
        await(() -> store.progressModelUpdate.getScores() == null);

        Progress fragment = new Progress();
        ServerHelper.getInstance().getRankingInfo(fragment, "all", "1", "", "", "");
        await(() -> fragment.shown != null);
        // The ranking is read from TinyDB, where the app saved it. 900 beats 120, so Meera is
        // first and the signed-in user is second with rank 2.
        LeaderboardData stored = TinyDB.getInstance().getLeaderboardDataObject();
        assertEquals(2, (int) stored.getRank());
        assertEquals("Meera", stored.getGeneral().get(0).getFirstName());
        assertEquals(900, (int) stored.getGeneral().get(0).getTotalScore());
        assertEquals(ServerHelper.getInstance().userID, stored.getGeneral().get(1).getIdUser());
        assertEquals(120, (int) stored.getGeneral().get(1).getTotalScore());
    }

    /** Signs in with the OTP the stand-in sends, as SignInUsingMobile does. */
    private SignIn signIn(String number) {
        SignIn fragment = new SignIn();
        ServerHelper.getInstance().generateOTP("91" + number, fragment);
        await(() -> fragment.submitMobileNumber.isEnabled());
        ServerHelper.getInstance().verifyOTP("91", number, sms("91" + number), fragment);
        await(() -> fragment.verifiedNumber != null);
        // The number handed back by verifyOTP is passed on to create the user.
        ServerHelper.getInstance().createOTPSignedUser(fragment, fragment.verifiedNumber);
        await(() -> fragment.signedIn);
        return fragment;
    }

    /** A General course score, as StoreRetrieveDetails.storeCareerTotalScore keeps it. */
    private static List<ProgressRequestModelScoresItem> generalScore(int value) {
        ProgressRequestModelScoresItem score = new ProgressRequestModelScoresItem();
        score.setName("General");
        score.setValue(value);
        // Copied into an ArrayList because List.of gives an immutable list.
        return new ArrayList<>(List.of(score));
    }

    /** The OTP in the SMS the stand-in printed to its log. */
    private String sms(String mobile) {
        return sms(backendLog, mobile);
    }

    /** The OTP in the SMS that the stand-in printed to its log, once it is there. */
    public static String sms(ByteArrayOutputStream backendLog, String mobile) {
        // Captures exactly four digits after the number. The number is part of the pattern because
        // the log can hold SMS lines for several numbers.
        Pattern otp = Pattern.compile("SMS to " + mobile + ": (\\d{4})");
        await(() -> otp.matcher(backendLog.toString()).find());
        // A fresh matcher over the log as it is now. find stops at the first SMS for this number,
        // so the earliest OTP is returned if there are several.
        Matcher matcher = otp.matcher(backendLog.toString());
        matcher.find();
        return matcher.group(1);
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return ApplicationClass.getContext().getSharedPreferences(name, 0);
    }

    /** Runs the main looper, its clock too, until the app's background work has handed back its result. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idleFor also moves the looper clock on by 50 ms, so delayed posts come due as well
            // as those already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            // Time is measured on the wall clock, so the ten seconds also cover real background
            // threads, not only looper time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short real sleep lets background threads make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
