/*
 * Runs sign-in end to end: launch the splash screen, choose mobile, Google or Facebook on the
 * Login fragment, pass the OTP step, and land on the profile form or the home page. setUp starts a
 * local backend server on a free port and points the app at it through system properties. It also
 * captures System.out, so the one-time code the server prints can be read back with sms; tearDown
 * stops the server and restores the console. A separate generated API client talks to the same
 * server to seed accounts and check what the app wrote. Google and Facebook answers are faked by
 * replying to the activity the app starts for a result.
 */
package com.zensatra.rinapp.onboarding;

import static com.zensatra.rinapp.commonClasses.ServerHelperTest.await;
import static com.zensatra.rinapp.commonClasses.ServerHelperTest.sms;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.idle;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.launch;
import static com.zensatra.rinapp.mainPackage.SplashScreenTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.hbb20.CountryCodePicker;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.UserRequestModel;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.ServerHelperTest;
import com.zensatra.rinapp.mainPackage.SplashScreen;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.supportClasses.easylogin.EasyLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import backend.BackendServer;

/**
 * Sign-in and the profile form, reached from the launcher of an app whose language and course
 * are chosen, against the backend stand-in started here.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private BackendServer backend;
    /**
     * Everything printed while a test runs lands here; sms reads codes from it, and tests search
     * it for SMS lines.
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * The real console, put back in tearDown.
     */
    private final PrintStream console = System.out;
    private WolfeapivproductionClient client;
    private StoreRetrieveDetails store;
    /**
     * Per-test folder that the storage property points at; uploaded files are read back from it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("rinapp.storage.dir", storage.getRoot().getPath());
        System.setOut(new PrintStream(backendLog, true));
        // Port 0 lets the system pick a free port; the one actually chosen comes from port().
        backend = BackendServer.start(0);
        System.setProperty("rinapp.server.url", "http://127.0.0.1:" + backend.port());
        // Rebuilt after the server URL property is set, so any singleton that reads it sees this
        // test's server.
        ServerHelperTest.newSingletons();
        // The sign-in networks belong to the activity of their first Login.
        Field networks = EasyLogin.class.getDeclaredField("instance");
        networks.setAccessible(true);
        // Nulling the static field makes the next Login create a fresh instance bound to this
        // test's activity.
        networks.set(null, null);
        // A client of its own on the same server, used to create and read users without going
        // through the app.
        client = new ApiClientFactory().endpoint(System.getProperty("rinapp.server.url")).build(WolfeapivproductionClient.class);
        store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.storeStringUserDetails("career", "EM");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        System.clearProperty("rinapp.server.url");
        System.clearProperty("rinapp.storage.dir");
        System.setOut(console);
        // Rebuilt again so no signed-in state carries into the next test.
        ServerHelperTest.newSingletons();
    }

    @Test
    public void mobileNumberAndOtpSignInLeadToTheProfileForm() {
        SplashScreen splash = launch();
        SignInUsingMobile mobile = openMobileSignIn(splash);
        submitNumber(mobile, "9876543210");
        // sms looks up the code the server printed for the number with its country code 91 in
        // front.
        enterOtp(mobile, sms(backendLog, "919876543210"));

        await(() -> shown(splash) instanceof UserDetailFormAfterSkip);
        assertTrue(store.userModelComplete.getIsAuthenticated());
        assertEquals("9876543210", store.userModelComplete.getPhoneNumber());
        // The userId kept in preferences must equal the one ServerHelper holds.
        assertEquals(ServerHelper.getInstance().userID, splash.getSharedPreferences("userDetails", 0).getString("userId", ""));
    }

    @Test
    public void aWrongNumberOrCodeCanBeCorrected() {
        SplashScreen splash = launch();
        SignInUsingMobile mobile = openMobileSignIn(splash);
        // Five digits are rejected inside the app before any request, so the server logs no SMS.
        submitNumber(mobile, "12345");
        assertEquals(splash.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(backendLog.toString().contains("SMS to"));

        submitNumber(mobile, "9876500011");
        String otp = sms(backendLog, "919876500011");
        // Only the last digit is changed: a 0 becomes 1 and any other digit becomes 0, so 4827 is
        // entered as 4820.
        enterOtp(mobile, otp.substring(0, 3) + (otp.charAt(3) == '0' ? '1' : '0'));
        await(() -> "Incorrect OTP entered".equals(ShadowToast.getTextOfLatestToast()));
        // the user mends the last box
        ((EditText) mobile.getView().findViewById(R.id.edit_text_four)).setText(otp.substring(3));
        await(() -> shown(splash) instanceof UserDetailFormAfterSkip);
    }

    @Test
    public void aNumberWhoseCodeWasNotSentCanBeChangedAndSubmittedAgain() {
        SplashScreen splash = launch();
        SignInUsingMobile mobile = openMobileSignIn(splash);
        // the backend cannot be reached, so no code is sent
        backend.stop();
        submitNumber(mobile, "9876500012");
        // The edit icon must bring back the number entry after the failed send.
        mobile.getView().findViewById(R.id.edit_number_icon).performClick();
        assertEquals(View.VISIBLE, mobile.getView().findViewById(R.id.enter_phone_number_layout).getVisibility());

        // With the server still stopped, a second submit must still switch to the OTP layout.
        submitNumber(mobile, "9876500013");
        assertEquals(View.VISIBLE, mobile.getView().findViewById(R.id.enter_otp_layout).getVisibility());
    }

    @Test
    public void signedInGoogleUserWithoutPhoneAddsItToTheAccount() throws Exception {
        // An account with a phone and a Google id already exists on the server.
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500021");
        user.setIdGoogle("g-21");
        user.setEmail("meera@example.com");
        signedIn(user);
        // The pending update carries the Google id, so the launcher opens mobile sign-in directly.
        store.getUserModelUpdate().setIdGoogle("g-21");

        SplashScreen splash = launch();
        SignInUsingMobile mobile = (SignInUsingMobile) shown(splash);
        submitNumber(mobile, "9876500022");
        enterOtp(mobile, sms(backendLog, "919876500022"));

        await(() -> shown(splash) instanceof UserDetailFormAfterSkip);
        // Read back by e-mail, the account must carry the newly verified number, stored without
        // the 91 prefix.
        assertEquals("9876500022", client.usersGet("1", "meera@example.com").getData().getPhoneNumber());
    }

    @Test
    public void googleSignInOfAKnownAccountGoesOnHome() throws Exception {
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500031");
        user.setIdGoogle("g-31");
        user.setFirstName("Asha");
        user.setGender("female");
        // Seeds a complete account for the Google id, with phone, name and gender, so sign-in
        // finds nothing left to ask.
        client.usersPost(user, "1");

        SplashScreen splash = launch();
        signInWithGoogle(splash, "g-31");

        await(() -> splash.isFinishing());
        // A known account goes straight to home, and the splash screen finishes.
        assertEquals(HomePageActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.userModelComplete.getIsAuthenticated());
        assertEquals("919876500031", store.userModelComplete.getPhoneNumber());
    }

    @Test
    public void googleSignInOfANewAccountAsksForThePhone() throws Exception {
        SplashScreen splash = launch();
        signInWithGoogle(splash, "g-41");

        // An unknown Google id leads to mobile sign-in; the id waits in the pending update and the
        // user is not logged in yet.
        await(() -> shown(splash) instanceof SignInUsingMobile);
        assertFalse(store.isLoggedIn());
        assertEquals("g-41", store.getUserModelUpdate().getIdGoogle());
    }

    @Test
    public void facebookSignInOfANewAccountGoesThroughThePhoneToTheProfileForm() throws Exception {
        SplashScreen splash = launch();
        Login login = (Login) shown(splash);
        login.getView().findViewById(R.id.login_to_continue).performClick();
        login.getView().findViewById(R.id.fb_layout).performClick();
        // The Facebook button starts Facebook's login activity for a result, which facebookAnswer
        // answers.
        ShadowActivity.IntentForResult facebook = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(facebook);
        shadowOf(splash).receiveResult(facebook.intent, Activity.RESULT_OK, facebookAnswer(facebook.intent, "fb-61"));

        await(() -> shown(splash) instanceof SignInUsingMobile);
        assertEquals("fb-61", store.getUserModelUpdate().getIdFacebook());
        SignInUsingMobile mobile = (SignInUsingMobile) shown(splash);
        submitNumber(mobile, "9876500061");
        enterOtp(mobile, sms(backendLog, "919876500061"));

        await(() -> shown(splash) instanceof UserDetailFormAfterSkip);
        assertTrue(store.userModelComplete.getIsAuthenticated());
        UserRequestModel facebookUser = new UserRequestModel();
        facebookUser.setIdFacebook("fb-61");
        // Posting a user with only the Facebook id must come back with the account holding that
        // id, whose phone is the number just verified.
        assertEquals("9876500061", client.usersPost(facebookUser, "1").getData().getPhoneNumber());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileFormSendsNameGenderAndThePictureWhichTheBackendStores() throws Exception {
        UserRequestModel user = new UserRequestModel();
        user.setPhoneNumber("919876500051");
        user.setEmail("ravi@example.com");
        signedIn(user);

        SplashScreen splash = launch();
        UserDetailFormAfterSkip form = (UserDetailFormAfterSkip) shown(splash);
        ((EditText) form.getView().findViewById(R.id.name_edit)).setText("Ravi");
        // The first submit has a name but no gender; picking male and submitting again completes
        // that step.
        form.getView().findViewById(R.id.form_submit).performClick();
        idle(1);
        form.getView().findViewById(R.id.male_gender_layout).performClick();
        form.getView().findViewById(R.id.form_submit).performClick();
        idle(1);

        // A picture from the gallery, uploaded to the storage of the backend stand-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The face image opens a chooser, and item 0 is taken as the gallery.
        form.getView().findViewById(R.id.user_face).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri picked = galleryPicture(new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult gallery = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the progress dialog shown during the upload has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast("Successfully Updated"));
        String key = "ProfilePic/" + ServerHelper.getInstance().userID;
        // The server must have written exactly the picked bytes under example-bucket/ProfilePic/
        // followed by the user id, inside the temporary folder.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(storage.getRoot(), "example-bucket/" + key).toPath()));
        form.getView().findViewById(R.id.form_submit).performClick();

        await(() -> splash.isFinishing());
        assertEquals(HomePageActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("male", store.getUserGenderWithoutDefault());
        await(() -> "Ravi".equals(client.usersGet("1", "ravi@example.com").getData().getFirstName()));
        // The stored profile picture address is the bucket key under the base address the server
        // returns.
        assertEquals("https://s3.example/example-bucket/" + key, client.usersGet("1", "ravi@example.com").getData().getProfilePic());
    }

    /** A picture of the gallery, as the media store lists it. */
    public static Uri galleryPicture(byte[] bytes) throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "face.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting into the shadow media store yields a row whose DATA column names a file path.
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor row = media.query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The parent directory may not exist yet, so it is made before the bytes are written,
            // letting a read of the returned URI find them.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        }
        return picked;
    }

    /** A user of the backend, signed in on this device as sign-in leaves it. */
    private void signedIn(UserRequestModel user) throws Exception {
        // Creates the account on the server and keeps its id as userId, as a finished sign-in
        // would.
        String id = client.usersPost(user, "1").getData().getId();
        RuntimeEnvironment.getApplication().getSharedPreferences("userDetails", 0).edit().putString("userId", id).commit();
        // Singletons are rebuilt so they read the new userId, and store is fetched again because
        // the old instance is replaced.
        ServerHelperTest.newSingletons();
        store = StoreRetrieveDetails.getInstance();
        store.userModelComplete.setIsAuthenticated(true);
    }

    /** From the sign-in page the launcher shows, the user picks the mobile number. */
    private static SignInUsingMobile openMobileSignIn(SplashScreen splash) {
        Login login = (Login) shown(splash);
        login.getView().findViewById(R.id.login_to_continue).performClick();
        login.getView().findViewById(R.id.mobile_layout).performClick();
        // One idle step lets the fragment swap to mobile sign-in happen before the cast.
        idle(1);
        return (SignInUsingMobile) shown(splash);
    }

    private static void submitNumber(SignInUsingMobile mobile, String number) {
        ((CountryCodePicker) mobile.getView().findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        ((EditText) mobile.getView().findViewById(R.id.phone_number_edt)).setText(number);
        mobile.submitMobileNumber.performClick();
        idle(1);
    }

    private static void enterOtp(SignInUsingMobile mobile, String otp) {
        int[] boxes = {R.id.edit_text_one, R.id.edit_text_two, R.id.edit_text_three, R.id.edit_text_four};
        // Writes one digit per box, in order; otp must have at least four characters or substring
        // throws.
        for (int i = 0; i < 4; i++) {
            ((EditText) mobile.getView().findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
    }

    /** Facebook's login screen answering the request it was opened with: a token for that user. */
    private static Intent facebookAnswer(Intent opened, String userId) throws Exception {
        // Reads back the request the app packed into the start intent, so the reply answers that
        // same request.
        Parcelable request = opened.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        com.facebook.AccessToken token = new com.facebook.AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Collections.singletonList("public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is reached by reflection with access forced and returns the result
        // object the login screen hands back.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
    }

    /** The Google button, then Google's account screen answering with that account. */
    private static void signInWithGoogle(SplashScreen splash, String googleId) throws Exception {
        Login login = (Login) shown(splash);
        login.getView().findViewById(R.id.login_to_continue).performClick();
        login.getView().findViewById(R.id.google_sign_in).performClick();
        ShadowActivity.IntentForResult google = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(google);
        // The account is built from a JSON string through the static zaa; its e-mail is the id
        // followed by a fixed domain.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + googleId + "\",\"displayName\":\"Asha\","
                + "\"email\":\"" + googleId + "@example.com\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // The account goes back in the googleSignInAccount extra of an OK result.
        shadowOf(splash).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }
}
