/*
 * Takes DbOperations through one push-message cycle on a plain Application. Two rows are written
 * and both are listed, and dailyQuestionDb returns only the question row. Marking rows deleted,
 * first by id and then all at once with null, removes them from readDb.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbOperationsTest {

    @Test
    public void pushMessagesAreListedUntilMarkedDeletedAndQuestionsGoToDailyQuestions() {
        DbOperations push = new DbOperations(RuntimeEnvironment.getApplication());
        // writeDb returns the new row id, which writeDeletedDb later takes back as text. The
        // second row passes null for one field and an empty options text.
        long question = push.writeDb("question", "Word of the day", "Pick the word", "Tap to answer", "cup#cap#cut", "2024-01-02");
        push.writeDb("updation", "New version", null, "Update the app", "", "2024-01-03");

        Cursor all = push.readDb();
        assertEquals(2, all.getCount());
        all.close();

        Cursor daily = push.dailyQuestionDb(push);
        assertEquals(1, daily.getCount());
        daily.moveToFirst();
        assertEquals("question", daily.getString(0));
        assertEquals("Word of the day", daily.getString(1));
        // Column 3 of the daily question row holds the options, separated by #.
        assertEquals("cup#cap#cut", daily.getString(3));
        daily.close();

        assertEquals(1, push.writeDeletedDb(String.valueOf(question)));
        Cursor left = push.readDb();
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("New version", left.getString(1));
        left.close();

        push.writeDeletedDb(null);
        assertEquals(0, push.readDb().getCount());
    }
}
