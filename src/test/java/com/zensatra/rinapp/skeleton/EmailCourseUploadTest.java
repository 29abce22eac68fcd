/*
 * Exercises the upload screen of the e-mail course: a signed-in user opens it from a home tab,
 * writes a subject and body, optionally attaches a file through the file picker, and submits.
 * setUp starts a local backend server with file storage under a temporary folder and captures
 * System.out so the server's log can be searched; tearDown undoes both. Tests set how many mails
 * the server allows by writing its private mailsLeft map through reflection. They then check the
 * toast or dialog, the stored file, the server log, and the counters the app keeps through
 * StoreRetrieveDetails.
 */
package com.zensatra.rinapp.skeleton;

import static com.zensatra.rinapp.skeleton.HomePageActivityTest.await;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.home;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.idle;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.shown;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.EmailUploadFragment;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.SweetAlert.SweetAlertDialog;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The e-mail course set of the interview course, opened from its daily-lessons tab, with the
 * backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailCourseUploadTest {
    private BackendServer backend;
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @Before
    public void setUp() throws Exception {
        System.setProperty("rinapp.storage.dir", storage.getRoot().getPath());
        // Server output is captured so a test can look for the key it logged.
        System.setOut(new PrintStream(backendLog, true));
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        ServerHelperTest.newSingletons();
        // Rebuilds the database helper's shared instance for this test.
        DatabaseHelper.reInitialiseInstance();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.clearProperty("rinapp.storage.dir");
        System.setOut(console);
    }

    /**
     * Builds a new client on each call, reading the server URL property at that moment.
     */
    private static WolfeapivproductionClient client() {
        return new ApiClientFactory().endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
    }

    /** Signs in a user the backend knows, on the e-mail course set, and opens the set's upload screen. */
    private static HomePageActivity emailCourse() {
        // Uses the shared helper from HomePageActivityTest to sign in on course IN with IL01.
        StoreRetrieveDetails store = signedIn("IN", "IL01");
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500030");
        // The user created on the server becomes the app's userID, so the server's counts and keys
        // use the same id the app sends.
        ServerHelper.getInstance().userID = client().usersPost(user, "1").getData().getId();
        store.storeStringUserDetails("userId", ServerHelper.getInstance().userID);
        store.setCareerSetID("IN", "INIL04");
        // The e-mail course is bought apart; bought here by the test alone.
        store.storeBooleanUserDetails("emailpremium", true);
        // Opens home on tab 1 with tabs shown, then clicks tab1 of the fragment in video_container
        // to reach the upload screen.
        HomePageActivity home = home(new Intent().putExtra("tabno", 1).putExtra("showTabs", true));
        shown(home, R.id.video_container).getView().findViewById(R.id.tab1).performClick();
        idle(1);
        return home;
    }

    @Test
    public void composedMailGoesToTheServerWhichHasNoMailsLeftForTheUser() {
        HomePageActivity home = emailCourse();
        // The upload fragment must be shown and its container visible.
        assertTrue(shown(home, R.id.container_email) instanceof EmailUploadFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_email).getVisibility());

        ((TextView) home.findViewById(R.id.email_subject)).setText("Application for the sales job");
        ((TextView) home.findViewById(R.id.email_body)).setText("Dear Sir, I would like to apply for the job.");
        home.findViewById(R.id.upload_for_editing).performClick();
        // With no mailsLeft entry for this user, the server answers that none remain.
        await(() -> "No emails left!".equals(ShadowToast.getTextOfLatestToast()));

        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        // The app must record zero mails left, keep an id beginning with email-, and hide the
        // container.
        assertEquals(0, store.getIntegerProgress("email_course_mail_left", -1));
        assertTrue(store.getStringCompletion("email_course_unique_id").startsWith("email-"));
        assertEquals(View.GONE, home.findViewById(R.id.container_email).getVisibility());
    }

    /** On the upload tab, the user picks cv.pdf holding these bytes. */
    private static File attach(HomePageActivity home, byte[] bytes) throws Exception {
        // The permission lets the picker path reach external storage, where cv.pdf is written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cv = new File(Environment.getExternalStorageDirectory(), "cv.pdf");
        Files.write(cv.toPath(), bytes);
        home.findViewById(R.id.upload_text_layout).performClick();
        home.findViewById(R.id.browse).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NormalFilePickActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result is a list of NormalFile under the ResultPickFILE extra, here holding
        // the one file.
        ArrayList<NormalFile> picked = new ArrayList<>(List.of(new NormalFile(cv.getPath())));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
        return cv;
    }

    @Test
    public void aMailWithAFileIsStoredAndSentWhileTheUserHasMailsLeft() throws Exception {
        HomePageActivity home = emailCourse();
        String id = ServerHelper.getInstance().userID;
        // The e-mail course is bought apart: here the test alone gives the user two mails.
        Field mailsLeft = BackendServer.class.getDeclaredField("mailsLeft");
        mailsLeft.setAccessible(true);
        ((Map<String, Integer>) mailsLeft.get(backend)).put(id, 2);

        ((TextView) home.findViewById(R.id.email_subject)).setText("Application for the sales job");
        ((TextView) home.findViewById(R.id.email_body)).setText("Dear Sir, please find my CV attached.");
        attach(home, "%PDF-1.4".getBytes());
        home.findViewById(R.id.upload_for_editing).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.email_uploaded),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_alert_title)).getText().toString());

        // For a user id u1 the key is Email/u1/email-u1_2_cv.pdf.
        String key = "Email/" + id + "/email-" + id + "_2_cv.pdf";
        // The bytes land under rinapp-storage/ in the temporary folder.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(storage.getRoot(), "rinapp-storage/" + key).toPath())));
        // The server log must name the same key as the mail's url.
        assertTrue(backendLog.toString().contains("\"url\":\"" + key + "\""));
        // Sending one mail takes the app's count from 2 to 1, and the server's status lists one
        // mail.
        assertEquals(1, StoreRetrieveDetails.getInstance().getIntegerProgress("email_course_mail_left", -1));
        assertEquals(1, (int) client().courseEmailStatusGet("emailPremium", id, "1", "", id).getData().getCount());
    }

    @Test
    public void aFailedFileUploadLetsTheUserLeaveWithBack() throws Exception {
        HomePageActivity home = emailCourse();
        Field mailsLeft = BackendServer.class.getDeclaredField("mailsLeft");
        mailsLeft.setAccessible(true);
        ((Map<String, Integer>) mailsLeft.get(backend)).put(ServerHelper.getInstance().userID, 2);
        ((TextView) home.findViewById(R.id.email_subject)).setText("Application for the sales job");
        attach(home, "%PDF-1.4".getBytes());
        // the storage cannot be reached, so the file's upload fails
        System.clearProperty("rinapp.storage.dir");
        home.findViewById(R.id.upload_for_editing).performClick();
        await(() -> "Email upload failed. Please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // The loading screen is hidden after the failure, so it does not stay over the form.
        assertEquals(View.GONE, home.findViewById(R.id.loading_screen).getVisibility());
        // Back is sent as a key-up event to the fragment's view and must close the container.
        shown(home, R.id.container_email).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, home.findViewById(R.id.container_email).getVisibility());
    }

    @Test
    public void aMailWithoutSubjectOrBodyOrWithTooLargeAFileIsNotSent() throws Exception {
        HomePageActivity home = emailCourse();
        ((TextView) home.findViewById(R.id.email_body)).setText("Dear Sir, I would like to apply for the job.");
        home.findViewById(R.id.upload_for_editing).performClick();
        // An empty subject is reported before the body is looked at.
        assertEquals("Email subject cannot be empty", ShadowToast.getTextOfLatestToast());

        ((TextView) home.findViewById(R.id.email_subject)).setText("Application");
        ((TextView) home.findViewById(R.id.email_body)).setText("  ");
        home.findViewById(R.id.upload_for_editing).performClick();
        assertEquals("Email body cannot be empty", ShadowToast.getTextOfLatestToast());

        // On the upload tab, a picked file over 1 MB is named but not sent.
        File cv = attach(home, new byte[1024 * 1024 + 1]);
        // The picked file's path is shown even though the file will not be sent.
        assertEquals(cv.getPath(), ((TextView) home.findViewById(R.id.selected)).getText().toString());
        home.findViewById(R.id.upload_for_editing).performClick();
        assertEquals("File size greater than 1MB. Please try again with a different file", ShadowToast.getTextOfLatestToast());

        idle(1);
        // No mail id was made in any of the three attempts, so none of them reached the send.
        assertEquals("", StoreRetrieveDetails.getInstance().getStringCompletion("email_course_unique_id"));
    }
}
