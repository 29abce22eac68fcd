/*
 * Holds only the string names of a push-message database, its table and its columns, for code that
 * builds queries on them. It has no behavior.
 */
package com.zensatra.rinapp.database.databaseFile;

import android.provider.BaseColumns;

public final class PushMessages {

    /**
     * Abstract and static, so it is never instantiated. BaseColumns adds the _ID and _COUNT names.
     */
    public static abstract class TableInfo implements BaseColumns {
        public static final String TABLE_NAME = "push";
        public static final String DB_NAME = "push_details";
        public static final String COLUMN_IS_DELETED = "false";
        public static final String COLUMN_NAME_ENTRY_ID = "message_id";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TYPE = "question_type";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_BODY = "message_body";
        public static final String COLUMN_NAME_QUES = "question";
        public static final String COLUMN_NAME_DATA = "data";

    }


}
