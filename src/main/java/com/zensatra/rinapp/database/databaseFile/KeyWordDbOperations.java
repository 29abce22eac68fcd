/*
 * Creates and updates a single SQLite table that counts, per keyword, the total and correct
 * attempts and the time of the last attempt. writeToWordsLearntDb first looks the keyword up
 * through readWordsLearntDb and then either updates the row it found or inserts a new one. Any
 * version change drops and recreates the table.
 */
package com.zensatra.rinapp.database.databaseFile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.zensatra.rinapp.commonClasses.Constants;

public class KeyWordDbOperations extends SQLiteOpenHelper {

    //Change version number whenever onCreate or onUpgrade is changed so that on upgrade is called
    private static final int db_version = 3;
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Column order is row_id, keyword, last_attempted, total_attempts, correct_attempts, which
     * places the two counters at indexes 3 and 4 in a SELECT * cursor. writeToWordsLearntDb reads
     * them by those indexes.
     */
    private static final String SQL_CREATE_WORDS_LEARNT_ENTRIES =
            "CREATE TABLE " + WordsLearntDBDetails.TableDetails.TABLE_NAME + " (" +
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_ENTRY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_KEYWORD + TEXT_TYPE + COMMA_SEP+
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_LAST_ATTEMPTED + TEXT_TYPE + COMMA_SEP+
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_TOTAL_ATTEMPTS + INT_TYPE + COMMA_SEP+
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_CORRECT_ATTEMPTS + INT_TYPE +
                    " )";

    /**
     * Opens the words-learnt database at db_version with the default cursor factory.
     */
    public KeyWordDbOperations(Context context){
        super(context, WordsLearntDBDetails.TableDetails.DB_NAME, null, db_version);
    }

    /**
     * Passes name and version straight through, so db_version and the words-learnt database name
     * apply only if the caller supplies them.
     */
    public KeyWordDbOperations(Context context, String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_WORDS_LEARNT_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored counts are lost on every version bump, because the table is dropped rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + WordsLearntDBDetails.TableDetails.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns null if the query throws, so callers must check for null before use. The keyword is
     * matched whatever its case: the words-learnt list shows it capitalised.
     */
    public Cursor readWordsLearntDb(String keyword) {
        SQLiteDatabase db= this.getReadableDatabase();
        String query = "SELECT * FROM " + WordsLearntDBDetails.TableDetails.TABLE_NAME
                + " WHERE " + WordsLearntDBDetails.TableDetails.COLUMN_NAME_KEYWORD +
                " = ? COLLATE NOCASE";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(query,new String[]{keyword});
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the number of rows updated when the keyword exists, or the new row id from insert,
     * which is -1 if the insert fails.
     */
    public long writeToWordsLearntDb(String keyword, boolean correctAttempt) {
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=readWordsLearntDb(keyword);
        ContentValues values=new ContentValues();
        // Example: a stored row with total 5 and correct 3, written with correctAttempt true,
        // becomes total 6 and correct 4, and its last-attempted time is refreshed.
        if (cursor!=null && cursor.getCount()>=1) {
            cursor.moveToFirst();
            values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_TOTAL_ATTEMPTS,cursor.getInt(3)+1);
            if(correctAttempt)
                values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_CORRECT_ATTEMPTS,cursor.getInt(4)+1);
            else
                values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_CORRECT_ATTEMPTS,cursor.getInt(4));
            values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_LAST_ATTEMPTED, Constants.getCurrentTime());
            // The cursor is closed before the update so it is not left open on this path.
            cursor.close();
            // Uses the same NOCASE match as the read, so writing "Apple" updates a row stored as
            // "apple".
            return db.update(WordsLearntDBDetails.TableDetails.TABLE_NAME, values,
                    WordsLearntDBDetails.TableDetails.COLUMN_NAME_KEYWORD + " = ? COLLATE NOCASE", new String[]{keyword});
        }else{
            if (cursor!=null)
                cursor.close();
            // A new keyword is stored in the case it was given. A first wrong attempt gives total
            // 1 and correct 0.
            values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_KEYWORD,keyword);
            values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_TOTAL_ATTEMPTS,1);
            if(correctAttempt)
                values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_CORRECT_ATTEMPTS,1);
            else
                values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_CORRECT_ATTEMPTS,0);
            values.put(WordsLearntDBDetails.TableDetails.COLUMN_NAME_LAST_ATTEMPTED,Constants.getCurrentTime());
            return db.insert(WordsLearntDBDetails.TableDetails.TABLE_NAME,null,values);
        }
    }

}
