/*
 * Keeps the ordered list of set IDs for each career and answers where a learner stands in it:
 * which sets lie between two IDs, which set is current or next, and whether a set's activities are
 * done. Level counts come from the database into Constants.levelCountMap, and each career's
 * highest level is cached in TinyDB under "<career>max". Completion flags, the current set and
 * user settings are read and written through StoreRetrieveDetails. checkProgress drives the main
 * path: checkSetCompletion decides whether a set is done, checkCurrentSetID walks past completed
 * sets and applies the day-based lesson lock, and checkPromotion stores a job designation at
 * milestone sets. Set-ID lists and the activity map are cached in fields and rebuilt when they no
 * longer cover the current career.
 */
package com.zensatra.rinapp.course;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.R;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class CourseInfo {
    /**
     * Eager singleton, so the constructor runs when the class loads. That fetches the other
     * singletons and loads level counts before any caller can use this class.
     */
    private static final CourseInfo ourInstance = new CourseInfo();
    private DatabaseHelper databaseHelper;
    private StoreRetrieveDetails storeRetrieveDetails;
    /**
     * Cache filled by generateSetsForGames. It is rebuilt only when it is empty or no longer
     * contains the current set.
     */
    private ArrayList<String> gameSetIDList;
    /**
     * Maps a set ID to its '#'-separated activity names, taken from
     * databaseHelper.mapSetIDWithActivity. Both getActivityMap overloads and the reload in
     * checkSetCompletion replace it.
     */
    private HashMap<String, String> setActivities;

    private TinyDB tinyDB;
    /**
     * Maps a career code to its ordered set IDs. generateSetIDListMap replaces the whole map
     * whenever the requested career is absent or empty.
     */
    private HashMap<String, ArrayList<String>> setIDListMap;

    public static CourseInfo getInstance() {
        return ourInstance;
    }

    private CourseInfo() {
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        databaseHelper = DatabaseHelper.getInstance();
        tinyDB = TinyDB.getInstance();

        // Must run before any set list is built, because generateSetIDListMap reads the
        // "<career>max" entries that setLevelCountMap writes to TinyDB.
        setLevelCountMap();
    }

    /**
     * Returns the non-review sets from startSetID through endSetID, both inclusive, in the current
     * career's list. For example, with GEBL01, GEBL02, GEBL03 and ends GEBL01 and GEBL02,
     * positions 0 and 1 give subList(0, 2), which is the first two IDs. Any failure before the
     * filtering loop yields an empty list.
     */
    public ArrayList<String> getList(String startSetID, String endSetID) {
        ArrayList<String> listSetIDS = new ArrayList<>();
        try {
            String careerCode = StoreRetrieveDetails.getInstance().getCurrentCareer();
            ArrayList<String> setIDList = getSetIDList(careerCode);

            // A null start means the career's first set. On an empty list get(0) throws, and the
            // outer handler returns the empty result.
            startSetID = startSetID == null ? setIDList.get(0) : startSetID;
            int startPos = setIDList.indexOf(startSetID);
            int endPos = setIDList.indexOf(endSetID);
            try {
                // If startSetID is not in the list, startPos is -1 and subList throws. The inner
                // catch then keeps the full career list, so every non-review set is returned.
                setIDList = new ArrayList<>(setIDList.subList(startPos, endPos + 1));
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.log(startSetID + " " + endSetID + setIDList.size());
                Log.w(startSetID, endSetID + setIDList.size());
            }
            for (String id : setIDList) {
                if (!isReviewLevel(id)) {
                    listSetIDS.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return listSetIDS;
    }

    /**
     * True only when the ID has at least six characters, its six-character base is in the current
     * career's list, and its fourth character is 'A'. The length test comes first, so substring
     * never sees a short ID; a null ID throws.
     */
    public boolean isReviewLevel(String setID) {
            return setID.length() >= 6
                    && getSetIDList().contains(setID.substring(0, 6))
                    && setID.charAt(3) == 'A';
    }

    /**
     * Returns the GE sets for one course point: from the first set of placementLevels[point] up to
     * the set just before the next placement level starts. For the last point it runs to the end
     * of the list. Other careers get an empty list.
     */
    public List<String> getSetsForCoursePoint(int currentCoursePoint) {
        /*Course points are only defined for the GE career*/
        if (getCurrentCareer().equalsIgnoreCase("GE")) {
            int startIndex = currentCoursePoint;
            // Example: if the next placement level's first set is at position 30, endIndex is 29.
            // endIndex is a position in the set list, whereas startIndex indexes placementLevels
            // and is turned into an ID on the next line.
            int endIndex = currentCoursePoint < Constants.placementLevels.length - 1
                    ? getSetIDPosition("GE" + Constants.placementLevels[currentCoursePoint + 1]) - 1 :
                    getSetIDList().size() - 1;
            // The result is a subList view backed by the cached list in setIDListMap. It is not a
            // copy.
            return getSetIDSubList("GE" + Constants.placementLevels[startIndex], getSetIDList().get(endIndex));
        } else
            return new ArrayList<>();
    }


    /**
     * A review set stores its real activity list under "prevActivitySet" and is judged by its
     * "Review" activity alone. A set whose stored activities are just "Review" uses that saved
     * list (none saved: its own "Review"), but only if it is the current "levelReview" set.
     * Otherwise the activity map is reloaded and the check is repeated, unless the set still holds
     * only "Review", which counts as not complete.
     */
    public boolean checkSetCompletion(String setID) {
        String[] activities = null;
        try {

            // Review-level sets always have lesson and game activities. Other sets take theirs
            // from the activity map, where a missing entry makes split throw; the catch below then
            // returns false.
            if (isReviewLevel(setID)) {
                activities = "lesson#game".split("#");
            } else {

                activities = getActivityMap().get(setID).split("#");
            }
            if (isReviewSet(setID)) {
                StringBuilder sb = new StringBuilder();
                for (String activity : activities) {
                    sb.append(activity).append("#");
                }
                // Drops the trailing '#' left by the loop. For example, lesson and game build
                // "lesson#game#", which is stored as "lesson#game".
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));
                storeRetrieveDetails.storeStringUserProgress("prevActivitySet", sb.toString());
                activities = "Review".split("#");
            } else {
                if(isReviewLevel(setID)){
                    activities = "lesson#game".split("#");
                }else
                if (activities.length == 1 && activities[0].equalsIgnoreCase("Review")) {
                    // When no "levelReview" value is stored, the current set ID is the default. So
                    // a Review-only set that is the current set also restores the saved list.
                    if (setID.equalsIgnoreCase(storeRetrieveDetails.getStringProgress("levelReview", storeRetrieveDetails.getCurrentSetID())))
                        activities = storeRetrieveDetails.getStringProgress("prevActivitySet", "Review").split("#");
                    else
                        activities = null;
                }
            }
            if (activities != null) {
                // Progress keys are built from the six-character base ID, so any suffix is cut
                // before activities are checked.
                if (setID.length() > 6)
                    setID = setID.substring(0, 6);
                // With several activities, or with Review, each of the first three must be
                // complete; a fourth or later is never checked. For example,
                // "lesson#game#convo#mem" checks lesson, game and convo only. A single non-Review
                // activity falls back to the set's own progress flag.
                if (activities.length > 1 || activities[0].equalsIgnoreCase("Review")) {
                    for (int i = 0; i < Math.min(activities.length, 3); i++) {
                        if (!isActivityComplete(setID, activities[i]))
                            return false;
                    }
                    return true;
                } else
                    return getBooleanProgress(setID);
            } else {
                // A null map after the reload, or an entry that is still only "Review", ends in
                // false below and does not recurse.
                setActivities = databaseHelper.mapSetIDWithActivity(getSetIDList());
                if (setActivities != null && !"Review".equalsIgnoreCase(setActivities.get(setID)))
                    return checkSetCompletion(setID);
            }
        }catch (Exception e){
            Timber.e(e);

        }
        return false;

    }


    /**
     * Maps an activity name, matched case-insensitively in the English locale, to the progress key
     * that records it. For example, ("GEEL05", "mem") checks isGameCompleted("GEEL05ME"), which is
     * eight characters long, so the flag "GEEL05ME" itself is read.
     */
    public boolean isActivityComplete(String setID, String activity) {
        boolean isComplete = true;
        switch (activity.toLowerCase(Locale.ENGLISH)) {
            case "review":
            case "lesson":
            case "lessons":
                // Lesson-type activities read "<set>QE" for a six-character ID, or the ID as given
                // when it has eight characters.
                isComplete = isQnSetCompleted(setID);
                break;
            case "game":
                // "game" is tracked only for review-level sets. For any other set it counts as
                // complete.
                isComplete = isReviewLevel(setID) ? isGameCompleted(setID) : true;
                break;
            case "conversation":
            case "convo":
                isComplete = isConvoComprehensionCompleted(setID + "CO");
                break;
            case "reading":
            case "comprehension":
            case "comp":
            case "listening":
            case "read":
            case "listen":
                isComplete = isConvoComprehensionCompleted(setID + "CM");
                break;
            case "memorization":
            case "mem":
                isComplete = isGameCompleted(setID + "ME");
                break;
            case "int":
            case "flip":
                isComplete = isGameCompleted(setID + "IT");
                break;
            case "record":
            case "rec":
                isComplete = isGameCompleted(setID + "RE");
                break;
            case "hotseat":
                isComplete = isGameCompleted(setID + "HT");
                break;
            case "flashcard":
            case "flash":
                isComplete = isGameCompleted(setID + "FL");
                break;
            default:
                // Any unlisted activity name falls back to the set's own completion flag.
                isComplete = storeRetrieveDetails.getBooleanProgress(setID);
                break;
        }
        return isComplete;
    }


    /**
     * Stores completion for any finished set, but only moves on and checks promotion when the
     * finished set is the current one.
     */
    public void checkProgress(String setID) {
        if (checkSetCompletion(setID)) {
            storeRetrieveDetails.storeSetCompleted(setID);
            if (setID.equals(getCurrentSetID())) {
                // nextSetID can also be a "locked%..." marker. Such strings match no case in
                // checkPromotion, so nothing is stored for them.
                String nextSetID = checkCurrentSetID(setID);/*checkCurrentSetID moves past completed sets and applies the lesson blocking rules.*/
                if (isLastSetID(nextSetID)) {
                    // Finishing the last set of the list checks the career's "IL25" milestone.
                    checkPromotion(getCurrentCareer().toUpperCase(Locale.ENGLISH) + "IL25");
                } else {
                    // A next set numbered "EL01" is the start of that level. It is checked once
                    // for each career code before the regular single check.
                    if (nextSetID.substring(2, 6).equals("EL01"))
                        for (String code : Constants.careerSet) {
                            checkPromotion(code + nextSetID.substring(2));
                        }
                    else
                        checkPromotion(nextSetID);
                }
            }
        }
    }

    /**
     * Careers other than GE and DR restart at the first set in their list, stored without its
     * two-letter career prefix. GE and DR both write the placed level under the "GE" key. Either
     * way, the stored current set ID is returned, so callers of this method also move the
     * learner's position.
     */
    public String resetSetID() {
        if (!getCurrentCareer().equalsIgnoreCase("GE") && !getCurrentCareer().equalsIgnoreCase("DR"))
            storeRetrieveDetails.setCareerSetID(getCurrentCareer(), getSetIDList().get(0).substring(2));
        else
            storeRetrieveDetails.setCareerSetID("GE", storeRetrieveDetails.getPlacedLevel(""));
        return getCurrentSetID();
    }

    private String getCurrentSetID() {
        return storeRetrieveDetails.getCurrentSetID();
    }


    /**
     * Counts the IDs whose progress flag is set. An empty list gives 0.
     */
    public int getCompletedCount(List<String> subsetList) {
        int count = 0;
        for (int i = 0; i < subsetList.size(); i++) {
            if (getBooleanProgress(subsetList.get(i)))
                count++;
        }
        return count;
    }

    /**
     * -1 when the ID is not in the current career's list.
     */
    public int getSetIDPosition(String setID) {
        return getSetIDList().indexOf(setID);
    }

    /**
     * Reads characters 4 and 5 as the number, so "GEEL07" gives 7. Non-digit characters there
     * throw NumberFormatException.
     */
    public int getLevelNumber(String setID) {
        return Integer.parseInt(setID.substring(4, 6));
    }

    public ArrayList<String> getSetIDList() {
        return getSetIDList(getCurrentCareer());
    }

    /**
     * A rebuild creates only the current career (unless it is IN or EM), IN and EM. Asking for any
     * other career therefore returns null.
     */
    public ArrayList<String> getSetIDList(String careerCode) {
        if (setIDListMap == null || setIDListMap.isEmpty() ||
                !setIDListMap.containsKey(careerCode) || setIDListMap.get(careerCode) == null ||
                setIDListMap.get(careerCode).isEmpty()) {
            generateSetIDListMap();
        }
        return setIDListMap.get(careerCode) != null ? setIDListMap.get(careerCode) :
                setIDListMap.get(careerCode);
    }


    /**
     * For the first set, or an ID not in the list, this returns resetSetID(), which also rewrites
     * the stored set ID.
     */
    public String getPrevSetID(String setID) {
        if (getSetIDPosition(setID) > 0)
            return getSetIDList().get(getSetIDPosition(setID) - 1);
        return resetSetID();
    }

    /**
     * The last set returns itself. An unknown ID resets the stored set and returns the reset
     * result.
     */
    public String getNextSetID(String setID) {
        if (isLastSetID(setID))
            return setID;
        if (getSetIDPosition(setID) > -1)
            return getSetIDList().get(getSetIDPosition(setID) + 1);
        return resetSetID();
    }

    /**
     * Returns the index of the last placement level whose first set is at or before the current
     * set. For example, with levels starting at positions 0, 30 and 60 and the current set at 45,
     * i = 2 is the first to exceed 45, so 1 is returned. If the first level already lies after the
     * current set, the result is -1.
     */
    public int getCurrentBadgeNum() {
        for (int i = 0; i < Constants.placementLevels.length; i++) {
            if (getSetIDPosition("GE" + Constants.placementLevels[i]) > getSetIDPosition(getCurrentSetID())) {
                return i - 1;
            }
        }
        return Constants.placementLevels.length - 1;
    }

    /**
     * Both ends are inclusive. A start ID not in the list gives index -1, and subList throws.
     */
    public List<String> getSetIDSubList(String startSetID, String endSetID) {
        List<String> setIDList = getSetIDList();
        return setIDList.subList(setIDList.indexOf(startSetID), setIDList.indexOf(endSetID) + 1);
    }

    /**
     * Rebuilds the map from scratch. Each level from the first entry in Constants.levelList up to
     * the cached max adds its count of sets, numbered from 01, so a level with 3 sets adds
     * prefix+"01", "02" and "03". A max that is missing from levelList makes indexOf return -1,
     * and no levels are added.
     */
    private void generateSetIDListMap() {
        setIDListMap = new HashMap<>();
        if (!getCurrentCareer().equalsIgnoreCase("IN") && !getCurrentCareer().equalsIgnoreCase("EM")) {
            ArrayList<String> setIDList = new ArrayList<>();
            String maxLevel = tinyDB.getString(getCurrentCareer() + "max");
            for (int i = 0; i <= Constants.levelList.indexOf(maxLevel); i++) {
                String levelSetPrefix = getCurrentCareer() + Constants.levelList.get(i);
                int levelCount = getLevelCount(levelSetPrefix);
                if (levelCount > 0)
                    for (int j = 1, k = 1; j <= levelCount; j++, k++) {
                        setIDList.add(levelSetPrefix + String.format(Locale.US, "%02d", k));
                    }
            }
            setIDListMap.put(getCurrentCareer(), setIDList);
        }
        // IN sets are numbered from the "INIL" count: 33 when the database has no entry, as set by
        // the fallback in getLevelCount.
        int levelCount = getLevelCount("INIL");
        ArrayList<String> interviewList = new ArrayList<>(levelCount);
        for (int j = 1; j <= levelCount; j++) {
            interviewList.add("INIL" + String.format(Locale.US, "%02d", j));
        }
        setIDListMap.put("IN", interviewList);

        // The 25 is only a capacity hint. Each level in levelList from EL through PL adds exactly
        // ten EM sets, whatever getLevelCount reports.
        ArrayList<String> emailList = new ArrayList<>(25);
        for (int i = Constants.levelList.indexOf("EL"); i <= Constants.levelList.indexOf("PL"); i++) {
            for (int j = 1; j <= 10; j++) {
                emailList.add("EM" + Constants.levelList.get(i) + String.format(Locale.US, "%02d", j));
            }
        }
        setIDListMap.put("EM", emailList);
    }

    /**
     * Interleaves careers: for each level and each number k from 1 to 90, it adds every career's
     * k-th set in careerSet order. The inner loop breaks at the first career whose level has fewer
     * than k sets, so later careers in careerSet are skipped for that k.
     */
    public ArrayList<String> generateSetsForGames() {
        if (gameSetIDList == null || gameSetIDList.isEmpty() || !gameSetIDList.contains(getCurrentSetID())) {
            gameSetIDList = new ArrayList<>();
            for (String levelCode : Constants.levelList) {
                for (int k = 1; k <= 90; k++) {
                    for (String code : Constants.careerSet) {
                        if (k <= getLevelCount(code + levelCode))
                            gameSetIDList.add(code + levelCode + String.format(Locale.US, "%02d", k));
                        else
                            break;
                    }
                }
            }
        }
        return gameSetIDList;
    }

    /**
     * True if any listed set's activity string contains "lesson". Each iteration reloads the
     * shared setActivities for the whole list. A set missing from the reloaded map throws, which
     * is logged, and the loop moves on.
     */
    private boolean canInsertReviewLevel(ArrayList<String> setToInsert) {
        for (String collection : setToInsert) {
            try {
                if (getActivityMap(setToInsert).get(collection).contains("lesson")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("crashedReviewCheck", collection);
            }
        }
        return false;
    }

    /**
     * Returns the set the learner should be on, "locked%<count>" when the day-based limit blocks
     * progress, or "locked%completed" when the last set is done. Completed sets are walked through
     * by recursion, one call per completed set, and the stored career set ID is updated along the
     * way.
     */
    public String checkCurrentSetID(String setID) {
        int curPos;
        if (isReviewSet(setID)) {
            // Review ("RV") sets are not in any career list, so they skip the position check and
            // the reset. curPos = -1 then means -1 % setLimit is -1, never 0, so the block check
            // below applies to them only if they are the last set.
            curPos = -1;
        } else {
            curPos = getSetIDPosition(setID);
            // An unknown ID, or one that is not six characters long, is replaced by the reset set
            // ID. curPos is then recomputed for it.
            if (curPos < 0 || setID.length() != 6) {
                setID = resetSetID();
                curPos = getSetIDPosition(setID);
            }
        }


        if (isLastSetID(setID) && getBooleanProgress(setID)) {
            return "locked%completed";
        }
        // An incomplete set is current while lessons are not flagged locked. Once "lessonsLocked"
        // is true, every call takes the else branch, so the lock is re-evaluated until it clears.
        if (!getBooleanProgress(setID) && !storeRetrieveDetails.getBooleanUserDetails("lessonsLocked")) {
            // A review level whose following set is already complete is skipped.
            if (isReviewLevel(setID) && getBooleanProgress(getNextSetID(setID)))
                return checkCurrentSetID(getNextSetID(setID));
            /*Keep the career set ID in sync with the current set ID*/
            if (!storeRetrieveDetails.getCareerSetID(getCurrentCareer()).equals(setID))
                setCareerSetID(setID);
            return setID;
        } else {
            // A review set is judged by the level set recorded under "levelReview".
            setID = isReviewSet(setID) ? storeRetrieveDetails.getStringProgress("levelReview", "") : setID;
            if (storeRetrieveDetails.getBooleanUserDetails("isBlocked")) {
                if (!getCurrentCareer().equalsIgnoreCase("IN")) {
                    int dayLimit = storeRetrieveDetails.getIntUserDetails("dayLimit");
                    int setLimit = storeRetrieveDetails.getIntUserDetails("setLimit");
                    // The lock is tested only at block boundaries: positions that are multiples of
                    // setLimit, and the last set. Both limits must be nonzero, or the division
                    // throws ArithmeticException, which nothing here catches.
                    if (curPos % setLimit == 0 || isLastSetID(setID)) {
                        int unlockMeasure = getUnlockMeasure();
                        // Example: setLimit 5, dayLimit 2, curPos 10 and 3 days with no extra
                        // unlocks gives 3/2 = 1, which is less than 10/5 = 2. The lessons lock and
                        // "locked%1" (3 % 2) is returned. On day 4, 4/2 = 2 is not less than 2, so
                        // the lock clears.
                        if ((unlockMeasure / dayLimit) < (curPos / setLimit)) {
                            int setCount = unlockMeasure % dayLimit;
                            storeRetrieveDetails.storeBooleanUserDetails("lessonsLocked", true);
                            return "locked%" + setCount;
                        } else {
                            storeRetrieveDetails.storeBooleanUserDetails("lessonsLocked", false);
                        }
                    }
                }
            }

            // A completed set that is not the last advances to the next list entry, and the check
            // is repeated for it.
            if (getBooleanProgress(setID) && !isLastSetID(setID)) {
                String nextID = getSetIDList().get(getSetIDList().indexOf(setID) + 1);

                // In the DR career, the gender-specific lesson that does not apply is marked
                // complete and stepped over.
                if (getCurrentCareer().equals("DR") && shouldSkipDressingLesson(nextID)) {
                    storeRetrieveDetails.storeBooleanProgress(nextID, true);
                    nextID = getNextSetID(nextID);
                }
                return checkCurrentSetID(nextID);
            }

            // Reached when the set is still incomplete after the lock check, or when a review set
            // was swapped for its "levelReview" set. That set becomes the stored career set.
            setCareerSetID(setID);
            return setID;
        }
    }

    /**
     * True for DREL02 when the stored gender is "male" and for DREL03 when it is "female". &&
     * binds tighter than ||, so each ID is paired with its own gender. A null gender throws when
     * the ID matches.
     */
    public boolean shouldSkipDressingLesson(String nextID) {
        String gender = storeRetrieveDetails.getUserGenderWithoutDefault();
        return nextID.equals("DREL02") && gender.equals("male") || nextID.equals("DREL03") && gender.equals("female");
    }

    private boolean getBooleanProgress(String setID) {
        return storeRetrieveDetails.getBooleanProgress(setID);
    }

    private void setCareerSetID(String setID) {
        storeRetrieveDetails.setCareerSetID(setID);
    }

    /**
     * Compares case-insensitively with the final list entry. An empty list makes get(-1) throw.
     */
    public boolean isLastSetID(String setID) {

        return getSetIDList().get(getSetIDList().size() - 1).equalsIgnoreCase(setID);
    }

    /**
     * Days since the start date plus any extra unlocks granted. This is the numerator of the lock
     * test in checkCurrentSetID.
     */
    private int getUnlockMeasure() {
        return getDayDiff() + storeRetrieveDetails.getIntUserDetails("extraUnlockCount");
    }

    /**
     * Whole days from the stored start date to today's local midnight. The span is rounded to the
     * nearest day, so a daylight-saving hour does not change the count.
     */
    private int getDayDiff() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int diff = 0;
        try {
            // A fixed default start date applies when none is stored. A parse failure leaves diff
            // at 0. The parsed date is midnight in the default time zone, so both ends of the span
            // are midnights.
            Date blockStartDate = dateFormat.parse(storeRetrieveDetails.getStringUserDetails("startDate", "2017-01-01"));
            Calendar cStartDate = Calendar.getInstance();
            cStartDate.setTime(blockStartDate);
            Calendar cEndDate = Calendar.getInstance();
            cEndDate.set(Calendar.HOUR_OF_DAY, 0);
            cEndDate.set(Calendar.MINUTE, 0);
            cEndDate.set(Calendar.SECOND, 0);
            cEndDate.set(Calendar.MILLISECOND, 0);

            cEndDate.set(Calendar.SECOND, 0);
            long endTime = cEndDate.getTimeInMillis();
            long startTime = cStartDate.getTimeInMillis();
            double diffTime = endTime - startTime;

            // 24*60*60*1000 is 86,400,000 ms per day. A start date in the future gives a negative
            // count.
            double diffDaysActual = diffTime / (24 * 60 * 60 * 1000);
            diff = (int) Math.round(diffDaysActual);
        } catch (ParseException e) {
            Timber.e(e);
        }


        return diff;
    }

    /**
     * Review sets are recognised only by the "RV" prefix. IDs shorter than two characters throw.
     */
    private boolean isReviewSet(String setID) {
        return setID.substring(0, 2).equalsIgnoreCase("RV");
    }

    /**
     * Only the part of setID after its first two characters matters: it is joined to the current
     * career's code. For example, career "HO" with "GEEL07" gives "HOEL07", the "Housekeeper"
     * milestone.
     */
    private void checkPromotion(String setID) {
        String designation = "";
        /*Handles only promotions based on set numbers.*/
        boolean hasReward = true;
        String careerCodeAndSetId = getCurrentCareer() + setID.substring(2);
        switch (careerCodeAndSetId) {
            case "GEBL16":
            case "GEBL31":
                designation = "Beginner Level";
                break;
            case "GEEL01":
            case "GEEL13":
                designation = "Elementary Level";
                break;
            case "GEPL01":
            case "GEPL13":
                designation = "Pre-Intermediate Level";
                break;
            case "GEIL01":
                designation = "Intermediate Level";
                break;
            case "GEIL25":
                designation = "English Guru!";
                break;


            case "HOBL16":
            case "HOBL31":
                designation = "Beginner Level";
                break;
            case "HOEL01":
                designation = "Porter";
                break;
            case "HOEL07":
                designation = "Housekeeper";
                break;
            case "HOEL13":
                designation = "Valet driver";
                break;
            case "HOEL19":
                designation = "Health Club attendant";
                break;
            case "HOPL01":
                designation = "Room Service attendant";
                break;
            case "HOPL07":
                designation = "Room Service phone operator";
                break;
            case "HOPL13":
                designation = "Restaurant waiter";
                break;
            case "HOPL19":
                designation = "Front desk agent";
                break;
            case "HOIL01":
                designation = "Concierge";
                break;
            case "HOIL07":
                designation = "Restaurant supervisor";
                break;
            case "HOIL13":
                designation = "Front office supervisor";
                break;
            case "HOIL19":
                designation = "Sales executive";
                break;
            case "HOIL25":
                designation = "Hotel guru";
                break;


            case "REBL16":
            case "REBL31":
                designation = "Beginner Level";
                break;
            case "REEL01":
                designation = "Cashier";
                break;
            case "REEL05":
                designation = "Shop assistant in clothing dept.";
                break;
            case "REEL11":
                designation = "Shop assistant in electronics dept.";
                break;
            case "REPL01":
                designation = "Shop assistant in cosmetics dept.";
                break;
            case "REPL07":
                designation = "Shop assistant in sportswear dept.";
                break;
            case "REPL13":
                designation = "Shop assistant in home appliances dept.";
                break;
            case "REIL01":
                designation = "Assistant store manager in kitchenware dept.";
                break;
            case "REIL10":
                designation = "Assistant store manager in the luxury goods department";
                break;
            case "REIL25":
                designation = "Retail guru";
                break;


            case "BPBL16":
            case "BPBL31":
                designation = "Beginner Level";
                break;
            case "BPEL01":
            case "BPEL13":
                designation = "Elementary Level";
                break;
            case "BPPL01":
            case "BPPL13":
                designation = "Pre-Intermediate Level";
                break;
            case "BPIL01":
                designation = "Customer Support Agent for Inbound Customer Support";
                break;
            case "BPIL07":
                designation = "Customer Support Agent for Inbound Technical Support";
                break;
            case "BPIL11":
                designation = "Customer Support Agent for Outbound Customer Support";
                break;
            case "BPIL17":
                designation = "Sales Agent in the Telemarketing department";
                break;
            case "BPIL25":
                designation = "BPO guru";
                break;
            default:
                hasReward = false;
        }

        // On a match, the designation is stored under "<career>_job_designation" and progress is
        // saved to TinyDB. Unmatched keys change nothing.
        if (hasReward) {
            storeRetrieveDetails.storeStringUserDetails(getCurrentCareer() + "_job_designation", designation);
            storeRetrieveDetails.storeToTinyDB(StoreRetrieveDetails.modelType.progress, false);
        }
    }

    /**
     * Replaces the shared Constants.levelCountMap with database counts. For each career it scans
     * levelList from the end and stores the first level with a positive count as "<code>max". A
     * career with no positive count keeps whatever max it had before.
     */
    public void setLevelCountMap() {
        Constants.levelCountMap = databaseHelper.getLevelCountMap();
        for (String code : Constants.careerSet) {
            for (int i = Constants.levelList.size() - 1; i >= 0; i--) {
                Integer count = Constants.levelCountMap.get(code + Constants.levelList.get(i));
                if (count != null && count > 0) {
                    tinyDB.putString(code + "max", Constants.levelList.get(i));
                    /*Store the highest level that has sets for each career.*/
                    break;
                }
            }
        }
        for (Map.Entry entry : Constants.levelCountMap.entrySet()) {
            Log.w("LCM " + entry.getKey().toString(), entry.getValue().toString());
        }
    }

    private HashMap<String, Integer> getLevelCountMap() {
        // Reloads when the shared map is empty or the current career has no stored max, so the max
        // needed by generateSetIDListMap is present.
        if (Constants.levelCountMap.isEmpty() || tinyDB.getString(getCurrentCareer() + "max").equalsIgnoreCase(""))
            setLevelCountMap();
        return Constants.levelCountMap;
    }

    private String getCurrentCareer() {
        return storeRetrieveDetails.getCurrentCareer();
    }

    /**
     * A null code uses the current set's level, and longer codes are cut to their first four
     * characters, so "GEEL07" looks up "GEEL". Database counts win. The switch gives fixed counts
     * for known levels and 0 for any other.
     */
    public int getLevelCount(String levelCode) {
        levelCode = levelCode == null ? storeRetrieveDetails.getCurrentSetID().substring(0, 4) : levelCode;
        if (levelCode.length() > 4) {
            levelCode = levelCode.substring(0, 4);
        }
        /*Get value from database*/
        HashMap<String, Integer> levelCountMap = getLevelCountMap();
        if (levelCountMap.containsKey(levelCode))
            return levelCountMap.get(levelCode);
        else
            switch (levelCode) {
                case "GEBL":
                case "GEEL":
                case "GEPL":
                case "GEIL":
                case "GEUL":
                    return 90;
                case "HOEL":
                case "HOPL":
                    return 24;
                case "HOIL":
                    return 24;
                case "REEL":
                case "REPL":
                case "REIL":
                case "BPIL":
                    return 24;
                case "INIL":
                    return 33;
                case "EMEL":
                case "EMPL":
                    return 10;
                default:
                    return 0;
            }
    }

    private HashMap<String, String> getActivityMap() {
        // Reuses the cached map only while it contains the last set of the current career's list.
        // A career change therefore triggers a reload.
        if (setActivities == null||!setActivities.containsKey(getSetIDList().get(getSetIDList().size()-1)))/*Reload when the map does not cover the current career's sets*/
            setActivities = databaseHelper.mapSetIDWithActivity(getSetIDList());
        return setActivities;
    }
    private HashMap<String, String> getActivityMap(ArrayList<String> activityList) {
        // Always reloads for the given list and overwrites the shared cache. A later
        // getActivityMap() call may reload again if this map lacks the current career's last set.
        setActivities =  databaseHelper.mapSetIDWithActivity(activityList);
        return setActivities;
    }



    /**
     * A null ID, or any length other than 6 or 8, counts as not complete.
     */
    private boolean isQnSetCompleted(String setID) {
        if (setID == null) {
            return false;
        }
        boolean isCompleted = false;
        if (setID.length() == 6) {
            isCompleted = getBooleanProgress(setID + "QE");
        } else if (setID.length() == 8) {
            isCompleted = getBooleanProgress(setID);
        }
        return isCompleted;
    }

    /**
     * Beginner-level (BL) keys are always read under the GE prefix, so "HOBL03CO" reads
     * "GEBL03CO". Otherwise the BP and EM careers rewrite the prefix to their own code, and every
     * other career keeps the key as given.
     */
    private boolean isConvoComprehensionCompleted(String s) {
        if (s.substring(2, 4).equals("BL"))
            s = "GE" + s.substring(2);
        else if (getCurrentCareer().equals("BP"))
            s = "BP" + s.substring(2);
        else if (getCurrentCareer().equals("EM"))
            s = "EM" + s.substring(2);
        return getBooleanProgress(s);
    }

    /**
     * Six-character IDs read "<set>GA". Eight-character IDs already carry an activity suffix and
     * are read as they are.
     */
    private boolean isGameCompleted(String setID) {
        if (setID == null) {
            return false;
        }
        boolean isCompleted = false;
        if (setID.length() == 6) {
            isCompleted = getBooleanProgress(setID + "GA");
        } else if (setID.length() == 8) {
            isCompleted = getBooleanProgress(setID);
        }
        return isCompleted;
    }


    /**
     * Maps course-name aliases to the names purchases are stored under. It then checks the flag
     * for that name and for its "blended " form, both passed through Constants.removeSpaces. For
     * example, "hotel" becomes "hospitality".
     */
    public boolean isCourseBought(String courseType) {
        if (courseType.equalsIgnoreCase("interview") || courseType.equalsIgnoreCase("blended interview"))
            courseType = "job ready";
        if (courseType.equalsIgnoreCase("hotel") || courseType.equalsIgnoreCase("blended hotel"))
            courseType = "hospitality";
        if (courseType.equalsIgnoreCase("email"))
            courseType = "email premium";

        return storeRetrieveDetails.getBooleanUserDetails(Constants.removeSpaces(courseType)) || storeRetrieveDetails.getBooleanUserDetails(Constants.removeSpaces("blended " + courseType));
    }

    /**
     * Rules are tried in order, and only "Job" is matched case-sensitively. Blended names take the
     * first two letters of their second word, so "Blended Hotel" gives "HO". Anything else gives
     * its first two letters in upper case; strings shorter than two characters throw.
     */
    public String getCareerCode(String s) {
        if (s.contains("Job")) {
            return "IN";
        } else if (s.toLowerCase().contains("banking")) {
            return "BF";
        } else if (s.toLowerCase().contains("healthcare")) {
            return "NU";
        } else if (s.toLowerCase().contains("food")) {
            return "FS";
        } else if (s.toLowerCase().contains("office") || s.toLowerCase().contains("dressing")) {
            return "DR";
        } else if (s.toLowerCase(Locale.ENGLISH).contains("blended")) {
            String[] split = s.trim().split(" ");
            return split[1].substring(0, 2).toUpperCase(Locale.ENGLISH);
        } else
            return s.substring(0, 2).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Blended names are returned unchanged. Others are keyed by their first two letters after
     * upper-casing and trimming, and unknown codes give "Custom".
     */
    public String getCareerNameShort(String s) {
        if (s.toLowerCase(Locale.ENGLISH).contains("blended")) {
            return s;
        } else {
            s = s.toUpperCase(Locale.ENGLISH).trim().substring(0, 2);
            switch (s) {
                case "IN":
                    return "Interview";
                case "JO":
                    return "Interview";
                case "GE":
                    return "General";
                case "RE":
                    return "Retail";
                case "HO":
                    return "Hospitality";
                case "BP":
                    return "BPO";
                case "BF":
                    return "Banking";
                case "FS":
                    return "Food";
                case "NU":
                    return "Nursing";
                case "DR":
                    return "Dressing";
                case "EM":
                    return "Email";
                case "RV":
                    return "Review";
                default:
                    return "Custom";
            }
        }
    }

    /**
     * Null or empty input gives "". Unknown codes are logged and the input is returned as given.
     */
    public String getCareerName(String s) {
        if (s != null && s.toLowerCase(Locale.ENGLISH).contains("blended")) {
            return s;
        } else if (s == null || s.equalsIgnoreCase("")) {
            return "";
        } else {
            String code = s.toUpperCase(Locale.ENGLISH).trim().substring(0, 2);
            switch (code) {
                case "GE":
                    return "General English";
                case "HO":
                    return "Hospitality";
                case "RE":
                    return "Retail";
                case "BP":
                    return "BPO";
                case "BF":
                    return "Banking & Financial Services";
                case "FS":
                    return "Food Service Retail";
                case "NU":
                    return "Healthcare";
                case "DR":
                    return "Office Dressing";
                case "EM":
                    return "Email";
                case "IN":
                case "JO":
                    return "Interview";
                case "RV":
                    return "Review";
                default:
                    Log.w("CAREER ", s);
                    return s;
            }
        }
    }

    /**
     * Returns a string resource ID. 0, which Android never assigns to a resource, signals empty
     * input or an unknown code.
     */
    public int getCareerNameInLocalLang(String s) {
        if (s == null || s.equalsIgnoreCase("")) {
            return 0;
        } else {
            s = s.toUpperCase(Locale.ENGLISH).trim().substring(0, 2);
            switch (s) {
                case "GE":
                    return R.string.ge;
                case "HO":
                    return R.string.ho;
                case "RE":
                    return R.string.re;
                case "BP":
                    return R.string.bp;
                case "EM":
                    return R.string.email_writing;
                case "BF":
                    return R.string.bf_course;
                case "FS":
                    return R.string.fs_course;
                case "NU":
                    return R.string.nu_course;
                case "IN":
                case "JO":
                    return R.string.in;
                case "DR":
                    return R.string.office_dressing;
                default:
                    return 0;

            }
        }

    }
}
