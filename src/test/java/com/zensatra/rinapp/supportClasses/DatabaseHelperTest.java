/*
 * Runs the course, game, conversation, comprehension and review reads against the content
 * database, comparing each result with fixed rows. Before each test the DatabaseHelper singleton
 * is rebuilt, and language "en" and career "GE" are stored in StoreRetrieveDetails, so CourseInfo
 * and the helper's queries start from the same settings. Tests that need another career switch it
 * partway through. Cursor results are turned into string lists by the column helper, which also
 * closes them.
 */
package com.zensatra.rinapp.supportClasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.zensatra.rinapp.course.CourseInfo;
import com.zensatra.rinapp.game.GameModel;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens the content database the way the app does (DatabaseHelper copies it from the assets the
 * build makes from src/main/sql/questions.sql) and runs the reads each module rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;

    @Before
    public void openTheContentDatabase() {
        // The reset comes before getInstance, so the helper held below is the one obtained after
        // it.
        DatabaseHelper.reInitialiseInstance();
        helper = DatabaseHelper.getInstance();
        // The career code chosen here shows up in the results: with "GE" every set ID listed below
        // begins "GE", and after switching to "HO" every one begins "HO".
        StoreRetrieveDetails.getInstance().storeStringUserDetails("language", "en");
        StoreRetrieveDetails.getInstance().setCareer("GE");
    }

    /**
     * Reads the named column of every remaining row as a string, in cursor order, then closes the
     * cursor, so the caller must not use it again. An empty cursor gives an empty list.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void coursesListTheirSetsInCourseOrderWithTheirActivities() {
        CourseInfo course = CourseInfo.getInstance();
        // The six GE sets come back in course order, and course points group them: point 0 holds
        // the first two, and point 2 holds only "GEPL01".
        assertEquals(Arrays.asList("GEBL01", "GEBL02", "GEEL01", "GEEL02", "GEEL03", "GEPL01"), course.getSetIDList());
        assertEquals(Arrays.asList("GEBL01", "GEBL02"), course.getSetsForCoursePoint(0));
        assertEquals(Arrays.asList("GEPL01"), course.getSetsForCoursePoint(2));

        // A zone from "GEBL02" to "GEEL02" yields three rows, and each row's activities are
        // '#'-joined names.
        Cursor zone = helper.getZoneDetails("GEBL02", "GEEL02");
        assertEquals(Arrays.asList("lesson#convo#read", "lesson#hotseat#listen", "lesson#flash"),
                column(zone, DatabaseHelper.ACTIVITIES));
        // The daily reminder is two strings: a title, then a comma-separated word list.
        assertArrayEquals(new String[]{"My family", "brother,sister,house,mother"}, helper.getDailyReminderInfo("GEEL01"));

        StoreRetrieveDetails.getInstance().setCareer("HO");
        // CourseInfo is fetched again after the career change, and its list now holds only the two
        // HO sets.
        assertEquals(Arrays.asList("HOEL01", "HOEL02"), CourseInfo.getInstance().getSetIDList());

        StoreRetrieveDetails.getInstance().setCareer("IN");
        assertEquals(Arrays.asList("lesson#mem#int", "rec#int", "schedule", "emailupload"),
                column(helper.getInterviewDetails("INIL"), DatabaseHelper.ACTIVITIES));
        // Only the map's keys are compared, in the order the map iterates them.
        assertEquals(Arrays.asList("INIL03", "INIL04"), new ArrayList<>(helper.getPremiumFeatureSetIDs().keySet()));
    }

    @Test
    public void gameModelsLoadFlashCardsHotSeatAndInterviewGamesInOrder() throws Exception {
        // Flash-card set "GEBL01FL" gives four cards. The third one is an image card whose getImg
        // value, plus ".jpg", must name an entry inside the app_images/images.zip asset.
        ArrayList<GameModel> cards = GameModel.flashCardModel("GEBL01FL");
        assertEquals(4, cards.size());
        assertEquals("T1", cards.get(0).getQuestionType());
        assertEquals("Hello", cards.get(0).getCorrectOption());
        GameModel imageCard = cards.get(2);
        assertEquals("image", imageCard.getCardType());
        List<String> images = new ArrayList<>();
        // Lists every entry name in the image archive. The try-with-resources block closes the
        // asset stream even if a read fails.
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("app_images/images.zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                images.add(entry.getName());
            }
        }
        assertTrue(images.contains(imageCard.getImg() + ".jpg"));

        ArrayList<GameModel> hotSeat = GameModel.hotSeatModel("GEEL01HT");
        assertEquals(3, hotSeat.size());
        // Each hot-seat keyword carries five hints, and its question text contains its own answer.
        for (GameModel keyword : hotSeat) {
            assertEquals(5, keyword.gethotSeatHints().size());
            assertTrue(keyword.getQuestion().contains(keyword.getCorrectOption()));
        }

        // Interview-game items take the set ID plus a two-digit suffix, "01" to "03", in order.
        ArrayList<GameModel> flip = GameModel.interviewGameModel("INIL01IT");
        assertEquals(Arrays.asList("INIL01IT01", "INIL01IT02", "INIL01IT03"),
                Arrays.asList(flip.get(0).getSetId(), flip.get(1).getSetId(), flip.get(2).getSetId()));
        assertEquals("I have no weaknesses.", flip.get(1).getWrongOption());
        assertEquals("Good. Name a weakness and how you fix it.", flip.get(1).getCorrectReview());

        ArrayList<GameModel> memorization = GameModel.interviewGameModel("INIL01ME");
        assertEquals("team", memorization.get(0).getCorrectOption());
        assertEquals("A group of people who work together.", memorization.get(0).getHint());

        ArrayList<GameModel> recording = GameModel.interviewGameModel("INIL02RE");
        assertEquals(3, recording.size());
        // Recording items carry no correct option, so getCorrectOption returns null.
        assertNull(recording.get(0).getCorrectOption());

        // A set with no question rows throws an Exception whose message is exactly "Question does
        // not exist", rather than returning an empty list.
        try {
            GameModel.interviewGameModel("INIL03IT");
            fail("a set without questions must throw");
        } catch (Exception expected) {
            assertEquals("Question does not exist", expected.getMessage());
        }
    }

    @Test
    public void conversationTreeHoldsALineAndItsAnswersAtEveryTurnOfEveryPath() {
        // Conversation keys grow as a path. The bare ID gives the opening line, a "b" suffix gives
        // its hint, and a digit picks an answer. Each further "." plus a digit goes one turn
        // deeper, and an "a" suffix gives the reply to the path so far. For example, "GEBL02CO2"
        // is answer 2, "GEBL02CO2a" is the reply to it, and "GEBL02CO2.1" and "GEBL02CO2.2" are
        // the next answers. The loop keeps taking answer 2 through turns 2 to 5, ending at
        // "GEBL02CO2.2.2.2.2".
        String convo = "GEBL02CO";
        assertEquals("Hello! What would you like?", helper.getData(convo));
        assertEquals("Ask politely for what you want.", helper.getData(convo + "b"));
        String path = convo + "2";
        assertEquals("Give me coffee now.", helper.getData(path));
        for (int turn = 2; turn <= 5; turn++) {
            assertTrue(helper.getData(path + "a").startsWith("Hmm, please be polite. "));
            for (int answer = 1; answer <= 2; answer++) {
                assertTrue(helper.getData(path + "." + answer).length() > 0);
            }
            path = path + ".2";
        }
        assertEquals("Whatever.", helper.getData(convo + "2.2.2.2.2"));
        try {
            // Asking for answer 3 of a two-answer turn throws a RuntimeException instead of
            // returning text.
            helper.getData(convo + "3");
            fail("a basic-level conversation offers two answers");
        } catch (RuntimeException expected) {
        }
        assertEquals("OK. Thank you very much.", helper.getData("HOEL01CO1.1.1.1.1.2a"));

        // Conversation details are one row; alternative_convo comes back as the string "0".
        Cursor details = helper.getConvoDetails("HOEL01");
        details.moveToFirst();
        assertEquals("a receptionist", details.getString(details.getColumnIndex("convo_youAre")));
        assertEquals("0", details.getString(details.getColumnIndex("alternative_convo")));
        details.close();
    }

    @Test
    public void comprehensionSetsStartWithTheirStoryAndHoldEachQuestionType() {
        // The first row of a comprehension set is its story: the reading set marks it with type
        // "Reading", and the listening set gives it an empty qn_type ahead of the four question
        // types.
        Cursor reading = helper.getComprehensionSet("GEBL02CM");
        assertEquals(Arrays.asList("Reading", "", "", "", ""), column(reading, "type"));
        Cursor listening = helper.getComprehensionSet("GEEL01CM");
        assertEquals(Arrays.asList("", "T1", "T5", "TC1", "TP1"), column(listening, "qn_type"));
    }

    @Test
    public void learntWordsLeadToAPracticeQuestionAndWrongAnswersQueueThemForReview() {
        assertEquals(8, column(helper.getWordsLearnt("GEBL02"), "q_eng").size());
        assertEquals("GEBL02QES03", helper.getQuestionDetailsFromKeyword("cup"));
        assertEquals(Arrays.asList("I AM"), helper.getAlternativeWordsList("I'm"));

        TinyDB tinyDB = TinyDB.getInstance();
        // Both review lists are emptied first, so the checks see only what the single call below
        // adds.
        tinyDB.putListString("reviewKeywords", new ArrayList<>());
        tinyDB.putListString("reviewQuestions", new ArrayList<>());
        // From option ID "GEEL01QES03V1I2" the keyword "house" is queued, along with question ID
        // "GEEL01QES03": the part of the ID up to QES03.
        helper.addKeywordToReviewGroup("GEEL01QES03V1I2");
        assertEquals(Arrays.asList("house"), tinyDB.getListString("reviewKeywords"));
        assertEquals(Arrays.asList("GEEL01QES03"), tinyDB.getListString("reviewQuestions"));
    }
}
