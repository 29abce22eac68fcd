/*
 * Stores push messages in the "push" table of the SQLite database "push_details". writeDb inserts
 * a row with its "false" column set to "false". readDb returns only rows still holding "false",
 * and writeDeletedDb marks rows by setting that column to "true", which hides them from readDb
 * without deleting them. dailyQuestionDb returns "question" and "tip" rows whatever their flag.
 * Every version change drops the table and recreates it empty.
 */
package com.zensatra.rinapp.commonClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOperations extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards every stored row.
     */
    public static final int db_version = 3;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * message_id is AUTOINCREMENT, so ids of removed rows are not handed out again; every other
     * column is TEXT, including the one named false.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE push (" +
                    "message_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title" + TEXT_TYPE + COMMA_SEP +
                    "question_type" + TEXT_TYPE + COMMA_SEP +
                    "question" + TEXT_TYPE + COMMA_SEP +
                    "message_body" + TEXT_TYPE + COMMA_SEP +
                    "false" + TEXT_TYPE + COMMA_SEP +
                    "data" + TEXT_TYPE + COMMA_SEP +
                    "date" + TEXT_TYPE +
                    " )";

    public DbOperations(Context context) {
        super(context, "push_details", null, db_version);
    }

    public DbOperations(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any upgrade loses all rows, and onCreate then rebuilds the schema
        // from SQL_CREATE_ENTRIES.
        db.execSQL("DROP TABLE IF EXISTS push");
        onCreate(db);
    }

    /**
     * Queries through this helper's own readable database and returns an open cursor, which the
     * caller must close.
     */
    public Cursor dailyQuestionDb(DbOperations db) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String projection[] = {"question_type","title", "question","data","date"};

        // Matches type "question" or "tip" and ignores the false flag, so rows marked by
        // writeDeletedDb are still returned here.
        String selection = "question_type = ? OR question_type = ?";

        String[] selectionArgs = {"question","tip"};

        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(
                    "push",   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null              // The sort order
            );
        } catch (Exception e)  {
            e.printStackTrace();
        }
        // Stays null if the query threw, so callers must check for null before use.
        return cursor;
    }
    public Cursor readDb() {

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String projection[] = {"question_type","title", "question", "message_body","message_id","false","data","date"};

        // Selects only rows whose flag is still the string "false", which means rows not yet
        // marked by writeDeletedDb.
        String selection = "false = ?";

        String[] selectionArgs = {"false"};

        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(
                    "push",   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null              // The sort order
            );
        } catch (Exception e)  {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns the new message_id, or -1 if SQLiteDatabase.insert fails.
     */
    public long writeDb(String question_type,String word, String question,String body, String def,String date) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        long id;

        ContentValues values = new ContentValues();
        values.put("question_type",question_type);
        values.put("title", word);
        // When question is null the column is left out of the insert, so the row stores NULL
        // there.
        if (question!=null) {
            values.put("question", question);
        }
        values.put("message_body", body);
        // New rows start unmarked, so readDb returns them until writeDeletedDb runs.
        values.put("false","false");
        values.put("data", def);
        values.put("date",date);

        id = sqLiteDatabase.insert (
                "push",
                null,
                values
        );
        return id;
    }

    /**
     * Returns the number of rows updated: 0 when no row has that id, and the count of all rows
     * when message_id is null.
     */
    public long writeDeletedDb(String message_id){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        int id;

        ContentValues values = new ContentValues();
        values.put("false", "true");
        // A null id means no WHERE clause, so every row in the table is marked at once.
        if (message_id==null) {
            id = sqLiteDatabase.update (
                    "push",
                    values,
                    null,
                    null
            );
        } else {
            // The id is passed as a bound argument rather than joined into the SQL text.
            id = sqLiteDatabase.update (
                    "push",
                    values,
                    "message_id = ?",
                    new String[]{message_id}
            );
        }
        return id;
    }
}
