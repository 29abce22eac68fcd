/*
 * An abstract RoomDatabase subclass whose overrides do nothing. clearAllTables is empty, and the
 * invalidation tracker and open helper factories both return null.
 */
package com.zensatra.rinapp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public abstract class zensatraDatabase extends RoomDatabase {

    @Override
    public void clearAllTables() {

    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return null;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }
}
