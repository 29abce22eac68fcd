/*
 * Builds the question list for one lesson set, steps through it, and picks follow-up adaptive
 * questions from the learner's running statistics. After setSetID and the map setters, initSet (or
 * getPlacementQuestionSet for placement) fills the `set` array with question ids, and each id
 * carries its classification and question type as suffixes. initSet also sets the question count
 * and the number of lives. For each answer the screen reads getCurrentQuestionID, then calls
 * storeAccuracyDetails, getProgressValue and proceedToNext (or placementProceed). Those calls move
 * currentCount on and may write new adaptive ids into later slots. The skill and grammar maps are
 * shared by reference with the caller, so counts written here are visible there.
 */
package com.zensatra.rinapp.lesson;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.crashlytics.android.Crashlytics;
import com.zensatra.rinapp.commonClasses.Constants;
import com.zensatra.rinapp.commonClasses.StaticFunctions;
import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;
import com.facebook.appevents.AppEventsLogger;
import com.ixdador.model.model.SessionDetailsSessionsItem;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * AndroidViewModel gives access to the Application, which is kept in `application` for the
 * analytics logger in getPlacedLevel.
 */
public class ThemeViewModel extends AndroidViewModel {
    private StoreRetrieveDetails storeRetrieveDetails;
    private DatabaseHelper dbHelper;
    /**
     * Question ids in play. Char 8 is 'S' for a static question or 'A' for an adaptive one, chars
     * 9–10 are the two-digit number, chars 11–12 the classification (G1, G2, V1 ...), and char 13
     * onward the question type. A bare "A" plus number entry is a placeholder waiting for an
     * adaptive id.
     */
    private String[] set;
    private String newClassification;
    /**
     * Classification kinds (G1, G2, V1) whose column is non-empty for the last adaptive question
     * looked up. getGrammarClassification and getVocabClassification read it right after
     * getNewClassification fills it.
     */
    private ArrayList<String> acceptedClassificationsType;
    private HashMap<String, Integer> grammarMissed;// number of times each grammar type was missed
    private HashMap<String, Integer> grammarTotal;
    private HashMap<String, Integer> grammarCorrect;
    /**
     * Attempt count per question type, counted whether the answer was right or wrong; getNewQnType
     * favours the least-used type.
     */
    private HashMap<String, Integer> qnTypesAccuracy;
    private HashMap<String, Integer> skillsTotalAttempts;
    /**
     * Snapshot of skillsTotalAttempts given by the caller; getSkillAttempts subtracts it to get
     * the attempts made since.
     */
    private HashMap<String, Integer> skillsTotalAttemptsOriginal;
    private HashMap<String, Integer> skillsTotalCorrect;
    private HashMap<String, Integer> skillsAdaptiveAttempts;
    private HashMap<String, Integer> skillsAdaptiveCorrect;
    /**
     * Skills reachable from the candidate question types of the current getNewQnType call; rebuilt
     * on each call.
     */
    private ArrayList<String> skillTypeAllowed;
    /**
     * Target share, in percent, of adaptive attempts per skill. Its keys also drive
     * setSkillsPercent and storeAccuracyOverTime.
     */
    private HashMap<String, Integer> skillsRatio;
    /**
     * Correct/attempt fraction (0 to 1) per skill. skillsPercent is refreshed by
     * storeAccuracyOverTime, while skillsPercentOriginal is fixed by setSkillsPercent.
     */
    private HashMap<String, Float> skillsPercent;
    private HashMap<String, Float> skillsPercentOriginal;

    /**
     * Static, so the limit from the last initSet is shared by every instance and read through
     * getWrongLimit.
     */
    private static int wrongLimit = 3;

    /**
     * Shared loop cursor. initSet, getPosition and the review branch all overwrite it, so it holds
     * no meaning between calls.
     */
    private int index;
    /**
     * Set to 0 for review levels; only the normal non-review branches of initSet set it above 0.
     * At 0, getProgressValue's half-step rule is turned off.
     */
    private int staticCount;
    private String qnLabel = "QE";
    private String staticQ = "S";
    private String adaptiveQ = "A";
    /**
     * Must be set through setSetID before initSet or getPlacementQuestionSet; its prefix and
     * substrings decide the kind of set and build every id.
     */
    public String setID;
    /**
     * Index of the question on screen; proceedToNext and placementProceed advance it.
     */
    public int currentCount;
    /**
     * Wrong answers so far in this set; it also decides the slot of the next appended adaptive
     * question.
     */
    public int wrongCount;

    /**
     * Static like wrongLimit. initSet overwrites it per set, and proceedToNext adds one for each
     * adaptive follow-up it appends.
     */
    private static int totalCount = 8;
    /**
     * Question types always offered to adaptive picks; the image and jumbled types join only when
     * the database allows them.
     */
    private ArrayList<String> qnTypeAll = new ArrayList<>(Arrays.asList("T1", "A6","A1", "A3"));
    private ArrayList<String> qnTypeImages = new ArrayList<>(Arrays.asList("I2", "I4"));
    private ArrayList<String> qnTypeJumbled = new ArrayList<>(Collections.singletonList("T2"));

    private int levelScore = 0;
    /**
     * Lives equal the wrong-answer limit; the two are reset together at the end of initSet.
     */
    private int TOTAL_LIVES = wrongLimit;
    private int mLivesRemaining = TOTAL_LIVES;
    private String[] setDetails;
    /**
     * Last picked question types, oldest first. getNewQnType keeps the list short so that a type
     * is skipped for the two picks after it was chosen.
     */
    private ArrayList<String> prevQnType = new ArrayList<>();
    private Application application;
    /**
     * Count of answered questions, reduced by 0.5 in some cases; getProgressValue turns it into a
     * percent.
     */
    private float progress = 0F;
    private boolean endSet = false;

    //Placement
    private boolean isPlaced = false;
    /**
     * Number of the next extra placement question (PTGQ01QES plus two digits), shown after the
     * level is fixed.
     */
    private int placedQN = 1;
    private String placementQn = "PTGQ01QES";
    /**
     * Index into levelList. Placement starts at the middle level, moves up on a right answer and
     * down on a wrong one.
     */
    private int levelPos = 1;
    private String placement = "PT";
    /**
     * setValuesWrongPlacement can shorten this array to cut off the levels above the current one.
     */
    private String[] levelList = new String[]{"BL", "EL", "PL"};
    /**
     * Per-level counts of right and wrong placement answers; a level is decided once the two sum
     * to 4. getPlacementQuestionSet must fill them with zeros before use, since the get() results
     * are unboxed.
     */
    private HashMap<String, Integer> levelPTCorrect = new HashMap<>();
    private HashMap<String, Integer> levelPTWrong = new HashMap<>();

