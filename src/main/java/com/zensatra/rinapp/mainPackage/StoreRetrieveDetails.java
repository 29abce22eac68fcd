/*
 * Keeps one shared store of a learner's progress, profile, session and event data, backed by four
 * SharedPreferences files and by model objects held through TinyDB. Each progress or user change
 * is written twice: into a "Complete" model and into an "Update" model, usually as the same item
 * object added to both lists. storeToTinyDB then persists the pair and, when asked and a network
 * is available, hands the update models to ServerHelper. Completion recorders such as
 * storeSetCompleted cascade into level and track completion, set per-key boolean flags and send
 * analytics events. getInstance must run first, because it builds the preference handles and loads
 * the saved models that every other method reads through the static instance.
 */
package com.zensatra.rinapp.mainPackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.FileUtils;
import com.zensatra.rinapp.commonClasses.ServerHelper;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixdador.model.model.CertificateList;
import com.ixdador.model.model.CertificateListDataItem;
import com.ixdador.model.model.Events;
import com.ixdador.model.model.JobModelResponse;
import com.ixdador.model.model.ProgressRequestModel;
import com.ixdador.model.model.ProgressRequestModelComprehensionsItem;
import com.ixdador.model.model.ProgressRequestModelConversationsItem;
import com.ixdador.model.model.ProgressRequestModelCurrentSetItem;
import com.ixdador.model.model.ProgressRequestModelGameHighscoresItem;
import com.ixdador.model.model.ProgressRequestModelGameQuestionsItem;
import com.ixdador.model.model.ProgressRequestModelGamesItem;
import com.ixdador.model.model.ProgressRequestModelLevelsItem;
import com.ixdador.model.model.ProgressRequestModelQuestionSetItem;
import com.ixdador.model.model.ProgressRequestModelQuestionsItem;
import com.ixdador.model.model.ProgressRequestModelScoresItem;
import com.ixdador.model.model.ProgressRequestModelSetsItem;
import com.ixdador.model.model.ProgressRequestModelSkillGrammar;
import com.ixdador.model.model.ProgressRequestModelSkillGrammarAccuracyOverTimeItem;
import com.ixdador.model.model.ProgressRequestModelTracksItem;
import com.ixdador.model.model.SessionDetails;
import com.ixdador.model.model.UserRequestModel;
import com.ixdador.model.model.UserRequestModelAppLevelInfo;
import com.ixdador.model.model.UserResponseModelData;
import com.onesignal.OneSignal;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class StoreRetrieveDetails {


    /**
     * Cumulative progress model covering everything recorded on this device, saved under the key
     * "progressModel"; getInstance replaces this fresh object with the saved copy when one loads.
     */
    public ProgressRequestModel progressModelComplete = new ProgressRequestModel();
    /**
     * Progress changes awaiting upload. The recorders add the same item object here as in
     * progressModelComplete, and this class only appends to or replaces entries in it; it never
     * clears it.
     */
    public ProgressRequestModel progressModelUpdate = new ProgressRequestModel();
    public UserRequestModel userModelComplete = new UserRequestModel();
    /**
     * Unlike its siblings, this starts null and stays null after loading when nothing was saved.
     * getUserModelUpdate creates it on first use, but storeToTinyDB reads the field directly and
     * so can pass null along.
     */
    public UserRequestModel userModelUpdate = null;
    public SessionDetails sessionDetailsComplete = new SessionDetails();
    public SessionDetails sessionDetailsUpdate = new SessionDetails();
    public Events eventsUpdate = new Events();
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Audio-guide player: playGuide assigns it, stopMediaPlayer releases it and sets it back to
     * null.
     */
    public MediaPlayer mpq;

    public SharedPreferences userDetails;
    private ArrayList<String> premiumSetIDs;
    private LinkedHashMap<String, String> premiumSetIDMap;
    private SharedPreferences userProgress;
    private SharedPreferences userCompletion;
    private SharedPreferences userSettings;
    /**
     * Each editor is created once in the constructor and reused, so every put made through one of
     * them is followed by a commit on that same editor.
     */
    private SharedPreferences.Editor editorDetails;
    private SharedPreferences.Editor editorProgress;
    private SharedPreferences.Editor editorCompletion;
    private SharedPreferences.Editor editorSettings;

    /**
     * Process-wide single instance; the rest of the class reaches its models through this field
     * rather than through this.
     */
    private static StoreRetrieveDetails instance;

    private CertificateList certificateList;
    /**
     * Fragment that started the current guide audio; stopMediaPlayer compares its id with the
     * caller's fragment before stopping playback.
     */
    private Fragment playingFragment;
    private TinyDB tinyDB;

    /**
     * Static so getInstance can read saved models right after construction; the instance field
     * tinyDB is obtained the same way for instance methods.
     */
    private static TinyDB tinyObject;

    /**
     * Held only in memory and not persisted, so each new process starts from this initial text
     * until setBlockingDetails changes it.
     */
    private String blockingDetails = "true#1#1";
    private static ServerHelper serverHelper;
    private JobModelResponse jobList;

    private static String[] filterArgs = new String[5];
    private DatabaseHelper databaseHelper;


    /**
     * Opens the four preference files in private mode (0) and caches one editor for each. Relies
     * on ApplicationClass.getContext() returning a usable context, so the first getInstance call
     * must not come before that.
     */
    private StoreRetrieveDetails() {
        tinyObject = TinyDB.getInstance();
        userProgress = ApplicationClass.getContext().getSharedPreferences("userProgress", 0);
        userDetails = ApplicationClass.getContext().getSharedPreferences("userDetails", 0);
        userCompletion = ApplicationClass.getContext().getSharedPreferences("userCompletion", 0);
        userSettings = ApplicationClass.getContext().getSharedPreferences("userSettings", 0);
        editorDetails = userDetails.edit();
        editorProgress = userProgress.edit();
        mpq = null;
        editorCompletion = userCompletion.edit();
        editorSettings = userSettings.edit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationClass.getContext());
    }

    /**
     * Double-checked creation. After constructing the instance, it loads the saved models by key
     * inside a try: a null result becomes a fresh model, except userModelUpdate, which stays null.
     * Any exception is logged and the instance is still returned with whatever had been loaded by
     * then.
     */
    public static StoreRetrieveDetails getInstance() {
        if (instance == null) {
            synchronized (StoreRetrieveDetails.class) {
                if (instance == null) {
                    instance = new StoreRetrieveDetails();
                    try {
                        serverHelper = ServerHelper.getInstance();
                        // The four "Complete" keys are read first; the "events" entry is read here
                        // but only eventsUpdate is assigned later.
                        ProgressRequestModel pC = (ProgressRequestModel) tinyObject.getObject("progressModel", ProgressRequestModel.class);
                        UserRequestModel uC = (UserRequestModel) tinyObject.getObject("userModel", UserRequestModel.class);
                        SessionDetails sC = (SessionDetails) tinyObject.getObject("sessionDetails", SessionDetails.class);
                        Events eC = (Events) tinyObject.getObject("events", Events.class);
                        instance.progressModelComplete = (pC == null) ? new ProgressRequestModel() : pC;
                        instance.userModelComplete = (uC == null) ? new UserRequestModel() : uC;
                        instance.sessionDetailsComplete = (sC == null) ? new SessionDetails() : sC;

                        // The same local variables are reused for the update keys, so the earlier
                        // values have already been assigned to the instance.
                        pC = (ProgressRequestModel) tinyObject.getObject("progressModelUpdate", ProgressRequestModel.class);
                        uC = (UserRequestModel) tinyObject.getObject("userModelUpdate", UserRequestModel.class);
                        sC = (SessionDetails) tinyObject.getObject("sessionDetailsUpdate", SessionDetails.class);
                        eC = (Events) tinyObject.getObject("eventsUpdate", Events.class);
                        instance.progressModelUpdate = (pC == null) ? new ProgressRequestModel() : pC;
                        instance.userModelUpdate = uC;
                        instance.sessionDetailsUpdate = (sC == null) ? new SessionDetails() : sC;
                        instance.eventsUpdate = (eC == null) ? new Events() : eC;
                        // These two are assigned last inside the try, so an exception while
                        // loading the models leaves them unset on the returned instance.
                        instance.tinyDB = TinyDB.getInstance();
                        instance.databaseHelper = DatabaseHelper.getInstance();
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to ServerHelper.getInstance() when the static field was never filled, for example
     * when getInstance's try block failed before that assignment.
     */
    private ServerHelper getServerHelper() {
        if (serverHelper == null) {
            serverHelper = ServerHelper.getInstance();
        }
        return serverHelper;
    }

    /**
     * Refreshes the cached DatabaseHelper. Assumes getInstance has already created instance;
     * otherwise this dereferences null.
     */
    public static void reAssignDbHelperInstance() {
        instance.databaseHelper = DatabaseHelper.getInstance();
    }


    public ProgressRequestModel getProgressModelUpdate() {
        return this.progressModelUpdate;
    }

    /**
     * Lazily creates the user update model, so callers going through this getter never see null.
     */
    public UserRequestModel getUserModelUpdate() {
        if (this.userModelUpdate == null) {
            this.userModelUpdate = new UserRequestModel();
        }
        return this.userModelUpdate;
    }

    public SessionDetails getSessionDetailsUpdate() {
        return this.sessionDetailsUpdate;
    }

    public Events getEventsUpdate() {
        return this.eventsUpdate;
    }

    /**
     * Two-letter career code that other methods prepend to keys such as "<career>_setId",
     * "<career>_score" and "end_test_count_user<career>"; empty when no career has been chosen.
     */
    public String getCurrentCareer() {
        return userDetails.getString("career", "");
    }

    /**
     * Saves the models selected by type and, for progress, user and all, may push the update
     * models. saveToServer only permits the push, which also needs a network and an update model
     * that needsUpdate reports as non-empty. The method is synchronized, so two recorders cannot
     * interleave their writes to the same keys; any exception is logged rather than thrown.
     */
    public synchronized void storeToTinyDB(modelType type, Boolean saveToServer) {
        Gson gson;
        try {
            gson = new Gson();
            switch (type) {
                case progress:
                    tinyObject.putObject("progressModel", instance.progressModelComplete);
                    tinyObject.putObject("progressModelUpdate", instance.getProgressModelUpdate());
                    // The current time is passed to ServerHelper on every progress save, before
                    // and independent of any push, even when saveToServer is false.
                    getServerHelper().dataSavedToServer(Constants.getCurrentTime());
                    // Only progressPut is called here, so the user update model is not pushed by a
                    // progress save.
                    if (saveToServer && Constants.isNetworkAvailable() && needsUpdate(instance.progressModelUpdate))
                        getServerHelper().progressPut();

                    break;
                case user:
                    tinyObject.putObject("userModel", instance.userModelComplete);
                    tinyObject.putObject("userModelUpdate", instance.userModelUpdate);
                    if (saveToServer && needsUpdate(instance.userModelUpdate) && Constants.isNetworkAvailable()) {
                        getServerHelper().usersPut(false, null, null);
                    }
                    break;
                // Session and event data are only saved locally; neither branch contacts the
                // server.
                case session:
                    tinyObject.putObject("sessionDetails", instance.sessionDetailsComplete);
                    tinyObject.putObject("sessionDetailsUpdate", instance.sessionDetailsUpdate);
                    break;
                case events:
                    tinyObject.putObject("eventsUpdate", instance.eventsUpdate);
                    break;
                // Used for "all" and any other value. It writes all seven keys and checks the
                // network once before deciding separately on the user push and the progress push.
                case all:
                default:
                    tinyObject.putObject("progressModel", instance.progressModelComplete);
                    tinyObject.putObject("progressModelUpdate", instance.getProgressModelUpdate());
                    tinyObject.putObject("userModel", instance.userModelComplete);
                    tinyObject.putObject("userModelUpdate", instance.userModelUpdate);
                    tinyObject.putObject("sessionDetails", instance.sessionDetailsComplete);
                    tinyObject.putObject("sessionDetailsUpdate", instance.sessionDetailsUpdate);
                    tinyObject.putObject("eventsUpdate", instance.eventsUpdate);
                    ServerHelper.getInstance().dataSavedToServer((Constants.getCurrentTime()));
                    if (saveToServer && Constants.isNetworkAvailable()) {
                        if (needsUpdate(instance.userModelUpdate))
                            getServerHelper().usersPut(false, null, null);
                        if (needsUpdate(instance.progressModelUpdate))
                            getServerHelper().progressPut();
                        // The Crashlytics breadcrumb is written whenever the push block is
                        // entered, even if neither model needed an update.
                        Crashlytics.log("ServerCallAll: " + type);
                    }
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }


    /**
     * Stores the name of the course completed
     *
     * @param courseName name of the completed course
     */
    private void storeTrackCompleted(String courseName) {
        // Each recorder below follows this pattern: take the model's existing list, or a new one
        // when the model has none, then set it back on the model so the new list is attached.
        List<ProgressRequestModelTracksItem> tracks;
        if (instance.progressModelComplete.getTracks() != null)
            tracks = instance.progressModelComplete.getTracks();
        else
            tracks = new ArrayList<>();
        List<ProgressRequestModelTracksItem> tracksToUpdate;
        if (instance.progressModelUpdate.getTracks() != null)
            tracksToUpdate = instance.progressModelUpdate.getTracks();
        else
            tracksToUpdate = new ArrayList<>();
        // The same item object goes into both the complete and update lists, so a later change to
        // it would show in both models.
        ProgressRequestModelTracksItem trackItem = new ProgressRequestModelTracksItem();
        trackItem.setName(courseName);
        trackItem.setIscomplete(true);
        tracks.add(trackItem);
        tracksToUpdate.add(trackItem);
        // Called only from storeLevelCompleted, after that method has already saved, so the track
        // item is persisted only by storeSetCompleted's final save.
        instance.progressModelComplete.setTracks(tracks);
        instance.progressModelUpdate.setTracks(tracksToUpdate);
        // The course code itself becomes a true flag in userProgress, the same per-key flag store
        // that sets and levels use.
        storeBooleanProgress(courseName, true);
        eventToAnalytics(courseName);

        Map<String, Object> courseCompleted = new HashMap<>();
        courseCompleted.put("course", courseName);
        Constants.tagEvent("courseCompleted", courseCompleted);
    }

    /**
     * Stores completed level. Also stores the course as completed when its IL level is completed
     *
     * @param levelName of the level that has been completed
     */
    private void storeLevelCompleted(String levelName) {
        // Appends a level item to both models and raises the update model's completed-level
        // counter. When the level is an IL level, it also records its course as complete.
        List<ProgressRequestModelLevelsItem> levels;
        if (instance.progressModelComplete.getLevels() != null)
            levels = instance.progressModelComplete.getLevels();
        else
            levels = new ArrayList<>();
        List<ProgressRequestModelLevelsItem> levelsToUpdate;
        if (instance.progressModelUpdate.getLevels() != null)
            levelsToUpdate = instance.progressModelUpdate.getLevels();
        else
            levelsToUpdate = new ArrayList<>();
        ProgressRequestModelLevelsItem levelItem = new ProgressRequestModelLevelsItem();
        levelItem.setName(levelName);
        levels.add(levelItem);
        levelsToUpdate.add(levelItem);
        instance.progressModelComplete.setLevels(levels);
        instance.progressModelUpdate.setLevels(levelsToUpdate);

        // The counter is kept only on the update model; a null count is treated as 0, so the first
        // completed level sets it to 1.
        instance.progressModelUpdate.setLevelsCompleted(
                ((instance.progressModelUpdate.getLevelsCompleted() == null) ? 0 : instance.progressModelUpdate.getLevelsCompleted()) + 1);
        // Saves before the track check, so a track item added below is written only by the
        // caller's later save.
        storeToTinyDB(modelType.progress, false);
        // Characters 2-3 hold the level code, and only an IL level completes a track. Example:
        // "GEIL" gives "IL", so the track "GE" is recorded. A name shorter than 4 characters
        // throws here.
        if (levelName.substring(2, 4).equals("IL"))
            storeTrackCompleted(levelName.substring(0, 2));

        storeBooleanProgress(levelName, true);
        eventToAnalytics(levelName);
    }

    /**
     * Stores completed set. Also stores level and course completed if a set is completed
     *
     * @param setName of the set completed
     */
    public void storeSetCompleted(String setName) {
        // Entry point of the completion cascade: records the set, may mark its level (and through
        // that its track) complete, sends tags and analytics, then saves with server push allowed.
        List<ProgressRequestModelSetsItem> sets;
        if (instance.progressModelComplete.getSets() != null)
            sets = instance.progressModelComplete.getSets();
        else
            sets = new ArrayList<>();

        List<ProgressRequestModelSetsItem> setsUpdate;
        if (instance.progressModelUpdate.getSets() != null)
            setsUpdate = instance.progressModelUpdate.getSets();
        else
            setsUpdate = new ArrayList<>();

        ProgressRequestModelSetsItem setItem = new ProgressRequestModelSetsItem();
        setItem.setName(setName);
        setItem.setIscomplete(true);
        sets.add(setItem);
        setsUpdate.add(setItem);
        instance.progressModelComplete.setSets(sets);
        instance.progressModelUpdate.setSets(setsUpdate);
        storeBooleanProgress(setName, true);


        try {
            // Tags only GE sets, and only when the set number in characters 4-5 is below 3, or
            // when the level matches the placed level and the set number is below the placed set
            // number plus 2. Example: placement "IL05" and set "GEIL06" give 6 < 5 + 2, so a tag
            // is sent. getPlacedLevel falls back to "BL01" when no placement is stored.
            if (setName.substring(0, 2).equalsIgnoreCase("GE") &&
                    (Integer.parseInt(setName.substring(4, 6)) < 3 ||
                            (setName.substring(2, 4).equalsIgnoreCase(getPlacedLevel("BL01").substring(0, 2))
                                    && Integer.parseInt(setName.substring(4, 6)) < Integer.parseInt(getPlacedLevel("BL01").substring(2, 4)) + 2))) {
                OneSignal.sendTag(setName, "true");
            }
            // The Facebook event shares the try block with the tag check, so a set name whose
            // characters 4-5 are not digits throws there and skips this event as well.
            Bundle params = new Bundle();
            params.putString("SetName", setName);
            AppEventsLogger logger = AppEventsLogger.newLogger(ApplicationClass.getContext());
            logger.logEvent("Sets completed", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When CourseInfo's level number for this set equals its level count, the level is treated
        // as finished. Example: "GEIL12" passes "GEIL" to storeLevelCompleted, which in turn
        // records track "GE".
        if (CourseInfo.getInstance().getLevelNumber(setName) == CourseInfo.getInstance().getLevelCount(null))
            storeLevelCompleted(setName.substring(0, 4));

        eventToAnalytics(setName);
        // The final save allows a push, and it also persists any level or track items added by the
        // cascade above.
        storeToTinyDB(modelType.progress, true);
    }

    /**
     * Builds "<last 3 chars of device id>_<session start epoch>_<now epoch>". Example: device id
     * "ab1234" gives "234_<start>_<now>". Needs a device id of at least 3 characters and uses the
     * instance's tinyDB field, which getInstance must have set.
     */
    public String getCurrentSessionNameForIDEntity() {
        String idEntity = Constants.getDeviceID().substring(Constants.getDeviceID().length() - 3);
        idEntity += "_";
        idEntity += Constants.getTimeInEPOC(tinyDB.getString("sessionStartTime"));
        idEntity += "_";
        idEntity += Constants.getTimeInEPOC(Constants.getCurrentTime());
        return idEntity;
    }

    /**
     * Stores completion for question sets
     *
     * @param qnSet     Name of question set completed
     * @param completed Has it been successfully completed
     * @param score     scored for the set
     * @param theme     theme of the question set
     * @param startTime time the set was started
     * @param endTime   time the set was finished
     */
    public void storeQnSetCompletion(Fragment current, String qnSet, boolean completed, int score, String theme, String startTime, String endTime) {
        // Records every attempt, successful or not, in both models and saves locally only. A true
        // flag and a QnSetCompleted event follow only when the set was completed.
        List<ProgressRequestModelQuestionSetItem> questionSets;
        if (instance.progressModelComplete.getQuestionSet() != null)
            questionSets = instance.progressModelComplete.getQuestionSet();
        else
            questionSets = new ArrayList<>();
        List<ProgressRequestModelQuestionSetItem> questionSetsCopy;
        if (instance.progressModelUpdate.getQuestionSet() != null)
            questionSetsCopy = instance.progressModelUpdate.getQuestionSet();
        else
            questionSetsCopy = new ArrayList<>();

        ProgressRequestModelQuestionSetItem questionSetItem = new ProgressRequestModelQuestionSetItem();
        questionSetItem.setTheme(theme);

        // The id entity ties the attempt to the current session, e.g. "234_<start>_<now>_"
        // followed by qnSet.
        questionSetItem.setIdEntity(getCurrentSessionNameForIDEntity() + "_" + qnSet);
        questionSetItem.setStartTime(startTime);
        questionSetItem.setEndTime(endTime);
        questionSetItem.setName(qnSet);
        questionSetItem.setScore(score);
        questionSetItem.setIscomplete(completed);

        questionSets.add(questionSetItem);
        questionSetsCopy.add(questionSetItem);
        instance.progressModelComplete.setQuestionSet(questionSets);
        instance.progressModelUpdate.setQuestionSet(questionSetsCopy);
        storeToTinyDB(modelType.progress, false);
        try {
            // Tags only early sets. For 8-character names the set number is in characters 4-5; for
            // 6-character names it is in characters 2-3, and it must be below 6. Example: a
            // 6-character name with "04" at positions 2-3 sends its completed value as "true" or
            // "false". A non-numeric slice throws, and the catch keeps the rest of the method
            // running.
            if (qnSet.length() == 8 && Integer.parseInt(qnSet.substring(4, 6)) < 6) {
                OneSignal.sendTag(qnSet, String.valueOf(completed));
            } else if (qnSet.length() == 6 && Integer.parseInt(qnSet.substring(2, 4)) < 6)
                OneSignal.sendTag(qnSet, String.valueOf(completed));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A failed attempt never clears an existing true flag; flags only ever get set here.
        if (completed) {
            storeBooleanProgress(qnSet, true);
            HashMap hashObject = new HashMap<String, String>() {{
                put("Id", qnSet);
            }};
            Constants.triggerEvent("QnSetCompleted", hashObject, false);
        }

        // Logged for both passed and failed attempts, with isCompleted telling them apart.
        Bundle pamameters = new Bundle();
        pamameters.putString("QnSetCompletion", qnSet);
        pamameters.putBoolean("isCompleted", completed);
        pamameters.putInt("score", score);
        pamameters.putString("theme", theme);
        pamameters.putString("StartTime", startTime);
        pamameters.putString("EndTime", endTime);
        mFirebaseAnalytics.logEvent("completion", pamameters);
    }


    /**
     * @param schedule Name of the schedule completed
     * @param score    score obtained in the schedule
     */
    public final void storeScheduleCompletion(String schedule, String score) {
        // Delegates the set bookkeeping, including the server push, to storeSetCompleted before
        // the score is saved.
        storeSetCompleted(schedule);
        storeBooleanProgress(schedule, true);
        // For the IN career the score is saved under "mock_" plus everything after the first 4
        // characters. Example: "INIL07" gives "mock_07".
        if (getCurrentCareer().equalsIgnoreCase("IN"))
            storeStringUserDetails("mock_" + schedule.substring(4), score);
    }


    /**
     * @param questionId   question ID of the completed question which has to be stored
     * @param completed    if the qn has ben completed successfully
     * @param answerString answer of the question in String format
     * @param startTime    time the question was started
     * @param endTime      time the question has been completed
     */
    public final void storeQnCompletion(String questionId, boolean completed, String answerString, String startTime, String endTime) {
        // Records one question attempt in both models and logs it. A null questionId does nothing,
        // and any exception, such as an id shorter than 15 characters, is caught, which ends the
        // method early.
        try {
            if (questionId != null) {
                if (answerString != null) {
                    // Collapses runs of spaces one pass at a time until none remain. Example: "a
                    // b" becomes "a  b", then "a b".
                    while (answerString.contains("  "))
                        answerString = answerString.replaceAll(" {2}", " ");
                    // An answer that is empty or a single space is stored as "<blank>", so the
                    // stored answer is never empty. A null answer stays null.
                    if (answerString.equals("") || answerString.equals(" "))
                        answerString = "<blank>";
                }

                // This runs before the id is split, so a wrong answer reaches the review group
                // even when a short id makes the substring calls below throw.
                if (!completed) {
                    instance.databaseHelper.addKeywordToReviewGroup(questionId);
                }
                // Fixed-width id: characters 0-10 are the name, 11-12 the question area and 13-14
                // the question type.
                String name = questionId.substring(0, 11);
                String qnArea = questionId.substring(11, 13);
                String qnType = questionId.substring(13, 15);
                List<ProgressRequestModelQuestionsItem> questionsList;
                if (instance.progressModelComplete.getQuestions() != null)
                    questionsList = instance.progressModelComplete.getQuestions();
                else
                    questionsList = new ArrayList<>();
                List<ProgressRequestModelQuestionsItem> questionsListUpdate;
                if (instance.progressModelUpdate.getQuestions() != null)
                    questionsListUpdate = instance.progressModelUpdate.getQuestions();
                else
                    questionsListUpdate = new ArrayList<>();

                ProgressRequestModelQuestionsItem questionItem = new ProgressRequestModelQuestionsItem();
                questionItem.setName(name);
                questionItem.setQuestionType(qnType);
                questionItem.setIdEntity(getCurrentSessionNameForIDEntity() + "_" + questionId);
                questionItem.setAnswerQE(answerString);
                questionItem.setEndTime(endTime);
                questionItem.setStartTime(startTime);
                questionItem.setQuestionArea(qnArea);
                questionItem.setIscomplete(completed);
                questionsList.add(questionItem);
                questionsListUpdate.add(questionItem);
                instance.progressModelComplete.setQuestions(questionsList);
                instance.progressModelUpdate.setQuestions(questionsListUpdate);
                // Saved locally only; questions reach the server with the next save that allows a
                // push.
                storeToTinyDB(modelType.progress, false);

                Bundle pamameters = new Bundle();
                pamameters.putString("QnCompletion", questionId);
                pamameters.putBoolean("isCorrect", completed);
                pamameters.putString("WrongAns", answerString);
                pamameters.putString("StartTime", startTime);
                pamameters.putString("EndTime", endTime);
                mFirebaseAnalytics.logEvent("completion", pamameters);
                // The answer was reassigned above, so it is copied into a final local that the
                // anonymous map initializer can capture.
                String finalAnswerString = answerString;
                HashMap hashObject = new HashMap<String, String>() {{
                    put("Id", questionId);
                    put("isCorrect", String.valueOf(completed));
                    put("WrongAns", finalAnswerString);
                }};
                Constants.triggerEvent("questionAttempted", hashObject, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param gameId    ID of the game completed
     * @param success   True is user scored 100%; else false
     * @param wrongAns  ID values of wrong options selected
     * @param game      name of the game
     * @param score     Score for the game
     * @param startTime time the game was started
     * @param endTime   time the game was finished
     */
    public final void storeGameCompletion(Fragment current, String gameId, boolean success, ArrayList<String> wrongAns, String game, int score, String startTime, String endTime) {
        // Saves the session models first, before any game data is recorded.
        storeToTinyDB(modelType.session, false);

        List<ProgressRequestModelGamesItem> games;
        if (instance.progressModelComplete.getGames() != null)
            games = instance.progressModelComplete.getGames();
        else
            games = new ArrayList<>();
        List<ProgressRequestModelGamesItem> gamesCopy;
        if (instance.progressModelUpdate.getGames() != null)
            gamesCopy = instance.progressModelUpdate.getGames();
        else
            gamesCopy = new ArrayList<>();

        ProgressRequestModelGamesItem gameItem = new ProgressRequestModelGamesItem();
        gameItem.setName(gameId);
        gameItem.setIscomplete(success);
        gameItem.setGame(game);
        gameItem.setIdEntity(getCurrentSessionNameForIDEntity() + "_" + gameId);
        // The caller's wrongAns list is stored as-is rather than copied, unlike
        // storeComprehensionCompletion, which copies its answers.
        gameItem.setAnswerGAList(wrongAns);
        gameItem.setStartTime(startTime);
        gameItem.setScore(score);
        gameItem.setEndTime(endTime);
        gameItem.setName(gameId);
        games.add(gameItem);
        gamesCopy.add(gameItem);
        instance.progressModelComplete.setGames(games);
        instance.progressModelUpdate.setGames(gamesCopy);
        storeToTinyDB(modelType.progress, false);


        if (success)
            storeBooleanProgress(gameId, true);
        Bundle pamameters = new Bundle();
        pamameters.putString("GameCompletion", gameId);
        pamameters.putBoolean("isCompleted", success);
        pamameters.putStringArrayList("wrongAns", wrongAns);
        pamameters.putString("game", game);
        pamameters.putInt("Score", score);
        pamameters.putString("StartTime", startTime);
        pamameters.putString("EndTime", endTime);
        mFirebaseAnalytics.logEvent("completion", pamameters);
        if (success) {
            HashMap hashObject = new HashMap<String, String>() {{
                put("Id", gameId);
                // String.valueOf renders the list in bracket form, e.g. "[a, b]".
                put("wrongAns", String.valueOf(wrongAns));
                put("game", game);
            }};
            Constants.triggerEvent("gameCompleted", hashObject, false);
        }
    }

    /**
     * @param gameId        ID of the comprehension completed
     * @param success       True is user scored 100%; else false
     * @param ansSubmitted  answers submitted by the user
     * @param startTime     time the comprehension was started
     * @param endTime       time the comprehension was finished
     * @param expectedScore Score for the comprehension
     */
    public final void storeComprehensionCompletion(Fragment current, String gameId, boolean success, ArrayList<Integer> ansSubmitted, String startTime, String endTime, int expectedScore) {
        // Copies the caller's answers so that later changes to their list do not alter the stored
        // item; a null list throws here.
        ArrayList<Integer> ans = new ArrayList<>(ansSubmitted);
        Boolean saveToServer = false;

        // Any id not starting with "GEBL" gets the current career in place of its first two
        // characters. Example: career "in" and id "GEIL0301" give "IN" + "IL0301" = "ININL0301"...
        // more precisely "IN" followed by "IL0301".
        if (!gameId.substring(0, 4).equals("GEBL")) {
            gameId = getCurrentCareer().toUpperCase(Locale.ENGLISH) + gameId.substring(2).toUpperCase(Locale.ENGLISH);
        }
        List<ProgressRequestModelComprehensionsItem> comprehensions;
        if (instance.progressModelComplete.getComprehensions() != null)
            comprehensions = instance.progressModelComplete.getComprehensions();
        else
            comprehensions = new ArrayList<>();
        List<ProgressRequestModelComprehensionsItem> comprehensionsCopy;
        if (instance.progressModelUpdate.getComprehensions() != null)
            comprehensionsCopy = instance.progressModelUpdate.getComprehensions();
        else
            comprehensionsCopy = new ArrayList<>();

        ProgressRequestModelComprehensionsItem comprehensionItem = new ProgressRequestModelComprehensionsItem();
        comprehensionItem.setIdEntity(getCurrentSessionNameForIDEntity() + "_" + gameId);
        comprehensionItem.setAnswerCMList(ans);
        comprehensionItem.setStartTime(startTime);
        comprehensionItem.setEndTime(endTime);
        comprehensionItem.setScore(expectedScore);
        comprehensionItem.setName(gameId);
        comprehensionItem.setIscomplete(success);
        comprehensions.add(comprehensionItem);
        comprehensionsCopy.add(comprehensionItem);
        instance.progressModelComplete.setComprehensions(comprehensions);
        instance.progressModelUpdate.setComprehensions(comprehensionsCopy);
        // saveToServer is fixed at false, so comprehensions are saved locally and the event below
        // is triggered without a server flag.
        storeToTinyDB(modelType.progress, saveToServer);
        if (success)
            storeBooleanProgress(gameId, true);
        Bundle pamameters = new Bundle();
        pamameters.putString("ComprehensionCompletion", gameId);
        pamameters.putBoolean("isCompleted", success);
        pamameters.putIntegerArrayList("ansSubmitted", ansSubmitted);
        pamameters.putString("StartTime", startTime);
        pamameters.putString("EndTime", endTime);
        mFirebaseAnalytics.logEvent("completion", pamameters);
        if (success) {
            String finalID = gameId;
            HashMap hashObject = new HashMap<String, String>() {{
                put("Id", finalID);
                put("ansSubmitted", String.valueOf(ansSubmitted));
            }};
            Constants.triggerEvent("CompCompleted", hashObject, saveToServer);
        }
    }

    /**
     * @param convoID   ID of the conversation completed
     * @param success   True is user scored 100%; else false
     * @param path      Path taken by user
     * @param med       medium of communication
     * @param startTime time the conversation was started
     * @param endTime   time the conversation has been completed
     * @param score     score for the conversation
     */
    public final void storeConvoCompletion(Fragment current, String convoID, boolean success, String path, String med, String startTime, String endTime, int score) {

        Boolean saveToServer = false;
        // Same career prefix rewrite as for comprehensions. Example: career "re" and id "GEEL02"
        // give "REEL02".
        if (!convoID.substring(0, 4).equals("GEBL")) {
            convoID = getCurrentCareer().toUpperCase(Locale.ENGLISH) + convoID.substring(2).toUpperCase(Locale.ENGLISH);
        }
        List<ProgressRequestModelConversationsItem> conversations;
        if (instance.progressModelComplete.getConversations() != null)
            conversations = instance.progressModelComplete.getConversations();
        else
            conversations = new ArrayList<>();
        List<ProgressRequestModelConversationsItem> conversationsCopy;
        if (instance.progressModelUpdate.getConversations() != null)
            conversationsCopy = instance.progressModelUpdate.getConversations();
        else
            conversationsCopy = new ArrayList<>();

        ProgressRequestModelConversationsItem conversationsItem = new ProgressRequestModelConversationsItem();
        conversationsItem.setIscomplete(success);
        conversationsItem.setPath(path);
        conversationsItem.setIdEntity(getCurrentSessionNameForIDEntity() + "_" + convoID);
        conversationsItem.setMedium(med);
        conversationsItem.setScore(score);
        conversationsItem.setStartTime(startTime);
        conversationsItem.setEndTime(endTime);
        conversationsItem.setName(convoID);
        conversations.add(conversationsItem);
        conversationsCopy.add(conversationsItem);
        instance.progressModelComplete.setConversations(conversations);
        instance.progressModelUpdate.setConversations(conversationsCopy);
        // Saved locally only; saveToServer is always false in this method.
        storeToTinyDB(modelType.progress, saveToServer);
        if (success)
            storeBooleanProgress(convoID, true);
        Bundle pamameters = new Bundle();
        pamameters.putString("ConvoCompletion", convoID);
        pamameters.putBoolean("isCompleted", success);
        pamameters.putString("path", path);
        pamameters.putString("StartTime", startTime);
        pamameters.putString("EndTime", endTime);
        mFirebaseAnalytics.logEvent("completion", pamameters);
        if (success) {
            String finalID = convoID;
            HashMap hashObject = new HashMap<String, String>() {{
                put("Id", finalID);
                put("path", path);
                put("medium", med);
            }};

            Constants.triggerEvent("ConvoCompleted", hashObject, saveToServer);
        }
    }

    /**
     * @param score score to be stored
     * @return the stored other score
     */
    public int storeOtherScore(int score) {
        // The new running total is the stored "other_score" plus score. Example: stored 40 and
        // score 10 give 50 for the item, the preference and the return value.
        int otherScore = getIntegerProgress("other_score", 0) + score;


        List<ProgressRequestModelScoresItem> scores;
        if (instance.progressModelComplete.getScores() != null)
            scores = instance.progressModelComplete.getScores();
        else
            scores = new ArrayList<>();
        List<ProgressRequestModelScoresItem> scoresCopy;
        if (instance.progressModelUpdate.getScores() != null)
            scoresCopy = instance.progressModelUpdate.getScores();
        else
            scoresCopy = new ArrayList<>();


        // A new "Other" item is appended on each call instead of replacing the last one, unlike
        // storeCareerTotalScore. A zero score still appends an item carrying the unchanged total.
        ProgressRequestModelScoresItem scoresItem = new ProgressRequestModelScoresItem();
        scoresItem.setName("Other");
        scoresItem.setValue(otherScore);
        scores.add(scoresItem);
        scoresCopy.add(scoresItem);
        instance.progressModelComplete.setScores(scores);
        instance.progressModelUpdate.setScores(scoresCopy);
        storeToTinyDB(modelType.progress, false);
        // The preference is written only for a non-zero score, and the return value is read back
        // from it.
        if (score != 0)
            storeIntegerProgress("other_score", otherScore);
        return getIntegerProgress("other_score", 0);
    }

    /**
     * Adds count to the stored referral total and copies the new total into both user models;
     * saved locally with no push.
     */
    void storeRefCount(int count) {
        storeIntegerProgress("refCount", getIntegerProgress("refCount", 0) + count);
        getUserModelUpdate().setNoReferrals(getIntegerProgress("refCount", 0));
        instance.userModelComplete.setNoReferrals(getIntegerProgress("refCount", 0));
        storeToTinyDB(modelType.user, false);
    }

    @SuppressWarnings("UnusedReturnValue")
    public final int storeCareerTotalScore(int score) {
        String career = getCurrentCareer();
        int careerTotalScore = getIntegerProgress(career + "_score", 0) + score;
        // storeTotalScore runs before the career score is written, so its sum uses the old career
        // score plus score and counts the increment once. Example: IN 100, GE 50, other 20 and
        // score 10 give a total of 180, after which IN becomes 110.
        int totalScore = storeTotalScore(score);


        if (score != 0)
            storeIntegerProgress(career + "_score", careerTotalScore);

        List<ProgressRequestModelScoresItem> scores;
        if (instance.progressModelComplete.getScores() != null)
            scores = instance.progressModelComplete.getScores();
        else
            scores = new ArrayList<>();
        List<ProgressRequestModelScoresItem> scoresCopy;
        if (instance.progressModelUpdate.getScores() != null)
            scoresCopy = instance.progressModelUpdate.getScores();
        else
            scoresCopy = new ArrayList<>();


        ProgressRequestModelScoresItem scoresItem = new ProgressRequestModelScoresItem();

        // Items are named by CourseInfo's short career name, and the last item with that name is
        // replaced, so each model holds one current entry per career.
        scoresItem.setName(CourseInfo.getInstance().getCareerNameShort(career));
        scoresItem.setValue(careerTotalScore);
        int idx = getLastIndexScores(scores, scoresItem.getName());
        if (idx != -1)
            scores.set(idx, scoresItem);
        else
            scores.add(scoresItem);

        idx = getLastIndexScores(scoresCopy, scoresItem.getName());
        if (idx != -1)
            scoresCopy.set(idx, scoresItem);
        else
            scoresCopy.add(scoresItem);

        instance.progressModelComplete.setScores(scores);
        instance.progressModelUpdate.setScores(scoresCopy);
        storeToTinyDB(modelType.progress, false);
        return totalScore;
    }

    /**
     * Scans from the end and returns the last index whose name matches ignoring case, or -1. An
     * item with a null name throws, and the catch also returns -1, which makes the caller append.
     */
    private int getLastIndexScores(List<ProgressRequestModelScoresItem> scores, String name) {
        try {
            for (int i = scores.size() - 1; i >= 0; i--) {
                if (scores.get(i).getName().equalsIgnoreCase(name))
                    return i;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Same reverse search as getLastIndexScores, for accuracy-over-time items.
     */
    private int getLastIndexAOT(List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> aot, String name) {
        try {
            for (int i = aot.size() - 1; i >= 0; i--) {
                if (aot.get(i).getName().equalsIgnoreCase(name))
                    return i;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Sums "<career>_score" over every career in Constants.careerSet, then adds score and
     * "other_score". Example: stored scores 100 and 50, other 20 and score 10 give 180. The total
     * is stored only when score is non-zero, but it is returned either way.
     */
    public int storeTotalScore(int score) {
        int totalScore = 0;
        for (String carr : Constants.careerSet) {
            totalScore += getIntegerProgress(carr + "_score", 0);
        }
        totalScore += score;
        totalScore += getIntegerProgress("other_score", 0);
        if (score != 0)
            storeIntegerProgress("total_score", totalScore);
        return totalScore;
    }


    /**
     * @param gameName  game of the high score
     * @param highScore score obtained in the game
     * @return the saved high score for that particular game
     */
    public final int getHighScore(String gameName, int highScore) {

        // Keeps the larger of the stored and given score. Example: stored 30 and given 25 give 25
        // < 30, so 30 is returned and nothing is stored.
        int originalHScore = getIntegerProgress(gameName + "_high_score", 0);
        if (highScore > originalHScore)
            storeIntegerProgress(gameName + "_high_score", highScore);
        else
            highScore = originalHScore;

        List<ProgressRequestModelGameHighscoresItem> gameHighscores;
        if (instance.progressModelComplete.getGameHighscores() != null)
            gameHighscores = instance.progressModelComplete.getGameHighscores();
        else
            gameHighscores = new ArrayList<>();
        List<ProgressRequestModelGameHighscoresItem> gameHighscoresCopy;
        if (instance.progressModelUpdate.getGameHighscores() != null)
            gameHighscoresCopy = instance.progressModelUpdate.getGameHighscores();
        else
            gameHighscoresCopy = new ArrayList<>();


        ProgressRequestModelGameHighscoresItem gameHighscoresItem = new ProgressRequestModelGameHighscoresItem();
        gameHighscoresItem.setName(gameName);
        gameHighscoresItem.setValue(highScore);
        // Appends a new item on every call, including when the high score did not change.
        gameHighscores.add(gameHighscoresItem);
        gameHighscoresCopy.add(gameHighscoresItem);
        instance.progressModelComplete.setGameHighscores(gameHighscores);
        instance.progressModelUpdate.setGameHighscores(gameHighscoresCopy);
        storeToTinyDB(modelType.progress, false);
        return highScore;
    }


    /**
     * Expects the models to hold their badges as ArrayList, since the list is cast rather than
     * copied.
     */
    public final void storeBadgesAchieved(String badgeAchieved) {
        ArrayList<String> badges;
        if (instance.progressModelComplete.getBadges() != null)
            badges = (ArrayList<String>) instance.progressModelComplete.getBadges();
        else
            badges = new ArrayList<>();


        ArrayList<String> badgesCopy;
        if (instance.progressModelUpdate.getBadges() != null)
            badgesCopy = (ArrayList<String>) instance.progressModelUpdate.getBadges();
        else
            badgesCopy = new ArrayList<>();


        // No duplicate check: unlocking the same badge twice stores it twice.
        badges.add(badgeAchieved);
        badgesCopy.add(badgeAchieved);
        instance.progressModelComplete.setBadges(badges);
        instance.progressModelUpdate.setBadges(badgesCopy);
        storeToTinyDB(modelType.progress, false);
        Bundle pamameters = new Bundle();
        pamameters.putString("Name", badgeAchieved);
        mFirebaseAnalytics.logEvent("Badge_unlocked", pamameters);
    }


    /**
     * Generic writer: key names a SharedPreferences file, and name is the entry within it.
     */
    public final void storeBoolean(String key, String name, boolean value) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        // apply() schedules the write and commit() then writes synchronously, so the value is on
        // disk when the method returns.
        editor.apply();
        editor.commit();

    }
    public final void storeString(String key, String name, String value) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Generic readers take the file name and entry name; a missing entry gives false, 0 or 0L.
     */
    public final boolean getBoolean(String key, String name) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        return sharedPreferences.getBoolean(name, false);

    }

    public final int getInt(String key, String name) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        return sharedPreferences.getInt(name, 0);

    }
    public final long getLong(String key, String name) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        return sharedPreferences.getLong(name, 0);

    }

    public final void storeLong(String key, String name, long value) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(name, value);
        editor.apply();
        editor.commit();
    }

    /**
     * userProgress holds the running scores, the coin count and the per-id completion flags that
     * storeBooleanProgress sets.
     */
    public final int getIntegerProgress(String name, int defaultInt) {
        return userProgress.getInt(name, defaultInt);
    }

    public boolean getBooleanProgress(String name) {
        return userProgress.getBoolean(name, false);
    }

    /**
     * commit() writes synchronously, so a getIntegerProgress right after this, as in
     * storeOtherScore, sees the new value.
     */
    public final void storeIntegerProgress(String name, int value) {
        editorProgress.putInt(name, value);
        editorProgress.commit();

    }

    /**
     * Returns commit's result: false when the write to storage failed.
     */
    public boolean storeBooleanProgress(String name, boolean value) {
        editorProgress.putBoolean(name, value);
        return editorProgress.commit();
    }

    public final void storeStringUserDetails(String name, String value) {
        editorDetails.putString(name, value);
        editorDetails.commit();

    }
    public final void storeIntUserDetails(String name, int value) {
        editorDetails.putInt(name, value);
        editorDetails.commit();

    }
    public final int getIntUserDetails(String name) {
        return userDetails.getInt(name, 0);

    }

    /**
     * Removes the entry and reports whether the commit succeeded.
     */
    public final boolean removeStringUserDetails(String name) {
        editorDetails.remove(name);
        return editorDetails.commit();
    }

    public final String getStringUserDetails(String name, String defaultString) {
        return userDetails.getString(name, defaultString);

    }

    public boolean getBooleanUserDetails(String name) {
        return userDetails.getBoolean(name, false);

    }

    public void storeBooleanUserDetails(String name, boolean value) {
        editorDetails.putBoolean(name, value);
        editorDetails.commit();

    }

    /**
     * Falls back to the first name in the complete user model, and then to "User" when both are
     * null or empty.
     */
    public String getUserName() {
        String name = instance.getStringUserDetails("userName", userModelComplete.getFirstName());
        if (name == null || name.equals(""))
            name = "User";
        return name;
    }

    public String getStoredUserName() {

        return instance.getStringUserDetails("userName", userModelComplete.getFirstName());
    }

    /**
     * Only non-null, non-empty fields overwrite stored details. A null data object throws inside
     * the try and is only printed.
     */
    public void setUserData(UserResponseModelData data) {
        try {
            if (data.getFirstName() != null && !data.getFirstName().equals(""))
                instance.storeStringUserDetails("userName", data.getFirstName());
            if (data.getEmail() != null && !data.getEmail().equals(""))
                instance.storeStringUserDetails("email", data.getEmail());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getUserGender() {
        return instance.getStringUserDetails("gender", "female");
    }

    public String getUserGenderWithoutDefault() {
        return instance.getStringUserDetails("gender", "");
    }

    public String getUserEmail() {
        return instance.getStringUserDetails("email", "");
    }

    public void setUserEmail(String email) {
        instance.storeStringUserDetails("email", email);
    }

    public void storeStringUserProgress(String name, String value) {

        editorProgress.putString(name, value);
        editorProgress.commit();
    }

    public final String getStringProgress(String name, String defaultString) {
        return userProgress.getString(name, defaultString);
    }

    /**
     * Sets values for all info that is being stored during placement test
     *
     * @param id to check if there is info in respect to set
     */
    public final void storePlacementValues(String id, String value) {
        // Characters 9-10 of the id select the answer type: "01" the reason for learning, "02" the
        // daily time (also saved into both user models), "04" the gender. Any other code is
        // ignored. The id needs at least 11 characters.
        switch (id.substring(9, 11)) {
            case "01":
                instance.storeStringUserDetails("whyLearnEnglish", value);
                break;
            case "02":
                instance.storeStringUserDetails("dailyTime", value);
                // The complete and update models each get their own app-level info object here,
                // unlike the progress lists that share one item.
                UserRequestModelAppLevelInfo appLevelInfo;
                if (instance.userModelComplete.getAppLevelInfo() != null)
                    appLevelInfo = instance.userModelComplete.getAppLevelInfo();
                else
                    appLevelInfo = new UserRequestModelAppLevelInfo();
                UserRequestModelAppLevelInfo appLevelInfoUpdate;
                if (instance.getUserModelUpdate().getAppLevelInfo() != null)
                    appLevelInfoUpdate = instance.getUserModelUpdate().getAppLevelInfo();
                else
                    appLevelInfoUpdate = new UserRequestModelAppLevelInfo();
                appLevelInfo.setDesiredTimeSpent(value);
                appLevelInfoUpdate.setDesiredTimeSpent(value);
                instance.userModelComplete.setAppLevelInfo(appLevelInfo);
                instance.getUserModelUpdate().setAppLevelInfo(appLevelInfoUpdate);
                storeToTinyDB(modelType.user, false);
                break;
            case "04":
                // Any answer other than the localized "female" string, compared ignoring case, is
                // saved as "male".
                String gender = "male";
                if (value.equalsIgnoreCase((String) ApplicationClass.getContext().getResources().getText(R.string.female)))
                    gender = "female";
                instance.storeStringUserDetails("gender", gender);
                instance.userModelComplete.setGender(gender);
                instance.getUserModelUpdate().setGender(gender);
                storeToTinyDB(modelType.user, false);
                break;
            default:
                break;
        }
    }

    /**
     * sets placed level as a string and in the database
     *
     * @param level is the level placed
     */
    public void storePlacedLevel(String level) {
        // Saves the level on both models and pushes progress before writing the "placement"
        // preference and resetting the per-career starting sets.
        instance.progressModelComplete.setPlacementLevel(level);
        instance.progressModelUpdate.setPlacementLevel(level);
        storeToTinyDB(modelType.progress, true);
        instance.storeStringUserProgress("placement", level);
        setInitialSet(level);
        Bundle pamameters = new Bundle();
        pamameters.putString("level", level);
        mFirebaseAnalytics.logEvent("Placement", pamameters);
    }

    /**
     * gets the placed level code
     *
     * @return the level code for the placed level
     */
    public String getPlacedLevel(String firstLevel) {
        // firstLevel is returned when no placement has been stored yet.
        return getStringProgress("placement", firstLevel);
    }

    /**
     * Shared "Completion" event used by the set, level and track recorders, with the id as key and
     * a fixed true value.
     */
    private void eventToAnalytics(String attribute) {

        Bundle pamameters = new Bundle();
        pamameters.putString("key", attribute);
        pamameters.putBoolean("value", true);
        mFirebaseAnalytics.logEvent("Completion", pamameters);
    }

    public boolean getBooleanCompletion(String name) {
        return userCompletion.getBoolean(name, false);
    }

    public String getStringCompletion(String name) {
        return userCompletion.getString(name, "");
    }

    public String getLang() {
        return userDetails.getString("language", "");
    }

    /**
     * Applies the locale, stores the language code, tags it in OneSignal, starts
     * StaticFunctions.DownloadRest() and sets the Firebase user property, in that order.
     */
    void setLang(Context c, String l) {
        Constants.setLocale(c, l);
        instance.storeStringUserDetails("language", l);
        OneSignal.sendTag("Language", l);
        StaticFunctions.DownloadRest();
        mFirebaseAnalytics.setUserProperty("language", l);
    }

    public String getLocale() {
        return userSettings.getString("locale", "IN");
    }

    /**
     * Keeps only the region part of a tag. Example: "en_IN" gives "IN" and "en-US" gives "US"; a
     * value without "_" or "-" is stored unchanged.
     */
    public void setLocale(String locale) {
        if (locale.contains("_") || locale.contains("-")) {
            if (locale.split("_").length > 1)
                locale = locale.split("_")[1];
            if (locale.split("-").length > 1)
                locale = locale.split("-")[1];
        }
        storeStringUserSettings("locale", locale);
    }

    public String getDifficultyLevel() {
        return userSettings.getString("difficultyLevel", "Medium");
    }

    public void setDifficultyLevel(String difficulty) {
        storeStringUserSettings("difficultyLevel", difficulty);
    }


    private void storeStringUserSettings(String name, String value) {
        editorSettings.putString(name, value);
        editorSettings.commit();
    }


    /**
     * Serializes the model with Gson and strips all braces. A model whose fields are all null
     * serializes to "{}" and so reports false. A null argument serializes to the text null, which
     * is non-empty and reports true.
     */
    public boolean needsUpdate(Object o) {
        String json = new Gson().toJson(o).replace("{", "").replace("}", "");
        return !json.isEmpty();
    }

    public String getCurrentCareerWithNoDefault() {
        return userDetails.getString("career", "");
    }

    /**
     * Stores the career, sets it as the current track on both models and saves locally. It then
     * derives analytics values from the new career's set id, so the order matters: getCurrentSetID
     * reads the career just committed.
     */
    public void setCareer(String career) {
        OneSignal.sendTag("Career", career);
        editorDetails.putString("career", career);
        editorDetails.commit();
        instance.progressModelUpdate.setCurrentTrack(career);
        instance.progressModelComplete.setCurrentTrack(career);
        storeToTinyDB(modelType.progress, false);

        // Characters 2-3 of the set id are the level code. Example: "GEIL05" gives "IL".
        String currentLevel = getCurrentSetID().substring(2, 4);
        mFirebaseAnalytics.setUserProperty("current_level", currentLevel);
        CourseInfo.getInstance().setLevelCountMap();
        Bundle params = new Bundle();
        params.putString("career", career);
        mFirebaseAnalytics.logEvent("career_selection", params);
        mFirebaseAnalytics.setUserProperty("career", career);
    }

    /**
     * Resets every career's blocking marker and current set. GE starts at the placed level and the
     * others at fixed first sets, each written through setCareerSetID.
     */
    private void setInitialSet(String level) {
        instance.storeStringUserDetails("blockingIN", "INIL01");
        instance.storeStringUserDetails("blockingEM", "EMEL01");
        instance.storeStringUserDetails("blockingRE", "REEL01");
        instance.storeStringUserDetails("blockingHO", "HOEL01");
        instance.storeStringUserDetails("blockingBP", "BPIL01");
        instance.storeStringUserDetails("blockingGE", "GE" + level);

        setCareerSetID("GE", level);
        setCareerSetID("IN", "IL01");
        setCareerSetID("BP", "IL01");
        setCareerSetID("EM", "EL01");
        setCareerSetID("RE", "EL01");
        setCareerSetID("HO", "EL01");
    }

    /**
     * Defaults to "GEBL01". Any stored value that is not exactly 6 characters is replaced by
     * whatever CourseInfo.resetSetID() returns.
     */
    public String getCurrentSetID() {
        String setID = getStringUserDetails(getCurrentCareer() + "_setId", "GEBL01");
        if (setID.length() == 6)
            return setID;
        else
            return CourseInfo.getInstance().resetSetID();
    }

    public String getCurrentSetIDWithNoDefault() {
        return getStringUserDetails(getCurrentCareer() + "_setId", "");
    }

    public String getCareerSetID(String career) {
        return getStringUserDetails(career + "_setId", "GEBL01");
    }

    /**
     * Updates the analytics properties from the full id and then stores it under the current
     * career. Needs at least 4 characters.
     */
    public void setCareerSetID(String setId) {

        mFirebaseAnalytics.setUserProperty("currentset", setId);

        String currentLevel = setId.substring(2, 4);
        mFirebaseAnalytics.setUserProperty("current_level", currentLevel);

        setCareerSetID(getCurrentCareer(), setId);
    }

    /**
     * Normalizes the id, updates the current-set entry named after the career in both models,
     * saves locally, and stores "<career><setId>" under "<career>_setId".
     */
    public void setCareerSetID(String career, String setId) {

        // Keeps only the last 4 characters. Example: "GEIL05" becomes "IL05", so callers may pass
        // either form.
        if (setId.length() > 4)
            setId = setId.substring(setId.length() - 4);
        // For RE and HO, and for BP in IL, with no BL in the id, an id containing "46" becomes its
        // level plus "01" and one containing "61" becomes its level plus "13". Example: "EL46"
        // becomes "EL01".
        if (!setId.contains("BL") && (career.equalsIgnoreCase("RE") || career.equalsIgnoreCase("HO") || (career.equalsIgnoreCase("BP") && setId.contains("IL")))) {
            if (setId.contains("46")) //TODO Add set Id Here for career last level last set
                setId = setId.substring(0, 2) + "01";
            else if (setId.contains("61")) //TODO Add set Id Here for career last level last set
                setId = setId.substring(0, 2) + "13";
        }
        List<ProgressRequestModelCurrentSetItem> currentSet;
        if (instance.progressModelComplete.getCurrentSet() != null) {
            currentSet = instance.progressModelComplete.getCurrentSet();
        } else {
            currentSet = new ArrayList<>();
        }

        List<ProgressRequestModelCurrentSetItem> currentSetCopy;
        if (instance.progressModelUpdate.getCurrentSet() != null) {
            currentSetCopy = instance.progressModelUpdate.getCurrentSet();
        } else {
            currentSetCopy = new ArrayList<>();
        }

        ProgressRequestModelCurrentSetItem currentSetItem = new ProgressRequestModelCurrentSetItem();
        String careerName = CourseInfo.getInstance().getCareerNameShort(career.toUpperCase(Locale.ENGLISH));
        // When CourseInfo has no short name for the career, both lists stay unchanged but are
        // still saved, and the preference is still written.
        if (careerName != null) {
            currentSetItem.setName(careerName);
            currentSetItem.setValue(career.toUpperCase(Locale.ENGLISH) + setId);
            int idx = getLastIndexCurrentSet(currentSet, careerName);
            if (idx != -1)
                currentSet.set(idx, currentSetItem);
            else
                currentSet.add(currentSetItem);

            idx = getLastIndexCurrentSet(currentSetCopy, careerName);
            if (idx != -1)
                currentSetCopy.set(idx, currentSetItem);
            else
                currentSetCopy.add(currentSetItem);
        }
        instance.progressModelComplete.setCurrentSet(currentSet);
        instance.progressModelUpdate.setCurrentSet(currentSetCopy);
        storeToTinyDB(modelType.progress, false);
        // The career is not uppercased in this key, unlike the model value above, so "in" and "IN"
        // write different preferences.
        storeStringUserDetails(career + "_setId", career + setId);
    }

    private int getLastIndexCurrentSet(List<ProgressRequestModelCurrentSetItem> currentSet, String career) {
        try {
            for (int i = currentSet.size() - 1; i >= 0; i--) {
                if (currentSet.get(i).getName().equalsIgnoreCase(career))
                    return i;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Maps the stored language code to a question column name. "en", an empty code and any
     * unlisted code all give "q_eng".
     */
    public String getLangDB() {
        String lang;
        switch (getLang()) {
            case "hi":
                lang = "q_hin";
                break;
            case "ml":
                lang = "q_mal";
                break;
            case "ne":
                lang = "q_nep";
                break;
            case "mr":
                lang = "q_mar";
                break;
            case "bn":
                lang = "q_ben";
                break;
            // In Java a case label's position does not affect matching, so the labels after
            // default are still matched by value.
            case "en":
            default:
                lang = "q_eng";
                break;
            case "vi":
                lang = "q_vie";
                break;
            case "ko":
                lang = "q_kor";
                break;
            case "ar":
                lang = "q_ara";
                break;
            case "ja":
                lang = "q_jap";
                break;
            case "or":
                lang = "q_ori";
                break;
            case "as":
                lang = "q_ass";
                break;
            case "th":
                lang = "q_tha";
                break;
            case "si":
                lang = "q_sin";
                break;
            case "my":
                lang = "q_bur";
                break;
            case "fa":
                lang = "q_far";
                break;
            case "te":
                lang = "q_tel";
                break;
            case "pa":
                lang = "q_pun";
                break;
            case "gu":
                lang = "q_guj";
                break;
            case "kn":
                lang = "q_kan";
                break;
            case "ta":
                lang = "q_tam";
                break;
            case "ur":
                lang = "q_urd";
                break;
            case "zh":
                lang = "q_man";
                break;
            case "tl":
                lang = "q_tag";
                break;
            case "es":
                lang = "q_esp";
                break;
            case "ru":
                lang = "q_rus";
                break;
            case "id":
                lang = "q_bah";
                break;
            case "tr":
                lang = "q_tur";
                break;
            case "pt":
                lang = "q_por";
                break;
        }
        return lang;
    }

    public boolean convoSpeakEnabled() {
        return userSettings.getBoolean("convoSpeak", true);
    }

    public void setConvoSpeakEnabled(boolean enabled) {
        editorSettings.putBoolean("convoSpeak", enabled);
        editorSettings.commit();
    }

    public boolean vibEnabled() {
        return userSettings.getBoolean("vibration", true);
    }

    public void setVibEnabled(boolean enabled) {
        editorSettings.putBoolean("vibration", enabled);
        editorSettings.commit();
    }

    /**
     * Returns the inverse of the stored "sounds" flag. With no stored value this reads true and
     * returns false, and setSoundEnabled(true) makes this return false.
     */
    public boolean soundEnabled() {
        return !userSettings.getBoolean("sounds", true);
    }

    /**
     * Inverted the same way as soundEnabled.
     */
    public boolean accessibilityEnabled() {
        return !userSettings.getBoolean("accessibility", true);
    }

    public boolean audioGuideEnabled() {
        return userSettings.getBoolean("audioGuide", true);
    }

    public boolean promptEnabled() {
        return userSettings.getBoolean("prompt", true);

    }

    public void setSoundEnabled(boolean enabled) {
        editorSettings.putBoolean("sounds", enabled);
        editorSettings.commit();
    }

    public void setAudioGuideEnabled(boolean enabled) {
        editorSettings.putBoolean("audioGuide", enabled);
        editorSettings.commit();
    }


    public void setAccessibilityEnabled(boolean enabled) {
        editorSettings.putBoolean("accessibility", enabled);
        editorSettings.commit();
    }

    public void setPromptEnabled(boolean enabled) {
        editorSettings.putBoolean("prompt", enabled);
        editorSettings.commit();
    }

    /**
     * Keeps a rolling history of at most five rounded readings per skill in TinyDB, and mirrors it
     * into both progress models as an accuracy-over-time item named after the skill.
     */
    public void storeAccuracyOverTime(String skill, Float value) {
        // skills whose accuracy is stored as given; all others are scaled to a percentage
        String[] unscaledSkills = {"spelling", "shuffle", "swipe", "flip", "memorization"};

        ArrayList<Integer> accuracyOverTime = tinyObject.getListInt(skill);

        // Only a list of exactly five loses its oldest entry; a longer list, such as one written
        // by storeAccuracyOverTimeFromSync, keeps growing by one.
        if (accuracyOverTime.size() == 5)
            accuracyOverTime.remove(0);

        boolean unscaled = Arrays.asList(unscaledSkills).contains(skill);
        // Scaled skills turn a fraction into a percentage, e.g. 0.734 becomes 73; listed skills
        // are rounded as given, e.g. 7.6 becomes 8. A null value throws while unboxing.
        accuracyOverTime.add(Math.round(unscaled ? value : value * 100));


        ProgressRequestModelSkillGrammar skillGrammar;
        if (progressModelComplete.getSkillGrammar() != null) {
            skillGrammar = progressModelComplete.getSkillGrammar();
        } else {
            skillGrammar = new ProgressRequestModelSkillGrammar();
        }
        ProgressRequestModelSkillGrammar skillGrammarCopy;
        if (progressModelUpdate.getSkillGrammar() != null) {
            skillGrammarCopy = progressModelUpdate.getSkillGrammar();
        } else {
            skillGrammarCopy = new ProgressRequestModelSkillGrammar();
        }

        List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> aot;
        if (skillGrammar.getAccuracyOverTime() != null)
            aot = skillGrammar.getAccuracyOverTime();
        else
            aot = new ArrayList<>();

        List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> aotCopy;
        if (skillGrammarCopy.getAccuracyOverTime() != null)
            aotCopy = skillGrammarCopy.getAccuracyOverTime();
        else
            aotCopy = new ArrayList<>();

        ProgressRequestModelSkillGrammarAccuracyOverTimeItem aotItem = new ProgressRequestModelSkillGrammarAccuracyOverTimeItem();
        aotItem.setName(skill);
        aotItem.setValue(accuracyOverTime);
        // The last item for the skill is replaced in each model rather than appended, so each
        // model holds one history per skill.
        int idx = getLastIndexAOT(aot, skill);
        if (idx != -1)
            aot.set(idx, aotItem);
        else
            aot.add(aotItem);

        idx = getLastIndexAOT(aotCopy, skill);
        if (idx != -1)
            aotCopy.set(idx, aotItem);
        else
            aotCopy.add(aotItem);

        skillGrammar.setAccuracyOverTime(aot);
        skillGrammarCopy.setAccuracyOverTime(aotCopy);
        progressModelComplete.setSkillGrammar(skillGrammar);
        progressModelUpdate.setSkillGrammar(skillGrammarCopy);
        storeToTinyDB(modelType.progress, false);
        // The TinyDB list is written after the models are saved; the same list object also sits in
        // the model item.
        tinyObject.putListInt(skill, accuracyOverTime);
    }

    /**
     * Overwrites the local history with the synced values as given, without the five-entry cap.
     */
    public void storeAccuracyOverTimeFromSync(String skill, List<Integer> aot) {
        ArrayList<Integer> accuracyOverTime = new ArrayList<>(aot.size());
        accuracyOverTime.addAll(aot);
        tinyObject.putListInt(skill, accuracyOverTime);
    }

    public ArrayList<Integer> retrieveAccuracyOverTime(String skill) {
        return tinyObject.getListInt(skill);
    }

    /**
     * Turns a two-letter level code into its level name, using the current set's code when null.
     * "BA" through "AA" resolve through the previous set of the current set, whatever was passed.
     * Example: "IL" gives "Intermediate"; an unknown code is returned unchanged.
     */
    public String getCurrentLevel(String setId) {

        if (setId == null)
            setId = getCurrentSetID().substring(2, 4);
        switch (setId) {
            case "BL":
                return "Beginner";
            case "EL":
                return "Elementary";
            case "PL":
                return "Pre-Intermediate";
            case "IL":
                return "Intermediate";
            case "UL":
                return "Upper-Intermediate";
            case "AL":
                return "Advanced";
            case "BA":
            case "EA":
            case "PA":
            case "IA":
            case "UA":
            case "AA":
                setId = getCurrentLevel(CourseInfo.getInstance().getPrevSetID(getCurrentSetID()).substring(2, 4));
                break;
            default:
                break;
        }
        return setId;
    }

    /**
     * Inverse of getCurrentLevel, using the current level's name when the argument is null or
     * empty. Surrounding spaces are ignored, and any unmatched name gives "BL".
     */
    public String getLevelCode(String setId) {
        if (setId == null || setId.equalsIgnoreCase(""))
            setId = getCurrentLevel(getCurrentSetID().substring(2, 4));
        setId = setId.trim();
        switch (setId) {
            case "Beginner":
                return "BL";
            case "Elementary":
                return "EL";
            case "Pre-Intermediate":
                return "PL";
            case "Intermediate":
                return "IL";
            case "Upper-Intermediate":
                return "UL";
            case "Advanced":
                return "AL";
            default:
                return "BL";
        }

    }

    /**
     * The default is the current level name plus " level", e.g. "Intermediate level".
     */
    public String getCurrentJobPosition() {
        return userDetails.getString(getCurrentCareer() + "_job_designation", getCurrentLevel(null) + " level");
    }

    public void storeStringCompletion(String name, String value) {
        editorCompletion.putString(name, value);
        editorCompletion.commit();
    }

    public void storeBooleanCompletion(String name, boolean value) {

        editorCompletion.putBoolean(name, value);
        editorCompletion.commit();
    }

    public String getString(String key, String name, String defaultString) {
        SharedPreferences sharedPreferences = ApplicationClass.getContext().getSharedPreferences(key, 0);
        return sharedPreferences.getString(name, defaultString);

    }

    /**
     * gets the initial status from shared preference
     *
     * @return true if initialised; else false
     */
    public boolean getStatus() {
        return userSettings.getBoolean("initialised", false);
    }

    /**
     * stores in shared preference
     *
     * @param status status to be stored
     */
    public void setStatus(boolean status) {
        editorSettings.putBoolean("initialised", status);
        editorSettings.commit();
    }


    /**
     * True only when the complete user model reports a non-null true authentication flag; any
     * exception reads as false.
     */
    public boolean isLoggedIn() {
        try {
            if (instance.userModelComplete != null && instance.userModelComplete.getIsAuthenticated() != null && instance.userModelComplete.getIsAuthenticated()) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Also true when the "skipPressed" completion flag is set, even for an unauthenticated user.
     */
    boolean skipLogin() {
        try {
            if (getBooleanCompletion("skipPressed") || (instance.userModelComplete != null && instance.userModelComplete.getIsAuthenticated() != null && instance.userModelComplete.getIsAuthenticated())) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }


    /**
     * Returns true while the certificate fetch has not been recorded;
     * setFetchStatusCertificate(true) makes it return false.
     */
    public boolean getFetchStatusCertificate() {
        return !userSettings.getBoolean("fetchedCertificate", false);
    }

    public void setFetchStatusCertificate(boolean status) {
        editorSettings.putBoolean("fetchedCertificate", status);
        editorSettings.commit();
    }


    public CertificateList getCertificateList() {
        return certificateList;
    }

    /**
     * Each new list is replayed into the per-level status preferences immediately; a null list
     * throws in sortCertificates.
     */
    public void setCertificateList(CertificateList certificateList) {
        this.certificateList = certificateList;
        sortCertificates();
    }

    /**
     * Walks the certificates in order and records each one's status under the first 4 characters
     * of its level, e.g. "GEIL" from "GEIL05". The list itself is not reordered.
     */
    private void sortCertificates() {
        if (certificateList.getData() == null)
            return;
        for (int i = 0; i < certificateList.getData().size(); i++) {
            setStatusJobAvailability(((CertificateListDataItem) certificateList.getData().get(i))
                    .getLevel().substring(0, 4), ((CertificateListDataItem) certificateList.getData().get(i))
                    .getGrade(), ((CertificateListDataItem) certificateList.getData().get(i)).getStatus(),
                    ((CertificateListDataItem) certificateList.getData().get(i)).getIsSuperverified());

        }
    }

    /**
     * Once both a status and a grade are stored for a key, only a passed certificate with a
     * strictly better grade letter replaces them. Otherwise the status is written, and the grade
     * and test type are added only when it passed.
     */
    private void setStatusJobAvailability(String key, String grade, String status, boolean isSuperverified) {
        try {
            if (userSettings.getString(key + "status", null) != null && userSettings.getString(key + "grade", null) != null) {
                if (!status.equalsIgnoreCase("passed"))
                    return;
                // Grade letters compare by character code. Example: stored "B" and new "A" give
                // 'A' < 'B', so the entry is overwritten; a new "C" returns here.
                if (grade.charAt(0) >= userSettings.getString(key + "grade", null).charAt(0))
                    return;
            }
            editorSettings.putString(key + "status", status);
            if (status != null && status.equalsIgnoreCase("passed")) {
                editorSettings.putString(key + "testType", isSuperverified ? "superverified" : "verified");
                editorSettings.putString(key + "grade", grade);
            }
            editorSettings.commit();
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    /**
     * Slot 0 is the status, or null when none is stored. Slots 1 and 2 (grade, default "C"; test
     * type, default "verified") are filled only for a passed status and are otherwise null.
     */
    public String[] getStatusJobAvailability(String key) {
        String statuses[] = new String[3];
        statuses[0] = userSettings.getString(key + "status", null);
        if (statuses[0] != null && statuses[0].equalsIgnoreCase("passed")) {
            statuses[1] = userSettings.getString(key + "grade", "C");
            statuses[2] = userSettings.getString(key + "testType", "verified");
        }
        return statuses;
    }

    /**
     * get status of the test
     *
     * @return true if the test is done else false
     */
    public boolean getStatusTest() {
        return userSettings.getBoolean("stat_test", false);
    }

    /**
     * set status of the test
     *
     * @param status status to be set for the test
     */
    public void setStatusTest(boolean status) {
        editorSettings.putBoolean("stat_test", status);
        editorSettings.commit();
    }

    public String getCertificateId() {
        return userSettings.getString("certificate_id_latest", "");
    }

    public void setCertificateId(String certificateId) {
        editorSettings.putString("certificate_id_latest", certificateId);
        editorSettings.commit();
    }

    public String getOriginPayment() {
        return userSettings.getString("origin_payment", "x");
    }

    /**
     * "email" in any case is stored as "emailPremium"; every other value is stored as given.
     */
    public void setOriginPayment(String originPayment) {
        if (originPayment.equalsIgnoreCase("email"))
            originPayment = "emailPremium";
        editorSettings.putString("origin_payment", originPayment);
        editorSettings.commit();
    }

    public String getPaymentGateway() {
        return userSettings.getString("gateway", "paytm");
    }

    public void setPaymentGateway(String gateway) {
        editorSettings.putString("gateway", gateway);
        editorSettings.commit();
    }

    public String getCouponCode() {
        return userSettings.getString("couponCode", " ");
    }

    public void setCouponCode(String couponCode) {
        editorSettings.putString("couponCode", couponCode);
        editorSettings.commit();
    }

    public String getLevelPaymentCertificate() {
        return userSettings.getString("level_certificate", "GEILEND1");
    }

    public void setLevelPaymentCertificate(String level_certificate) {
        editorSettings.putString("level_certificate", level_certificate);
        editorSettings.commit();

    }

    public boolean getIsSuperVerifiedStatus() {

        return userSettings.getBoolean("superverified_status", false);
    }

    public void setIsSuperVerifiedStatus(boolean status) {
        editorSettings.putBoolean("superverified_status", status);
        editorSettings.commit();
    }

    public int getCertificatesRemaining() {
        return userSettings.getInt("certificates_remaining", 0);

    }

    public void setCertificatesRemaining(int certificatesRemaining) {
        editorSettings.putInt("certificates_remaining", certificatesRemaining);
        editorSettings.commit();

    }

    public int getCertificatesPaidRemaining() {
        return userSettings.getInt("certificates_paid_remaining", 0);

    }

    public void setCertificatesPaidRemaining(int certificatesPaidRemaining) {
        editorSettings.putInt("certificates_paid_remaining", certificatesPaidRemaining);
        editorSettings.commit();

    }

    public boolean isCertificateUnlimited() {
        return userSettings.getBoolean("certificates_paid_unlimited", false);

    }

    public void setIsCertificateUnlimited(boolean certificatesPaidUnlimited) {
        editorSettings.putBoolean("certificates_paid_unlimited", certificatesPaidUnlimited);
        editorSettings.commit();

    }

    public String getPaymentId() {
        return userSettings.getString("id_payment", null);
    }

    public void setPaymentId(String paymentId) {
        editorSettings.putString("id_payment", paymentId);
        editorSettings.commit();
    }

    public int getAmountWithoutCoupon() {
        return userSettings.getInt("initial_amount_payment", 0);
    }

    public void setAmountWithoutCoupon(int amount) {
        editorSettings.putInt("initial_amount_payment", amount);
        editorSettings.commit();

    }

    public int getFinalAmount() {
        return userSettings.getInt("final_amount_payment", 0);

    }

    public void setFinalAmount(int amount) {
        editorSettings.putInt("final_amount_payment", amount);
        editorSettings.commit();

    }

    /**
     * The price getters below return a built-in default until the matching setter has stored a
     * value in userSettings.
     */
    public int getCertificateCost() {
        return userSettings.getInt("certificate_cost", 45000);

    }

    public void setCertificateCost(int certificateCost) {
        editorSettings.putInt("certificate_cost", certificateCost);
        editorSettings.commit();

    }

    public int getResumeCost() {
        return userSettings.getInt("resume_cost", 5000);

    }

    public void setResumeCost(int resumeCost) {
        editorSettings.putInt("resume_cost", resumeCost);
        editorSettings.commit();

    }

    public int getTalkCost() {
        return userSettings.getInt("talk_price", 25000);

    }

    public void setTalkCost(int talkCost) {
        editorSettings.putInt("talk_price", talkCost);
        editorSettings.commit();

    }

    public String getTalkUrl() {
        return userSettings.getString("talk_url", "https://talk.example");

    }

    public void setTalkUrl(String talkUrl) {
        editorSettings.putString("talk_url", talkUrl);
        editorSettings.commit();

    }

    public int getMockInterviewCost() {
        return userSettings.getInt("mock_interview_cost", 24900);

    }

    public void setMockInterviewCost(int mock_interview_cost) {
        editorSettings.putInt("mock_interview_cost", mock_interview_cost);
        editorSettings.commit();

    }

    public int getSpecialComboCost() {
        return userSettings.getInt("special_combo_cost", 29900);

    }

    public void setSpecialComboCost(int mock_interview_cost) {
        editorSettings.putInt("special_combo_cost", mock_interview_cost);
        editorSettings.commit();

    }

    public String getVoiceName() {
        return getStringUserDetails("voiceName", " ");
    }

    public void setVoiceName(String voiceName) {
        storeStringUserDetails("voiceName", voiceName);
    }

    /**
     * Starts from the stored voice name, falling back to the locale. For the GE career without a
     * bought voice the uppercased locale is used instead, and an empty result falls back to the
     * raw locale.
     */
    public String getCurrentVoice() {
        String voice = instance.getStringUserDetails("voiceName", instance.getLocale());
        if (getCurrentCareer().equalsIgnoreCase("GE") && !isItemBought("voice"))
            voice = instance.getLocale().toUpperCase(Locale.ENGLISH);
        return (voice.equalsIgnoreCase("") ? instance.getLocale() : voice);
    }

    public int getVoiceCost() {
        return userSettings.getInt("voice_cost", 10000);
    }

    public void setVoiceCost(int voiceCost) {
        editorSettings.putInt("voice_cost", voiceCost);
        editorSettings.commit();
    }

    public int getPriceVerified() {
        return userSettings.getInt("price_for_verified", 10000);
    }

    public void setPriceVerified(int priceForVerification) {
        editorSettings.putInt("price_for_verified", priceForVerification);
        editorSettings.commit();
    }

    /**
     * Not persisted; see the field.
     */
    public String getBlockingDetails() {
        return blockingDetails;
    }

    public void setBlockingDetails(String blockingDetails) {
        this.blockingDetails = blockingDetails;
    }

    public int getInterviewCourseCost() {
        return userSettings.getInt("interview_final_cost", 149900);

    }

    /**
     * The job text is used as given in the key, while getPremiumCourseCost lowercases the track,
     * so only a lowercase job here is found by that getter.
     */
    public void setPremiumCourseCost(String job, int cost) {
        editorSettings.putInt(job + "_final_cost", cost);
        editorSettings.commit();
    }

    /**
     * Tracks containing "Blended" become snake case, e.g. "Blended Retail" becomes
     * "blended_retail". Other tracks are only lowercased, so "Job Ready" reads the key "job
     * ready_final_cost".
     */
    public int getPremiumCourseCost(String track) {
        if (track.contains("Blended"))
            track = track.toLowerCase(Locale.ENGLISH).trim().replace(" ", "_");
        return userSettings.getInt(track.toLowerCase(Locale.ENGLISH) + "_final_cost", 49900);

    }

    public int getPriceSuperVerified() {
        return userSettings.getInt("price_for_super_verified", 50000);

    }

    public void setPriceSuperVerified(int price) {
        editorSettings.putInt("price_for_super_verified", price);
        editorSettings.commit();
    }

    /**
     * Used to check if specific itme is bought by the user
     *
     * @param item to check if bought
     * @return whether thr item has been bought
     */
    public boolean isItemBought(String item) {
        // Matches on the item lowercased with spaces removed, e.g. "Mock Interview" becomes
        // "mockinterview". Course names pass the original item to CourseInfo. Anything else reads
        // "<lowercased item>Paid" from the completion flags, with its spaces kept, e.g. "voice"
        // reads "voicePaid".
        switch (item.toLowerCase(Locale.ENGLISH).replace(" ", "")) {
            case "resume":
                return getBooleanCompletion("normalResumePaid");
            case "mockinterview":
                return getBooleanCompletion("mockInterviewPaid");
            case "specialcombo":
                return getBooleanCompletion("specialResumePaid");
            case "jobready":
            case "retail":
            case "hospitality":
            case "bpo":
            case "blendedjobready":
            case "blendedretail":
            case "blendedhospitality":
            case "blendedbpo":
            case "emailpremium":
                return CourseInfo.getInstance().isCourseBought(item);
            default:
                return getBooleanCompletion(item.toLowerCase(Locale.ENGLISH) + "Paid");
        }
    }


    /**
     * method to return the number of questions in the review list
     *
     * @return number of questions to review
     */
    public double getReviewCount() {
        // The size of the "reviewQuestions" list, returned as a double.
        return tinyObject.getListString("reviewQuestions").size();
    }


    public int getReviewIndex() {
        return getIntegerProgress("revIndex", 0);
    }

    public boolean isUpdateAvailable() {
        return userSettings.getBoolean("update_app_status", false);
    }

    public void setStatusUpdate(boolean status) {
        editorSettings.putBoolean("update_app_status", status);
        editorSettings.commit();
    }

    public boolean notificationShown() {
        return userSettings.getBoolean("notification_already_shown", false);
    }

    public void setNotificationShown(boolean status) {
        editorSettings.putBoolean("notification_already_shown", status);
        editorSettings.commit();
    }

    public boolean getFetchStatusPlacement() {
        return userSettings.getBoolean("fetchedPlacementStatus", false);
    }

    public void setFetchStatusPlacement(boolean status) {
        editorSettings.putBoolean("fetchedPlacementStatus", status);
        editorSettings.commit();
    }

    /**
     * The count is kept separately for each career by appending the current career to the key.
     */
    public int getEndTestCountUser() {
        return userSettings.getInt("end_test_count_user" + getCurrentCareer(), 0);
    }

    public void setEndTestCountUser(int count) {
        editorSettings.putInt("end_test_count_user" + getCurrentCareer(), count);
        editorSettings.commit();
    }

    public String getTestType() {
        return userSettings.getString("test_type_evaluation", "endTest");
    }

    public void setTestType(String testType) {
        editorSettings.putString("test_type_evaluation", testType);
        editorSettings.commit();
    }

    /**
     * Plays "<id>AR.mp3" from the audioRec data directory (its "hi" subfolder for Hindi) when the
     * audio guide is enabled and the file exists. Ids containing GEBL01 or GEEL01 are skipped, and
     * any failure is only printed.
     */
    public void playGuide(String id, Fragment fragment) {
        if (id.contains("GEBL01") || id.contains("GEEL01"))
            return;
        // get() is called at once, so the field holds the fragment itself; stopMediaPlayer uses it
        // to decide whether to stop.
        playingFragment = new WeakReference<>(fragment).get();
        String fileName = id.concat("AR.mp3");
        try {
            if (!fileName.equalsIgnoreCase("")) {
                if (audioGuideEnabled()) {
                    String audioDir = FileUtils.getDataDir(ApplicationClass.getContext(), "audioRec").getAbsolutePath();
                    if (getLang().equals("hi"))
                        audioDir += "/hi";
                    audioDir += "/" + fileName;
                    if (new File(audioDir).exists()) {
                        mpq = MediaPlayer.create(ApplicationClass.getContext(), Uri.parse(audioDir));
                        // On completion the player is released and the fragment cleared, but mpq
                        // still refers to the released player until stopMediaPlayer sets it to
                        // null.
                        mpq.setOnCompletionListener(mediaPlayer -> {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            playingFragment = null;
                        });
                        mpq.start();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops and releases the player when no fragment is given, when no fragment is recorded, or
     * when the ids match. An IllegalStateException from the player, as can come from one already
     * released on completion, is caught.
     */
    public void stopMediaPlayer(Fragment fragment) {
        try {
            if (fragment == null || playingFragment == null || playingFragment.getId() == fragment.getId())
                if ((mpq != null) && mpq.isPlaying()) {
                    mpq.stop();
                    mpq.reset();
                    mpq.release();
                    mpq = null;
                }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the questions to the update model only, not to the complete one, sets the coin total
     * from "coins_earned_in_games", and saves with server push allowed.
     */
    public void storePracticeGameProgress(ArrayList<ProgressRequestModelGameQuestionsItem> questions) {
        List<ProgressRequestModelGameQuestionsItem> gameQuestionsCopy;
        if (instance.progressModelUpdate.getGameQuestions() != null)
            gameQuestionsCopy = instance.progressModelUpdate.getGameQuestions();
        else
            gameQuestionsCopy = new ArrayList<>();
        gameQuestionsCopy.addAll(questions);
        instance.progressModelUpdate.setGameQuestions(gameQuestionsCopy);
        instance.progressModelUpdate.setCoinsEarned(getIntegerProgress("coins_earned_in_games", 0));
        storeToTinyDB(modelType.progress, true);
    }

    /**
     * Writes the same location into both user models and saves locally. Null coordinates throw
     * when unboxed for BigDecimal.valueOf.
     */
    public void setUserLocation(Double lati, Double longi, String city, String state, String country, String postal) {
        instance.userModelComplete.setLatitude(BigDecimal.valueOf(lati));
        instance.getUserModelUpdate().setLatitude(BigDecimal.valueOf(lati));
        instance.userModelComplete.setLongitude(BigDecimal.valueOf(longi));
        instance.getUserModelUpdate().setLongitude(BigDecimal.valueOf(longi));
        instance.userModelComplete.setCity(city);
        instance.getUserModelUpdate().setCity(city);
        instance.userModelComplete.setState(state);
        instance.getUserModelUpdate().setState(state);
        instance.userModelComplete.setCountry(country);
        instance.getUserModelUpdate().setCountry(country);
        instance.userModelComplete.setPostal(postal);
        instance.getUserModelUpdate().setPostal(postal);
        storeToTinyDB(modelType.user, false);
    }

    /**
     * Selects which models storeToTinyDB writes, and whether a server push can follow: only
     * progress, user and all can push.
     */
    public enum modelType {
        progress,
        user,
        session,
        events,
        all
    }

}
