/*
 * Tests how ThemeViewModel draws question ids from the content database for placement, lesson and
 * review sets, and checks that each id loads into a playable QuestionsModel. Before each test the
 * database helper is reinitialised, English and the GE career are stored, and a new model is built
 * on the Robolectric application. startLesson gives that model an equal skills ratio and empty
 * tally maps before resetCount and initSet. The load helper reads each question through the
 * database and asserts that it accepts its own right answer.
 */
package com.zensatra.rinapp.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The question sets ThemeViewModel builds from the content database, and the questions
 * QuestionsModel makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeViewModelQuestionsTest {

    private ThemeViewModel model;

    @Before
    public void openTheContentDatabase() {
        // The database, language and career are set before the model is constructed, because the
        // model is built last with the application context.
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("GE");
        model = new ThemeViewModel(RuntimeEnvironment.getApplication());
    }

    /** Loads the question an entry of the set names, as the game screens do. */
    private static QuestionsModel load(String entry) throws Exception {
        // The first 11 characters of an entry name the question row, e.g. "PTEL01QES01" of
        // "PTEL01QES01G1T1"; the full entry is also passed to createQuestionFromCursor.
        QuestionsModel question = QuestionsModel.createQuestionFromCursor(
                DatabaseHelper.getInstance().getQuestionDetails(entry.substring(0, 11)), entry);
        assertFalse(entry, question.getQuestion().isEmpty());
        assertNotNull(entry, question.getCorrectOption());
        // For type A3 the question text itself is submitted as the answer, and for every other
        // type the correct option is, so each load asserts the question accepts its own right
        // answer.
        assertTrue(entry, question.checkAnswer(question.getQuestionType().equals("A3") ? question.getQuestion() : question.getCorrectOption()));
        return question;
    }

    private void startLesson(String setID) {
        // Each of the four skills gets 25, and every tally map is replaced with an empty one, so
        // no counts carry over between the lessons one test starts in a row.
        HashMap<String, Integer> ratio = new HashMap<>();
        for (String skill : new String[]{"listening", "reading", "speaking", "writing"}) {
            ratio.put(skill, 25);
        }
        model.setSkillsRatio(ratio);
        model.setGrammarMissed(new HashMap<>());
        model.setGrammarTotal(new HashMap<>());
        model.setGrammarCorrect(new HashMap<>());
        model.setQnTypesAccuracy(new HashMap<>());
        model.setSkillsTotalAttempts(new HashMap<>());
        model.setSkillsTotalAttemptsOriginal(new HashMap<>());
        model.setSkillsTotalCorrect(new HashMap<>());
        model.setSkillsAdaptiveAttempts(new HashMap<>());
        model.setSkillsAdaptiveCorrect(new HashMap<>());
        // The set id gets the "QE" suffix, e.g. "INIL01" becomes "INIL01QE", and resetCount is
        // called before initSet builds the set.
        model.setSetID(setID + "QE");
        model.resetCount();
        model.initSet();
    }

    @Test
    public void placementMovesUpAfterARightAnswerAndDownAfterAWrongOne() throws Exception {
        model.setSetID("PTEL01QE");
        model.getPlacementQuestionSet();
        // Six ids are checked but only five answers are given, so the sixth id is the one reached
        // after the fifth placementProceed.
        List<String> expected = Arrays.asList("PTEL01QES01G1T1", "PTPL01QES01G1T1", "PTEL01QES02G1A1",
                "PTBL01QES01G1T1", "PTEL01QES03G1T2", "PTPL01QES02V1T6");
        // Trace: right on PTEL01QES01 leads to PTPL01QES01, wrong there leads back to PTEL01QES02,
        // wrong again leads down to PTBL01QES01, then two right answers lead up through
        // PTEL01QES03 to PTPL01QES02.
        boolean[] answers = {true, false, false, true, true};
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), model.getCurrentQuestionID());
            load(model.getCurrentQuestionID());
            if (i < answers.length) {
                model.placementProceed(answers[i]);
            }
        }
        // Five answers along this path still leave the model unplaced.
        assertFalse(model.isPlaced());
    }

    @Test
    public void everyLessonSetLoadsItsQuestionsAndEachWrongAnswerAddsItsAdaptiveOne() throws Exception {
        int lessons = 0;
        // The set lists of both GE and HO are walked, and the count of 7 checked below covers both
        // lists with GEEL03 left out.
        for (String career : new String[]{"GE", "HO"}) {
            StoreRetrieveDetails.getInstance().setCareer(career);
            for (String setID : CourseInfo.getInstance().getSetIDList()) {
                // the review level plays the review queue instead
                if (setID.equals("GEEL03"))
                    continue;
                lessons++;
                startLesson(setID);
                assertEquals(setID, 4, model.getTotalCount());
                for (String entry : Arrays.asList(model.getQuestionSet()).subList(0, 4)) {
                    load(entry);
                }
                // Four calls in a row; after the n-th, slot 3 + n holds an id starting with setID
                // + "QEA0" + n, e.g. index 4 starts with "...QEA01" after the first call.
                for (int number = 1; number <= 4; number++) {
                    model.proceedToNext(false);
                    String adaptive = model.getQuestionSet()[3 + number];
                    assertTrue(adaptive, adaptive.startsWith(setID + "QEA0" + number));
                    assertTrue(load(adaptive).isAdaptive());
                }
            }
        }
        assertEquals(7, lessons);

        StoreRetrieveDetails.getInstance().setCareer("IN");
        startLesson("INIL01");
        // The IN set interleaves the placeholders "A01" to "A04" with its static ids, as the
        // expected list shows.
        String[] interleaved = model.getQuestionSet();
        assertEquals(Arrays.asList("INIL01QES01G1T1", "INIL01QES02G1A1", "A01", "INIL01QES03V1A3", "A02", "INIL01QES04V1T9", "A03", "A04"),
                Arrays.asList(interleaved));
        model.proceedToNext(true);
        // The same array fetched before proceedToNext now holds an id starting "INIL01QEA01" where
        // "A01" stood, so the model writes into that array in place.
        assertTrue(interleaved[2].startsWith("INIL01QEA01"));
        load(interleaved[2]);
    }

    @Test
    public void aReviewSetOfTenHoldsTheTenStaticQuestionsOnly() throws Exception {
        // Ten static ids, each of 11 characters, are stored under "reviewQuestions" before the
        // RV0001 set is started.
        ArrayList<String> review = new ArrayList<>(Arrays.asList("GEBL01QES01", "GEBL01QES02", "GEBL01QES03",
                "GEBL01QES04", "GEBL02QES01", "GEBL02QES02", "GEBL02QES03", "GEBL02QES04", "GEEL01QES01", "GEEL01QES02"));
        TinyDB.getInstance().putListString("reviewQuestions", review);
        startLesson("RV0001");
        assertEquals(10, model.getTotalCount());
        assertEquals(10, model.getWrongLimit());

        // an adaptive id in the queue is left out, leaving no empty slot
        review.set(9, "GEBL01QEA01");
        TinyDB.getInstance().putListString("reviewQuestions", review);
        startLesson("RV0001");
        // Replacing the tenth id with an adaptive one leaves 9 entries, and every remaining entry
        // still loads.
        assertEquals(9, model.getTotalCount());
        for (String entry : model.getQuestionSet()) {
            load(entry);
        }
    }
}