    public ThemeViewModel(Application application) {
        super(application);

        this.application = application;
        // Both helpers are singletons fetched once here; getPlacementQuestionSet fetches dbHelper
        // again when the static database handle is null.
        storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Fills set, staticCount and totalCount for the current setID, then derives wrongLimit and the
     * lives. The grammar maps must already be set, because resetMissedGrammar writes to
     * grammarMissed for each G1 or G2 question.
     */
    void initSet() {
        if (isNormalSet()) {
            if (!CourseInfo.getInstance().isReviewLevel(setID)) {
                // For this career every static question gets an adaptive placeholder slot, so the
                // set is twice the static count from the start.
                if (storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("IN")) {
                    setDetails = dbHelper.getSetDetails(setID + staticQ);
                    staticCount = Integer.parseInt(setDetails[0]);
                    totalCount = staticCount * 2;
                    String[] staticQn = new String[staticCount];
                    String[] adaptiveQn = new String[staticCount];
                    set = new String[totalCount];
                    String qID;
                    for (index = 0; index < staticCount; index++) {
                        // Builds the id from setID, 'S' and a zero-padded number: index 0 gives
                        // setID + "S01", and index 9 gives setID + "S10".
                        qID = setID + staticQ + ((index + 1 < 10) ? "0" : "") + (index + 1);
                        String[] classifications = dbHelper.getStaticClassification(qID, storeRetrieveDetails.getLang().equals("en"));
                        resetMissedGrammar(qID, classifications[0]);
                        staticQn[index] = qID + classifications[0] + classifications[1];
                        // Placeholder only; proceedToNext later replaces "A01" and the others with
                        // a full adaptive id found through getPosition.
                        adaptiveQn[index] = adaptiveQ + ((index + 1 < 10) ? "0" : "") + ((index + 1));
                    }
                    // interleave: at most two static questions ahead of the adaptive placeholders
                    int sCount = 0, aCount = 0;
                    // Static questions run at most two ahead of the placeholders. With 3 statics
                    // the order is S1 (0 ahead), S2 (1 ahead), then A01 because S is 2 ahead, then
                    // S3, and once the statics are used up A02 and A03: S S A S A A.
                    for (index = 0; index < totalCount; index++) {
                        if (sCount < staticCount && (sCount - aCount < 2)) {
                            set[index] = staticQn[sCount];
                            sCount++;
                        } else if (aCount < staticCount) {
                            set[index] = adaptiveQn[aCount];
                            aCount++;
                        }
                    }

                } else {
                    // Other careers reserve twice the static count but start with totalCount equal
                    // to the statics only. proceedToNext appends one adaptive question after the
                    // statics for each wrong answer and raises totalCount.
                    setDetails = dbHelper.getSetDetails(setID + staticQ);
                    staticCount = Integer.parseInt(setDetails[0]);
                    set = new String[staticCount * 2];
                    for (index = 0; index < staticCount; index++) {
                        String qID = setID + staticQ + ((index + 1 < 10) ? "0" : "") + (index + 1);
                        String[] classifications = dbHelper.getStaticClassification(qID, storeRetrieveDetails.getLang().equals("en"));
                        resetMissedGrammar(qID, classifications[0]);
                        set[index] = qID + classifications[0] + classifications[1];
                    }
                    totalCount = staticCount;
                }
            } else {
                // Review levels have no static part: the whole set is adaptive questions drawn
                // from the three previous sets.
                staticCount = 0;
                set = getAdaptiveSet(setID);
                totalCount = set.length;
            }
        } else {
            if (isReviewPracticeSet()) {
                List<String> list = TinyDB.getInstance().getListString("reviewQuestions");
                String[] questions = list.toArray(new String[0]);
                int startIndex, endIndex, reviewCount = (int) storeRetrieveDetails.getReviewCount();
                int step = 10;
                // When getCurrentLevel for chars 2–3 of setID returns those same chars, the set
                // takes a ten-question window chosen by the number in chars 2–5. Number 3 gives
                // startIndex 20; with reviewCount 25 the window ends at 20 + 25 % 10 = 25, and
                // with 40 it ends at 30. Otherwise the set runs from the stored review index to
                // the end of the list.
                if (storeRetrieveDetails.getCurrentLevel(setID.substring(2, 4)).equalsIgnoreCase(setID.substring(2, 4))) {
                    startIndex = 10 * (Integer.parseInt(setID.substring(2, 6)) - 1);
                    endIndex = startIndex + ((startIndex + step <= reviewCount) ? step : (reviewCount % step));
                } else {
                    startIndex = storeRetrieveDetails.getReviewIndex();
                    endIndex = questions.length;
                }
                set = new String[endIndex - startIndex];
                index = 0;
                for (int i = startIndex; i < endIndex; i++) {
                    String qID = questions[i];
                    try {
                        String[] classifications = dbHelper.getStaticClassification(qID, storeRetrieveDetails.getLang().equals("en") || storeRetrieveDetails.getLang().equals(""));
                        resetMissedGrammar(qID, classifications[0]);

                        // Only static ids ('S' at index 8) are kept, written through the index
                        // field as a cursor. Skipped or failing entries are dropped when the
                        // array is trimmed after the loop.
                        if (questions[i].substring(8, 9).equals("S")) {
                            set[index] = qID + classifications[0] + classifications[1];
                            index++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shrinks the array to the entries actually written, so totalCount below counts
                // only the questions kept.
                set = Arrays.copyOf(set, index);

            } else {
                set = getTestOutQuestionSet(setID);
            }
            totalCount = set.length;
        }

        // Test-out sets allow 2 wrong answers for P1 and 3 otherwise; review practice allows a
        // miss on every question.
        if (isTestingOut()) {
            wrongLimit = (setID.contains("P1")) ? 2 : 3;
        } else if (isReviewPracticeSet()) {
            wrongLimit = totalCount;
        } else {
            // Normal sets scale the limit by difficulty with a floor of 3. Easy with 12 questions
            // gives ceil(4.2) = 5, Medium with 8 gives ceil(2.4) = 3, and Hard with 8 gives max(3,
            // 2) = 3. A difficulty that matches none of these keeps the previous static value.
            if (StoreRetrieveDetails.getInstance().getDifficultyLevel().contains("Easy")) {
                wrongLimit = Math.max(3, (int) Math.ceil(totalCount * 0.35));
            } else if (StoreRetrieveDetails.getInstance().getDifficultyLevel().contains("Medium")) {
                wrongLimit = Math.max(3, (int) Math.ceil(totalCount * 0.30));
            } else if (StoreRetrieveDetails.getInstance().getDifficultyLevel().contains("Hard")) {
                wrongLimit = Math.max(3, (int) Math.ceil(totalCount * 0.25));
            }
        }

        TOTAL_LIVES = mLivesRemaining = wrongLimit;
    }

    /**
     * Collects adaptive ids for every question of the three sets before this one in course order,
     * each with a fresh classification and question type. The set must sit at position 3 or later
     * in getSetIDList; otherwise subList gets a negative start and throws.
     */
    private String[] getAdaptiveSet(String setID) {
        ArrayList<String> set = new ArrayList<>();
        List<String> setIDList = CourseInfo.getInstance().getSetIDList();
        int loc = setIDList.indexOf(setID.substring(0, 6));
        ArrayList<String> previousSets = new ArrayList<>(setIDList.subList(loc - 3, loc));
        for (String prevSet : previousSets) {
            // The static count of each earlier set decides how many adaptive ids it contributes;
            // the ids look like prevSet + "QEA01".
            int count = Integer.parseInt(dbHelper.getSetDetails(prevSet + qnLabel + staticQ)[0]);
            for (int i = 1; i <= count; i++) {
                String qn = prevSet + qnLabel + adaptiveQ + String.format(Locale.US, "%02d", i);
                // The shared newClassification field must be set before getNewQnType runs, because
                // that method reads it to allow image types and to drop T2.
                newClassification = getNewClassification(qn, true);
                resetMissedGrammar(qn, newClassification);
                set.add(qn + newClassification + getNewQnType(qn));
            }
        }
        return set.toArray(new String[0]);
    }

    /**
     * Always returns ten questions, numbered 01 to 10, under the first four characters of setID.
     */
    private String[] getTestOutQuestionSet(String setID) {
        String[] generalTestOutSet = new String[10];
        int i = 1;
        for (; i <= 10; i++) {
            String qID = setID.substring(0, 4) + "QES" + String.format(Locale.US, "%02d", i);
            String[] classifications = dbHelper.getStaticClassification(qID, storeRetrieveDetails.getLang().equals("en"));
            resetMissedGrammar(qID, classifications[0]);
            // The "00" pads the id to eleven characters so the classification lands at offsets
            // 11–12 like other ids. Char 8 is then a digit, so these ids never count as adaptive.
            generalTestOutSet[i - 1] = qID + "00" + classifications[0] + classifications[1];
        }
        return generalTestOutSet;
    }

    /**
     * Adds one answered question to progress and returns a whole percent of totalCount. For a set
     * with statics whose current id does not start with "IN", the base becomes staticCount and
     * adaptive or wrong answers count half. With 4 statics, two right statics then one wrong give
     * (2.5 / 4) * 100 = 62. Call it before proceedToNext, since it reads the current question.
     */
    int getProgressValue(boolean isCorrect) {
        int totalScore = totalCount;
        this.isCorrect = isCorrect;
        this.progress = this.progress + 1;
        if (staticCount > 0) {
            if (!getCurrentQuestionID().substring(0, 2).equalsIgnoreCase("IN")) {
                if (isAdaptiveQn(getCurrentQuestionID()) || !isCorrect) {
                    this.progress = this.progress - 0.5F;
                }
                totalScore = staticCount;
            }
        }
        return (int) ((progress / totalScore) * 100);
    }

    /**
     * Null ids and ids shorter than nine characters count as static.
     */
    private boolean isAdaptiveQn(String queID) {
        return queID != null && queID.length() >= 9 && queID.charAt(8) == 'A';
    }

    /**
     * Only the GE career can succeed; other careers return false and change nothing. On success
     * isUserGraduatingTo moves the learner's set forward as a side effect.
     */
    boolean isTestOutSuccess(String setID, int placedLevel, int testOutLevel) {
        String testOutSet = setID.length() > 4 ? setID.substring(0, 4) : setID;
        String testOutSetName = testOutSet.substring(0, 2);

        if (storeRetrieveDetails.getCurrentCareer().equalsIgnoreCase("GE")) {
            String userPlacementSet = "GE" + Constants.placementLevels[placedLevel];
            // The level number is the part of the placement set after its first four characters.
            int userLevel = Integer.parseInt(userPlacementSet.substring(4));

            // This branch applies when setID does not start with P1 and the level is 15 or above.
            // If testOutLevel 1 goes with a level below 61, or a higher testOutLevel with 61 or
            // more, the placed level is used. Otherwise the neighbouring level is used: one lower
            // for testOutLevel 1 and one higher otherwise. For example, level 70 with testOutLevel
            // 1 uses placementLevels[placedLevel - 1].
            if (!testOutSetName.equalsIgnoreCase("P1") && userLevel >= 15) {
                boolean middleLevel = (userLevel < 61);
                if ((testOutLevel == 1 && middleLevel) || (testOutLevel > 1 && !middleLevel)) {
                    return isUserGraduatingTo(userPlacementSet);
                } else {
                    int lr = (testOutLevel == 1) ? (placedLevel - 1) : (placedLevel + 1);
                    return isUserGraduatingTo("GE" + Constants.placementLevels[lr]);
                }
            } else {
                return isUserGraduatingTo(userPlacementSet);
            }
        } else {
            return false;
        }
    }

    /**
     * Moves the learner forward only. The career set id is rewritten only when newSetID sits later
     * in the course than the current set, so a lower target never demotes.
     */
    private boolean isUserGraduatingTo(String newSetID) {
        String userCurrentSet = storeRetrieveDetails.getCurrentSetID();
        int uLevel = CourseInfo.getInstance().getSetIDPosition(userCurrentSet);
        int newLevel = CourseInfo.getInstance().getSetIDPosition(newSetID);
        if (uLevel < newLevel) {
            storeRetrieveDetails.setCareerSetID(storeRetrieveDetails.getCurrentCareer(), newSetID);
            return true;
        }
        return false;
    }

    /**
     * Resets the miss count of the grammar in column 0 (for G1) or column 1 (for G2) of the
     * question's adaptive classifications; V1 and null do nothing. getAcceptedClassifications
     * closes the cursor only when it has a row.
     */
    private void resetMissedGrammar(String qID, String classification) {
        if (classification == null) {
            return;
        }

        if (classification.equals("G1") || classification.equals("G2")) {
            Cursor adaptiveQn = dbHelper.getAdaptiveClassifications(qID);
            ArrayList<String> acceptedClassification = getAcceptedClassifications(adaptiveQn);
            String grammarType = classification.equals("G1") ? acceptedClassification.get(0) : acceptedClassification.get(1);
            grammarMissed.put(grammarType, 0);
        }
    }

    /**
     * Records one answer: the question type's use, per-skill totals and corrects (also under the
     * adaptive totals for adaptive ids) and, in normal sets, the grammar counts. The id is cut at
     * offsets 11 and 13, so it needs the full suffix layout.
     */
    void storeAccuracyDetails(String qID, boolean correct) {
        if (qID != null) {
            String qnType = qID.substring(13);
            String set = qID.substring(0, 11);
            String grammarType = qID.substring(11, 13);
            Boolean isStatic = !isAdaptiveQn(qID);
            ArrayList<String> skillType = new ArrayList<>();
            int count = 0;

            if (qnTypesAccuracy.containsKey(qnType)) {
                count = qnTypesAccuracy.get(qnType);
            }
            // Counts attempts, right or wrong; getNewQnType picks the type with the lowest count.
            qnTypesAccuracy.put(qnType, count + 1);

            // A type can belong to several skills and is then counted under each of them.
            if (Constants.listeningQnTypesAvailable.contains(qnType)) {
                skillType.add("listening");
            }
            if (Constants.readingQnTypesAvailable.contains(qnType)) {
                skillType.add("reading");
            }
            if (Constants.speakingQnTypesAvailable.contains(qnType)) {
                skillType.add("speaking");
            }
            if (Constants.writingQnTypesAvailable.contains(qnType)) {
                skillType.add("writing");
            }

            for (String skill : skillType) {
                count = 0;
                if (skillsTotalAttempts.containsKey(skill)) {
                    count = skillsTotalAttempts.get(skill);
                }
                skillsTotalAttempts.put(skill, count + 1);
                if (!isStatic) {
                    count = 0;
                    if (skillsAdaptiveAttempts.containsKey(skill)) {
                        count = skillsAdaptiveAttempts.get(skill);
                    }
                    skillsAdaptiveAttempts.put(skill, count + 1);
                }

                if (correct) {
                    count = 0;
                    if (skillsTotalCorrect.containsKey(skill)) {
                        count = skillsTotalCorrect.get(skill);
                    }
                    skillsTotalCorrect.put(skill, count + 1);
                    if (!isStatic) {
                        count = 0;
                        if (skillsAdaptiveCorrect.containsKey(skill)) {
                            count = skillsAdaptiveCorrect.get(skill);
                        }
                        skillsAdaptiveCorrect.put(skill, count + 1);
                    }
                }
            }

            if (isNormalSet()) {
                if (grammarType.equals("G1") || grammarType.equals("G2")) {
                    // Looked up by the id up to the question number. The type list must be read
                    // first, because getAcceptedClassifications closes the cursor it reads.
                    Cursor adaptiveQn = dbHelper.getAdaptiveClassifications(set);
                    ArrayList<String> acceptedClassificationsType = getAcceptedClassificationsType(adaptiveQn);
                    ArrayList<String> acceptedClassification = getAcceptedClassifications(adaptiveQn);
                    // With both grammars on offer, the one this question did not test has its miss
                    // count raised; a G1 question bumps the grammar in column 1.
                    if (acceptedClassificationsType.contains("G1") && acceptedClassificationsType.contains("G2")) {
                        String grammar = grammarType.equals("G1") ? acceptedClassification.get(1) : acceptedClassification.get(0);
                        count = 0;
                        if (grammarMissed.containsKey(grammar)) {
                            count = grammarMissed.get(grammar);
                        }
                        grammarMissed.put(grammar, count + 1);
                    }

                    // The tested grammar's total always rises, and its correct count rises only on
                    // a right answer; getAccuracy divides the two.
                    String grammar = grammarType.equals("G1") ? acceptedClassification.get(0) : acceptedClassification.get(1);
                    count = 0;
                    if (correct) {
                        if (grammarCorrect.containsKey(grammar)) {
                            count = grammarCorrect.get(grammar);
                        }
                        grammarCorrect.put(grammar, count + 1);
                    }

                    count = 0;
                    if (grammarTotal.containsKey(grammar)) {
                        count = grammarTotal.get(grammar);
                    }
                    grammarTotal.put(grammar, count + 1);
                }
            }
        }
    }

    /**
     * Chooses the question type for an adaptive id. It gathers the allowed types, drops recent
     * ones, picks the skill most in need, then takes that skill's least-used type. It reads
     * newClassification, so the caller must set that first, and it records the pick in prevQnType.
     */
    private String getNewQnType(String qID) {
        ArrayList<String> availableQn = new ArrayList<>(qnTypeAll);
        skillTypeAllowed = new ArrayList<>();
        // The flags are read by index: [0] lets image types in for V1 questions and [2] lets the
        // jumbled type in. A failed read is caught and leaves only the base types.
        Boolean[] acceptedqnTypes = dbHelper.getAcceptedqnTypes(qID);
        try {
            if (acceptedqnTypes[0] && newClassification.equals("V1")) {
                availableQn.addAll(qnTypeImages);
            }
            if (acceptedqnTypes[2]) {
                availableQn.addAll(qnTypeJumbled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the oldest entry once three are stored means the last two picks are excluded.
        // After picks X, Y and Z, the fourth call removes X from the list and bars Y and Z.
        if (prevQnType.size() > 2) {
            prevQnType.remove(0);
        }
        availableQn.removeAll(prevQnType);
        if (availableQn.size() != 0) {
            availableQn.removeAll(prevQnType);
        }

        //jumbled sentence only for grammar
        if (newClassification != null && newClassification.toLowerCase(Locale.ENGLISH).equals("v1")) {
            availableQn.remove("T2");
        }

        // Builds skillTypeAllowed from the skills that the remaining types cover; addToList keeps
        // out duplicates.
        for (String n : availableQn) {
            if (Constants.listeningQnTypesAvailable.contains(n)) {
                addToList("listening");
            }
            if (Constants.readingQnTypesAvailable.contains(n)) {
                addToList("reading");
            }
            if (Constants.speakingQnTypesAvailable.contains(n)) {
                addToList("speaking");
            }
            if (Constants.writingQnTypesAvailable.contains(n)) {
                addToList("writing");
            }
        }

        List<Map.Entry<String, Integer>> skillAccuracy;
        HashMap<String, Integer> type = new HashMap<>();
        // This local totalCount shadows the static field and sums attempts over all skills;
        // totalAdaptiveCount sums the adaptive attempts.
        int totalCount = 0;
        for (String key : skillsTotalAttempts.keySet()) {
            totalCount = totalCount + skillsTotalAttempts.get(key);
        }
        int totalAdaptiveCount = 0;
        for (String key : skillsAdaptiveAttempts.keySet()) {
            totalAdaptiveCount = totalAdaptiveCount + skillsAdaptiveAttempts.get(key);
        }

        for (String key : skillTypeAllowed) {
            int totalQuestionsAttempted = 0;
            if (skillsTotalAttempts.containsKey(key)) {
                totalQuestionsAttempted = skillsTotalAttempts.get(key);
            }
            int correctQn = 0;
            if (skillsTotalCorrect.containsKey(key)) {
                correctQn = skillsTotalCorrect.get(key);
            }
            int totalAdaptiveQnAttempted = 0;
            if (skillsAdaptiveAttempts.containsKey(key)) {
                totalAdaptiveQnAttempted = skillsAdaptiveAttempts.get(key);
            }

            // Keeps skills whose share of adaptive attempts is below their skillsRatio target,
            // scored by overall accuracy. Listening with 2 of 10 adaptive attempts is at 20; with
            // a ratio of 30 it stays, and 3 right out of 6 scores it 50. Every allowed skill needs
            // a skillsRatio entry, because the value is unboxed.
            float adaptiveProgress = (totalCount > 0) ? (((float) totalAdaptiveQnAttempted / totalAdaptiveCount) * 100) : 0;
            if (adaptiveProgress < skillsRatio.get(key)) {
                if (totalQuestionsAttempted != 0) {
                    int percent = (int) (((float) correctQn / totalQuestionsAttempted) * 100);
                    type.put(key, percent);
                } else {
                    type.put(key, 0);
                }
            }
        }

        // When every skill has met its share, all allowed skills compete on accuracy alone.
        if (type.isEmpty()) {
            for (String key : skillTypeAllowed) {
                int totalQuestionsAttempted = 0;
                if (skillsTotalAttempts.containsKey(key)) {
                    totalQuestionsAttempted = skillsTotalAttempts.get(key);
                }
                int correctQn = 0;
                if (skillsTotalCorrect.containsKey(key)) {
                    correctQn = skillsTotalCorrect.get(key);
                }

                if (totalQuestionsAttempted != 0 && correctQn != 0) {
                    int percent = (int) (((float) correctQn / totalQuestionsAttempted) * 100);
                    type.put(key, percent);
                } else {
                    type.put(key, 0);
                }
            }
        }
        // Ascending sort, so the first entry is the weakest skill. Among equal scores, HashMap
        // iteration order decides, and the stable sort keeps that order.
        skillAccuracy = sortHashMap(type);
        List<Map.Entry<String, Integer>> rightAnswerList = new ArrayList<>();
        switch (skillAccuracy.get(0).getKey()) {
            case "reading":
                rightAnswerList = sortHashMap(availableQn, Constants.readingQnTypesAvailable);
                break;
            case "speaking":
                rightAnswerList = sortHashMap(availableQn, Constants.speakingQnTypesAvailable);
                break;
            case "listening":
                rightAnswerList = sortHashMap(availableQn, Constants.listeningQnTypesAvailable);
                break;
            case "writing":
                rightAnswerList = sortHashMap(availableQn, Constants.writingQnTypesAvailable);
                break;
        }
        // The chosen type is the least-used one in the weakest skill, and it is remembered so the
        // next two picks exclude it.
        prevQnType.add(rightAnswerList.get(0).getKey());
        return rightAnswerList.get(0).getKey();
    }

    /**
     * Returns a fraction from 0 to 1, or 0 for an unknown skill.
     */
    public float getSkillsPercent(boolean isOriginal, String key) {
        if (isOriginal) {
            if (skillsPercentOriginal.containsKey(key)) {
                return skillsPercentOriginal.get(key);
            }
        } else {
            if (skillsPercent.containsKey(key)) {
                return skillsPercent.get(key);
            }
        }
        return 0;
    }

    /**
     * Attempts made since the snapshot map was given; 0 unless both maps have the skill.
     */
    public int getSkillAttempts(String key) {
        if (skillsTotalAttempts.containsKey(key) && skillsTotalAttemptsOriginal.containsKey(key)) {
            return skillsTotalAttempts.get(key) - skillsTotalAttemptsOriginal.get(key);
        }
        return 0;
    }

    /**
     * Scores each available type of one skill by its attempt count (0 if never used) and sorts
     * them ascending.
     */
    private List<Map.Entry<String, Integer>> sortHashMap(ArrayList<String> availableQn, ArrayList<String> availableType) {
        HashMap<String, Integer> result = new HashMap<>();
        for (String key : availableQn) {
            if (availableType.contains(key)) {
                result.put(key, this.qnTypesAccuracy.containsKey(key) ? this.qnTypesAccuracy.get(key) : 0);
            }
        }
        return sortHashMap(result);
    }

    /**
     * Orders the entries by value, lowest first.
     */
    private List<Map.Entry<String, Integer>> sortHashMap(HashMap<String, Integer> unsortMap) {
// Convert Map to List
        List<Map.Entry<String, Integer>> list = new ArrayList<>(unsortMap.entrySet());

// Sort list with comparator, to compare the Map values
        Collections.sort(list, (o1, o2) -> (o1.getValue()).compareTo(o2.getValue()));

        return list;
    }

    private void addToList(String key) {
        if (!skillTypeAllowed.contains(key)) {
            skillTypeAllowed.add(key);
        }
    }

    /**
     * Picks the classification of the next adaptive question. After a right answer the kind
     * switches: vocabulary (V1/V2) leads to grammar, and grammar to vocabulary. After a wrong
     * answer the kind stays. Non-normal sets are treated as V1. The Boolean parameter shadows the
     * isCorrect field.
     */
    private String getNewClassification(String qID, Boolean isCorrect) {
        String grammarType;
        if (!isNormalSet()) {
            grammarType = "V1";
        } else {
            grammarType = getStaticClassification(qID);
        }

        Cursor adaptiveQn = dbHelper.getAdaptiveClassifications(qID);
        // The cursor stays open here. getGrammarClassification, getVocabClassification or
        // selectGrammarType closes it.
        acceptedClassificationsType = getAcceptedClassificationsType(adaptiveQn);
        String classification;
        if (isCorrect) {
            if (grammarType.equals("V1") || grammarType.equals("V2")) {
                classification = getGrammarClassification(adaptiveQn);
            } else {
                classification = getVocabClassification(adaptiveQn);
            }
        } else {
            if (grammarType.equals("V1") || grammarType.equals("V2")) {
                classification = getVocabClassification(adaptiveQn);
            } else {
                classification = getGrammarClassification(adaptiveQn);
            }
        }
        return classification;
    }

    /**
     * Review levels read the static twin of the adaptive id (QEA replaced by QES). Other sets read
     * the classification from offsets 11–12 of the current question's id.
     */
    private String getStaticClassification(String qID) {
        String grammarType;
        if (CourseInfo.getInstance().isReviewLevel(setID)) {
            String staticQn = qID.replace("QEA", "QES");
            String[] questionDetails = dbHelper.getStaticClassification(staticQn, storeRetrieveDetails.getLang().equals("en") || storeRetrieveDetails.getLang().equals(""));
            grammarType = questionDetails[0];
        } else {
            grammarType = set[currentCount].substring(11, 13);
        }
        return grammarType;
    }

    /**
     * Reads every column of the first row as text and closes the cursor. An empty cursor gives an
     * empty list and is left open.
     */
    private ArrayList<String> getAcceptedClassifications(Cursor adaptiveQn) {
        ArrayList<String> classification = new ArrayList<>();
        if (adaptiveQn != null) {
            if (adaptiveQn.moveToFirst()) {
                for (int i = 0; i < adaptiveQn.getColumnCount(); i++) {
                    classification.add(adaptiveQn.getString(i));
                }
                adaptiveQn.close();
            }
        }
        return classification;
    }

    /**
     * Reads columns 0–2 without closing, so the same cursor can be read again. An exception, such
     * as one from a null column, is caught, and the kinds found so far are kept.
     */
    private ArrayList<String> getAcceptedClassificationsType(Cursor adaptiveQn) {
        ArrayList<String> classification = new ArrayList<>();
        if (adaptiveQn != null) {
            adaptiveQn.moveToFirst();
            try {
                if (!adaptiveQn.getString(0).equals("")) {
                    classification.add("G1");
                }
                if (!adaptiveQn.getString(1).equals("")) {
                    classification.add("G2");
                }
                if (!adaptiveQn.getString(2).equals("")) {
                    classification.add("V1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classification;
    }

    /**
     * Falls back to V1 when no grammar is accepted. Closes the cursor itself, except when it
     * delegates to selectGrammarType, whose read closes it.
     */
    private String getGrammarClassification(Cursor adaptiveQn) {
        String grammarType = "G1";
        if (acceptedClassificationsType.contains("G1") && acceptedClassificationsType.contains("G2")) {
            return selectGrammarType(adaptiveQn);
        } else if (acceptedClassificationsType.contains("G1")) {
            grammarType = "G1";
        } else if (acceptedClassificationsType.contains("G2")) {
            grammarType = "G2";
        } else {
            grammarType = "V1";
        }
        if (adaptiveQn != null) {
            adaptiveQn.close();
        }
        return grammarType;
    }

    /**
     * Expects the two accepted grammars in columns 0 and 1. A grammar missed more than three times
     * wins outright; when both or neither pass that mark, the one with lower accuracy wins.
     */
    private String selectGrammarType(Cursor adaptiveQn) {
        ArrayList<String> acceptedGrammars = getAcceptedClassifications(adaptiveQn);
        String grammar1 = acceptedGrammars.get(0);
        String grammar2 = acceptedGrammars.get(1);

        int noMissed1 = 0;
        int noMissed2 = 0;
        if (grammarMissed.containsKey(grammar1)) {
            noMissed1 = grammarMissed.get(grammar1);
        }
        if (grammarMissed.containsKey(grammar2)) {
            noMissed2 = grammarMissed.get(grammar2);
        }

        if (noMissed1 > 3 && noMissed2 > 3) {
            int percent1 = getAccuracy(grammar1);
            int percent2 = getAccuracy(grammar2);
            return checkGrammarAccuracy(percent1, percent2);
        } else if (noMissed1 > 3) {
            return "G1";
        } else if (noMissed2 > 3) {
            return "G2";
        } else {
            int percent1 = getAccuracy(grammar1);
            int percent2 = getAccuracy(grammar2);
            return checkGrammarAccuracy(percent1, percent2);
        }
    }

    /**
     * Whole-percent accuracy, truncated: 2 right of 3 gives 66. Returns 0 when the counts are
     * missing or zero.
     */
    private Integer getAccuracy(String grammar1) {
        int percent1 = 0;
        if (grammarCorrect.containsKey(grammar1) && grammarTotal.containsKey(grammar1)) {
            if (grammarCorrect.get(grammar1) != 0 && grammarTotal.get(grammar1) != 0) {
                percent1 = (int) (((float) grammarCorrect.get(grammar1) / grammarTotal.get(grammar1)) * 100);
            }
        }
        return percent1;
    }

    /**
     * Favours the weaker grammar. On a tie, nextInt(100) > 50 picks G1 for 51–99 (49 values) and
     * G2 for 0–50 (51 values).
     */
    private String checkGrammarAccuracy(int percent1, int percent2) {
        if (percent1 < percent2) {
            return "G1";
        } else if (percent1 > percent2) {
            return "G2";
        } else {
            Random rand = new Random();
            int percentRandom = rand.nextInt(100);
            return percentRandom > 50 ? "G1" : "G2";
        }
    }

    /**
     * Prefers V1, then grammar as in getGrammarClassification, and returns null when nothing is
     * accepted. The isClosed check is there because selectGrammarType may already have closed the
     * cursor.
     */
    private String getVocabClassification(Cursor adaptiveQn) {
        String classification;
        if (acceptedClassificationsType.contains("V1")) {
            classification = "V1";
        } else if (acceptedClassificationsType.contains("G1") && acceptedClassificationsType.contains("G2")) {
            classification = selectGrammarType(adaptiveQn);
        } else if (acceptedClassificationsType.contains("G1")) {
            classification = "G1";
        } else if (acceptedClassificationsType.contains("G2")) {
            classification = "G2";
        } else {
            classification = null;
        }
        if (adaptiveQn != null && !adaptiveQn.isClosed()) {
            adaptiveQn.close();
        }
        return classification;
    }

    /**
     * Finds the placeholder slot for the current static question: an id containing "S03" looks for
     * "A03". Returns 0 when nothing matches, and reuses the index field as its counter.
     */
    public int getPosition() {
        for (index = 0; index < totalCount; index++) {
            String qn = "A" + set[currentCount].substring(9, 11);
            if (qn.equals(set[index])) {
                return index;
            }
        }
        return 0;
    }

    public int getLevelScore() {
        return levelScore;
    }

    public int getBonusScore() {
        return mLivesRemaining;
    }

    public String getSetID() {
        return setID;
    }

    /**
     * These checks match substrings anywhere in setID. RV means review practice, P1 or P2 means
     * test-out, and anything else is a normal set.
     */
    public boolean isReviewPracticeSet() {
        return getSetID().contains("RV");
    }

    public boolean isTestingOut() {
        return getSetID().contains("P1") || getSetID().contains("P2");
    }

    boolean isNormalSet() {
        return !isTestingOut() && !isReviewPracticeSet();
    }

    /**
     * Last answer passed to getProgressValue.
     */
    public boolean isCorrect = false;

    /**
     * Moves to the next question after an answer, adding an adaptive question when the rules call
     * for one, then counts the miss and spends a life. The current question must still be at
     * currentCount, so call this after getProgressValue and storeAccuracyDetails.
     */
    void proceedToNext(boolean correct) {
        // For IN sets, each static question, right or wrong, fills its own placeholder slot with
        // an adaptive id of the same number.
        if (setID.substring(0, 2).equalsIgnoreCase("IN")) {
            if (set[currentCount] != null) {
                if (set[currentCount].substring(8, 9).equals("S") && isNormalSet() && (currentCount <= staticCount * 2)) {
                    String setID = this.setID + adaptiveQ + set[currentCount].substring(9, 11);
                    newClassification = getNewClassification(setID, correct);
                    resetMissedGrammar(setID, newClassification);
                    set[getPosition()] = setID + newClassification + getNewQnType(setID);
                }
            } else if (!correct && !isAdaptiveQn(getCurrentQuestionID()) && isNormalSet() && (currentCount <= staticCount + wrongCount)) {
                String setID = this.setID + adaptiveQ + getCurrentQuestionID().substring(9, 11);
                newClassification = getNewClassification(setID, false);
                resetMissedGrammar(setID, newClassification);
                try {
                    if (staticCount + wrongCount >= set.length) {
                        Crashlytics.log(setID + " " + staticCount + " " + wrongCount + " " + getCurrentQuestionID());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                set[staticCount + wrongCount] = setID + newClassification + getNewQnType(setID);
                totalCount = totalCount + 1;
            }
        } else if (!correct && !isAdaptiveQn(getCurrentQuestionID()) && isNormalSet() && (currentCount <= staticCount + wrongCount)) {
            String setID = this.setID + adaptiveQ + getCurrentQuestionID().substring(9, 11);
            newClassification = getNewClassification(setID, false);
            resetMissedGrammar(setID, newClassification);
            try {
                // Logs the ids and counters to Crashlytics when that slot lies past the array end,
                // before the write below.
                if (staticCount + wrongCount >= set.length) {
                    Crashlytics.log(setID + " " + staticCount + " " + wrongCount + " " + getCurrentQuestionID());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            set[staticCount + wrongCount] = setID + newClassification + getNewQnType(setID);
            totalCount = totalCount + 1;
        }

        // Counts every wrong answer, static or adaptive, after the slot above has been chosen.
        if (!correct) {
            wrongCount = wrongCount + 1;
            mLivesRemaining = mLivesRemaining - 1;
        }
        currentCount = currentCount + 1;
    }

    /**
     * Each setter keeps the caller's map by reference, not a copy, so every count written here
     * shows in that map. All of them must run before initSet or any answer, since the code reads
     * the maps directly.
     */
    void setGrammarMissed(HashMap<String, Integer> grammarMissed) {
        this.grammarMissed = grammarMissed;
    }

    void setGrammarTotal(HashMap<String, Integer> grammarTotal) {
        this.grammarTotal = grammarTotal;
    }

    void setGrammarCorrect(HashMap<String, Integer> grammarCorrect) {
        this.grammarCorrect = grammarCorrect;
    }

    void setQnTypesAccuracy(HashMap<String, Integer> qnTypesAccuracy) {
        this.qnTypesAccuracy = qnTypesAccuracy;
    }

    void setSkillsTotalAttempts(HashMap<String, Integer> skillsTotalAttempts) {
        this.skillsTotalAttempts = skillsTotalAttempts;
    }

    void setSkillsTotalAttemptsOriginal(HashMap<String, Integer> skillsTotalAttemptsOriginal) {
        this.skillsTotalAttemptsOriginal = skillsTotalAttemptsOriginal;
    }

    void setSkillsTotalCorrect(HashMap<String, Integer> skillsTotalCorrect) {
        this.skillsTotalCorrect = skillsTotalCorrect;
    }

    void setSkillsAdaptiveAttempts(HashMap<String, Integer> skillsAdaptiveAttempts) {
        this.skillsAdaptiveAttempts = skillsAdaptiveAttempts;
    }

    void setSkillsAdaptiveCorrect(HashMap<String, Integer> skillsAdaptiveCorrect) {
        this.skillsAdaptiveCorrect = skillsAdaptiveCorrect;
    }

    void setSkillsRatio(HashMap<String, Integer> skillsRatio) {
        this.skillsRatio = skillsRatio;
    }

    /**
     * Stores the starting correct fraction per skillsRatio key in skillsPercentOriginal: 3 right
     * of 4 gives 0.75, and zero right gives 0. It also creates the empty skillsPercent that
     * storeAccuracyOverTime fills. Needs the ratio, attempt and correct maps set first.
     */
    void setSkillsPercent() {
        this.skillsPercentOriginal = new HashMap<>();
        this.skillsPercent = new HashMap<>();
        for (String key : skillsRatio.keySet()) {
            int count = 0;
            if (skillsTotalAttempts.containsKey(key)) {
                count = skillsTotalAttempts.get(key);
            }
            int correct = 0;
            if (skillsTotalCorrect.containsKey(key)) {
                correct = skillsTotalCorrect.get(key);
            }
            if (count != 0 && correct != 0) {
                skillsPercentOriginal.put(key, (float) correct / count);
            } else {
                skillsPercentOriginal.put(key, 0F);
            }
        }
    }

    HashMap<String, Integer> getSkillsRatio() {
        return skillsRatio;
    }

    HashMap<String, Integer> getGrammarMissed() {
        return grammarMissed;
    }

    HashMap<String, Integer> getGrammarTotal() {
        return grammarTotal;
    }

    HashMap<String, Integer> getGrammarCorrect() {
        return grammarCorrect;
    }

    HashMap<String, Integer> getQnTypesAccuracy() {
        return qnTypesAccuracy;
    }

    HashMap<String, Integer> getSkillsTotalAttempts() {
        return skillsTotalAttempts;
    }

    HashMap<String, Integer> getSkillsTotalCorrect() {
        return skillsTotalCorrect;
    }

    HashMap<String, Integer> getSkillsAdaptiveAttempts() {
        return skillsAdaptiveAttempts;
    }

    HashMap<String, Integer> getSkillsAdaptiveCorrect() {
        return skillsAdaptiveCorrect;
    }

    /**
     * Recomputes each skill's correct fraction and stores it through storeRetrieveDetails. Any
     * exception, such as skillsPercent not yet created by setSkillsPercent, stops the loop and is
     * only printed.
     */
    void storeAccuracyOverTime() {
        try {
            for (String key : skillsRatio.keySet()) {
                int count = 0;
                if (skillsTotalAttempts.containsKey(key)) {
                    count = skillsTotalAttempts.get(key);
                }
                int correct = 0;
                if (skillsTotalCorrect.containsKey(key)) {
                    correct = skillsTotalCorrect.get(key);
                }
                if (count != 0 && correct != 0) {
                    skillsPercent.put(key, (float) correct / count);
                } else {
                    skillsPercent.put(key, 0F);
                }
                storeRetrieveDetails.storeAccuracyOverTime(key, skillsPercent.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw count with half steps, not a percent.
     */
    public float getProgress() {
        return progress;
    }

    public int getWrongLimit() {
        return wrongLimit;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getLivesRemaining() {
        return mLivesRemaining;
    }

    /**
     * Equal to wrongLimit as it stood at the end of initSet.
     */
    int getTotalLives() {
        return TOTAL_LIVES;
    }

    void addLevelScore(int value) {
        this.levelScore = this.levelScore + value;
    }

    int getWrongCount() {
        return wrongCount;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException once currentCount reaches the array length.
     */
    String getCurrentQuestionID() {
        return set[currentCount];
    }

    /**
     * Leaves progress, lives and totalCount unchanged.
     */
    void resetCount() {
        currentCount = 0;
        wrongCount = 0;
    }

    String[] getQuestionSet() {
        return set;
    }


    /**
     * A right answer raises the current level's correct count. Unless that level now has four
     * answers, the next question comes from one level higher (capped at the top), numbered by that
     * level's answers so far plus one, e.g. PTPL01QES01. Four answers fix the placement at the
     * current level and switch to the extra questions.
     */
    private void setValuesRightPlacement() {
        levelPTCorrect.put(levelList[levelPos < 0 ? 0 : levelPos], levelPTCorrect.get(levelList[levelPos < 0 ? 0 : levelPos]) + 1);
        if ((levelPTCorrect.get(levelList[levelPos < 0 ? 0 : levelPos]) + levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos])) != 4) {
            if (levelPos < levelList.length - 1) {
                levelPos = levelPos + 1;
            }
            int no = levelPTCorrect.get(levelList[levelPos < 0 ? 0 : levelPos]) + levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos]) + 1;
            String qn = placement + levelList[levelPos < 0 ? 0 : levelPos] + "01" + qnLabel + staticQ + ((no < 10) ? "0" : "") + no;
            String[] objects = dbHelper.getStaticClassification(qn, storeRetrieveDetails.getLang().equals("en"));
            set[currentCount] = qn + objects[0] + objects[1];
        } else {
            getPlacedLevel();
            isPlaced = true;
            String qn = placementQn + ((placedQN < 10) ? "0" : "") + placedQN;
            String[] objects = dbHelper.getStaticClassification(qn, storeRetrieveDetails.getLang().equals("en"));
            set[currentCount] = qn + "V1" + objects[1];
        }
    }

    /**
     * Advances to the next extra question. The set ends at number 5, or at number 3 when the
     * user's first name is already filled in, which skips that question.
     */
    void showExtraPlacementQuestions() {
        placedQN = placedQN + 1;
        if (placedQN != 5 && !(storeRetrieveDetails.userModelComplete.getFirstName() != null && !storeRetrieveDetails.userModelComplete.getFirstName().equalsIgnoreCase("") && placedQN == 3)) {
            String qn = placementQn + ((placedQN < 10) ? "0" : "") + placedQN;
            String[] objects = dbHelper.getStaticClassification(qn, storeRetrieveDetails.getLang().equals("en"));
            if (placedQN == 3) {
                objects[1] = "A1"; // for name qn type will be in A1
            }
            set[currentCount] = qn + "V1" + objects[1];
        } else {
            endSet = true;
        }
    }

    boolean isEnding() {
        return endSet;
    }

    /**
     * Fixes the placement as the current level plus "01", downloads the "GE" content for it,
     * reports it to analytics and stores it. The first session's start time becomes the progress
     * model's first session, so sessionDetailsComplete needs at least one session.
     */
    private void getPlacedLevel() {
        String placementSet = levelList[levelPos < 0 ? 0 : levelPos] + "01";
        String downloadSet = "GE" + placementSet.substring(0, 2);
        StaticFunctions.downloadFile(downloadSet, storeRetrieveDetails.getLang());
        // Analytics failures are caught, so the placement is still stored.
        try {
            OneSignal.sendTag("placement", placementSet);
            Bundle bundle = new Bundle();
            bundle.putString("level", placementSet);
            AppEventsLogger.newLogger(application.getApplicationContext()).logEvent("Placement Completed", bundle);
            Constants.triggerEvent("placedLevelSet", new HashMap<String, String>() {{
                put("placedLevel", placementSet);
            }}, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        storeRetrieveDetails.progressModelComplete.setFirstSession(((SessionDetailsSessionsItem) storeRetrieveDetails.sessionDetailsComplete.getSessions().get(0)).getTimeStart());
        storeRetrieveDetails.getProgressModelUpdate().setFirstSession(((SessionDetailsSessionsItem) storeRetrieveDetails.sessionDetailsComplete.getSessions().get(0)).getTimeStart());
        storeRetrieveDetails.storePlacedLevel(placementSet);
    }

    /**
     * After a wrong answer the learner drops one level, never below 0. On the second wrong answer
     * at a level, the levels above it are cut from levelList, so later right answers cannot climb
     * past it; a second miss at EL leaves {BL, EL}.
     */
    private void setValuesWrongPlacement() {
        levelPTWrong.put(levelList[levelPos < 0 ? 0 : levelPos], levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos]) + 1);
        if ((levelPTCorrect.get(levelList[levelPos < 0 ? 0 : levelPos]) + levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos])) != 4) {
            if (levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos]) == 2) {
                String[] oldLevelList = levelList;
                levelList = new String[(levelPos < 0 ? 0 : levelPos) + 1];
                System.arraycopy(oldLevelList, 0, levelList, 0, (levelPos < 0 ? 0 : levelPos) + 1);
            }
            levelPos--;
            if (levelPos < 0) {
                levelPos = 0;
            }
            int no = levelPTCorrect.get(levelList[levelPos < 0 ? 0 : levelPos]) + levelPTWrong.get(levelList[levelPos < 0 ? 0 : levelPos]) + 1;
            String qn = placement + levelList[levelPos < 0 ? 0 : levelPos] + "01" + qnLabel + staticQ + ((no < 10) ? "0" : "") + no;
            String[] objects = dbHelper.getStaticClassification(qn, storeRetrieveDetails.getLang().equals("en"));
            set[currentCount] = qn + objects[0] + objects[1];
        } else {
            getPlacedLevel();
            isPlaced = true;
            String qn = placementQn + ((placedQN < 10) ? "0" : "") + placedQN;
            String[] objects = dbHelper.getStaticClassification(qn, storeRetrieveDetails.getLang().equals("en"));
            set[currentCount] = qn + "V1" + objects[1];
        }
    }

    /**
     * Advances currentCount before the next question is chosen, so that question is written into
     * the new slot.
     */
    void placementProceed(boolean correct) {
        currentCount++;
        if (correct) {
            setValuesRightPlacement();
        } else {
            setValuesWrongPlacement();
        }
    }

    public Boolean isPlaced() {
        return isPlaced;
    }

    /**
     * Zeros the counters for every level and seeds the first question, setID + "S01". Must run
     * before placementProceed, because the placement methods unbox the counters. The array has
     * room for 150 questions.
     */
    void getPlacementQuestionSet() {
        for (String value : levelList) {
            levelPTWrong.put(value, 0);
            levelPTCorrect.put(value, 0);
        }

        // Fetches the helper again when the shared database handle is null.
        if (DatabaseHelper.db == null)
            dbHelper = DatabaseHelper.getInstance();
        setDetails = dbHelper.getSetDetails(setID + staticQ);
        set = new String[150];
        String qID = setID + "S01";
        String[] classifications = dbHelper.getStaticClassification(qID, storeRetrieveDetails.getLang().equals("en"));
        set[0] = setID + "S01" + classifications[0] + classifications[1];
    }

    public void setSetID(String setID) {
        this.setID = setID;
    }

    int getCurrentCount() {
        return currentCount;
    }
}
