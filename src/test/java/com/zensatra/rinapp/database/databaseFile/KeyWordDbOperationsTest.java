/*
 * Checks, with a plain Application under Robolectric, that KeyWordDbOperations keeps one row per
 * keyword and counts attempts in it. writeToWordsLearntDb records one attempt and whether it was
 * right, and readWordsLearntDb returns a cursor over the rows for a keyword. Column 2 must be
 * non-empty, and columns 3 and 4 hold counts: one right and one wrong attempt give 2 and 1.
 */
package com.zensatra.rinapp.database.databaseFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application keeps the app's own application class from being created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyWordDbOperationsTest {

    @Test
    public void attemptsAtAKeywordAreCountedInOneRow() {
        KeyWordDbOperations words = new KeyWordDbOperations(RuntimeEnvironment.getApplication());
        words.writeToWordsLearntDb("cup", true);
        words.writeToWordsLearntDb("cup", false);
        // A different keyword gets its own row, so it must not raise the counts in the row for
        // "cup".
        words.writeToWordsLearntDb("sugar", false);

        Cursor cup = words.readWordsLearntDb("cup");
        assertEquals(1, cup.getCount());
        cup.moveToFirst();
        assertFalse(cup.getString(2).isEmpty());
        assertEquals(2, cup.getInt(3));
        assertEquals(1, cup.getInt(4));
        cup.close();
    }

    @Test
    public void anAttemptAtAKeywordInAnotherCaseIsCountedInItsRow() {
        KeyWordDbOperations words = new KeyWordDbOperations(RuntimeEnvironment.getApplication());
        words.writeToWordsLearntDb("Tea", true);
        // The lookup ignores case: "Tea" and "tea" land in one row with two attempts.
        words.writeToWordsLearntDb("tea", false);

        Cursor tea = words.readWordsLearntDb("tea");
        assertEquals(1, tea.getCount());
        tea.moveToFirst();
        assertEquals(2, tea.getInt(3));
        assertEquals(1, tea.getInt(4));
        tea.close();
    }
}
