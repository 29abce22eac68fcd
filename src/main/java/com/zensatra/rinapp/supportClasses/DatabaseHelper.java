/*
 * Wraps a single SQLite content database, bundled as an asset and optionally replaced by a
 * downloaded copy, and answers lesson queries over its questions, architecture, conversations,
 * comprehensions, hotseat, flashcards, interview game, words-learnt and alternate-words tables.
 * The private constructor first settles the database version, unpacking a new download if one is
 * flagged, then opens the database into the static db field that every query method reads. Most
 * methods build SQL by concatenating the given ids and either return the Cursor for the caller to
 * read and close, or read a few values and close it themselves. Shared static state includes db,
 * the cached set-info cursor with its setID, and the TinyDB and StoreRetrieveDetails preference
 * helpers set by the factory methods. getInstance rebuilds the helper whenever db is null, and
 * reInitialiseInstance always rebuilds it.
 */
package com.zensatra.rinapp.supportClasses;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.commonClasses.ApplicationClass;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.supportClasses.CompressDecompress;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

/**
 * Interface for database related APIs
 */

public class DatabaseHelper extends SQLiteAssetHelper {
    /**
     * Assigned only in the constructor, so creating a new instance swaps the handle for every
     * caller. If opening fails it keeps its earlier value, which is null on first start, and
     * getInstance then tries again on its next call.
     */
    public  static SQLiteDatabase db;
    private static DatabaseHelper mInstance = null;

    /**
     * Column names holding explanation text. The string value is the column actually read, e.g.
     * G1_WA1_EXP reads column G1_WO1_EXP.
     */
    public static final String G1_WA1_EXP = "G1_WO1_EXP";

    public static final String G1_WA2_EXP = "G1_WO2_EXP";
    public static final String G1_WA1_EXP_HI = "G1_WO1_EXP_hi";
    public static final String G1_WA2_EXP_HI = "G1_WO2_EXP_hi";
    public static final String G1_WA_EXP = "G1_EXP";
    public static final String G1_WA_EXP_HI = "G1_EXP_hi";
    public static final String WRONG_EXP = "EXPLANATION";

    public static final String G2_WA1_EXP = "G2_WO1_EXP";
    public static final String G2_WA2_EXP = "G2_WO2_EXP";
    public static final String G2_WA_EXP = "G2_EXP";

    public static final String T2_WA_EXP = "ADAPTIVE_T2_EXP";
    public static final String T1_TYPE = "T1";

    public static final String V_WA1_EXP = "V_WO1_EXP";

    public static final String V_WA2_EXP = "V_WO2_EXP";
    public static final String V_WA1_EXP_HI = "V_WO1_EXP_hi";
    public static final String V_WA2_EXP_HI = "V_WO2_EXP_hi";

    public static final String V_WA_EXP= "V_EXP";

    public static final String WRONG_REVIEW = "wrong_review";
    public static final String CORRECT_REVIEW = "correct_review";

    public static final String HINT = "hint";
    public static final String QID = "QID";
    public static final String KEYWORD = "keyword";
    public static final String QUESTION = "question";
    public static final String QUESTION_FIELD = "QUESTION";
    public static final String COL_KEYWORD = "Keyword";
    public static final String COL_QUESTION = "Question";
    public static final String CORRECT_OPTION = "correct_option";
    public static final String WRONG_OPTION = "wrong_option";
    public static final String GAME = "game";
    public static final String DEFINITION = "Definition";
    /**
     * Column names in the hotseat table; rows are matched on Hotseat_QID by getHotSeatDetails.
     */
    public static final String HOT_SEAT_QID = "Hotseat_QID";
    public static final String HOT_SEAT_HINT1 = "Hint_1";
    public static final String HOT_SEAT_HINT2 = "Hint_2";
    public static final String HOT_SEAT_HINT3 = "Hint_3";
    public static final String HOT_SEAT_HINT4 = "Hint_4";
    public static final String HOT_SEAT_HINT5 = "Hint_5";
    public static final String HOT_SEAT_ANSWER= "Correct_answer";
    public static final String HOT_SEAT_ANS_EXP= "anw_exp";

    /**
     * Column names in the flashcards table; rows are matched on Flashcards_QID by
     * getFlashCardDetails.
     */
    public static final String FLASH_CARD_QID= "Flashcards_QID";
    public static final String FLASH_CARD_TYPE= "Card_type";
    public static final String FLASH_CARD_IMG= "IMG";

    /**
     * Column in the architecture table, selected by getHomepageDetails, getInterviewDetails and,
     * written literally, getConvoDetails.
     */
    private static String ALTERNATIVE_CONVO = "alternative_convo";
    /**
     * getStaticClassification reads this column as index 3 of its result and treats the values
     * "T9" and "T10" as language questions.
     */
    public static final String PREF_KEY = "PREF";
    public static final String VPART1_O1 = "VOCAB_PART1";
    public static final String GPART1= "GRAMMAR_PART1";
    public static final String GPART1_WO1= "GRAMMAR_PART1_WO1";
    public static final String GPART1_WO2= "GRAMMAR_PART1_WO2";
    public static final String GPART2_WO1= "GRAMMAR_PART2_WO1";
    public static final String GPART2_WO2= "GRAMMAR_PART2_WO2";
    public static final String VPART1_O1_WO1= "VOCAB_PART1_O1_WO1";
    public static final String VPART1_O1_WO2="VOCAB_PART1_O1_WO2";
    public static final String GPART2= "GRAMMAR_PART2";

    /**
     * Same text as the column names written literally in the getAdaptiveClassifications query.
     */
    private static final String GCLASS1= "GRAMMAR_CLAS1";
    private static final String GCLASS2= "GRAMMAR_CLAS2";

