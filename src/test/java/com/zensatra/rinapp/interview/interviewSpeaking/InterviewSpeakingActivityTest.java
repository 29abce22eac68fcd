/*
 * Runs the recorded-interview module against a local backend server whose console output is
 * captured, with files kept in a temporary folder. setUp starts the server and points the app's
 * server URL and storage directory at it through system properties. It then makes the singletons
 * anew and stores the career, the set and the user id that the upload key is built from. Each test
 * starts the activity and records three answers through answerAll, then checks the zip, the
 * closing dialog and the audioUrl the backend logged, or the no-network, retry and
 * missing-microphone paths. tearDown stops the server and restores the properties and System.out.
 */
package com.zensatra.rinapp.interview.interviewSpeaking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.messaging.RemoteMessage;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.commonClasses.firebase.FirebaseMessages;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.PermissionOverLay;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InterviewSpeakingActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Collects everything printed while a test runs. The backend's log lines land here, and
     * assertions search them.
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * System.out as it was before setUp; tearDown puts it back.
     */
    private final PrintStream console = System.out;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        System.setOut(new PrintStream(backendLog, true));
        // Port 0 is passed, and the port actually used is read back through port() to build the
        // URL.
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // The storage root is the temporary folder, where assertStoredAndSent looks for stored
        // files.
        System.setProperty("rinapp.storage.dir", storage.getRoot().getPath());
        // Done after the properties are set, so the singletons made anew see this test's URL and
        // directory.
        ServerHelperTest.newSingletons();
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.setCareer("IN");
        store.setCareerSetID("INIL02");
        // user-7 and INIL02 reappear in the audioUrl pattern that assertStoredAndSent expects.
        store.storeStringUserDetails("userId", "user-7");
        // Both permissions are granted so recording can start at once; the microphone test denies
        // one of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.clearProperty("rinapp.storage.dir");
        // Cleared as well, because the unreachable-storage test sets it.
        System.clearProperty("firebase.storage.url");
        System.setOut(console);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the recording module with the extras DailyLessonsFragment.onModuleSelect gives "rec". */
    private static InterviewSpeakingActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterviewSpeakingActivity.class);
        intent.putExtra("setId", "INIL02");
        intent.putExtra("setNo", 2);
        intent.putExtra("startTime", Constants.getCurrentTime());
        InterviewSpeakingActivity activity = Robolectric.buildActivity(InterviewSpeakingActivity.class, intent).setup().get();
        // The intro's start tap is made here. With the microphone denied, it leads to the
        // permission overlay instead of the main fragment.
        activity.findViewById(R.id.int_speak_start_layout).performClick();
        idle(500);
        return activity;
    }

    private static Fragment shown(InterviewSpeakingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.interview_speaking_container);
    }

    /** Records an answer to each question, reads its length back, and submits it. */
    private static void answerAll(InterviewSpeakingActivity activity) {
        // Answer i is expected at AUD_INIL02_i.mp3, under the set's audio folder in the files
        // directory.
        String audio = activity.getFilesDir() + "/INIL02/audio/AUD_INIL02_";
        for (int i = 0; i < 3; i++) {
            // What the device's player finds in the recorded answer.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));
            // Record, wait 2.5 s, stop. The length shown comes from the registered media info,
            // 4000 ms read as 00:04, and not from the wait.
            activity.findViewById(R.id.interview_rec_button).performClick();
            idle(2500);
            activity.findViewById(R.id.interview_speak_stop).performClick();
            idle(1500);
            assertEquals("00:04", ((TextView) activity.findViewById(R.id.audio_duration_text)).getText().toString());
            // After the third submit, the tests expect the zip to exist and an upload to begin.
            activity.findViewById(R.id.int_speak_submit_layout).performClick();
            idle(2500);
        }
    }

    /** The uploads that the app handed to the transfer utility. */
    private static List<TransferObserver> uploads(InterviewSpeakingActivity activity) {
        // Builds a transfer utility on the app's credentials provider and bucket region and lists
        // the upload transfers on record, so tests can count them before and after.
        return TransferUtility.builder().context(activity)
                .s3Client(new AmazonS3Client(ServerHelper.getInstance().credentialsProvider, Constants.AWS_BUCKET_REGION))
                .build().getTransfersWithType(TransferType.UPLOAD);
    }

    /** Waits for the dialog the upload ends with, known by its title. */
    private static void awaitDialog(String title) {
        // Holds once the newest dialog is a showing SweetAlertDialog whose title equals title, so
        // earlier dialogs do not count.
        ServerHelperTest.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_title)).getText().toString()));
    }

    /** The recording the backend stand-in was sent names the key under which it stored the zip. */
    private void assertStoredAndSent(File zip) throws Exception {
        // Finds the audioUrl the backend logged. The key sits under this user and set and ends in
        // digits and .zip.
        Matcher sent = Pattern.compile("\"audioUrl\":\"(interview/user-7/audio/INIL02/\\d+\\.zip)\"").matcher(backendLog.toString());
        assertTrue(backendLog.toString(), sent.find());
        // The object stored under rinapp-storage in the storage root must match the local zip byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(storage.getRoot(), "rinapp-storage/" + sent.group(1)).toPath()));
    }

    @Test
    public void answersAreRecordedZippedStoredAndSentToTheBackend() throws Exception {
        InterviewSpeakingActivity activity = start();
        assertTrue(shown(activity) instanceof InterviewSpeakingMainFragment);

        answerAll(activity);

        File zip = new File(activity.getFilesDir(), "INIL02/audio.zip");
        assertTrue(zip.exists());
        awaitDialog(activity.getString(R.string.upload_complete));
        assertStoredAndSent(zip);
        // Confirming the completion dialog moves on to the end fragment and marks INIL02RE as
        // done.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        idle(1000);
        assertTrue(shown(activity) instanceof InterviewSpeakingEndFragment);
        assertTrue(StoreRetrieveDetails.getInstance().getBooleanProgress("INIL02RE"));

        // Waits for the end screen before its button is tapped to return home.
        idle(3000);
        activity.findViewById(R.id.int_speak_end_button).performClick();
        idle(2000);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("tabno", -1));
    }

    @Test
    public void playingTheSetAgainSendsTheNewAnswersNotTheEarlierArchive() throws Exception {
        // An earlier session's archive is placed where this session's zip will be written.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "INIL02/audio.zip");
        zip.getParentFile().mkdirs();
        byte[] earlier = "answers of an earlier session".getBytes();
        Files.write(zip.toPath(), earlier);
        InterviewSpeakingActivity activity = start();
        answerAll(activity);
        awaitDialog(activity.getString(R.string.upload_complete));
        // The zip must have been written anew, and what was stored and sent must match the new
        // contents.
        assertFalse(Arrays.equals(earlier, Files.readAllBytes(zip.toPath())));
        assertStoredAndSent(zip);
    }

    @Test
    public void withTheStorageUnreachableTheUploadFailsAndRetryStoresIt() throws Exception {
        // A server started and stopped at once leaves a port with nothing listening. Used as the
        // storage URL, it makes the upload fail to connect.
        BackendServer down = BackendServer.start(0);
        down.stop();
        System.setProperty("firebase.storage.url", "http://127.0.0.1:" + down.port());
        InterviewSpeakingActivity activity = start();
        answerAll(activity);
        awaitDialog("Uh Oh!!");
        // Progress never moved from 0%, and the backend was never told about a recording.
        assertEquals("0%", ((TextView) activity.findViewById(R.id.upload_progress)).getText().toString());
        assertFalse(backendLog.toString().contains("Interview recording received"));

        // With the property cleared, the retry from the dialog's confirm button stores into the
        // temporary folder, as in the other tests.
        System.clearProperty("firebase.storage.url");
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_confirm).performClick();
        awaitDialog(activity.getString(R.string.upload_complete));
        assertStoredAndSent(new File(activity.getFilesDir(), "INIL02/audio.zip"));
    }

    @Test
    public void aFailedAudioMessageUploadsTheAnswersAgainAndSendsThem() throws Exception {
        InterviewSpeakingActivity activity = start();
        answerAll(activity);
        awaitDialog(activity.getString(R.string.upload_complete));
        // The log is emptied, so the later wait sees only the upload that the message causes.
        backendLog.reset();

        // A push message reporting that the audio file upload for INIL02 failed.
        Bundle failed = new Bundle();
        failed.putString("status", "failure");
        failed.putString("type", "audiofileupload");
        failed.putString("level", "INIL02");
        // The messaging service is created and handed the message directly, with no delivery step.
        Robolectric.buildService(FirebaseMessages.class).create().get().onMessageReceived(new RemoteMessage(failed));
        ServerHelperTest.await(() -> backendLog.toString().contains("Interview recording received"));
        assertStoredAndSent(new File(activity.getFilesDir(), "INIL02/audio.zip"));
    }

    @Test
    public void withNoNetworkTheUploadWaitsForRetry() {
        InterviewSpeakingActivity activity = start();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        int before = uploads(activity).size();
        // A null active network makes the device look offline to the app.
        shadowOf(network).setActiveNetworkInfo(null);
        answerAll(activity);
        assertEquals("No internet connection. Please try again.", ShadowToast.getTextOfLatestToast());
        // No upload was handed to the transfer utility while offline.
        assertEquals(before, uploads(activity).size());

        shadowOf(network).setActiveNetworkInfo(connected);
        // Retrying with the network back adds exactly one upload.
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(before + 1, uploads(activity).size());
    }

    @Test
    public void withoutTheMicrophoneStartAsksForItFirst() {
        // Takes back the microphone permission that setUp granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        InterviewSpeakingActivity activity = start();
        assertTrue(shown(activity) instanceof InterviewSpeakingIntroFragment);
        Fragment overlay = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(overlay instanceof PermissionOverLay);

        // Accepting the overlay must lead to a permission request that includes RECORD_AUDIO.
        overlay.getView().findViewById(R.id.ok_got).performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }
}
