/*
 * Loads a course set and its activities from the SQLite content database and turns them into the
 * objects the set screens use. getSetInfo reads one row through DatabaseHelper to build the Set,
 * refill Constants.guideMap with localized guides and rebuild the ActivityTask list. The results
 * sit in static fields, so every instance shares one cached set until another id is requested or
 * DatabaseHelper.db changes. getActivityTaskInfo and getModules read that cache, and getModules
 * pairs activities with tasks by index to build up to three Module objects. getSetsInfo builds one
 * Set per row over a range of the course.
 */
package com.zensatra.rinapp.skeleton;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.ActivityModule.ComprehensionModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.ConversationModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.FlashCardModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.FlipModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.GameModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.HotSeatModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.LessonModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.MemorizationModule;
import com.zensatra.rinapp.commonClasses.ActivityModule.Module;
import com.zensatra.rinapp.commonClasses.ActivityModule.RecordModule;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.course.content.ActivityTask;
import com.zensatra.rinapp.course.content.Set;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SetViewModel extends AndroidViewModel {

    /**
     * Static, so the cache outlives any single ViewModel and is shared by every screen that
     * creates one; it holds only the first six characters of the loaded id.
     */
    private static String currentSetID;
    private static Set set;
    // The database the cached set was read from; a downloaded content database replaces it.
    private static SQLiteDatabase setDatabase;
    private static ActivityTask currentActivityTask;
    /**
     * Tasks of the last loaded set, in the order of its activity string; replaced as a whole on
     * each rebuild and returned by getActivityTaskInfo.
     */
    private static ArrayList<com.zensatra.rinapp.course.content.ActivityTask> activityTaskInfo;
    private Application context;
    private StoreRetrieveDetails dataStore = StoreRetrieveDetails.getInstance();
    private DatabaseHelper DBHelper = DatabaseHelper.getInstance();
    private CourseInfo courseInfo = CourseInfo.getInstance();

    public SetViewModel(Application application) {
        super(application);
        context = application;
    }

    /**
     * Looks the title up under its guide key, so 'read' and 'listen' both find the 'comp' entry;
     * an activity createGuideMap did not store gives null.
     */
    public String getIntroContent(String currentActivityTitle) {
        return Constants.guideMap.get(convertGuide(currentActivityTitle));
    }

    /**
     * Uses whatever id StoreRetrieveDetails holds as current at call time.
     */
    Set getCurrentSetInfo() {
        return getSetInfo(dataStore.getCurrentSetID());
    }

    Set getSetInfoWithSetId(String setId) {
        return getSetInfo(setId);
    }

    /**
     * Returns the cached set when the id matches, ignoring case, and the database is unchanged;
     * otherwise it queries again. setId needs at least six characters, since substring(0, 6)
     * throws for shorter ids.
     */
    public Set getSetInfo(String setId) {

        if (currentSetID == null || !currentSetID.equalsIgnoreCase(setId) || setDatabase != DatabaseHelper.db) {
            currentSetID = setId.substring(0, 6);
            // Recording the database instance lets the check above detect a replaced database even
            // when the id is the same.
            setDatabase = DatabaseHelper.db;

            Cursor setQueryResult = DBHelper.getHomepageDetails(setId);

            if (setQueryResult != null && setQueryResult.moveToFirst()) {
                set = createSetFromCursor(setQueryResult);
                // The guide map and the task list are both read from this same cursor row, so they
                // must run before the cursor is closed below.
                createGuideMap(setQueryResult, set.getActivities());
                setActivityInfo(setQueryResult, currentSetID,
                        set.getActivities());
            } else {
                // Clearing the id makes the next call query again instead of returning the cached
                // null.
                set = null;
                currentSetID = null;
            }
            if (setQueryResult != null)
                setQueryResult.close();
        }

        return set;
    }

    /**
     * Starts a fresh map on each load, so guides from the previous set never remain. Only
     * activities whose guide key is comp, convo or lesson get an entry. For Hindi the '_hi' column
     * is tried first, and a null, empty or 'null' value falls back to the plain column: 'read'
     * tries comp_guide_hi, then comp_guide.
     */
    private void createGuideMap(Cursor setQueryResult, String currentActivities) {
        Constants.guideMap = new HashMap<>();

        for (String activityName : currentActivities.split("#")) {
            switch (convertGuide(activityName)) {
                case "comp":
                case "convo":
                case "lesson": {
                    String currentLanguageCode = StoreRetrieveDetails.getInstance().getLang();
                    String guideSet = "";
                    if (currentLanguageCode.equalsIgnoreCase("hi")) {
                        guideSet = setQueryResult.getString(setQueryResult.getColumnIndex(convertGuide(activityName) + "_guide_hi"));
                    }

                    if (guideSet == null || guideSet.equalsIgnoreCase("") || guideSet.equalsIgnoreCase("null")) {
                        guideSet = setQueryResult.getString(setQueryResult.getColumnIndex(convertGuide(activityName) + "_guide"));
                    }


                    Constants.guideMap.put(convertGuide(activityName), guideSet);
                }
            }
        }
    }



    /**
     * Builds a Set from the cursor's current row without moving the cursor, so callers control
     * iteration. The guide title is read from the same column as the title. For any language but
     * English the guide text comes from the language-suffixed column, falling back to the base
     * column when null, empty or 'null'. It also stores which language the video came from;
     * getSetsInfo calls it once per row, so the last row read decides that stored value.
     */
    private Set createSetFromCursor(Cursor setQueryResult) {
        String setID = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.AR_ID));
        String activities = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.ACTIVITIES));
        String title = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.SET_NAME));
        String keywords = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.KEYWORDS));
        String guideTitle = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.SET_NAME));
        String languageCodeEn = dataStore.getLang();
        String guideDesc = "";
        if (!languageCodeEn.equalsIgnoreCase("en")) {
            guideDesc = setQueryResult.getString(setQueryResult.getColumnIndex(String.format("%s_%s", DatabaseHelper.SET_GUIDE, languageCodeEn)));
            if (guideDesc == null || guideDesc.equalsIgnoreCase("") || guideDesc.equalsIgnoreCase("null")) {
                guideDesc = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.SET_GUIDE));
            }
        } else guideDesc = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.SET_GUIDE));

        dataStore.storeStringUserProgress("lastLessonVideoLanguage", languageCodeEn);


        String videoId = null;
        // getColumnIndex returns -1 when this language has no video column, so the read is skipped
        // instead of using index -1.
        int videoIdIndexInDb = setQueryResult.getColumnIndex(String.format("%s_%s", DatabaseHelper.LEVEL_VIDEO, languageCodeEn));
        if (videoIdIndexInDb != -1)
            videoId = setQueryResult.getString(videoIdIndexInDb);

        // Fall back to the English video when no localized one exists
        if (videoId == null || videoId.equalsIgnoreCase("") || videoId.equalsIgnoreCase("null")) {
            // Overwrites the language stored above so it matches the video actually returned.
            dataStore.storeStringUserProgress("lastLessonVideoLanguage", "en");
            videoId = setQueryResult.getString(setQueryResult.getColumnIndex(DatabaseHelper.LEVEL_VIDEO_EN));
        }

        return new Set(setID, activities, title, keywords, guideTitle, guideDesc, videoId);

    }

    /**
     * Rebuilds the task list from a fresh query on the first six characters of the id, while each
     * task keeps the full id. Review sets are skipped, so for them the previous list stays in
     * place.
     */
    private void setActivityTaskInfo(String setID) {

        if (!courseInfo.isReviewLevel(setID)) {
            Cursor loadedData = null;
            loadedData = DBHelper.getHomepageDetails(setID.substring(0, 6));
            if (loadedData != null && loadedData.moveToFirst()) {
                String activities = loadedData.getString(loadedData.getColumnIndex(DatabaseHelper.ACTIVITIES));
                setActivityInfo(loadedData, setID, activities);
            }
            if (loadedData != null)
                loadedData.close();
        }
    }

    /**
     * Adds one task per '#'-separated activity, in order. getModules relies on this order when it
     * indexes tasks by position. Game, schedule, upload and Review activities read no columns.
     */
    private void setActivityInfo(Cursor loadedData, String setID, String activities) {

        try {
            activityTaskInfo = new ArrayList<>();

            String activitySet = activities;

            // These are declared outside the loop, so an activity that reads no columns, or only
            // some, keeps the values of the activity before it; a game after a convo gets the
            // convo's title and guide.
            String activityName = "";
            String guideTitle = "";
            String descriptionTitle = "";
            int alternativeConvo = 0;
            for (String activity : activitySet.split("#")) {
                String convertedActivity = convertActivity(activity);
                // Matching uses the converted name, but the task stores the raw activity code, so
                // getModules can switch on the same codes as the activity string.
                if ((!convertedActivity.equalsIgnoreCase("game")) && ((!convertedActivity.equalsIgnoreCase("schedule"))) && (!convertedActivity.contains("upload"))
                        && !convertedActivity.equalsIgnoreCase("Review")) {
                    // Column names are built from the converted name: 'mem' reads in_me_title and
                    // 'read' reads comprehension_title.
                    activityName = loadedData.getString(loadedData.getColumnIndex(convertedActivity + "_title"));
                    if (convertedActivity.equalsIgnoreCase("lesson") || convertedActivity.equalsIgnoreCase("convo") ||
                            convertedActivity.equalsIgnoreCase("flashcards") || convertedActivity.equalsIgnoreCase("hotseat")) {
                        guideTitle = loadedData.getString(loadedData.getColumnIndex(convertedActivity + "_guide"));

                    } else if (convertedActivity.equalsIgnoreCase("comprehension")) {
                        guideTitle = loadedData.getString(loadedData.getColumnIndex("comp_guide"));
                        descriptionTitle = loadedData.getString(loadedData.getColumnIndex(convertedActivity + "_description"));
                    }
                    if (convertedActivity.equalsIgnoreCase("convo")) {
                        descriptionTitle = loadedData.getString(loadedData.getColumnIndex(convertedActivity + "_desc"));
                        // Only convo activities set this, so it stays 0 until a convo is reached.
                        alternativeConvo = loadedData.getInt(loadedData.getColumnIndex("alternative_convo"));
                    }
                }
                ActivityTask task = new ActivityTask(setID, activity, activityName, guideTitle, descriptionTitle, alternativeConvo);

                activityTaskInfo.add(task);
            }

        } catch (Exception e) {
            // Any failure, such as a missing column, ends the loop but keeps the tasks added so
            // far, since the new list was assigned before the loop began.
            e.printStackTrace();
            Log.e("Crash: actTaskInfo", e.toString());
        }
    }

    /**
     * Reuses the cached list when its first task belongs to setId, ignoring case, and rebuilds it
     * otherwise. For a review set the rebuild does nothing, so the list returned may belong to
     * another set or be null.
     */
    public ArrayList<com.zensatra.rinapp.course.content.ActivityTask> getActivityTaskInfo(String setId) {


        if (activityTaskInfo == null || activityTaskInfo.isEmpty() || !activityTaskInfo.get(0).getSetID().equalsIgnoreCase(setId)) {
            setActivityTaskInfo(setId);
            return activityTaskInfo;
        } else {
            return activityTaskInfo;
        }
    }

    /**
     * Maps an activity code to the prefix of its database columns; unknown codes pass through
     * unchanged, so 'convo' reads convo_title.
     */
    private String convertActivity(String activityName) {

        switch (activityName) {
            case "mem":
                return "in_me";

            case "read":
                return "comprehension";

            case "listen":
                return "comprehension";

            case "int":
                return "in_int_int";
            case "rec":
                return "in_rec";
            case "lessons":
                return "lesson";
            case "flash":
                return "flashcards";
            default:
                return activityName;
        }
    }

    /**
     * Maps an activity code to its guide key, used both as the Constants.guideMap key and as the
     * guide column prefix; 'int' maps to 'flip', which createGuideMap does not store.
     */
    private String convertGuide(String activityName) {

        switch (activityName) {
            case "listen":
            case "read":
                return "comp";
            case "int":
                return "flip";
            case "lessons":
                return "lesson";
            default:
                return activityName;
        }
    }

    /**
     * Returns one Set per row for a range of sets, or null only when there is no DatabaseHelper
     * instance. Ids containing 'INIL' use the interview query, and endID is then ignored.
     */
    public ArrayList<Set> getSetsInfo(String startID, String endID) {
        ArrayList<Set> responseList = new ArrayList<>();
        Cursor loadedData;
        if (DBHelper == null)
            return null;
        if (startID.contains("INIL")) {
            loadedData = DBHelper.getInterviewDetails("INIL");
        } else
            loadedData = DBHelper.getZoneDetails(startID, endID);

        if (loadedData != null && loadedData.moveToFirst()) {
            ArrayList<String> SetIDList = courseInfo.getSetIDList();
            // For the IN and EM careers every row the query returns becomes a set.
            if (dataStore.getCurrentCareer().equalsIgnoreCase("IN") || dataStore.getCurrentCareer().equalsIgnoreCase("EM")) {
                do {
                    responseList.add(createSetFromCursor(loadedData));
                } while (loadedData.moveToNext());
            } else {
                // Otherwise the number of sets comes from the two ids' course positions,
                // inclusive, one row per position: start index 10 and end index 14 give a range of
                // 4 and five sets. moveToNext's result is not checked, so the cursor is expected
                // to hold at least that many rows.
                int startPosition = courseInfo.getSetIDPosition(startID);
                int range = courseInfo.getSetIDPosition(endID) - startPosition;
                int currentIndex = startPosition;
                while (currentIndex <= (startPosition + range)) {
                    String setID = SetIDList.get(currentIndex);
                    Set currentSet = createSetFromCursor(loadedData);
                    responseList.add(currentSet);
                    loadedData.moveToNext();
                    currentIndex++;
                }
            }

        }

        if (loadedData != null)
            loadedData.close();
        return responseList;

    }

    void setChosenActivityTask(ActivityTask chosenActivityTask) {
        currentActivityTask = chosenActivityTask;
    }

    /**
     * Returns the set number from the fifth character on, with a leading 1 once the learner has
     * reached the stored review offset. Example: a suffix of '05' gives 5, or 105 when the offset
     * is 20 and maxPosition is 19; an offset of 0 never adds the prefix.
     */
    private int getReviewSetNumber(int maxPosition, String setNumber) {
        int reviewSetNumberOffset = dataStore.getIntegerProgress(dataStore.getCurrentCareer() + "Review100", 0);

        if (reviewSetNumberOffset != 0 && (maxPosition + 1) >= reviewSetNumberOffset) {
            return Integer.parseInt("1" + setNumber.substring(4));
        }
        return Integer.parseInt(setNumber.substring(4));
    }

    /**
     * Builds modules from at most the first three activity codes, naming each from the task at the
     * same index. The task list must belong to the same set, which getSetInfo and
     * getActivityTaskInfo share through the static cache. Every module gets the set's 1-based
     * course number.
     */
    ArrayList<Module> getModules(String setID) {

        Set set = getSetInfo(setID);
        ArrayList<ActivityTask> activityTaskInfo = getActivityTaskInfo(setID);
        String activities = set.getActivities();
        String numberString = String.valueOf(CourseInfo.getInstance().getSetIDPosition(setID) + 1);
        String[] activityList = activities.split("#");
        int numberOfElements = Math.min(activityList.length, 3);
        ArrayList<Module> activityModuleList = new ArrayList<>(numberOfElements);
        String moduleName;
        // Set only for non-review lessons, so a review lesson passes an empty keyword string.
        String keywords = "";
        for (int number = 0; number < numberOfElements; number++) {
            moduleName = activityTaskInfo.get(number).getTitle();
            Module module;
            switch (activityList[number]) {
                case "lesson":
                case "lessons":
                    module = new LessonModule();
                    String topicsCovered = "";
                    if (!CourseInfo.getInstance().isReviewLevel(setID)) {
                        keywords = set.getKeywords();
                        try {
                            topicsCovered = set.getGuideTitle();
                        } catch (Exception e) {
                            e.printStackTrace();
                            topicsCovered = "";
                        }
                    } else {
                        module.setIconResID(R.drawable.icon_review);
                    }
                    ((LessonModule) module).setLessonDetails(new String[]{keywords, topicsCovered});
                    break;
                case "convo":
                    module = new ConversationModule();
                    break;
                case "read":
                case "comp":
                case "listen":
                    module = new ComprehensionModule();
                    if (activityList[number].equalsIgnoreCase("read"))
                        module.setStringResource(R.string.reading);
                    else if (activityList[number].equals("listen"))
                        module.setStringResource(R.string.listening);
                    // 'comp' keeps the module's own type and string, while read and listen get
                    // 'reading' or 'listening'.
                    if (!activityList[number].equalsIgnoreCase("comp"))
                        module.setType(activityList[number] + "ing");
                    break;
                // A game becomes a module only in review sets; otherwise continue skips it, so
                // fewer than three modules can be returned.
                case "game":
                    if (CourseInfo.getInstance().isReviewLevel(setID))
                        module = new GameModule();
                    else
                        continue;

                    break;
                case "mem":
                    module = new MemorizationModule(setID);
                    // Memorization replaces the task title with the string resource.
                    moduleName = (String) context.getResources().getText(R.string.mem);
                    break;
                case "int":
                    module = new FlipModule();
                    break;

                case "rec":
                    module = new RecordModule();
                    break;
                case "hotseat":
                    module = new HotSeatModule();
                    break;
                case "flash":
                    module = new FlashCardModule();
                    break;
                default:
                    module = new Module();

            }
            module.setNumber(numberString);
            // A null task title leaves the module's default name.
            if (moduleName != null)
                module.setName(moduleName);
            activityModuleList.add(module);
        }
        return activityModuleList;

    }
}