    /**
     * Asset file name, and also the file name given to the unpacked download under the app's
     * databases directory.
     */
    private static final String DATABASE_NAME = "questions.sqlite";
    /**
     * Starts at the bundled version and can only rise, in extractDownloadedDatabase, to the stored
     * "localVersionDB"; the result is the version passed to the asset helper.
     */
    public static int DATABASE_VERSION = 234;

    private static final String Q_TABLE = "questions";
    private static final String TABLE_SUB = "alternate_words";
    public static String CONTEXT_HI = "guide_screen_hi";
    public static String CONTEXT = "guide_screen";
    public static String SET_GUIDE_HI = "set_guide_hi";
    public static String SET_GUIDE_MR = "set_guide_mr";
    public static String SET_GUIDE_TE = "set_guide_te";
    public static String SET_GUIDE_TA = "set_guide_ta";
    public static String SET_GUIDE_KN = "set_guide_kn";
    public static String SET_GUIDE = "set_guide";
    public static String KEYWORDS = "keywords";
    public static String ACTIVITIES = "activities";

    private static final String WL_TABLE = "wordslearnt";
    private static final String word = "keyword";
    /**
     * Column in interview_game matched by getInterviewGameSet.
     */
    public static final String SET_ID = "set_id";
    /**
     * Set-id column of the architecture table; most set queries filter or sort on it.
     */
    public static String AR_ID = "set_name";

    /**
     * Holds the text found by the latest successful getData lookup; getData returns this field, so
     * a null first cursor yields the earlier text.
     */
    private String convoText;

    private static final String HOT_SEAT_TABLE = "hotseat";

    private static final String FLASH_CARD_TABLE = "flashcards";
    public static final String IMG_TAG = "IMG_TAG";

    private static String AR_TABLE = "architecture";
    private static final String CONVO_TABLE_NAME = "conversations";

    private static final String CONVO_ID = "_id";
    private static final String CONVO_KEY = "convo_text";

    private static final String INT_GAME_TABLE = "interview_game";


    /**
     * Columns of the comprehensions table; getComprehensionSet selects them in a fixed order that
     * callers can index by position.
     */
    private static final String CM_TABLE = "comprehensions";
    private static final String CM_ID = "setId";
    private static final String CM_QN = "question";
    private static final String CM_QNTYPE = "qn_type";
    private static final String CM_TYPE = "type";
    private static final String CM_AN1 = "answer_correct";
    private static final String CM_AN2 = "answer_wrong1";
    private static final String CM_AN3 = "answer_wrong2";
    private static final String CM_AN4 = "answer_wrong3";
    private static final String CM_AN5 = "answer_wrong4";
    private static final String CM_AN6 = "answer_wrong5";
    private static final String CM_TEXT = "text";
    private static final String CM_TITLE = "title";

    /**
     * Title, guide and video columns of the architecture table, one per language where a suffix is
     * present.
     */
    public static String SET_NAME = "set_title";
    private static String LESSON_NAME = "lesson_title";
    private static String CONVO_NAME = "convo_title";
    private static String COMPREHENSION_NAME = "comprehension_title";
    private static String COMPREHENSION_DESC = "comprehension_description";
    private static String CONVO_DESC = "convo_desc";
    private static String CONVO_GUIDE = "convo_guide";
    private static String CONVO_GUIDE_HI = "convo_guide_hi";
    private static String LESSON_GUIDE = "lesson_guide";
    private static String LESSON_GUIDE_HI = "lesson_guide_hi";
    private static String COMP_GUIDE = "comp_guide";
    private static String COMP_GUIDE_HI = "comp_guide_hi";
    public static String LEVEL_VIDEO = "level_video";
    public static String LEVEL_VIDEO_HI = "level_video_hi";
    public static String LEVEL_VIDEO_EN = "level_video_en";
    public static String LEVEL_VIDEO_TA = "level_video_ta";
    public static String LEVEL_VIDEO_TE = "level_video_te";

    /* Interview specific variables... */
    private String SKILL_NAME = "in_int_int_title";
    /**
     * Instance fields, unlike the other column names; they are selected by getHomepageDetails and
     * getInterviewDetails.
     */
    private String MEM_NAME = "in_me_title";
    private String REC_TITLE = "in_rec_title";
    /* Interview specific variables... */

    private static StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Holds the last getHomepageDetails cursor under both "setInfo" and "currentActivityInfo"; it
     * is cleared after a new database file is unpacked so stale content is not reused.
     */
    private static HashMap<String, Cursor> cursorHashMap =  new HashMap<>();
    private static TinyDB tinyDB;
    /**
     * Per-instance cache for mapSetIDWithActivity; it is lost whenever a new instance is created.
     */
    private HashMap<String, String> setActivities;

    /**
     * Set id whose cursor sits in cursorHashMap; compared without regard to case.
     */
    private static String setID = null;

    /**
     * Synchronized, so concurrent first calls build a single helper. A null db, from a failed
     * open, also triggers a rebuild, and each rebuild refreshes both preference helpers.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (mInstance == null || db == null) {
            mInstance = new DatabaseHelper();
            storeRetrieveDetails = StoreRetrieveDetails.getInstance();
            tinyDB = TinyDB.getInstance();
        }
        return mInstance;
    }

    /**
     * Same rebuild rule as getInstance but only refreshes tinyDB; storeRetrieveDetails keeps
     * whatever getInstance or reInitialiseInstance last assigned.
     */
    public static synchronized DatabaseHelper getSimpleInstance() {
        if (mInstance == null || db == null) {
            mInstance = new DatabaseHelper();
            tinyDB = TinyDB.getInstance();
        }
        return mInstance;
    }

