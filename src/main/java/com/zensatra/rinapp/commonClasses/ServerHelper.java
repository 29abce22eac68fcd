/*
 * Singleton gateway between the app's local stores and the backend API client. Every network call
 * runs inside a Needle UiRelatedTask: doWork makes the request on a background thread, and
 * thenDoUiRelatedWork reacts on the UI thread by updating StoreRetrieveDetails, TinyDB or the
 * calling screen. Sign-in (social token or OTP) posts the user, records the returned id and then
 * starts a backward sync that writes server data into local preferences. A forward sync pushes
 * local data step by step (optional user lookup, full progress, full user, full sessions) and ends
 * with a backward sync. The server client has to be built by getServerClient before any request,
 * and getInstance does that.
 */
package com.zensatra.rinapp.commonClasses;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.interview.SchedulingActivity;
import com.zensatra.rinapp.interview.interviewSpeaking.InterviewSpeakingMainFragment;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.mainPackage.progress.ProgressFragment;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.LeaderBoardClass;
import com.zensatra.rinapp.mainPackage.progress.leaderboard.LeaderBoardRankingFragment;
import com.zensatra.rinapp.menuPackage.SettingsProfileFragment;
import com.zensatra.rinapp.onboarding.Login;
import com.zensatra.rinapp.onboarding.SignInUsingMobile;
import com.zensatra.rinapp.onboarding.UserDetailFormAfterSkip;
import com.zensatra.rinapp.skeleton.DailyLessonsFragment;
import com.zensatra.rinapp.skeleton.HomePageActivity;
import com.zensatra.rinapp.skeleton.SlidingMenuNewFragment;
import com.zensatra.rinapp.skeleton.premium.PremiumFeatureInfoClass;
import com.zensatra.rinapp.supportClasses.AWSConfiguration;
import com.zensatra.rinapp.supportClasses.easylogin.AccessToken;
import needle.Needle;
import needle.UiRelatedTask;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ixdador.model.WolfeapivproductionClient;
import com.ixdador.model.model.Certificate;
import com.ixdador.model.model.CommonResponseModel;
import com.ixdador.model.model.EmailCourseRequest;
import com.ixdador.model.model.EmailCourseRequestFilesItem;
import com.ixdador.model.model.EmailCourseRequestTextsItem;
import com.ixdador.model.model.EmailCourseResponse;
import com.ixdador.model.model.Events;
import com.ixdador.model.model.InterviewGameRequest;
import com.ixdador.model.model.InterviewGameRequestAudioQuestionsItem;
import com.ixdador.model.model.InterviewGameResponse;
import com.ixdador.model.model.Leaderboard;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.SMS;
import com.ixdador.model.model.Schedule;
import com.ixdador.model.model.SessionDetails;
import com.ixdador.model.model.Sync;
import com.ixdador.model.model.SyncData;
import com.ixdador.model.model.SyncDataAotItem;
import com.ixdador.model.model.UserRequestModel;
import com.ixdador.model.model.UserRequestModelAppLevelInfo;
import com.ixdador.model.model.UserRequestModelDevicesItem;
import com.ixdador.model.model.UserResponseModel;
import com.onesignal.OneSignal;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ServerHelper {
    /**
     * Cognito credentials that the API client factory signs requests with; getServerClient assigns
     * it once, together with the client.
     */
    public CognitoCachingCredentialsProvider credentialsProvider = null;
    /**
     * Volatile so that getInstance's double-checked locking never hands another thread a reference
     * to a helper that is only half configured.
     */
    private static volatile ServerHelper instance = null;
    /**
     * Server-side user id. It is loaded from the "userDetails" preference "userId" or taken from a
     * user response, and almost every call below passes it both as the path id and as the last
     * argument.
     */
    public String userID = null;
    /**
     * Resource configuration captured once, when the singleton is created. getDataFromProvider
     * reads the device country from it, so a locale change made after creation is not seen here.
     */
    private static Configuration configuration;
    private ApiClientFactory factory = null;
    /**
     * Generated API client built lazily by getServerClient. Most request methods use it directly
     * and rely on getInstance having built it already.
     */
    private WolfeapivproductionClient client = null;
    /**
     * Preferences file "userDetails", where getUserData and usersPut persist the "userId" key.
     */
    private SharedPreferences userDetails = null;
    private SharedPreferences sharedPrefBadge = null;
    public MediaPlayer mediaPlayer;
    /**
     * Holds the single device entry. getDeviceList replaces this list on every call instead of
     * appending to it.
     */
    private List<UserRequestModelDevicesItem> deviceList = new ArrayList<>();
    /**
     * App-level info object that getAppLevelInfo creates once and then reuses, updating only its
     * language.
     */
    private UserRequestModelAppLevelInfo userModelAppLevelInfo = null;
    private boolean userCreationStarted = false;
    private final StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails
            .getInstance();
    private final TinyDB tinyDB = TinyDB
            .getInstance();

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private ServerHelper() {
    }

    /**
     * Double-checked locking: the helper gets its client, both preference files and the
     * configuration before it is published to instance. After that, a null userID is reloaded from
     * preferences. getUserData(null) falls back to "" when no id is stored, so the reload happens
     * at most once and userID is never null afterwards.
     */
    public static ServerHelper getInstance() {
        if (instance == null) {
            synchronized (ServerHelper.class) {
                if (instance == null) {
                    ServerHelper helper = new ServerHelper();
                    // Builds the API client first, so callers such as getUserWithEmail that use
                    // client without calling getServerClient find it ready.
                    helper.getServerClient();
                    if (helper.userDetails == null) {
                        helper.userDetails = ApplicationClass.getContext().getSharedPreferences("userDetails", 0);
                    }
                    if (helper.sharedPrefBadge == null) {
                        helper.sharedPrefBadge = ApplicationClass.getContext().getSharedPreferences("userBadges", 0);
                    }
                    configuration = ApplicationClass.getContext().getResources().getConfiguration();
                    instance = helper;
                }
            }
        }
        // Runs on every call, outside the lock, and fills userID from the stored "userId"
        // preference.
        if (instance.userID == null) {
            instance.getUserData(null);
        }
        return instance;
    }

    /**
     * Social sign-in. Posts the pending user model, enriched with device, app-level and provider
     * data, then on success stores the returned id, copies profile fields locally and starts a
     * backward sync. The Login fragment receives every failure through cancelLoading or
     * cancelLoadingWithPopUp, and is sent to the mobile page when the server asks for a phone
     * number.
     */
    public void createSignedUser(final AccessToken accessToken, final Login fragment) {
        // The background step makes the request and the UI-thread step handles the outcome; the
        // same pattern is used by every request method in this class.
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<UserResponseModel>() {
                    @Override
                    protected UserResponseModel doWork() {
                        // Starts from the pending update model, so any edits made locally before
                        // sign-in travel with this request.
                        UserRequestModel userRequestModel = storeRetrieveDetails.getUserModelUpdate();
                        UserResponseModel userResponseModel = null;
                        try {
                            getServerClient();
                            userRequestModel.setDevices(getDeviceList(null));
                            userRequestModel.setAppLevelInfo(getAppLevelInfo(""));
                            userRequestModel.setIsGeneralApp(false);
                            userRequestModel.setIdCorporate("rin");
                            // Provider ids, name, email, gender and picture are merged only when a
                            // token is present; a null token posts the model with just the local
                            // fields.
                            if (accessToken != null)
                                userRequestModel = getDataFromProvider(accessToken, userRequestModel);
                            userResponseModel = client.usersPost(userRequestModel, Constants.getAppVersion());
                            // The stored model is marked unauthenticated before the response is
                            // checked. Only the UI step sets it back to true, and only on success,
                            // so a failed sign-in leaves the persisted model unauthenticated.
                            userRequestModel.setIsAuthenticated(false);
                            storeRetrieveDetails.userModelUpdate = userRequestModel;
                            storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                        } catch (Exception e) {
                            Timber.e(e);
                            // Returning null makes the UI step take its last branch and show
                            // "Error Signing in".
                            return null;
                        }
                        return userResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(UserResponseModel userResponseModel) {
                        try {
                            if (userResponseModel != null && Constants.isSuccessResponse(userResponseModel.getStatus())) {
                                // Stores the new user id first, because backwardSync below refuses
                                // to run unless userID is non-empty.
                                getUserData(userResponseModel);
                                // Both models are marked authenticated before backwardSync, which
                                // also checks userModelComplete.getIsAuthenticated().
                                storeRetrieveDetails.getUserModelUpdate().setIsAuthenticated(true);
                                storeRetrieveDetails.userModelComplete.setIsAuthenticated(true);
                                // Server fields overwrite local ones only when they are non-null,
                                // non-empty and not "none" in any letter case. For example, a
                                // first name of "None" leaves the local name as it is.
                                if (userResponseModel.getData().getFirstName() != null
                                        && !userResponseModel.getData().getFirstName().equals("")
                                        && !userResponseModel.getData().getFirstName().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setFirstName(userResponseModel.getData().getFirstName());
                                    storeRetrieveDetails.userModelComplete.setFirstName(userResponseModel.getData().getFirstName());
                                }
                                if (userResponseModel.getData().getEmail() != null
                                        && !userResponseModel.getData().getEmail().equals("")
                                        && !userResponseModel.getData().getEmail().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setEmail(userResponseModel.getData().getEmail());
                                    storeRetrieveDetails.userModelComplete.setEmail(userResponseModel.getData().getEmail());
                                }
                                if (userResponseModel.getData().getPhoneNumber() != null
                                        && !userResponseModel.getData().getPhoneNumber().equals("")
                                        && !userResponseModel.getData().getPhoneNumber().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setPhoneNumber(userResponseModel.getData().getPhoneNumber());
                                    storeRetrieveDetails.userModelComplete.setPhoneNumber(userResponseModel.getData().getPhoneNumber());
                                }
                                // A server picture is downloaded and saved to both models. When
                                // there is none, the provider picture URL is only downloaded to
                                // the "profilePic" file and is not written to the models.
                                if (userResponseModel.getData().getProfilePic() != null) {
                                    Constants.downloadLogo(userResponseModel.getData().getProfilePic(), "profilePic");
                                    storeRetrieveDetails.userModelComplete.setProfilePic(userResponseModel.getData().getProfilePic());
                                    storeRetrieveDetails.getUserModelUpdate().setProfilePic(userResponseModel.getData().getProfilePic());
                                } else if (accessToken != null) {
                                    Constants.downloadLogo(accessToken.getUrl(), "profilePic");
                                }
                                storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                                // An empty Sync carries no lastUpdated value; a Login fragment is
                                // passed so that sync success or failure reaches the same screen.
                                backwardSync(new Sync(), fragment, null);
                                Toast.makeText(ApplicationClass.getContext(), ApplicationClass.getContext().getString(R.string.retrieving_details), Toast.LENGTH_SHORT).show();
                            } else if (userResponseModel != null
                                    && userResponseModel.getError() != null) {
                                // A "PhoneNumber required" message (any letter case) switches the
                                // Login screen to mobile entry and skips the error message.
                                if (userResponseModel.getError().getMessage().equalsIgnoreCase("PhoneNumber required")) {
                                    fragment.cancelLoginToShowMobilePage();
                                    return;
                                }
                                // A VersionMismatch error shows the server message as a pop-up;
                                // any other error shows the message with "Please try again"
                                // appended.
                                if (userResponseModel.getError().getType().equalsIgnoreCase("VersionMismatch"))
                                    cancelLoadingWithPopUp(fragment, userResponseModel.getError().getMessage());
                                else
                                    cancelLoading(fragment, userResponseModel.getError().getMessage());
                            } else {
                                cancelLoading(fragment, "Error Signing in");
                            }
                        } catch (Exception e) {
                            cancelLoading(fragment, e.getMessage());
                            Timber.e(e);
                        }
                    }
                });
    }

    // True when the model serializes to anything besides an empty JSON object
    private boolean needsUpdate(Object object) {
        // Gson leaves out null fields by default, so a model with every field null gives "{}",
        // which becomes empty after the braces are stripped, and the result is false. A model with
        // one field set, for example {"a":1}, leaves "\"a\":1", and the result is true.
        return !new Gson().toJson(object).replace("{", "").replace("}", "").isEmpty();
    }

    /**
     * OTP sign-in. It follows the same post-then-sync flow as createSignedUser, but takes no
     * provider token, marks the phone as verified and sends the consent flags and the given phone
     * number. Failures go to the mobile fragment through cancelLoadingOtp, and there is no
     * phone-number-required branch.
     */
    public void createOTPSignedUser(final SignInUsingMobile fragment, final String phoneNumber) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<UserResponseModel>() {
                    @Override
                    protected UserResponseModel doWork() {
                        UserRequestModel userRequestModel = storeRetrieveDetails.getUserModelUpdate();
                        UserResponseModel userResponseModel = null;
                        try {
                            getServerClient();
                            userRequestModel.setDevices(getDeviceList(null));
                            userRequestModel.setAppLevelInfo(getAppLevelInfo(""));
                            userRequestModel.setIsGeneralApp(false);
                            userRequestModel.setPhoneVerified(true);
                            userRequestModel.setIdCorporate("rin");
                            // The two consent answers are read from the local completion store and
                            // copied onto the request as stored.
                            boolean subscriptionAllowed = storeRetrieveDetails.getBooleanCompletion("subscription_offers");
                            boolean ageAllowed = storeRetrieveDetails.getBooleanCompletion("age_above_eighteen");
                            userRequestModel.setReciveOffers(subscriptionAllowed);
                            userRequestModel.setAgeAbove18(ageAllowed);
                            // The phone number given here replaces whatever number the pending
                            // model held.
                            userRequestModel.setPhoneNumber(phoneNumber);
                            userResponseModel = client.usersPost(userRequestModel, Constants.getAppVersion());
                            // As in createSignedUser, the model is persisted as unauthenticated
                            // until the UI step sees a successful response.
                            userRequestModel.setIsAuthenticated(false);
                            storeRetrieveDetails.userModelUpdate = userRequestModel;
                            storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                        } catch (Exception e) {
                            Timber.e(e);
                            return null;
                        }
                        return userResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(UserResponseModel userResponseModel) {
                        try {
                            if (userResponseModel != null && Constants.isSuccessResponse(userResponseModel.getStatus())) {
                                // The id must be stored before backwardSync, which requires a
                                // non-empty userID and an authenticated complete model.
                                getUserData(userResponseModel);
                                storeRetrieveDetails.getUserModelUpdate().setIsAuthenticated(true);
                                storeRetrieveDetails.userModelComplete.setIsAuthenticated(true);
                                if (userResponseModel.getData().getFirstName() != null
                                        && !userResponseModel.getData().getFirstName().equals("")
                                        && !userResponseModel.getData().getFirstName().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setFirstName(userResponseModel.getData().getFirstName());
                                    storeRetrieveDetails.userModelComplete.setFirstName(userResponseModel.getData().getFirstName());
                                }
                                if (userResponseModel.getData().getPhoneNumber() != null
                                        && !userResponseModel.getData().getPhoneNumber().equals("")
                                        && !userResponseModel.getData().getPhoneNumber().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setPhoneNumber(userResponseModel.getData().getPhoneNumber());
                                    storeRetrieveDetails.userModelComplete.setPhoneNumber(userResponseModel.getData().getPhoneNumber());
                                }
                                if (userResponseModel.getData().getEmail() != null
                                        && !userResponseModel.getData().getEmail().equals("")
                                        && !userResponseModel.getData().getEmail().equalsIgnoreCase("none")) {
                                    storeRetrieveDetails.getUserModelUpdate().setEmail(userResponseModel.getData().getEmail());
                                    storeRetrieveDetails.userModelComplete.setEmail(userResponseModel.getData().getEmail());
                                }
                                // Unlike the social flow, there is no fallback picture URL to
                                // download when the server has no picture.
                                if (userResponseModel.getData().getProfilePic() != null) {
                                    Constants.downloadLogo(userResponseModel.getData().getProfilePic(), "profilePic");
                                    storeRetrieveDetails.userModelComplete.setProfilePic(userResponseModel.getData().getProfilePic());
                                    storeRetrieveDetails.getUserModelUpdate().setProfilePic(userResponseModel.getData().getProfilePic());
                                }
                                storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                                // The SignInUsingMobile fragment is passed on, so the sync result
                                // is reported through selectWhereToSend or cancelLoadingOtp.
                                backwardSync(new Sync(), fragment, null);
                            } else if (userResponseModel != null
                                    && userResponseModel.getError() != null) {
                                // A VersionMismatch error shows the raw message as a pop-up; any
                                // other error gets "Please try again" appended.
                                if (userResponseModel.getError().getType().equalsIgnoreCase("VersionMismatch"))
                                    cancelLoadingWithOtpPopUp(fragment, userResponseModel.getError().getMessage());
                                else
                                    cancelLoadingOtp(fragment, userResponseModel.getError().getMessage());
                            } else {
                                cancelLoadingOtp(fragment, "Error Signing in");
                            }
                        } catch (Exception e) {
                            cancelLoadingOtp(fragment, e.getMessage());
                            Timber.e(e);
                        }
                    }
                });
    }

    private void cancelLoadingOtp(SignInUsingMobile fragment, String message) {
        // Non-pop-up error on the mobile screen, with a retry hint on a new line after the
        // message.
        fragment.cancelLoadingOtp(message + "\n Please try again", false);
    }

    private void cancelLoadingWithOtpPopUp(SignInUsingMobile fragment, String message) {
        // Pop-up error on the mobile screen, showing the message unchanged.
        fragment.cancelLoadingOtp(message, true);
    }

    /**
     * Looks up the user by the stored email and, on success, refreshes userID and the stored user
     * data. When the first tag is "performSync", success continues the forward sync and failure
     * ends it with a false result on whichever screen started it. calledFrom[0] is read on both
     * paths, so callers must pass at least one tag.
     */
    private void getUserWithEmail(final Fragment fragment, final BaseFragmentActivity activity, final String... calledFrom) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<UserResponseModel>() {
                    @Override
                    protected UserResponseModel doWork() {
                        UserResponseModel userResponseModel = null;
                        try {
                            userResponseModel = client.usersGet(Constants.getAppVersion(), storeRetrieveDetails.getUserEmail());
                        } catch (Exception e) {
                            // A failed request leaves the response null, which sends the UI step
                            // to its failure branch.
                            Timber.e(e);
                        }
                        return userResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(UserResponseModel userResponseModel) {
                        if (userResponseModel != null && Constants.isSuccessResponse(userResponseModel.getStatus())) {
                            getUserData(userResponseModel);
                            if ("performSync".equals(calledFrom[0])) {
                                forwardSyncContinue(fragment, activity);
                            }
                        } else if ("performSync".equals(calledFrom[0])) {
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Entry point of the forward sync. With a stored email the user id is refreshed by email
     * first; with an empty email it goes straight to pushing progress. Completion is reported to a
     * SlidingMenuNewFragment or a HomePageActivity.
     */
    public void forwardSync(final Fragment fragment, final BaseFragmentActivity activity) {
        Fragment fragmentRef = new WeakReference<>(fragment).get();
        if (!storeRetrieveDetails.getUserEmail().equalsIgnoreCase(""))
            getUserWithEmail(fragmentRef, activity, "performSync");
        else
            forwardSyncContinue(fragmentRef, activity);
    }


    /**
     * Shows "Updating Progress" and starts the progress push. If setting up either step throws,
     * the sync ends at once with a false result.
     */
    private void forwardSyncContinue(Fragment fragmentRef, BaseFragmentActivity activity) {
        try {
            if (fragmentRef instanceof SlidingMenuNewFragment) {
                ((SlidingMenuNewFragment) fragmentRef).setUpdateMessage("Updating Progress");
            } else if (activity instanceof HomePageActivity) {
                ((HomePageActivity) activity).setUpdateMessage("Updating Progress");
            }
            progressCompletePut(fragmentRef, activity);
        } catch (Exception e) {
            Timber.e(e);
            if (fragmentRef instanceof SlidingMenuNewFragment) {
                ((SlidingMenuNewFragment) fragmentRef).cancelProgressDialog(false);
            } else if (activity instanceof HomePageActivity) {
                ((HomePageActivity) activity).syncCompleted(false);
            }
        }
    }

    /**
     * Asks the server for data newer than the Sync's lastUpdated and stores it when the server
     * says a sync is required. The method does nothing, and calls back to nobody, unless userID is
     * non-empty and the complete user model is marked authenticated. Callers that show a loading
     * state must meet those conditions before calling it.
     */
    public void backwardSync(final Sync initiateSync, final Fragment fragment, final BaseFragmentActivity activity) {
        if (instance.userID != null && !instance.userID.equalsIgnoreCase("") &&
                storeRetrieveDetails.userModelComplete.getIsAuthenticated() != null
                && storeRetrieveDetails.userModelComplete.getIsAuthenticated()) {
            Needle.onBackgroundThread().withThreadPoolSize(200).
                    execute(new UiRelatedTask<Sync>() {
                        @Override
                        protected Sync doWork() {
                            Sync sync = null;
                            try {
                                getServerClient();
                                // Logs the timestamp being sent; an initial Sync with no data
                                // skips the log.
                                if (initiateSync != null && initiateSync.getData() != null && initiateSync.getData().getLastUpdated() != null) {
                                    Log.w(ServerHelper.class.getSimpleName(), "last updated" + initiateSync.getData().getLastUpdated());
                                }
                                sync = client.syncIdPost(instance.userID, initiateSync, Constants.getAppVersion(), instance.userID);
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            return sync;
                        }

                        @Override
                        protected void thenDoUiRelatedWork(Sync sync) {
                            // Success needs a success status, non-null data and a non-null
                            // syncRequired flag; a response missing any of these counts as a
                            // failure.
                            if (sync != null
                                    && Constants.isSuccessResponse(sync.getStatus())
                                    && sync.getData() != null
                                    && sync.getData().getSyncRequired() != null) {
                                Log.w(ServerHelper.class.getSimpleName(), "sync required" + sync.getData().getSyncRequired());
                                // The application-wide flag is set as soon as the server answers
                                // correctly, even when nothing has to be stored.
                                ApplicationClass.setSyncSuccessful(true);
                                // When syncRequired is true, storeBackwardSyncData writes the data
                                // and reports completion itself; when it is false, completion is
                                // reported here right away.
                                if (sync.getData().getSyncRequired()) {
                                    storeBackwardSyncData(sync, fragment, activity);
                                } else {
                                    if (fragment instanceof SlidingMenuNewFragment) {
                                        ((SlidingMenuNewFragment) fragment).cancelProgressDialog(true);
                                    } else if (activity instanceof HomePageActivity) {
                                        ((HomePageActivity) activity).syncCompleted(true);
                                    }
                                }
                            } else {
                                // The failure message is the server's error message when present,
                                // otherwise "Unable to sync". The activity is notified only when
                                // no fragment was given.
                                if (fragment != null) {
                                    if (fragment instanceof Login) {
                                        cancelLoading((Login) fragment, sync == null || sync.getError() == null || sync.getError().getMessage() == null ? "Unable to sync" : sync.getError().getMessage());
                                    } else if (fragment instanceof SignInUsingMobile) {
                                        cancelLoadingOtp((SignInUsingMobile) fragment, sync == null || sync.getError() == null || sync.getError().getMessage() == null ? "Unable to sync" : sync.getError().getMessage());
                                    } else if (fragment instanceof SlidingMenuNewFragment) {
                                        ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                                    }
                                } else {
                                    if (activity instanceof HomePageActivity) {
                                        ((HomePageActivity) activity).syncCompleted(false);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Writes each list in a sync response into local stores on a background thread, then reports
     * to the screen that asked for the sync. Any exception not caught by an inner try stops the
     * remaining steps and becomes the error message. The lastUpdated timestamp is saved last, so
     * it only advances when every earlier step finished.
     */
    private void storeBackwardSyncData(final Sync syncModel, final Fragment fragment, final BaseFragmentActivity activity) {
        final StoreRetrieveDetails store = storeRetrieveDetails;
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<String>() {
                    @Override
                    protected String doWork() {
                        String error = null;
                        try {
                            // The voice flag is true exactly when the voice list is non-empty.
                            storeRetrieveDetails.storeBooleanCompletion("voicePaid", !syncModel.getData().getVoice().isEmpty());
                            List<String> paidCourse = syncModel.getData().getPaidCourse();
                            for (int index = 0; index < paidCourse.size(); index++) {
                                // Paid course names are stored as true in "userDetails" with their
                                // spaces removed.
                                store.storeBoolean("userDetails", Constants.removeSpaces(paidCourse.get(index)), true);
                            }
                            List<String> badges = syncModel.getData().getBadges();
                            if (badges != null
                                    && badges.size() > 0) {
                                for (int index = 0; index < badges.size(); index++) {
                                    // Badge entries named lastUnlockedGE, lastUnlockedRet and
                                    // lastUnlockedHosp are skipped; every other badge name is
                                    // stored as true in "userBadges".
                                    if (!badges.get(index).equals("lastUnlockedGE")
                                            && !badges.get(index).equals("lastUnlockedRet")
                                            && !badges.get(index).equals("lastUnlockedHosp")) {
                                        store.storeBoolean("userBadges", badges.get(index), true);
                                    }
                                }
                            }
                            List<String> userDetails = syncModel.getData().getUserDetails();
                            if (userDetails != null) {
                                for (int index = 0; index < userDetails.size(); index++) {
                                    // Entries have the form "key>value", so "refCount>3" stores
                                    // the integer 3 under refCount. An entry without '>' has no
                                    // value at index 1, and reading it throws, which aborts the
                                    // whole sync with an error.
                                    String[] keyValue = userDetails.get(index).split(">");
                                    if (keyValue[0].equalsIgnoreCase("refCount")) {
                                        storeRetrieveDetails.storeIntegerProgress("refCount", Integer.parseInt(keyValue[1]));
                                    } else if (keyValue[0].equals("language")) {
                                        if (activity != null) {
                                            Constants.setLocale(activity, keyValue[1]);
                                        } else if (fragment != null) {
                                            Constants.setLocale(fragment.getActivity(), keyValue[1]);
                                        }
                                        storeRetrieveDetails.storeStringUserDetails("language", keyValue[1]);
                                        OneSignal.sendTag("Language", keyValue[1]);
                                        FirebaseAnalytics.getInstance(ApplicationClass.getContext()).setUserProperty("language", keyValue[1]);
                                    } else if (keyValue[0].equals("career")) {
                                        // A career from the server is applied only when no career
                                        // is stored locally, so a local choice is kept.
                                        if (store.getCurrentCareerWithNoDefault().equalsIgnoreCase("")) {
                                            store.setCareer(keyValue[1]);
                                            store.storeStringUserDetails(keyValue[0], keyValue[1]);
                                        }
                                    } else {
                                        // Any other key is stored as a string. idFacebook and keys
                                        // containing "gender" are also copied to the complete
                                        // model, inside their own try so a failure there does not
                                        // abort the sync.
                                        store.storeStringUserDetails(keyValue[0], keyValue[1]);
                                        try {
                                            if (keyValue[0].equalsIgnoreCase("idFacebook")) {
                                                store.userModelComplete.setIdFacebook(keyValue[1]);
                                            }
                                            if (keyValue[0].contains("gender")) {
                                                store.userModelComplete.setGender(keyValue[1]);
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                    }
                                }
                            }
                            try {
                                // Builds a quoted, comma-separated list: ["q1","q2"] gives
                                // "'q1','q2',", and the trailing comma is cut to give "'q1','q2'".
                                // An empty list stores "". Its own try keeps missing game data
                                // from failing the sync.
                                final StringBuilder sb = new StringBuilder();
                                for (int index = 0; index < syncModel.getData().getGameQuestionsCompleted().size(); index++) {
                                    sb.append("'").append(syncModel.getData().getGameQuestionsCompleted().get(index)).append("',");
                                }
                                String noQuestions = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                                // The builder is cleared and refilled with the trimmed text, so
                                // toString below returns the list without the trailing comma.
                                sb.delete(0, sb.length());
                                sb.append(noQuestions);
                                storeRetrieveDetails.storeStringCompletion("games_questions_attempted", sb.toString());
                                storeRetrieveDetails.storeIntegerProgress("coins_earned_in_games", syncModel.getData().getCoinsEarned());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<String> completed = syncModel.getData().getCompleted();
                            if (completed != null
                                    && completed.size() > 0) {
                                for (int index = 0; index < completed.size(); index++) {
                                    // Each completed item id is stored as true in "userProgress".
                                    store.storeBoolean("userProgress", completed.get(index), true);
                                }
                            }
                            List<String> settings = syncModel.getData().getSettings();
                            if (settings != null
                                    && settings.size() > 0) {
                                for (int index = 0; index < settings.size(); index++) {
                                    String[] keyValue = settings.get(index).split(">");
                                    // "name>true" in any letter case stores true; any other value,
                                    // such as "name>yes", stores false.
                                    if (keyValue[1].equalsIgnoreCase("true")) {
                                        store.storeBoolean("userSettings", keyValue[0], true);
                                    } else {
                                        store.storeBoolean("userSettings", keyValue[0], false);
                                    }
                                }
                            }
                            List<String> progress = syncModel.getData().getProgress();
                            if (progress != null
                                    && progress.size() > 0) {
                                Log.w(ServerHelper.class.getSimpleName(), "Progress data size>1");
                                for (int index = 0; index < progress.size(); index++) {
                                    String[] keyValue = progress.get(index).split(">");
                                    Log.w(ServerHelper.class.getSimpleName(), "key " + keyValue[0] + " ;value " + keyValue[1]);
                                    // "placement" is kept as a string. Every other value is parsed
                                    // with the default-locale NumberFormat and truncated by
                                    // intValue; with a '.' decimal separator, "12.7" is stored as
                                    // 12.
                                    if (keyValue[0].equalsIgnoreCase("placement")) {
                                        store.storeString("userProgress", keyValue[0], keyValue[1]);
                                    } else {
                                        store.storeIntegerProgress(keyValue[0], NumberFormat.getInstance().parse(keyValue[1]).intValue());
                                    }
                                }
                            }
                            List<String> accuracyValues = syncModel.getData().getAccuracyValues();
                            if (accuracyValues != null
                                    && accuracyValues.size() > 0) {
                                for (int index = 0; index < accuracyValues.size(); index++) {
                                    // Entries look like "prefsName>k1=v1<k2=v2". For example,
                                    // "accA>x=5<y=7" writes x=5 and y=7 into the preferences file
                                    // "accA". Each pair has its own try, so one bad pair is
                                    // skipped and the rest are still written.
                                    String[] sharedPrefName = accuracyValues.get(index).split(">");
                                    SharedPreferences accuracySharedPref = ApplicationClass.getContext().getSharedPreferences(sharedPrefName[0], 0);
                                    String[] keyValue = sharedPrefName[1].split("<");
                                    SharedPreferences.Editor dataPut = accuracySharedPref.edit();
                                    for (String aKeyValue : keyValue) {
                                        String[] split = aKeyValue.split("=");
                                        try {
                                            dataPut.putInt(split[0], NumberFormat.getInstance().parse(split[1]).intValue());
                                            dataPut.apply();
                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                    }
                                }
                            }
                            // Accuracy-over-time items are handed to the store by name and value;
                            // a null list is skipped.
                            List<SyncDataAotItem> aot = syncModel.getData().getAot();
                            if (aot != null) {
                                for (SyncDataAotItem aotItem : aot) {
                                    storeRetrieveDetails.storeAccuracyOverTimeFromSync(aotItem.getName(), aotItem.getValue());
                                }
                            }
                            // Saving the server's lastUpdated as "updatedAt" comes last; the next
                            // Sync request carries this timestamp.
                            if (syncModel.getData().getSyncRequired()) {
                                dataSavedToServer(syncModel.getData().getLastUpdated());
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                            error = e.getMessage();
                        }
                        return error;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(String error) {
                        if (error == null) {
                            try {
                                // Downloads a file named "GE" followed by characters 2 and 3 of
                                // the current set id; for example, set id "xx05yy" gives "GE05". A
                                // failure is only printed and does not block the navigation below.
                                StaticFunctions.downloadFile("GE" + storeRetrieveDetails.getCurrentSetID().substring(2, 4), storeRetrieveDetails.getLang());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // On success, Login moves on with selectGoToPage, SignInUsingMobile
                            // with selectWhereToSend, and the menu closes its dialog with true.
                            // The activity is notified only when no fragment was given.
                            if (fragment != null) {
                                if (fragment instanceof Login) {
                                    ((Login) fragment).selectGoToPage();
                                }
                                if (fragment instanceof SignInUsingMobile) {
                                    ((SignInUsingMobile) fragment).selectWhereToSend();
                                }
                                if (fragment instanceof SlidingMenuNewFragment) {
                                    ((SlidingMenuNewFragment) fragment).cancelProgressDialog(true);
                                }
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(true);
                            }
                        } else {
                            // Failures are prefixed with "Error Syncing data : " on the sign-in
                            // screens; the menu or activity gets a plain false.
                            if (fragment != null) {
                                if (fragment instanceof Login) {
                                    cancelLoading((Login) fragment, "Error Syncing data : " + error);
                                } else if (fragment instanceof SignInUsingMobile) {
                                    cancelLoadingOtp((SignInUsingMobile) fragment, "Error Syncing data : " + error);
                                } else if (fragment instanceof SlidingMenuNewFragment) {
                                    ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                                }
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Pushes only the pending progress and session changes. It is skipped when userID is null, but
     * an empty id still passes this check. Session changes go out in their own task, which is
     * started first and not awaited.
     */
    public void progressPut() {
        if (userID != null) {
            sessionsPut();
            Needle.onBackgroundThread().withThreadPoolSize(200).
                    execute(new UiRelatedTask<CommonResponseModel>() {
                        @Override
                        protected CommonResponseModel doWork() {
                            CommonResponseModel commonResponseModel = null;
                            try {
                                // An empty progress delta sends nothing and leaves the response
                                // null, so the UI step changes nothing.
                                if (needsUpdate(storeRetrieveDetails.getProgressModelUpdate())) {
                                    // Both progress models get the local "updatedAt" stamp before
                                    // the delta is sent.
                                    storeRetrieveDetails.progressModelUpdate.setLastUpdated(tinyDB.getString("updatedAt"));
                                    storeRetrieveDetails.progressModelComplete.setLastUpdated(tinyDB.getString("updatedAt"));
                                    commonResponseModel = client.progressIduserPut(instance.userID, storeRetrieveDetails.getProgressModelUpdate(), Constants.getAppVersion(), instance.userID);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            return commonResponseModel;
                        }

                        @Override
                        protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                            if (commonResponseModel != null && Constants.isSuccessResponse(commonResponseModel.getStatus())) {
                                // The server's updatedAt is stored under "updatedAtServer",
                                // separate from the local "updatedAt" that backward sync writes.
                                dataTimeServer(commonResponseModel.getData().getUpdatedAt());
                                // The delta is reset only after a confirmed success, so a failed
                                // push keeps the pending changes for a later call.
                                storeRetrieveDetails.progressModelUpdate = new ProgressRequestModel();
                                storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.progress, false);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the pending user model to the existing user id. With isLoginSubstitute true, success
     * behaves like a sign-in: it stores the returned id, marks the user authenticated, starts a
     * backward sync and moves the Login screen on. Otherwise success clears the pending model and
     * tells a profile or mobile screen. The Boolean is unboxed in the UI step, so it must not be
     * null.
     */
    public void usersPut(final Boolean isLoginSubstitute, final AccessToken accessToken, final Fragment fragment) {
        if (userID != null) {
            Needle.onBackgroundThread().withThreadPoolSize(200).
                    execute(new UiRelatedTask<CommonResponseModel>() {
                        @Override
                        protected CommonResponseModel doWork() {
                            CommonResponseModel commonResponseModel = null;
                            try {
                                // Provider data, when given, is merged into the pending model,
                                // which is then replaced by the merged result.
                                if (accessToken != null)
                                    storeRetrieveDetails.userModelUpdate = getDataFromProvider(accessToken, storeRetrieveDetails.getUserModelUpdate());
                                storeRetrieveDetails.getUserModelUpdate().setDevices(getDeviceList(null));
                                commonResponseModel = client.usersIdPut(instance.userID, storeRetrieveDetails.getUserModelUpdate(), Constants.getAppVersion(), instance.userID);
                                Crashlytics.log(instance.userID + " " + "usersIDPut");
                            } catch (Exception e) {
                                Timber.e(e);
                                // A thrown request returns null, and the UI step ignores null, so
                                // the settings screen is told about the failure here through
                                // runOnUiThread.
                                if (fragment != null && fragment.getActivity() != null) {
                                    if (fragment instanceof SettingsProfileFragment) {
                                        fragment.getActivity().runOnUiThread(() -> ((SettingsProfileFragment) fragment).updateFailed("Unable to update the profile"));
                                    }
                                }
                                return null;
                            }
                            return commonResponseModel;
                        }

                        @Override
                        protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                            if (commonResponseModel != null) {
                                if (Constants.isSuccessResponse(commonResponseModel.getStatus())) {
                                    // The returned id replaces userID and is persisted.
                                    if (isLoginSubstitute) {
                                        SharedPreferences.Editor editor = instance.userDetails.edit();
                                        instance.userID = commonResponseModel.getData().getId();
                                        editor.putString("userId", instance.userID);
                                        editor.apply();
                                        File profilePicFile = new File(ApplicationClass.getContext().getApplicationInfo().dataDir + "/imgs/profilePic.png");
                                        // The provider picture URL is used only when no
                                        // "profilePic.png" file exists under the app's data
                                        // directory. That branch reads accessToken, so a
                                        // substitute login without a local picture needs a
                                        // non-null token.
                                        if (!profilePicFile.exists()) {
                                            storeRetrieveDetails.userModelComplete.setProfilePic(accessToken.getUrl());
                                            storeRetrieveDetails.getUserModelUpdate().setProfilePic(accessToken.getUrl());
                                            Constants.downloadLogo(accessToken.getUrl(), "profilePic");
                                        }
                                        storeRetrieveDetails.getUserModelUpdate().setIsAuthenticated(true);
                                        storeRetrieveDetails.userModelComplete.setIsAuthenticated(true);
                                        storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                                        Sync sync = new Sync();
                                        SyncData syncData = new SyncData();
                                        // The Sync carries the last saved "updatedAt" timestamp.
                                        syncData.setLastUpdated(tinyDB.getString("updatedAt"));
                                        sync.setData(syncData);
                                        backwardSync(sync, fragment, null);
                                        Toast.makeText(ApplicationClass.getContext(), "Retrieving Details", Toast.LENGTH_SHORT).show();
                                        // selectGoToPage runs right away, and a later backward
                                        // sync success on a Login fragment calls it again.
                                        if (fragment != null) {
                                            if (fragment instanceof Login) {
                                                ((Login) fragment).selectGoToPage();
                                            }
                                        }
                                    } else {
                                        // A normal profile update clears the pending model to null
                                        // and persists that state.
                                        storeRetrieveDetails.userModelUpdate = null;
                                        storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
                                        if (fragment != null) {
                                            if (fragment instanceof SettingsProfileFragment) {
                                                ((SettingsProfileFragment) fragment).updateSuccess();
                                            } else if (fragment instanceof UserDetailFormAfterSkip) {
                                                ((UserDetailFormAfterSkip) fragment).updateSuccess();
                                            } else if (fragment instanceof SignInUsingMobile) {
                                                ((SignInUsingMobile) fragment).selectWhereToSend();
                                            }
                                        }
                                    }
                                } else {
                                    // Error responses go to Login only in the substitute case,
                                    // which returns early; otherwise they go to the settings or
                                    // mobile screen.
                                    if (isLoginSubstitute) {
                                        if (fragment instanceof Login) {
                                            cancelLoading((Login) fragment, commonResponseModel.getError().getMessage());
                                            return;
                                        }
                                    }
                                    if (fragment != null) {
                                        if (fragment instanceof SettingsProfileFragment) {
                                            ((SettingsProfileFragment) fragment).updateFailed(commonResponseModel.getError().getMessage());
                                        } else if (fragment instanceof SignInUsingMobile) {
                                            ((SignInUsingMobile) fragment).cancelLoadingOtp(commonResponseModel.getError().getMessage(), false);
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sends pending session details when they are not empty, and resets them after a success, so a
     * failed send keeps them for the next progressPut.
     */
    private void sessionsPut() {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel commonResponseModel = null;
                        try {
                            if (needsUpdate(storeRetrieveDetails.sessionDetailsUpdate))
                                commonResponseModel = client.sessionsIdUserPut(instance.userID, storeRetrieveDetails.sessionDetailsUpdate, Constants.getAppVersion(), instance.userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return commonResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                        if (commonResponseModel != null && Constants.isSuccessResponse(commonResponseModel.getStatus())) {
                            storeRetrieveDetails.sessionDetailsUpdate = new SessionDetails();
                            storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.session, false);
                        }
                    }
                });
    }

    /**
     * Sends the in-memory events model, but only when an "eventsUpdate" object is stored in
     * TinyDB. After a success the model is replaced by an empty one and persisted.
     */
    public void eventsPut() {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel commonResponseModel = null;
                        try {
                            if (tinyDB.getObject("eventsUpdate", Events.class) != null) {
                                commonResponseModel = client.eventIduserPut(instance.userID, storeRetrieveDetails.eventsUpdate, Constants.getAppVersion(), instance.userID);
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return commonResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                        try {
                            if (commonResponseModel != null && Constants.isSuccessResponse(commonResponseModel.getStatus())) {
                                storeRetrieveDetails.eventsUpdate = new Events();
                                storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.events, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * First request of the forward sync chain. It sends the full progress model only when a
     * "progressModel" object is stored in TinyDB; otherwise the response stays null and the chain
     * stops with a false result. On success it records the server time and moves on to
     * usersCompletePut.
     */
    private void progressCompletePut(final Fragment fragment, final BaseFragmentActivity activity) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel commonResponseModel = null;
                        try {
                            if (tinyDB.getObject("progressModel", ProgressRequestModel.class) != null) {
                                // Both models get the local "updatedAt" stamp, but the complete
                                // model, not the delta, is the one sent.
                                storeRetrieveDetails.progressModelUpdate.setLastUpdated(tinyDB.getString("updatedAt"));
                                storeRetrieveDetails.progressModelComplete.setLastUpdated(tinyDB.getString("updatedAt"));
                                commonResponseModel = client.progressIduserPut(instance.userID, storeRetrieveDetails.progressModelComplete, Constants.getAppVersion(), instance.userID);
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return commonResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                        if (commonResponseModel != null && Constants.isSuccessResponse(commonResponseModel.getStatus())) {
                            dataTimeServer(commonResponseModel.getData().getUpdatedAt());
                            try {
                                if (fragment instanceof SlidingMenuNewFragment) {
                                    ((SlidingMenuNewFragment) fragment).setUpdateMessage("Updating Progress");
                                } else if (activity instanceof HomePageActivity) {
                                    ((HomePageActivity) activity).setUpdateMessage("Updated Progress");
                                }
                                usersCompletePut(fragment, activity);
                            } catch (Exception e) {
                                Timber.e(e);
                                if (fragment instanceof SlidingMenuNewFragment) {
                                    ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                                } else if (activity instanceof HomePageActivity) {
                                    ((HomePageActivity) activity).syncCompleted(false);
                                }
                            }
                        } else {
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the full user model. The UI step ignores the response and always moves on to
     * sessionsCompletePut, so a failed user push does not stop the chain.
     */
    private void usersCompletePut(final Fragment fragment, final BaseFragmentActivity activity) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel commonResponseModel = null;
                        try {
                            commonResponseModel = client.usersIdPut(instance.userID, storeRetrieveDetails.userModelComplete, Constants.getAppVersion(), instance.userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return commonResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                        try {
                            sessionsCompletePut(fragment, activity);
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).setUpdateMessage("Updating User Data");
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).setUpdateMessage("Updating User Data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Last push of the forward sync. It sends the full session details and, whatever the response,
     * builds a Sync from the local "updatedAt". An authenticated user continues to backwardSync;
     * otherwise the sync is reported complete with true.
     */
    private void sessionsCompletePut(final Fragment fragment, final BaseFragmentActivity activity) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel commonResponseModel = null;
                        try {
                            commonResponseModel = client.sessionsIdUserPut(instance.userID, storeRetrieveDetails.sessionDetailsComplete, Constants.getAppVersion(), instance.userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return commonResponseModel;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel commonResponseModel) {
                        try {
                            Sync sync = new Sync();
                            SyncData syncData = new SyncData();
                            syncData.setLastUpdated(tinyDB.getString("updatedAt"));
                            sync.setData(syncData);
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).setUpdateMessage("Updating session data");
                                if (storeRetrieveDetails.userModelComplete.getIsAuthenticated() != null
                                        && storeRetrieveDetails.userModelComplete.getIsAuthenticated()) {
                                    backwardSync(sync, fragment, null);
                                } else {
                                    ((SlidingMenuNewFragment) fragment).cancelProgressDialog(true);
                                }
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).setUpdateMessage("Updated session data");
                                if (storeRetrieveDetails.userModelComplete.getIsAuthenticated() != null
                                        && storeRetrieveDetails.userModelComplete.getIsAuthenticated()) {
                                    backwardSync(sync, null, activity);
                                } else {
                                    ((HomePageActivity) activity).syncCompleted(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fragment instanceof SlidingMenuNewFragment) {
                                ((SlidingMenuNewFragment) fragment).cancelProgressDialog(false);
                            } else if (activity instanceof HomePageActivity) {
                                ((HomePageActivity) activity).syncCompleted(false);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the server's lastUpdated as the local "updatedAt"; a null value is stored as "".
     */
    public void dataSavedToServer(String updatedAt) {
        if (updatedAt == null) {
            updatedAt = "";
        }
        tinyDB.putString("updatedAt", updatedAt);
    }

    /**
     * Stores a server updatedAt under "updatedAtServer"; a null value is stored as "".
     */
    private void dataTimeServer(String updatedAt) {
        if (updatedAt == null) {
            updatedAt = "";
        }
        tinyDB.putString("updatedAtServer", updatedAt);
    }

    private void cancelLoadingWithPopUp(Login fragment, String message) {
        // Pop-up error on the Login screen, showing the message unchanged.
        fragment.cancelLoading(message, true);
    }

    private void cancelLoading(Login fragment, String message) {
        // Non-pop-up error on the Login screen, with a retry hint on a new line after the message.
        fragment.cancelLoading(message + "\n Please try again", false);
    }

    /**
     * Copies provider identity onto both the given request model and the complete model, then
     * persists the complete model. A Facebook token sets the Facebook id and clears the Google id;
     * any other platform does the opposite. The country is taken from the device configuration
     * whether or not a token is given.
     */
    private UserRequestModel getDataFromProvider(AccessToken accessToken, UserRequestModel userRequestModel) {
        UserRequestModel userModelComplete = storeRetrieveDetails.userModelComplete;
        if (accessToken != null) {
            if (accessToken.getMedium() == AccessToken.Platform.FACEBOOK) {
                userRequestModel.setIdFacebook(accessToken.getUserId());
                userModelComplete.setIdFacebook(accessToken.getUserId());
                userRequestModel.setIdGoogle(null);
                userModelComplete.setIdGoogle(null);
            } else {
                userRequestModel.setIdGoogle(accessToken.getUserId());
                userModelComplete.setIdGoogle(accessToken.getUserId());
                userRequestModel.setIdFacebook(null);
                userModelComplete.setIdFacebook(null);
            }
            userRequestModel.setFirstName(accessToken.getUserName());
            Crashlytics.setUserName(accessToken.getUserName());
            userModelComplete.setFirstName(accessToken.getUserName());
            // Email is kept from the token unless the user is logged in, has a local email that
            // differs from the token's, and the token's email is null or empty. For example,
            // logged in with local "a@x" and a token email of "" leaves "a@x" in place.
            if (!storeRetrieveDetails.isLoggedIn()
                    || storeRetrieveDetails.getUserEmail().trim().equalsIgnoreCase("")
                    || storeRetrieveDetails.getUserEmail().trim().equalsIgnoreCase(accessToken.getEmail())
                    || (accessToken.getEmail() != null && !accessToken.getEmail().equalsIgnoreCase(""))) {
                userRequestModel.setEmail(accessToken.getEmail());
                userModelComplete.setEmail(accessToken.getEmail());
                Crashlytics.setUserEmail(accessToken.getEmail());
            }
            userRequestModel.setGender(accessToken.getGender());
            userModelComplete.setGender(accessToken.getGender());
            userRequestModel.setProfilePic(accessToken.getUrl());
            userModelComplete.setProfilePic(accessToken.getUrl());
        }
        try {
            // From API level 24 the country comes from the first configured locale, and before
            // that from the single legacy locale. An empty country code leaves the field
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!configuration.getLocales().get(0).getCountry().equals("")) {
                    userRequestModel.setCountry(configuration.getLocales().get(0).getCountry());
                    userModelComplete.setCountry(configuration.getLocales().get(0).getCountry());
                }
            } else {
                if (!configuration.locale.getCountry().equals("")) {
                    userRequestModel.setCountry(configuration.locale.getCountry());
                    userModelComplete.setCountry(configuration.locale.getCountry());
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        storeRetrieveDetails.userModelComplete = userModelComplete;
        storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.user, false);
        return userRequestModel;
    }

    /**
     * Builds the one device entry sent with user requests: device id, push token, app and OS
     * versions, and model. A null token falls back to the current Firebase token, or to "" when
     * Firebase has none; an empty token leaves the GCM id unset. The list is also put on the
     * complete model.
     */
    public List<UserRequestModelDevicesItem> getDeviceList(String firebaseToken) {
        UserRequestModelDevicesItem userRequestModelDevicesItem = new UserRequestModelDevicesItem();
        userRequestModelDevicesItem.setIdDevice(Constants.getDeviceID());
        if (firebaseToken == null) {
            if (FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
                firebaseToken = FirebaseInstanceId.getInstance().getToken();
            } else {
                firebaseToken = "";
            }
        }
        if (!firebaseToken.equals("")) {
            userRequestModelDevicesItem.setIdGCM(firebaseToken);
        }
        userRequestModelDevicesItem.setVersionApp(Constants.getAppVersion());
        userRequestModelDevicesItem.setVersionOS(String.valueOf(Build.VERSION.SDK_INT));
        userRequestModelDevicesItem.setModel(Constants.getDeviceName());
        instance.deviceList = new ArrayList<>();
        instance.deviceList.add(userRequestModelDevicesItem);
        storeRetrieveDetails.userModelComplete.setDevices(instance.deviceList);
        return instance.deviceList;
    }

    /**
     * Passing "" means use the stored app language. If that is also "", the language already on
     * the shared info object is left as it is.
     */
    private UserRequestModelAppLevelInfo getAppLevelInfo(String language) {
        if (instance.userModelAppLevelInfo == null) {
            instance.userModelAppLevelInfo = new UserRequestModelAppLevelInfo();
        }
        if (language.equalsIgnoreCase(""))
            language = storeRetrieveDetails.getLang();
        if (!language.equalsIgnoreCase(""))
            instance.userModelAppLevelInfo.setLanguage(language);
        storeRetrieveDetails.userModelComplete.setAppLevelInfo(instance.userModelAppLevelInfo);
        return instance.userModelAppLevelInfo;
    }

    /**
     * Builds the credentials provider, factory and client once; later calls return at once because
     * client is set.
     */
    private void getServerClient() {
        if (client != null)
            return;
        credentialsProvider = new CognitoCachingCredentialsProvider(
                ApplicationClass.getContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                AWSConfiguration.AMAZON_COGNITO_REGION);
        factory = new ApiClientFactory().credentialsProvider(credentialsProvider)
                .endpoint(Constants.getServerURL());
        client = factory.build(WolfeapivproductionClient.class);
    }

    /**
     * With a null response, userID is read from preferences, defaulting to "". With a response,
     * the returned id is taken and persisted under "userId".
     */
    private void getUserData(UserResponseModel userResponseModel) {
        if (userResponseModel == null) {
            instance.userID = instance.userDetails.getString("userId", "");
        } else {
            SharedPreferences.Editor editor = instance.userDetails.edit();
            instance.userID = userResponseModel.getData().getId();
            editor.putString("userId", instance.userID);
            editor.apply();
        }
        // Continues when the id is null or has non-blank text, so "" or "   " skips the flags and
        // analytics ids. When a response is present, its data is also copied into the local store.
        if (instance.userID == null || !instance.userID.trim().equals("")) {
            try {
                TinyDB.getInstance().putBoolean("userIDSet", true);
                if (userResponseModel != null)
                    storeRetrieveDetails.setUserData(userResponseModel.getData());
                Crashlytics.setUserIdentifier(instance.userID);
                storeRetrieveDetails.mFirebaseAnalytics.setUserId(instance.userID);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Posts one interview speaking attempt and keeps a local copy under "interview_speaking_data".
     * A copy is added only when no stored entry has the same level; the post is sent either way.
     * The response is kept in a field of the task so the UI step can read it.
     */
    public void sendInterviewSpeakingData(final List<InterviewGameRequestAudioQuestionsItem> audioQuestionList, final String audioUrl, final String level, final Fragment callingFragment) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<Void>() {
                    InterviewGameResponse interviewGameResponse = null;

                    @Override
                    protected Void doWork() {
                        try {
                            InterviewGameRequest interviewGameRequest = new InterviewGameRequest();
                            interviewGameRequest.setAudioQuestions(audioQuestionList);
                            interviewGameRequest.setAudioUrl(audioUrl);
                            interviewGameRequest.setIdUser(userID);
                            interviewGameRequest.setLevel(level);
                            interviewGameRequest.setStatus("uploaded");

                            ArrayList<Object> listObject = tinyDB.getListObject("interview_speaking_data", InterviewGameRequest.class);
                            boolean present = false;
                            for (Object object : listObject) {
                                // Levels are compared exactly; stored entries of other types are
                                // ignored.
                                if (object instanceof InterviewGameRequest && ((InterviewGameRequest) object).getLevel().equals(level)) {
                                    present = true;
                                    break;
                                }
                            }
                            if (!present) {
                                listObject.add(interviewGameRequest);
                                tinyDB.putListObject("interview_speaking_data", listObject);
                            }
                            interviewGameResponse = client.interviewGamePost(interviewGameRequest, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Void v) {
                        // Only an InterviewSpeakingMainFragment is told the outcome. Success means
                        // a non-null status that does not contain "fail", so a thrown request
                        // reports false.
                        if (!(callingFragment instanceof InterviewSpeakingMainFragment))
                            return;
                        if (interviewGameResponse != null && interviewGameResponse.getStatus() != null
                                && !interviewGameResponse.getStatus().contains("fail"))
                            ((InterviewSpeakingMainFragment) callingFragment).getServerResponse(true);
                        else
                            ((InterviewSpeakingMainFragment) callingFragment).getServerResponse(false);
                    }
                });
    }

    /**
     * Books an interview slot with status "booked". The given progress dialog is cancelled before
     * any result is shown. On success, mActivity is cast to SchedulingActivity, so it must be one.
     */
    public void setCourseSchedule(final ProgressDialog progressDialog, final String firstName, final String userEmail,
                                  final String userPhoneNumber, final String userLevel, final String scheduleStartTime, final FragmentActivity mActivity) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<CommonResponseModel>() {
                    final Schedule schedule = new Schedule();

                    @Override
                    protected CommonResponseModel doWork() {
                        CommonResponseModel returnData = null;
                        try {
                            schedule.setIdUser(userID);
                            schedule.setFirstName(firstName);
                            schedule.setEmail(userEmail);
                            schedule.setPhoneNumber(userPhoneNumber);
                            schedule.setLevel(userLevel);
                            schedule.setStatus("booked");
                            schedule.setStartTime(scheduleStartTime);
                            returnData = client.interviewSchedulePost(schedule, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return returnData;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(CommonResponseModel returnData) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        if (returnData != null && Constants.isSuccessResponse(returnData.getStatus())) {
                            Toast.makeText(ApplicationClass.getContext(), "Your slot has been booked successfully.", Toast.LENGTH_LONG).show();
                            ((SchedulingActivity) mActivity).onScheduleSuccess();
                        } else {
                            Toast.makeText(ApplicationClass.getContext(), "Your slot couldn't be booked. Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Fetches the premium email course status. On success it stores the remaining mail count and
     * the course id that sendEmail later reads. returnValue controls whether an
     * EmailUploadFragment gets uploadMail with the result.
     */
    public void statusEmail(final boolean returnValue, final Fragment fragment) {
        Needle.onBackgroundThread().withThreadPoolSize(100).
                execute(new UiRelatedTask<EmailCourseResponse>() {
                    @Override
                    protected EmailCourseResponse doWork() {
                        try {
                            return client.courseEmailStatusGet("emailPremium", userID, Constants.getAppVersion(), "", userID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(EmailCourseResponse emailCourseResponse) {
                        try {
                            if (emailCourseResponse != null && emailCourseResponse.getData() != null && emailCourseResponse.getStatus() != null && emailCourseResponse.getStatus().equalsIgnoreCase("success")) {
                                int count = emailCourseResponse.getData().getCount();
                                storeRetrieveDetails.storeIntegerProgress("email_course_mail_left", count);
                                // The loop runs 4 - count times. With count 1 it runs three times,
                                // each time marking the same premium set completed when the
                                // feature count for index 3 is at least 1. With a count of 4 or
                                // more it does not run.
                                for (int index = 0; index < 4 - count; index++) {
                                    if (PremiumFeatureInfoClass.getFeatureCount(3) >= count) {
                                        storeRetrieveDetails.storeSetCompleted(PremiumFeatureInfoClass.getPremiumSetID(3));
                                    }
                                }
                                storeRetrieveDetails.storeStringCompletion("email_course_unique_id", emailCourseResponse.getData().getId());
                                if (returnValue && fragment instanceof EmailUploadFragment) {
                                    ((EmailUploadFragment) fragment).uploadMail(true);
                                }
                            } else if (returnValue && fragment instanceof EmailUploadFragment) {
                                ((EmailUploadFragment) fragment).uploadMail(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (returnValue && fragment instanceof EmailUploadFragment) {
                                ((EmailUploadFragment) fragment).uploadMail(false);
                            }
                        }
                    }
                });
    }

    /**
     * Sends one text and/or one file to the email course whose id statusEmail stored under
     * "email_course_unique_id". Each item that is given is wrapped in a one-element list. The
     * callback receives the raw result, including null after a failure.
     */
    void sendEmail(final EmailCourseRequestTextsItem emailsItem, final EmailCourseRequestFilesItem filesItem, final Fragment emailUploadFragment) {
        Needle.onBackgroundThread().withThreadPoolSize(100).
                execute(new UiRelatedTask<EmailCourseResponse>() {
                    @Override
                    protected EmailCourseResponse doWork() {
                        try {
                            EmailCourseRequest emailCourseRequest = new EmailCourseRequest();
                            if (filesItem != null) {
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(filesItem);
                                emailCourseRequest.setFiles(arrayList);
                            }
                            if (emailsItem != null) {
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(emailsItem);
                                emailCourseRequest.setTexts(arrayList);
                            }
                            return client.courseEmailIdPut(storeRetrieveDetails.getStringCompletion("email_course_unique_id"), emailCourseRequest, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(EmailCourseResponse result) {
                        try {
                            if (emailUploadFragment instanceof EmailUploadFragment) {
                                ((EmailUploadFragment) emailUploadFragment).callBackAfterMailUpload(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches a page of the leaderboard. For "all" on a ProgressFragment, the data is cached,
     * freshness flags are set and every category page is reset to 1. For other types, the category
     * and its page number are recorded and a LeaderBoardRankingFragment gets the extra rows.
     * Without data, the ProgressFragment falls back to the cached board and the ranking fragment
     * gets null.
     */
    public void getRankingInfo(final Fragment progressFragment, final String leaderboardType, final String currentPage, final String pageSize, final String startFrom, final String fbIds) {
        Needle.onBackgroundThread().withThreadPoolSize(100).
                execute(new UiRelatedTask<Leaderboard>() {
                    @Override
                    protected Leaderboard doWork() {
                        try {
                            Timber.tag("startFrom").w("value%s", startFrom);
                            return client.leaderboardGet(userID, pageSize, userID, leaderboardType, currentPage, Constants.getAppVersion(), "", "", startFrom, fbIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.e("log exception %s", e.getMessage());
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Leaderboard leaderboardData) {
                        if (progressFragment != null && leaderboardData != null && leaderboardData.getData() != null) {
                            // Type "all" on any other fragment falls through to the branch below
                            // and is treated like a single category.
                            if (leaderboardType.equals("all") && progressFragment instanceof ProgressFragment) {
                                storeRetrieveDetails.storeStringCompletion("leaderboard_last_updated_time", Constants.getCurrentTime());
                                storeRetrieveDetails.storeBooleanCompletion("leaderboard_old_data", false);
                                storeRetrieveDetails.storeBooleanCompletion("leaderboard_new_fetch_required", false);
                                TinyDB.getInstance().putObjectLeaderboard(leaderboardData.getData());
                                ProgressFragment.leaderBoardClass = new LeaderBoardClass();
                                ProgressFragment.leaderBoardClass.setCurrentPageGeneral(1);
                                ProgressFragment.leaderBoardClass.setCurrentPageLanguage(1);
                                ProgressFragment.leaderBoardClass.setCurrentPageCareer(1);
                                ProgressFragment.leaderBoardClass.setCurrentPageFbFriends(1);
                                ((ProgressFragment) progressFragment).setLeaderBoardAdapter(leaderboardData.getData());
                            } else {
                                ProgressFragment.leaderBoardClass.setSelectedCategory(leaderboardType);
                                // An empty page string leaves all stored page numbers unchanged;
                                // unknown types match no case.
                                if (!currentPage.equals("")) {
                                    switch (leaderboardType) {
                                        case "general":
                                            ProgressFragment.leaderBoardClass.setCurrentPageGeneral(Integer.parseInt(currentPage));
                                            break;
                                        case "language":
                                            ProgressFragment.leaderBoardClass.setCurrentPageLanguage(Integer.parseInt(currentPage));
                                            break;
                                        case "career":
                                            ProgressFragment.leaderBoardClass.setCurrentPageCareer(Integer.parseInt(currentPage));
                                            break;
                                        case "fbFriends":
                                            ProgressFragment.leaderBoardClass.setCurrentPageFbFriends(Integer.parseInt(currentPage));
                                            break;
                                    }
                                }
                                if (progressFragment instanceof LeaderBoardRankingFragment) {
                                    ((LeaderBoardRankingFragment) progressFragment).CallBackLeaderBoardShowMore(leaderboardData.getData(), leaderboardType, Integer.parseInt(currentPage));
                                }
                            }
                        } else if (progressFragment instanceof ProgressFragment) {
                            storeRetrieveDetails.storeBooleanCompletion("leaderboard_old_data", true);
                            TinyDB tinyDB = TinyDB.getInstance();
                            ((ProgressFragment) progressFragment).setLeaderBoardAdapter(tinyDB.getLeaderboardDataObject());
                        } else if (progressFragment instanceof LeaderBoardRankingFragment) {
                            ((LeaderBoardRankingFragment) progressFragment).CallBackLeaderBoardShowMore(null, leaderboardType, Integer.parseInt(currentPage));
                        }
                    }
                });
    }

    /**
     * Fetches rank percentages and hands them to a ranking or progress fragment; any other
     * fragment, or a missing result, is ignored.
     */
    public void getRankPercentages(final Fragment fragment) {
        Needle.onBackgroundThread().withThreadPoolSize(100).
                execute(new UiRelatedTask<Leaderboard>() {
                    @Override
                    protected Leaderboard doWork() {
                        try {
                            return client.leaderboardPercentageGet(Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.e("log exception %s", e.getMessage());
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Leaderboard leaderboardData) {
                        if ((fragment instanceof LeaderBoardRankingFragment || fragment instanceof ProgressFragment)
                                && leaderboardData != null
                                && leaderboardData.getData() != null) {
                            if (fragment instanceof LeaderBoardRankingFragment) {
                                ((LeaderBoardRankingFragment) fragment).SavePercentageData(leaderboardData);
                            } else {
                                ((ProgressFragment) fragment).SavePercentageData(leaderboardData);
                            }
                        }
                    }
                });
    }

    /**
     * Requests a certificate for the current career, labelled with the career name followed by "
     * Course". The fragment is cast to DailyLessonsFragment, so it must be one.
     */
    public void sendCertificate(String email, Fragment dailyLessonsFragment) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<Certificate>() {
                    @Override
                    protected Certificate doWork() {
                        try {
                            final Certificate certificate = new Certificate();
                            certificate.setEmail(email);
                            certificate.setContent("");
                            certificate.setIdUser(userID);
                            certificate.setTemplate("https://assets.example/template/certificate_template.png");
                            certificate.setLevel(CourseInfo.getInstance().getCareerName(StoreRetrieveDetails.getInstance()
                                    .getCurrentCareer()) + " Course");
                            return client.certificatesGeneratePost(certificate, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Certificate certificate) {
                        ((DailyLessonsFragment) dailyLessonsFragment).certificateResponse(certificate != null && Constants.isSuccessResponse(certificate.getStatus()));
                    }
                });
    }

    /**
     * Requests an OTP for the number. Only a "success" status (any letter case) shows a toast and
     * re-enables the submit button; any other result changes nothing on screen.
     */
    public void generateOTP(String mobileNumber, SignInUsingMobile signInUsingMobile) {
        Needle.onBackgroundThread().withThreadPoolSize(200).
                execute(new UiRelatedTask<SMS>() {
                    @Override
                    protected SMS doWork() {
                        try {
                            final SMS sms = new SMS();
                            sms.setMobile(mobileNumber);
                            return client.generateotpPost(sms, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(SMS response) {
                        if (response != null && response.getStatus().equalsIgnoreCase("success")) {
                            Toast.makeText(ApplicationClass.getContext(), "OTP sent.", Toast.LENGTH_SHORT).show();
                            signInUsingMobile.submitMobileNumber.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * The number is sent with the country code prepended, so "+1" and "5550100" become
     * "+15550100". Success needs a "success" status, an echoed OTP equal to the entered one and a
     * passing Constants.OTPCheckSuccess on the signature. otpCodeEntered gets the number without
     * its country code.
     */
    public void verifyOTP(String countryCode, String mobileNumber, String otp, SignInUsingMobile signInUsingMobileFragment) {
        Needle.onBackgroundThread().withThreadPoolSize(200)
                .execute(new UiRelatedTask<SMS>() {
                    @Override
                    protected SMS doWork() {
                        try {
                            final SMS sms = new SMS();
                            sms.setMobile(countryCode + mobileNumber);
                            sms.setOtp(otp);
                            return client.verifyotpPost(sms, Constants.getAppVersion(), userID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        return null;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(SMS response) {
                        if (response != null && response.getStatus().equalsIgnoreCase("success") &&
                                response.getOtp() != null && response.getOtp().equals(otp)) {
                            if (Constants.OTPCheckSuccess(response.getSignature(), otp, response.getStatus()))
                                signInUsingMobileFragment.otpCodeEntered(mobileNumber);
                            else
                                signInUsingMobileFragment.OTPVerificationFailed();
                        } else
                            signInUsingMobileFragment.OTPVerificationFailed();
                    }
                });
    }

}
