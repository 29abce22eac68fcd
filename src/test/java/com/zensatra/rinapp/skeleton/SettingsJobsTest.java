/*
 * Exercises SettingsActivity under Robolectric after the shared HomePageActivityTest setup and a
 * sign-in with "GE" and "BL01". Each test builds the activity through settings(), optionally
 * adding the goToGameTab extra, and idles before it clicks views. The game-settings and reminder
 * checks read the stored results back from StoreRetrieveDetails. The navigation checks inspect
 * fragment arguments and the next started intent. The profile tests create a user through the API
 * client at rinapp.server.url, make that user the current one, and then confirm the edit by
 * reading the user back from the server.
 */
package com.zensatra.rinapp.skeleton;

import static com.zensatra.rinapp.skeleton.HomePageActivityTest.idle;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.signedIn;
import static com.zensatra.rinapp.skeleton.HomePageActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.course.CareerSelectionFragment;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.menuPackage.PolicyFragment;
import com.zensatra.rinapp.menuPackage.SettingsActivity;
import com.zensatra.rinapp.onboarding.OnboardingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The settings screen, as the side menu, the profile picture and the game-settings prompt open it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Used only for its setUp and tearDown; the static helpers come from the same class.
     */
    private final HomePageActivityTest home = new HomePageActivityTest();

    @Before
    public void setUp() throws Exception {
        home.setUp();
        signedIn("GE", "BL01");
    }

    @After
    public void tearDown() {
        home.tearDown();
    }

    private static SettingsActivity settings(boolean goToGameTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // The goToGameTab extra is added only when asked for; otherwise the intent carries no
        // extras.
        if (goToGameTab) {
            intent.putExtra("goToGameTab", true);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Two idle passes let the activity finish its setup work before a test clicks anything.
        idle(2);
        return activity;
    }

    @Test
    public void gameSettingsTogglesAreStored() {
        SettingsActivity activity = settings(true);
        activity.findViewById(R.id.togglevibration).performClick();
        // A single click turns vibration off, so the stored value is false afterwards.
        assertFalse(StoreRetrieveDetails.getInstance().vibEnabled());
        // the convo-speak toggle is checked when the feature is off
        activity.findViewById(R.id.toggleconvospeak).performClick();
        assertFalse(StoreRetrieveDetails.getInstance().convoSpeakEnabled());
    }

    @Test
    public void reminderTimeIsStoredZeroPadded() {
        SettingsActivity activity = settings(true);
        TextView time = activity.findViewById(R.id.timePicker);
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 7:05 and confirming with the positive button stores both the hour and the
        // minute padded to two digits, giving "07:05" both on screen and under notif_time.
        picker.updateTime(7, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        idle(1);
        assertEquals("07:05", time.getText().toString());
        assertEquals("07:05", StoreRetrieveDetails.getInstance().getStringUserDetails("notif_time", ""));
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        SettingsActivity activity = settings(true);
        activity.findViewById(R.id.privacy_policy).performClick();
        idle(1);
        PolicyFragment policy = (PolicyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        // The privacy link puts a PolicyFragment in container_layout with policyName set to
        // "privacyPolicy".
        assertEquals("privacyPolicy", policy.getArguments().getString("policyName"));
    }

    @Test
    public void changeCourseAndChangeLanguage() {
        SettingsActivity activity = settings(true);
        activity.findViewById(R.id.text_change_career).performClick();
        idle(1);
        CareerSelectionFragment career = (CareerSelectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Changing the course stays inside SettingsActivity and flags the career fragment with
        // fromSettings.
        assertTrue(career.getArguments().getBoolean("fromSettings"));

        activity.findViewById(R.id.text_change_language).performClick();
        // Changing the language leaves the screen instead: it starts SplashScreen with
        // fromSettings set and finishes the settings activity.
        Intent next = started();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSettings", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileNameEditIsSentToTheServer() throws Exception {
        WolfeapivproductionClient client = new ApiClientFactory()
                .endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500011");
        user.setFirstName("Asha");
        String id = client.usersPost(user, "1").getData().getId();
        // The newly created user becomes the current one, so the profile edit applies to that id.
        ServerHelper.getInstance().userID = id;
        SettingsActivity activity = settings(false);

        activity.findViewById(R.id.edit1).performClick();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Asha K");
        activity.findViewById(R.id.save_changes).performClick();
        String saved = activity.getString(R.string.saved_successfully);
        // Polls at most 200 times, idling the main looper and sleeping 20 ms each time, which is
        // about four seconds, so that work finishing off the main looper has time to post the
        // saved toast.
        for (int i = 0; i < 200 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // The new name is checked as the server returns it in the general leaderboard for this
        // user.
        assertEquals("Asha K", client.leaderboardGet(id, "", id, "general", "1", "1", "", "", "", "")
                .getData().getGeneral().get(0).getFirstName());
    }

    @Test
    public void profilePictureChangeIsStoredAndSentToTheServer() throws Exception {
        WolfeapivproductionClient client = new ApiClientFactory()
                .endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500012");
        String id = client.usersPost(user, "1").getData().getId();
        ServerHelper.getInstance().userID = id;
        // Write-storage permission is granted beforehand, because the camera tap is expected to
        // start an activity for a result right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity activity = settings(false);

        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = OnboardingTest.galleryPicture(new byte[]{4, 5, 6});
        // The picked picture's Uri is returned to the activity as the gallery result with
        // RESULT_OK.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload key is "ProfilePic/" followed by the user id; the wait ends once the server
        // reports the storage address built from that key as the profile picture.
        String key = "ProfilePic/" + id;
        ServerHelperTest.await(() -> ("https://s3.amazonaws.com/sample-storage/" + key).equals(client
                .leaderboardGet(id, "", id, "general", "1", "1", "", "", "", "").getData().getGeneral().get(0).getProfilePic()));
        assertTrue(ShadowToast.showedToast("Successfully Updated"));
        // The stored file under rinapp.storage.dir, in sample-storage at that key, must hold
        // exactly the three bytes that were picked.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(Paths.get(System.getProperty("rinapp.storage.dir"), "sample-storage", key)));
    }
}