    /**
     * Always builds a new helper, which reopens db, then has StoreRetrieveDetails pick up the new
     * instance; getSetDetails calls it after a failed query.
     */
    public static synchronized void reInitialiseInstance() {
        mInstance = new DatabaseHelper();
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        tinyDB = TinyDB.getInstance();
        StoreRetrieveDetails.reAssignDbHelperInstance();
    }

    /**
     * The version argument is computed by a static call that runs before the superclass
     * constructor, so any download is unpacked and stamped before the asset helper looks at the
     * file.
     */
    private DatabaseHelper() {
        super(ApplicationClass.getContext(),
                DATABASE_NAME, null, extractDownloadedDatabase());
        // Must come before getReadableDatabase, because the asset helper decides on opening
        // whether to replace the file.
        setForcedUpgrade();
        try {
            db = getReadableDatabase();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Opens a downloaded content database at its version ("localVersionDB") when that is newer
     * than the bundled one, so the forced upgrade keeps it. A new download ("extractDBAgain",
     * set by DatabaseAsyncTask) is first unpacked over the app's database and given that version.
     */
    private static int extractDownloadedDatabase() {
        StoreRetrieveDetails details = StoreRetrieveDetails.getInstance();
        // Takes the larger of the two. With the bundled 234 and a stored 240 the result is 240;
        // with a stored 200, or no stored value (the default is 234), the result stays 234.
        DATABASE_VERSION = Math.max(DATABASE_VERSION, details.getIntegerProgress("localVersionDB", DATABASE_VERSION));
        if (details.getBooleanCompletion("extractDBAgain")) {
            String dataDir = ApplicationClass.getContext().getApplicationInfo().dataDir;
            try (InputStream archive = new FileInputStream(dataDir + "/questions.sqlite.zip")) {
                CompressDecompress.unzip(archive, dataDir + "/databases");
                SQLiteDatabase downloaded = SQLiteDatabase.openDatabase(dataDir + "/databases/" + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
                // Stamping the file with the chosen version means the open sees no version
                // increase, so the forced upgrade leaves the downloaded content in place.
                downloaded.setVersion(DATABASE_VERSION);
                downloaded.close();
                // The cached set cursor holds the old content.
                cursorHashMap.clear();
            } catch (Exception e) {
                Timber.e(e);
            }
            // Cleared even when unpacking threw, so a failed extraction is not retried on the next
            // start.
            details.storeBooleanCompletion("extractDBAgain", false);
        }
        return DATABASE_VERSION;
    }

    /**
     * Counts distinct QIDs that contain series anywhere, returning the count as the single string
     * element. The element stays null when no cursor comes back.
     */
    public String[] getSetDetails(String series) {
        String[] setCount = new String[1];
        String query = "SELECT COUNT(DISTINCT QID) FROM " + Q_TABLE + " WHERE " + QID + " LIKE " + "'%" + series + "%'";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                setCount[0] = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
            Timber.e(e);
            Crashlytics.logException(e);
            // On failure the external-database flag is cleared and the helper rebuilt before one
            // retry; if the retry also fails it is only logged and the element stays null.
            storeRetrieveDetails.storeBooleanCompletion("useExternalDB", false);
            reInitialiseInstance();
            try {
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    setCount[0] = cursor.getString(0);
                    cursor.close();
                }
            } catch (Exception ex) {
                Crashlytics.log("DB reinitailised");
                Crashlytics.logException(ex);
            }
        }
        return setCount;
    }

    /**
     * Returns {classification, PREF value} for the first question row of setID. The classification
     * is "G1", "G2" or "V1", taken from the first of GRAMMAR_PART1, GRAMMAR_PART2 and VOCAB_PART1
     * that is not an empty string. Because of IFNULL, a NULL column reads as "0" and counts as
     * filled.
     */
    public String[] getStaticClassification(String setID, boolean isLanuageQn) {

        String[] gClassification = new String[2];
        Cursor cursor = null;
        String langText = "";
        boolean languageQuestion = false;

        try {
            String langDB = storeRetrieveDetails.getLangDB();
            String query = "SELECT IFNULL(GRAMMAR_PART1, 0) as GRAMMAR_PART1,IFNULL(GRAMMAR_PART2, 0) as GRAMMAR_PART2,IFNULL(VOCAB_PART1, 0) as VOCAB_PART1,IFNULL(PREF, 0) as PREF,IFNULL(" + langDB + ", 0) as " + langDB + " FROM " + Q_TABLE + " WHERE " + QID + " = " + "'" + setID + "'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if ((cursor.getString(3).equals("T9") || cursor.getString(3).equals("T10"))) {
                    languageQuestion = true;
                    langText = cursor.getString(cursor.getColumnIndex(storeRetrieveDetails.getLangDB()));
                }

                // For a T9/T10 set, the second row is used when a language question is asked for
                // or the language text is empty. If there is no second row, the reads below throw:
                // the classification falls back to "V1", the PREF read then fails, and element 1
                // stays null.
                if (languageQuestion && (isLanuageQn || langText.isEmpty())) cursor.moveToNext();

                try {
                    if (!cursor.getString(0).equals("")) {
                        gClassification[0] = "G1";
                    } else if (!cursor.getString(1).equals("")) {
                        gClassification[0] = "G2";
                    } else if (!cursor.getString(2).equals("")) {
                        gClassification[0] = "V1";
                    } else {
                        gClassification[0] = null;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    gClassification[0] = "V1";
                }

                gClassification[1] = cursor.getString(3);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }

        return gClassification;
    }

    /**
     * The caller reads and closes the cursor; NULL columns come back as "0".
     */
    public Cursor getAdaptiveClassifications(String setID) {
        String query = "SELECT IFNULL(GRAMMAR_CLAS1, 0) as GRAMMAR_CLAS1,IFNULL(GRAMMAR_CLAS2, 0) as GRAMMAR_CLAS2,IFNULL(VOCAB_PART1, 0) as VOCAB_PART1 FROM " + Q_TABLE + " WHERE " + QID + " = " + "'" + setID + "'";
        return db.rawQuery(query, null);
    }

    /**
     * Element 0 is true when IMG_TAG is non-empty and element 1 when the current language column
     * is non-empty. Element 2 is true only for a QUESTION of 3 to 8 space-separated words: "How
     * are you today" has 4 words and gives true, while "Hello there" has 2 and gives false.
     */
    public Boolean[] getAcceptedqnTypes(String setID) {
        Boolean[] questionTypes = new Boolean[3];
        Cursor cursor = null;
        try {
            String query = "SELECT IFNULL(IMG_TAG, 0) as IMG_TAG,IFNULL(" + storeRetrieveDetails.getLangDB() + ", 0) as " + storeRetrieveDetails.getLangDB() + ",IFNULL(QUESTION, 0) as QUESTION FROM " + Q_TABLE + " WHERE " + QID + " = " + "'" + setID + "'";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.getString(0).equals("")) {
                    questionTypes[0] = true;
                } else {
                    questionTypes[0] = false;
                }
                if (!cursor.getString(1).equals("")) {
                    questionTypes[1] = true;
                } else {
                    questionTypes[1] = false;
                }
                if (!cursor.getString(2).equals("")) {
                    if ((cursor.getString(2).split(" ").length <= 2) || (cursor.getString(2).split(" ").length >= 9)) {
                        questionTypes[2] = false;
                    } else {
                        questionTypes[2] = true;
                    }
                } else {
                    questionTypes[2] = false;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        if (cursor != null) {
            cursor.close();
        }
        return questionTypes;
    }

    /**
     * The keyword is bound as a parameter wrapped in %, so a row matches when its keyword contains
     * the text. The QID of the first matching row is returned, or "" when nothing matches.
     */
    public String getQuestionDetailsFromKeyword(String keyword) {
        String query = "SELECT QID FROM " + Q_TABLE + " WHERE QID LIKE '%s%' ESCAPE '\\' AND keyword LIKE ? ESCAPE '\\'";
        Cursor cursor = db.rawQuery(query, new String[]{"%" + keyword + "%"});
        String questionID = "";
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            questionID = cursor.getString(cursor.getColumnIndex("QID"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return questionID;
    }

    /**
     * Sets whose id contains "P1" or "P2" return one random row; other sets return all of their
     * rows. The caller closes the cursor.
     */
    public Cursor getQuestionDetails(String setID) {
        String query = "SELECT * FROM " + Q_TABLE + " WHERE " + QID + " = " + "'" + setID + "'";

        if (setID.contains("P1") || (setID.contains("P2"))) {
            query = query + " ORDER BY RANDOM() LIMIT 1";
        }

        return db.rawQuery(query, null);
    }

    /**
     * Matches any setId containing the given id; the caller closes the cursor.
     */
    public Cursor getComprehensionSet(String setID) {
        String query = "SELECT " + CM_TITLE + "," + CM_TEXT + "," + CM_QNTYPE + "," + CM_QN + "," + CM_AN1 + "," + CM_AN2 + "," + CM_AN3 + "," + CM_AN4 + "," + CM_AN5 + "," + CM_AN6 + "," + CM_TYPE + " FROM " + CM_TABLE + " WHERE " + CM_ID + " LIKE " + "'%" + setID + "%'";
        return db.rawQuery(query, null);
    }

    /**
     * Ids shorter than 6 characters return null rather than a cursor, so callers must check for
     * null.
     */
    public Cursor getInterviewGameSet(String setID) {

        if (setID.length() < 6) {
            return null;
        }
        String query = "SELECT * FROM " + INT_GAME_TABLE + " WHERE " + SET_ID + " LIKE " + "'%" + setID + "%'";

        return db.rawQuery(query, null);
    }

    /**
     * Same 6-character guard as getInterviewGameSet, then a substring match on the hotseat QID.
     */
    public Cursor getHotSeatDetails(String QID) {

        if (QID.length() < 6) {
            return null;
        }
        String query = "SELECT * FROM " + HOT_SEAT_TABLE + " WHERE " + HOT_SEAT_QID + " LIKE " + "'%" + QID + "%'";

        return db.rawQuery(query, null);
    }

    /**
     * Same 6-character guard, then a substring match on the flashcard QID.
     */
    public Cursor getFlashCardDetails(String QID) {

        if (QID.length() < 6) {
            return null;
        }
        String query = "SELECT * FROM " + FLASH_CARD_TABLE + " WHERE " + FLASH_CARD_QID + " LIKE " + "'%" + QID + "%'";

        return db.rawQuery(query, null);
    }

    public HashMap<String, Integer> getLevelCountMap() {
        // SQLite's SUBSTR with start 1 and length 4 yields the first four characters, so rows
        // group by the same four-character prefix that the Java key takes from each group.
        String query = "SELECT " + AR_ID + ", COUNT(*) FROM " + AR_TABLE + " GROUP BY SUBSTR(" + AR_ID + ", 1, 4)";
        Cursor cursor = db.rawQuery(query, null);
        HashMap<String, Integer> levelCountMap = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The key is the first four characters of whichever set id SQLite returns for the
                // group, and the count is parsed from its text form. A set id shorter than four
                // characters makes substring throw.
                levelCountMap.put(cursor.getString(0).substring(0, 4), Integer.valueOf(cursor.getString(1)));
            } while (cursor.moveToNext());
            cursor.close();
        }

        return levelCountMap;
    }

    /**
     * Builds a quoted, comma-separated IN list from CourseInfo's list for the set, e.g. [A, B]
     * becomes 'A','B'. An empty list makes the trailing-comma trim throw, because substring is
     * then called with an end index of -1.
     */
    public Cursor getWordsLearnt(String currentSet) {

        CourseInfo courseInfo = CourseInfo.getInstance();
        ArrayList<String> wordsLearnt = courseInfo.getList(null, currentSet);
        String[] str = wordsLearnt.toArray(new String[0]);
        StringBuilder query = new StringBuilder();
        for (String word : str) {
            query.append("'").append(word).append("',");
        }

        String qID = query.toString();
        query = new StringBuilder(qID.substring(0, qID.length() - 1));
        String queryTwo = "select * from wordslearnt where Set_id IN (" + query + ")";

        return db.rawQuery(queryTwo, null);
    }

    /**
     * Works out the set after currentSet, formed as zone + level (characters 2 to 4) + set (from
     * character 4), and returns the words-learnt rows for CourseInfo's list between that set and
     * max. It returns null when the adjusted current set is the last one in the course.
     */
    public Cursor getWordsLeft(String currentSet) {
        CourseInfo courseInfo = CourseInfo.getInstance();
        String career = storeRetrieveDetails.getCurrentCareer() + tinyDB.getString(currentSet.substring(0, 2) + "max");
        String max = career + courseInfo.getLevelCount(career);

        String zone = currentSet.substring(0, 2);
        String level = currentSet.substring(2, 4);
        String set = currentSet.substring(4);
        String nextSet = "01";

        String curSetString;

        // With the GE career and a set from another zone, progress is measured from the first set
        // of the same level in the GE zone.
        if (storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("GE") && !zone.equalsIgnoreCase("GE")) {
            curSetString = "GE" + level + "01";
        } else {
            curSetString = currentSet;
        }

        if (!courseInfo.isLastSetID(curSetString)) {
            int setNumber = Integer.parseInt(set);
            // At the last set of a level the level moves to the next entry in Constants.levelList
            // with set "01", unless this is the career's stored max level, in which case the set
            // number stays at the level count.
            if (setNumber == courseInfo.getLevelCount(null)) {
                if (!level.equalsIgnoreCase(tinyDB.getString(storeRetrieveDetails.getCurrentCareer() + "max"))) {
                    level = Constants.levelList.get(Constants.levelList.indexOf(level) + 1);
                } else {
                    nextSet = String.format(Locale.US, "%02d", courseInfo.getLevelCount(null));
                    if (storeRetrieveDetails.getBooleanUserDetails("isBlocked"))
                        curSetString = "locked%completed";
                }
            } else {
                int futureSetNumber = setNumber + 1;
                // Two-digit set number for values under 100: 9 gives 10, which becomes "1" + "0" =
                // "10", and 4 gives 5, which becomes "0" + "5" = "05". For example, GE0203 with a
                // level count of 5 leads to GE0204.
                nextSet = futureSetNumber / 10 + "" + futureSetNumber % 10;
            }

            String futureSetID = curSetString.substring(0, 2) + level + nextSet;
            // Outside the BP career, a next id ending in "EL01" takes the career code as its zone
            // prefix.
            if (!storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("BP") && futureSetID.substring(2).equalsIgnoreCase("EL01")) {
                futureSetID = storeRetrieveDetails.getCurrentCareer().toUpperCase(Locale.ENGLISH) + level + nextSet;
            }

            futureSetID = futureSetID.equals("") || futureSetID.contains("RV") || futureSetID.contains("locked") ? currentSet : futureSetID;

            ArrayList<String> wordsLeft = courseInfo.getList(futureSetID, max);
            String[] str = wordsLeft.toArray(new String[0]);
            StringBuilder query = new StringBuilder();

            for (String word : str) {
                query.append("'").append(word).append("',");
            }

            String qID = query.toString();
            query = new StringBuilder(qID.substring(0, qID.length() - 1));
            qID = "select * from wordslearnt where Set_id IN (" + query + ")";
            return db.rawQuery(qID, null);
        }

        return null;
    }

    /**
     * The cursor is left unpositioned on the first query and moved to the first row only on the
     * fallback path. Interview careers go to getInterviewDetails, whose cursor is not cached.
     */
    public Cursor getHomepageDetails(String setID) {
        // Repeated calls for the same setID, ignoring case, return the cached cursor object
        // itself while it is open. Once a caller has closed it, the set is queried again.
        if (DatabaseHelper.setID != null && !cursorHashMap.isEmpty() && (DatabaseHelper.setID.equalsIgnoreCase(setID))) {
            if (cursorHashMap.containsKey("setInfo") && (cursorHashMap.get("setInfo") == null || !cursorHashMap.get("setInfo").isClosed())) {
                return cursorHashMap.get("setInfo");
            }
        }
        Cursor cursor = null;
        if (storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("IN")) {
            return getInterviewDetails(setID);
        }
        try {
            String query = "SELECT " + AR_ID + ", " + LESSON_NAME + "," + SET_NAME + "," + ACTIVITIES + ","
                    + CONVO_NAME + "," + COMPREHENSION_NAME + "," + COMPREHENSION_DESC
                    + ",hotseat_title," + "flashcards_title," + "hotseat_guide,flashcards_guide," + KEYWORDS + "," + CONVO_DESC + ","
                    + CONVO_GUIDE + "," + ALTERNATIVE_CONVO + "," + CONVO_GUIDE_HI + "," + LESSON_GUIDE + "," + LESSON_GUIDE_HI + ","
                    + COMP_GUIDE + "," + COMP_GUIDE_HI + "," + SET_GUIDE + "," + SET_GUIDE_HI + "," + SET_GUIDE_TE + ","
                    + SET_GUIDE_KN + "," + SET_GUIDE_MR + "," + SET_GUIDE_TA + "," + CONTEXT_HI + "," + CONTEXT + "," + LEVEL_VIDEO_EN + "," + LEVEL_VIDEO_HI + "," + LEVEL_VIDEO_TE + "," + LEVEL_VIDEO_TA + ","
                    + MEM_NAME + "," + SKILL_NAME + "," + REC_TITLE + " FROM " + AR_TABLE + " WHERE " + AR_ID + " = " + "'" + setID + "'";
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            Timber.e(e);
            // Fallback column lists without the alternative-convo, description and video columns,
            // for databases whose architecture table lacks them.
            try {
                //adaptive alternative convo missing
                String query = "SELECT " + AR_ID + ", " + LESSON_NAME + "," + SET_NAME + "," + CONVO_NAME + ","
                        + COMPREHENSION_NAME + ",hotseat_title," + "flashcards_title," + KEYWORDS + "," + CONVO_DESC + ","
                        + CONVO_GUIDE + "," + CONVO_GUIDE_HI + "," + LESSON_GUIDE + "," + LESSON_GUIDE_HI + ","
                        + COMP_GUIDE + "," + COMP_GUIDE_HI + "," + SET_GUIDE + "," + SET_GUIDE_HI + "," + SET_GUIDE_TE + ","
                        + SET_GUIDE_KN + "," + SET_GUIDE_MR + "," + SET_GUIDE_TA + "," + CONTEXT_HI + "," + CONTEXT + ","
                        + MEM_NAME + "," + SKILL_NAME + "," + REC_TITLE + " FROM " + AR_TABLE + " WHERE " + AR_ID + " = " + "'" + setID + "'";
                cursor = db.rawQuery(query, null);
            } catch (Exception ex) {
                try {
                    Timber.e(ex);
                    String query = "SELECT " + AR_ID + ", " + LESSON_NAME + "," + SET_NAME + "," + CONVO_NAME + ","
                            + COMPREHENSION_NAME + ",hotseat_title," + "flashcards_title," + KEYWORDS + "," + CONVO_DESC + ","
                            + CONVO_GUIDE + "," + CONVO_GUIDE_HI + "," + LESSON_GUIDE + "," + LESSON_GUIDE_HI + ","
                            + COMP_GUIDE + "," + COMP_GUIDE_HI + "," + SET_GUIDE + "," + SET_GUIDE_HI + "," + SET_GUIDE_TE + ","
                            + SET_GUIDE_KN + "," + SET_GUIDE_MR + "," + SET_GUIDE_TA + "," + CONTEXT_HI + "," + CONTEXT + ","
                            + MEM_NAME + "," + SKILL_NAME + "," + REC_TITLE + " FROM " + AR_TABLE + " WHERE " + AR_ID + " = " + "'" + setID + "'";
                    cursor = db.rawQuery(query, null);

                } catch (Exception exc) {
                    Timber.e(exc);
                }
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }


        // The result is cached even when it is null, and a cached null is returned on later calls
        // for the same id until the id changes or the cache is cleared.
        DatabaseHelper.setID = setID;
        cursorHashMap.put("setInfo", cursor);
        cursorHashMap.put("currentActivityInfo", cursor);

        return cursor;
    }

    /**
     * Returns {set title, keywords} for the set, or an empty array when the row or either column
     * is missing.
     */
    public String[] getDailyReminderInfo(String studySet) {
        Cursor cursor = null;
        String keyword = null;
        String lesson = null;
        try {
            String query = "SELECT " + AR_ID + "," + SET_NAME + "," + KEYWORDS + " FROM " + AR_TABLE + " WHERE " + AR_ID + " = " + "'" + studySet + "'";
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            Timber.e(e);
        }

        if (cursor != null) {
            cursor.moveToFirst();
            try {
                lesson = cursor.getString(cursor.getColumnIndex(SET_NAME));
                keyword = cursor.getString(cursor.getColumnIndex(KEYWORDS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        if (lesson != null && keyword != null)
            return new String[]{lesson, keyword};
        else
            return new String[]{};
    }

    /**
     * Returns null for ids under 2 characters. Any id not exactly 6 characters long is replaced by
     * "INIL", and rows are matched by prefix and sorted by set id, e.g. "IN01" reads every set
     * starting with INIL.
     */
    public Cursor getInterviewDetails(String setID) {

        if (setID.length() < 2) {
            return null;
        }

        setID = setID.length() != 6 ? "INIL" : setID;
        String query = "SELECT " + LESSON_NAME + ","
                + SET_NAME + "," + ACTIVITIES + "," + AR_ID + ","
                + CONVO_NAME + "," + COMPREHENSION_NAME
                + "," + COMPREHENSION_DESC
                + "," + MEM_NAME + "," + SKILL_NAME + ","
                + REC_TITLE + "," + KEYWORDS + ","
                + CONTEXT + "," + CONTEXT_HI + ","
                + CONVO_DESC + "," + ALTERNATIVE_CONVO
                + "," + CONVO_GUIDE + "," + CONVO_GUIDE_HI + ","
                + LESSON_GUIDE + "," + LESSON_GUIDE_HI + ","
                + COMP_GUIDE + "," + COMP_GUIDE_HI + "," + SET_GUIDE_HI + ","
                + SET_GUIDE_TE + "," + SET_GUIDE_KN + "," + SET_GUIDE_MR + "," + SET_GUIDE_TA + "," + SET_GUIDE + "," + LEVEL_VIDEO_EN + "," + LEVEL_VIDEO_HI + "," + LEVEL_VIDEO_TE + "," + LEVEL_VIDEO_TA
                + " FROM " + AR_TABLE + " WHERE " + AR_ID + " LIKE " + "'" + setID + "%' ORDER BY " + AR_ID;

        return db.rawQuery(query, null);
    }

    /**
     * Returns the architecture rows for CourseInfo's list of ids, in the order of that list, with
     * the set id as tiebreaker. Ids under 2 characters return null, and an empty list makes the
     * trailing-comma trim throw.
     */
    public Cursor getZoneDetails(String currentSet, String currentSetTitle) {

        if (currentSet.length() < 2) {
            return null;
        }

        CourseInfo courseInfo = CourseInfo.getInstance();
        ArrayList<String> wordsLearnt = courseInfo.getList(currentSet, currentSetTitle);
        String[] str = wordsLearnt.toArray(new String[0]);
        StringBuilder query = new StringBuilder();
        for (String word : str) {
            query.append("'").append(word).append("',");
        }

        String qID = query.toString();
        query = new StringBuilder(qID.substring(0, qID.length() - 1));

        String queryTwo = "SELECT " + SET_NAME + "," + ACTIVITIES + "," + AR_ID + "," + KEYWORDS + "," + SET_GUIDE + "," + SET_GUIDE_HI + ","
                + SET_GUIDE_TE + "," + SET_GUIDE_KN + "," + SET_GUIDE_MR + "," + SET_GUIDE_TA + "," + CONTEXT_HI + "," + CONTEXT + "," +
                LEVEL_VIDEO_EN + "," + LEVEL_VIDEO_HI + "," + LEVEL_VIDEO_TE + "," + LEVEL_VIDEO_TA + " FROM " + AR_TABLE + " WHERE " + AR_ID + " IN (" + query + ")" +
                " ORDER BY CASE " + getSortedIDQueryString(str, AR_ID) + " END , " + AR_ID;

        return db.rawQuery(queryTwo, null);
    }

    /**
     * Maps each id to its list position for an ORDER BY CASE clause, e.g. [A, B] gives " WHEN
     * set_name = 'A' THEN 0 WHEN set_name = 'B' THEN 1".
     */
    private String getSortedIDQueryString(String[] idList, String columnName) {
        StringBuilder stringBuilder = new StringBuilder();
        int orderIndex = 0;
        for (String id : idList) {
            stringBuilder.append(" WHEN ").append(columnName).append(" = ").append("'").append(id).append("' THEN ").append(orderIndex);
            orderIndex++;
        }
        return stringBuilder.toString();
    }

    /**
     * Tries setId, then Constants.getActualId(setId, false), then getActualId(setId, true). Each
     * step runs only when reading the previous cursor throws, as it does on an empty result. If
     * the third lookup is also empty, its exception reaches the caller.
     */
    public String getData(String setId) {
        String query = "SELECT " + CONVO_KEY + " FROM " + CONVO_TABLE_NAME + " WHERE " + CONVO_ID + "=" + "'" + setId + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                convoText = cursor.getString(0);
            } catch (Exception e) {
                query = "SELECT " + CONVO_KEY + " FROM " + CONVO_TABLE_NAME + " WHERE " + CONVO_ID + "=" + "'" + Constants.getActualId(setId, false) + "'";
                cursor.close();
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    try {
                        convoText = cursor.getString(0);
                    } catch (Exception exception) {
                        String string = Constants.getActualId(setId, true);
                        query = "SELECT " + CONVO_KEY + " FROM " + CONVO_TABLE_NAME + " WHERE " + CONVO_ID + "=" + "'" + string + "'";
                        cursor.close();
                        cursor = db.rawQuery(query, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            convoText = cursor.getString(0);
                        } else
                            Timber.e("convo nodata with :" + setId + " or " + string);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        }
        return convoText;
    }

    /**
     * NULL columns come back as "0"; the caller closes the cursor.
     */
    public Cursor getConvoDetails(String setID) {
        String query = "SELECT IFNULL(convo_title, 0) as convo_title,IFNULL(convo_desc, 0) as convo_desc,IFNULL(convo_youAre, 0) as convo_youAre,IFNULL(convo_talkingTo, 0) as convo_talkingTo,IFNULL(convo_youre, 0) as convo_youre,IFNULL(convo_youWant, 0) as convo_youWant,IFNULL(alternative_convo, 0) as alternative_convo FROM " + AR_TABLE + " WHERE " + AR_ID + " = " + "'" + setID + "'";
        return db.rawQuery(query, null);
    }

    /**
     * Skips ids whose first two characters are PT, CT, HT, RT or RV; other ids are cut to 11
     * characters, so a shorter id throws. When the question's keyword is new to the review list
     * and its QID is not yet listed, one random question with the same keyword is added. Its QID
     * must contain the level and, later, "QES".
     */
    public void addKeywordToReviewGroup(String QID) {
        ArrayList<String> excludedIDs = new ArrayList<String>(Arrays.asList("PT", "CT", "HT", "RT", "RV"));
        if (!excludedIDs.contains(QID.substring(0, 2))) {
            QID = QID.substring(0, 11);
            String currentLevel = QID.substring(2, 4);

            // The incremented count, like both lists, is saved only when a matching question is
            // found; otherwise nothing is written.
            double reviewCount = storeRetrieveDetails.getReviewCount();
            reviewCount++;

            String query = "SELECT keyword FROM questions WHERE QID = '" + QID + "'";
            Cursor cursor = DatabaseHelper.db.rawQuery(query, null);

            ArrayList<String> reviewKeywordList;
            ArrayList<String> reviewQIDList;
            if (cursor != null && cursor.moveToFirst()) {
                String keyword = cursor.getString(0).trim();
                cursor.close();
                if (!keyword.equals("")) {
                    reviewKeywordList = tinyDB.getListString("reviewKeywords");
                    if (reviewKeywordList.isEmpty() || !reviewKeywordList.contains(keyword)) {
                        reviewKeywordList.add(keyword);
                        reviewQIDList = tinyDB.getListString("reviewQuestions");
                        if (!reviewQIDList.contains(QID)) {
                            query = "SELECT QID FROM questions WHERE keyword = ? AND QID LIKE '%" + currentLevel + "%QES%'";
                            cursor = DatabaseHelper.db.rawQuery(query, new String[]{keyword});

                            if (cursor != null && cursor.moveToFirst()) {
                                Random r = new Random();
                                // nextInt gives 0 to count - 1, and count is at least 1 here
                                // because moveToFirst succeeded.
                                int i1 = r.nextInt(cursor.getCount());
                                cursor.moveToPosition(i1);
                                String QID_new = cursor.getString(0).trim();
                                reviewQIDList.add(QID_new);
                                tinyDB.putListString("reviewQuestions", reviewQIDList);
                                tinyDB.putListString("reviewKeywords", reviewKeywordList);

                                storeRetrieveDetails.storeIntegerProgress("reviewCount", (int) reviewCount);
                                cursor.close();
                            } else if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Matches keywords regardless of case by upper-casing both sides, then collects columns 1 to 3
     * of the first row, stopping at the first empty one; e.g. "a", "b", "" gives [a, b].
     */
    public ArrayList<String> getAlternativeWordsList(String keywordToQuery) {
        ArrayList<String> alternateList = new ArrayList<>();
        Cursor cursor = DatabaseHelper.db.rawQuery("SELECT * FROM " + TABLE_SUB + " WHERE UPPER(keyword) = ?", new String[]{keywordToQuery.toUpperCase(Locale.ENGLISH)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 1; i <= 3; i++) {
                    if (!cursor.getString(i).isEmpty()) {
                        alternateList.add(cursor.getString(i));
                    } else {
                        break;
                    }
                }
            }
            cursor.close();
        }
        return alternateList;
    }


    /**
     * Selects activities ending in "upload" or equal to "schedule"; a LIKE pattern without
     * wildcards compares the whole text, ignoring ASCII case. The LinkedHashMap keeps the set-id
     * order of the query.
     */
    public LinkedHashMap<String, String> getPremiumFeatureSetIDs() {
        LinkedHashMap<String, String> setIDMap = new LinkedHashMap<>();
        String query = "SELECT " + AR_ID + ", " + ACTIVITIES + " FROM " + AR_TABLE + " WHERE " + ACTIVITIES + " LIKE '%upload' OR " + ACTIVITIES + " LIKE 'schedule' ORDER BY " + AR_ID;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                setIDMap.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return setIDMap;
    }

    /**
     * Joins the titles of the three sets before setID in the course list, or four for the EM
     * career, with ", ", leaving out titles containing "Email Upload". idPosition must be at least
     * 3, or 4 for EM, or get throws.
     */
    public String getReviewLessonNames(String setID) {

        int idPosition = CourseInfo.getInstance().getSetIDPosition(setID);
        ArrayList<String> setIDs = CourseInfo.getInstance().getSetIDList();
        String inClause;
        if (!storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("EM")) {
            inClause = String.format("('%s', '%s', '%s')", setIDs.get(idPosition - 3), setIDs.get(idPosition - 2), setIDs.get(idPosition - 1));
        } else {
            inClause = String.format("('%s', '%s', '%s', '%s')", setIDs.get(idPosition - 4), setIDs.get(idPosition - 3), setIDs.get(idPosition - 2), setIDs.get(idPosition - 1));
        }

        String query = "SELECT " + SET_NAME + " FROM " + AR_TABLE + " WHERE " + AR_ID + " IN " + inClause;
        Cursor cursor = db.rawQuery(query, null);
        StringBuilder lessonNames = new StringBuilder();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (!cursor.getString(0).contains("Email Upload"))
                    lessonNames.append(cursor.getString(0));
                if (!cursor.isLast() && !cursor.getString(0).contains("Email Upload")) {
                    lessonNames.append(", ");
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Removes the separator left when the last row was skipped: titles A, B, "Email Upload"
        // build "A, B, ", which is trimmed to "A, B".
        if (lessonNames.toString().endsWith(", ")) {
            lessonNames.setLength(lessonNames.length() - 2);
        }
        return lessonNames.toString();
    }

    /**
     * Reuses the cache only when its size equals the list size and it holds the last id. If any id
     * has no row, the map is smaller and the query reruns on every call. The cached map object
     * itself is returned, so changes a caller makes reach the cache.
     */
    public HashMap<String, String> mapSetIDWithActivity(ArrayList<String> setIDs) {
        if (setActivities == null || setActivities.size() != setIDs.size() || !setActivities.containsKey(setIDs.get(setIDs.size() - 1))) {
            Cursor cursor = getActivityDetails(setIDs);
            setActivities = new HashMap<>(setIDs.size());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    setActivities.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return setActivities;
        } else {
            return setActivities;
        }
    }

    /**
     * Same quoted IN-list building as getWordsLearnt; an empty list throws at the trim.
     */
    private Cursor getActivityDetails(ArrayList<String> setIDs) {

        String[] setIDArray = setIDs.toArray(new String[0]);
        StringBuilder setIDQuery = new StringBuilder();
        for (String id : setIDArray) {
            setIDQuery.append("'").append(id).append("',");
        }

        String res = setIDQuery.toString();
        setIDQuery = new StringBuilder(res.substring(0, res.length() - 1));

        String queryActivities = "SELECT " + AR_ID + "," + ACTIVITIES + " FROM " + AR_TABLE + " WHERE " + AR_ID + " IN (" + setIDQuery + ")";

        return db.rawQuery(queryActivities, null);
    }


}
