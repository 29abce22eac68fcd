package com.zensatra.rinapp.commonClasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.adobe.mobile.Analytics;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixdador.model.WolfeapivproductionClient;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import timber.log.Timber;

/**
 * App-wide values (course codes, levels, languages, question types) and helpers shared by every
 * screen: analytics tags, sounds, network and device facts, dates, validation and locale.
 */
public class Constants {

    /**
     * Format of every stored time. Callers slice it (date at 0-10) and parse it back.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Set once the first error has been reported to Crashlytics (see ReleaseTree).
     */
    public static boolean logged = false;

    public static final Region AWS_BUCKET_REGION = Region.getRegion(Regions.AP_SOUTH_1);

    public static final String ttsPackageName = "com.google.android.tts";

    /**
     * Career codes that have levels of their own; GE first. Interview (IN) and e-mail (EM) sets
     * are listed apart by CourseInfo.
     */
    public static final String[] careerSet = {"GE", "HO", "RE", "BP", "NU", "FS", "BF"};

    /**
     * Level codes in course order; a set id is career + level + two-digit number, e.g. "GEEL01".
     */
    public static final ArrayList<String> levelList = new ArrayList<>(Arrays.asList("BL", "EL", "PL", "IL", "UL", "AL"));

    /**
     * Sets the placement test can place a user on; each is one badge on the road map.
     */
    public static final String[] placementLevels = {"BL01", "EL01", "PL01"};

    /**
     * Number of sets per career and level prefix, e.g. "GEBL" to 30. Filled from the database by
     * CourseInfo.
     */
    public static HashMap<String, Integer> levelCountMap = new HashMap<>();

    /**
     * Guide text per activity ("comp", "convo", "lesson", ...) of the current set. Replaced by
     * SetViewModel, never null.
     */
    public static HashMap<String, String> guideMap = new HashMap<>();

    /**
     * Language rows in the order of the language chooser: names, codes and names in the language
     * itself.
     */
    public static final String[] languageNames = {"English", "Hindi", "Telugu", "Marathi", "Kannada", "Tamil"};
    public static final String[] localeString = {"en", "hi", "te", "mr", "kn", "ta"};
    private static final String[] languageNamesLocal = {"English", "हिन्दी", "తెలుగు", "मराठी", "ಕನ್ನಡ", "தமிழ்"};

    /**
     * Languages the BPO (BP) course is offered in.
     */
    public static final String[] BPOLanguages = {"en", "hi"};

    /**
     * Default share of adaptive questions per skill, in percent; they add up to 100.
     */
    public static final HashMap<String, Integer> skillsRatioConstants = new HashMap<String, Integer>() {{
        put("speaking", 25);
        put("reading", 25);
        put("writing", 25);
        put("listening", 25);
    }};

    /**
     * Question types per skill. "A" types play audio, "T" types show text and "I" types show
     * images; A3, A9 and A10 are answered by voice, and T2, T10 and A1 are typed or arranged.
     */
    public static final ArrayList<String> listeningQnTypesAvailable = new ArrayList<>(Arrays.asList("A1", "A6", "A8"));
    public static final ArrayList<String> readingQnTypesAvailable = new ArrayList<>(Arrays.asList("T1", "T5", "T6", "T9", "I1", "I2", "I4"));
    public static final ArrayList<String> speakingQnTypesAvailable = new ArrayList<>(Arrays.asList("A3", "A9", "A10"));
    public static final ArrayList<String> writingQnTypesAvailable = new ArrayList<>(Arrays.asList("T2", "T10", "A1"));

    // ---------- analytics ----------

    public static void tagScreen(String screenName) {
        Analytics.trackState(screenName, null);
    }

    public static void tagEvent(String action, Map<String, Object> contextData) {
        Analytics.trackAction(action, contextData);
    }

    /**
     * Logs the screen by its class name as a Firebase "screen_view" event.
     */
    public static void tagScreenWolfe(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(ApplicationClass.getContext()).logEvent("screen_view", bundle);
    }

