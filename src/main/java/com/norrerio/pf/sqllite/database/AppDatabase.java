/*
 * Holds the app's single Room database, stored in the file "pf_database", which is built on first
 * request and upgraded to schema version 3 through hand-written migrations. Callers get it through
 * getInstance and reach the two tables through the claim-status and passbook DAO accessors.
 */
package com.norrerio.pf.sqllite.database;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dao.ClaimStatusDao;
import dao.PassbookDataDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ClaimStatusDao claimStatusDao();
    public abstract PassbookDataDao passbookDataDao();

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built database once
     * another thread has published it.
     */
    private static volatile AppDatabase instance;

    /**
     * Double-checked locking: the outer null test avoids taking the lock after the first build,
     * and the inner test stops two threads that both saw null from each building a database. The
     * application context is passed so the singleton does not keep an activity alive.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    AppDatabase.class,
                                    "pf_database"
                            )
                            .addMigrations(MIGRATION_1_2,MIGRATION_2_3,MIGRATION_1_3)
                            .build();
                    Log.d("AppDatabase", "Database created");
                }
            }
        }
        return instance;
    }

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `PassbookMemberEntity`");
        }
    };
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `ClaimStatusDataEntity` (`recordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `companyName` TEXT, `message` TEXT, `UAN` TEXT, `dateStoredDate` INTEGER, `claimStatusDetails` TEXT)");
        }
    };

    /**
     * Gives a direct path from version 1 to 3 that does the work of both earlier migrations in one
     * pass. Its CREATE statement must match the claim-status table shape that schema validation
     * expects at version 3.
     */
    static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `PassbookMemberEntity`");
            db.execSQL("CREATE TABLE IF NOT EXISTS `ClaimStatusDataEntity` (`recordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `companyName` TEXT, `message` TEXT, `UAN` TEXT, `dateStoredDate` INTEGER, `claimStatusDetails` TEXT)");
        }
    };
}
