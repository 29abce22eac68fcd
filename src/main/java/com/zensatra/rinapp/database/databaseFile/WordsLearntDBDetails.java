/*
 * Holds the database, table and column names that KeyWordDbOperations uses to create and query the
 * words-learnt table.
 */
package com.zensatra.rinapp.database.databaseFile;

import android.provider.BaseColumns;

public class WordsLearntDBDetails {
    /**
     * BaseColumns adds _ID and _COUNT, but the table built from these names uses row_id as its
     * key.
     */
    public static abstract class TableDetails implements BaseColumns{
        public static final String TABLE_NAME = "words_learnt_table";
        public static final String DB_NAME = "words_learnt_db";
        public static final String COLUMN_NAME_ENTRY_ID = "row_id";
        public static final String COLUMN_NAME_KEYWORD = "keyword";
        public static final String COLUMN_NAME_LAST_ATTEMPTED = "last_attempted";
        public static final String COLUMN_NAME_TOTAL_ATTEMPTS = "total_attempts";
        public static final String COLUMN_NAME_CORRECT_ATTEMPTS = "correct_attempts";
    }
}