    /**
     * Logs a Firebase event. Firebase takes only letters, digits and underscores in a name, so
     * "CV Builder" is logged as "CV_Builder".
     */
    public static void triggerEvent(String eventName, HashMap<String, String> parameters, boolean saveToServer) {
        Bundle bundle = new Bundle();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        FirebaseAnalytics.getInstance(ApplicationClass.getContext()).logEvent(eventName.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
    }

    /**
     * Creates the Branch share link and keeps it (userProgress "shareLink"). With a screenshot or
     * a message, the share sheet opens with the message, the link and the picture; without the
     * link when Branch could not make one.
     */
    public static void generateBranchLink(Activity activity, File file, String message) {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("item/12345")
                .setTitle(activity.getString(R.string.app_name))
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
        LinkProperties lp = new LinkProperties()
                .setChannel("Android")
                .setFeature("share option")
                .addControlParameter("label", storeRetrieveDetails.getUserName())
                .addControlParameter("email", storeRetrieveDetails.getUserEmail());
        buo.generateShortUrl(activity, lp, (url, error) -> {
            if (error == null)
                storeRetrieveDetails.storeStringUserProgress("shareLink", url);
            if (file == null && message == null)
                return;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, ((message == null ? "" : message) + " " + (error == null ? url : "")).trim());
            if (file != null && file.exists()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.zensatra.rinapp.provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            activity.startActivity(Intent.createChooser(intent, "Share"));
        });
    }

    // ---------- remote settings ----------

    /**
     * Fetches the remote settings. The newest content database version is kept as
     * "NewVersionDatabase" for checkForNewDB and the database download.
     */
    public static void getRemoteConfigData(Activity activity) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnSuccessListener(activated -> {
            long databaseVersion = remoteConfig.getLong("database_version");
            if (databaseVersion > 0)
                StoreRetrieveDetails.getInstance().storeIntegerProgress("NewVersionDatabase", (int) databaseVersion);
        });
    }

    /**
     * True when the remote settings name a newer app version code than the installed one.
     */
    public static boolean checkForUpdate() {
        long latestVersionCode = FirebaseRemoteConfig.getInstance().getLong("latest_version_code");
        try {
            Context context = ApplicationClass.getContext();
            return latestVersionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * True when the remote settings name a newer content database than the one in use, which is
     * the bundled one or the last one downloaded ("localVersionDB").
     */
    public static boolean checkForNewDB() {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        int current = Math.max(DatabaseHelper.DATABASE_VERSION, storeRetrieveDetails.getIntegerProgress("localVersionDB", DatabaseHelper.DATABASE_VERSION));
        return storeRetrieveDetails.getIntegerProgress("NewVersionDatabase", DatabaseHelper.DATABASE_VERSION) > current;
    }

    /**
     * The YouTube id of the intro video for a language and gender, from the remote settings
     * ("intro_video_hi_female"); the English one when the language has none.
     */
    public static String getIntroVideoString(String language, String gender) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String suffix = gender.toLowerCase(Locale.ENGLISH);
        String videoId = remoteConfig.getString("intro_video_" + language + "_" + suffix);
        if (videoId == null || videoId.equals(""))
            videoId = remoteConfig.getString("intro_video_en_" + suffix);
        return videoId;
    }

    // ---------- server ----------

    /**
     * The backend's base URL: the "rinapp.server.url" system property when set, otherwise the
     * endpoint the client interface declares.
     */
    public static String getServerURL() {
        String url = System.getProperty("rinapp.server.url");
        if (url != null && !url.equals(""))
            return url;
        return WolfeapivproductionClient.class.getAnnotation(Service.class).endpoint();
    }

    public static boolean isSuccessResponse(String status) {
        return "success".equalsIgnoreCase(status);
    }

    /**
     * The OTP reply is genuine when its signature is the SHA-256 hex digest of the OTP followed by
     * the status, e.g. of "1234success".
     */
    public static boolean OTPCheckSuccess(String signature, String otp, String status) {
        return signature != null && signature.equalsIgnoreCase(sha256Hex(otp + status));
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves a picture from the web as "<dataDir>/imgs/<fileName>.png" on a background thread.
     */
    public static void downloadLogo(String url, String fileName) {
        File imageDir = FileUtils.getDataDir(ApplicationClass.getContext(), "imgs");
        new Thread(() -> {
            File image = new File(imageDir, fileName + ".png");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream inputStream = connection.getInputStream();
                     OutputStream outputStream = new FileOutputStream(image)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Timber.e(e);
                image.delete();
            }
        }).start();
    }

    // ---------- device ----------

    public static void playRawFile(int rawId) {
        Context context = ApplicationClass.getContext();
        if (!context.getSharedPreferences("userSettings", Context.MODE_PRIVATE).getBoolean("sounds", true))
            return;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer == null)
            return;
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationClass.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "NETWORK" is the connection type (e.g. "WIFI", "MOBILE", or "NONE") and "SPEED" the
     * downstream bandwidth in Mbps, as text.
     */
    public static HashMap<String, String> getNetworkInfo() {
        HashMap<String, String> info = new HashMap<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationClass.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkCapabilities capabilities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
        info.put("NETWORK", networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : "NONE");
        info.put("SPEED", String.valueOf(capabilities != null ? capabilities.getLinkDownstreamBandwidthKbps() / 1000f : 0f));
        return info;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            ApplicationClass.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGoogleTTSNotInstalled() {
        return !isAppInstalled(ttsPackageName);
    }

    /**
     * True when the media volume is at a fifth of its range or below.
     */
    public static boolean isLowVolume() {
        AudioManager audioManager = (AudioManager) ApplicationClass.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5;
    }

    /**
     * The device's ANDROID_ID. A device that reports none gets a random id, kept in userDetails
     * "deviceId", since session names take the id's last three characters.
     */
    public static String getDeviceID() {
        Context context = ApplicationClass.getContext();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null)
            return deviceId;
        SharedPreferences userDetails = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        deviceId = userDetails.getString("deviceId", "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            userDetails.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The installed version name, e.g. "1.0.2.7".
     */
    public static String getAppVersion() {
        Context context = ApplicationClass.getContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * Free space of the internal storage, in MB.
     */
    public static long getMemoryInMB() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Minimum height of an answer button: 8% of the screen height.
     */
    public static int setViewHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels * 8 / 100;
    }

    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup)
                enableDisableViewGroup((ViewGroup) view, enabled);
        }
    }

