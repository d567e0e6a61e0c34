/*
 * Hand-written implementation of ClaimStatusDao. The constructor prepares one insert statement and
 * one update statement; both fill columns 2 to 7 through bindColumns, and they differ only in how
 * they bind the record id. findByUan reads one row back by column name. Converters turns the date
 * into a long and the details list into JSON text on the way in, and back again on the way out.
 * insert and update each run inside their own transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.norrerio.pf.models.ClaimStatusResponse;

import entity.ClaimStatusEntity;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * ClaimStatusDao over the ClaimStatusDataEntity table that AppDatabase_Impl creates. Like every
 * Room query, the calls must run off the main thread.
 */
public final class ClaimStatusDaoImpl implements ClaimStatusDao {

    /**
     * Holds the full generic type, element class included, which a plain List.class would lose;
     * the claim details column is read back into a list of this type.
     */
    private static final Type CLAIM_DETAILS_LIST = new TypeToken<List<ClaimStatusResponse.ClaimStatusDetails>>() {
    }.getType();

    private final RoomDatabase database;

    private final EntityInsertionAdapter<ClaimStatusEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<ClaimStatusEntity> updateAdapter;

    public ClaimStatusDaoImpl(RoomDatabase database) {
        this.database = database;
        // The placeholders line up with the column list, with the record id at 1 and the other
        // columns at 2 to 7.
        this.insertionAdapter = new EntityInsertionAdapter<ClaimStatusEntity>(database) {
            @Override
            protected String createQuery() {
                // A record id of 0 becomes NULL, so SQLite assigns the next one.
                return "INSERT OR ABORT INTO `ClaimStatusDataEntity` (`recordId`,`id`,`companyName`,`message`,`UAN`,`dateStoredDate`,`claimStatusDetails`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ClaimStatusEntity entity) {
                // A new entity has record id 0, which the nullif in the statement turns into NULL.
                statement.bindLong(1, entity.getRecordId());
                bindColumns(statement, entity);
            }
        };
        // Rewrites every column of the row whose record id matches the entity's.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ClaimStatusEntity>(database) {
            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `ClaimStatusDataEntity` SET `recordId` = ?,`id` = ?,`companyName` = ?,`message` = ?,`UAN` = ?,`dateStoredDate` = ?,`claimStatusDetails` = ? WHERE `recordId` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ClaimStatusEntity entity) {
                statement.bindLong(1, entity.getRecordId());
                bindColumns(statement, entity);
                // The WHERE placeholder gets the same id that position 1 sets, so the row keeps
                // its record id.
                statement.bindLong(8, entity.getRecordId());
            }
        };
    }

    /**
     * Binds every column but the record id, at positions 2 to 7.
     */
    private static void bindColumns(SupportSQLiteStatement statement, ClaimStatusEntity entity) {
        bindString(statement, 2, entity.getId());
        bindString(statement, 3, entity.getCompanyName());
        bindString(statement, 4, entity.getMessage());
        bindString(statement, 5, entity.getUan());
        // The date is stored as a long, and a null date becomes a NULL column.
        Long storedDate = Converters.fromDate(entity.getDateStoredDate());
        if (storedDate == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, storedDate);
        }
        // The details list is stored as JSON text in a single column.
        bindString(statement, 7, Converters.toJson(entity.getClaimStatusDetails()));
    }

    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public ClaimStatusEntity findByUan(String uan) {
        // A pooled query with one argument; it must be released after use, which the finally block
        // does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ClaimStatusDataEntity WHERE UAN = ? LIMIT 1", 1);
        if (uan == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, uan);
        }
        // Room refuses a blocking query inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // No row for this UAN returns null, which callers must handle.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ClaimStatusEntity entity = new ClaimStatusEntity();
            // Each column is looked up by name; a missing column throws IllegalArgumentException
            // instead of reading the wrong index.
            entity.setRecordId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "recordId")));
            entity.setId(getString(cursor, "id"));
            entity.setCompanyName(getString(cursor, "companyName"));
            entity.setMessage(getString(cursor, "message"));
            entity.setUan(getString(cursor, "UAN"));
            int dateStoredDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateStoredDate");
            // The isNull check matters: getLong on a NULL returns 0, which would become a real
            // date instead of null.
            entity.setDateStoredDate(Converters.toDate(cursor.isNull(dateStoredDateColumn) ? null : cursor.getLong(dateStoredDateColumn)));
            // Turns the JSON back into a list through the type captured in CLAIM_DETAILS_LIST.
            entity.setClaimStatusDetails(Converters.fromJson(getString(cursor, "claimStatusDetails"), CLAIM_DETAILS_LIST));
            return entity;
        } finally {
            // The cursor is closed before the query goes back to the pool, on every path, the
            // early null return included.
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns null for a NULL column instead of relying on what getString gives for one.
     */
    private static String getString(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void insert(ClaimStatusEntity claimStatus) {
        database.assertNotSuspendingTransaction();
        // If the insert throws, for example when ABORT hits a constraint, setTransactionSuccessful
        // is skipped and endTransaction rolls back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(claimStatus);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(ClaimStatusEntity claimStatus) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The count of rows changed is ignored, so an entity whose record id matches no row
            // changes nothing and raises no error.
            updateAdapter.handle(claimStatus);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The columns are converted inside this class, so Room needs no type converter for it.
     */
    public static List<Class<?>> getRequiredConverters() {
        // Returns an empty list because all conversion happens through the static Converters calls
        // in this class.
        return Collections.emptyList();
    }
}