    // ---------- time ----------

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Seconds since the epoch of a time in getCurrentTime's format; 0 when it cannot be read.
     */
    public static long getTimeInEPOC(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "2019-03-07 17:05:00" gives "07.03.2019". Text in another format is returned as it is.
     */
    public static String convertDate(String time) {
        return reformat(time, "dd.MM.yyyy");
    }

    /**
     * "2019-03-07 17:05:00" gives "05:05 PM". Text in another format is returned as it is.
     */
    public static String getLocaleTime(String time) {
        return reformat(time, "hh:mm a");
    }

    private static String reformat(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).parse(time);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    // ---------- text ----------

    public static boolean isValidEmail(CharSequence email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    /**
     * An Indian mobile number: ten digits starting with 6 to 9, optionally after "+91" or "91".
     * Spaces and dashes are ignored.
     */
    public static boolean isValidPhone(CharSequence phone) {
        return phone != null && phone.toString().replaceAll("[\\s-]", "").matches("(\\+?91)?[6-9]\\d{9}");
    }

    public static String removeSpaces(String text) {
        return text.replaceAll("\\s+", "");
    }

    /**
     * Compares what was said with the correct answer word by word. The single entry's key is the
     * share of the answer's words that were said, in percent (0 to 100), and its value the list
     * of those words as they appear in the answer. Each spoken word counts once.
     */
    public static SparseArray<ArrayList> matching(String correctAnswer, String said) {
        List<String> answerWords = words(correctAnswer);
        List<String> saidWords = words(said);
        ArrayList<String> matchedWords = new ArrayList<>();
        for (String word : answerWords) {
            if (saidWords.remove(word))
                matchedWords.add(word);
        }
        int percentage = answerWords.isEmpty() ? 0 : matchedWords.size() * 100 / answerWords.size();
        SparseArray<ArrayList> result = new SparseArray<>();
        result.put(percentage, matchedWords);
        return result;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}']+")) {
            if (!word.isEmpty())
                words.add(word);
        }
        return words;
    }

    /**
     * Conversation ids of other careers fall back to the General English ones: false swaps the
     * career code for "GE" ("HOEL01CO" gives "GEEL01CO"); true also reads a review level as its
     * base level ("HOEA01CO" gives "GEEL01CO").
     */
    public static String getActualId(String id, boolean asBaseLevel) {
        String actualId = "GE" + id.substring(2);
        if (asBaseLevel && actualId.length() > 3 && actualId.charAt(3) == 'A')
            actualId = actualId.substring(0, 3) + "L" + actualId.substring(4);
        return actualId;
    }

    // ---------- language ----------

    /**
     * Switches the app's resources and default locale to the language code, e.g. "hi".
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Context each : new Context[]{context, context.getApplicationContext()}) {
            Resources resources = each.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * The English name of a language code; English for a code not offered.
     */
    public static String getLanguageName(String code) {
        int index = Arrays.asList(localeString).indexOf(code);
        return languageNames[Math.max(index, 0)];
    }

    /**
     * The name of a language in that language, e.g. "हिन्दी" for "hi"; English for a code not
     * offered.
     */
    public static String getLanguageNameInLocalLanguage(String code) {
        int index = Arrays.asList(localeString).indexOf(code);
        return languageNamesLocal[Math.max(index, 0)];
    }

    // ---------- progress ----------

    /**
     * Keeps a map of numbers in the SharedPreferences file of that name, e.g. "skillsRatio".
     * Sync sends such files as accuracy values.
     */
    public static void storeStaticValues(Context context, HashMap<String, Integer> values, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * {correct answers, questions attempted} of a skill ("Reading", "Writing", "Speaking",
     * "Listening"), from the "skillsTotalCorrect" and "skillsTotalAttempts" values.
     */
    public static int[] getSkillDetails(Context context, String skill) {
        String key = skill.toLowerCase(Locale.ENGLISH);
        int correct = context.getSharedPreferences("skillsTotalCorrect", Context.MODE_PRIVATE).getInt(key, 0);
        int attempted = context.getSharedPreferences("skillsTotalAttempts", Context.MODE_PRIVATE).getInt(key, 0);
        return new int[]{correct, attempted};
    }
}
