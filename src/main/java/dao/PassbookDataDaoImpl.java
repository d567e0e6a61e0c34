/*
 * Implements the passbook DAO directly on Room's runtime classes. The constructor builds two
 * statement adapters on the given database: one for insert and one for update. findByUan reads
 * rows back with a pooled query and a cursor. Insert and update share bindColumns, so both write
 * the six non-id columns at the same positions. Dates go in as epoch milliseconds and the year
 * entries as JSON, both through Converters. Each write runs in its own transaction on the
 * RoomDatabase, which is the only state the methods share.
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
import com.norrerio.pf.models.PassbookDataModel;

import entity.PassbookEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PassbookDataDao over the PassbookDataEntity table that AppDatabase_Impl creates. Like every
 * Room query, the calls must run off the main thread.
 */
public final class PassbookDataDaoImpl implements PassbookDataDao {

    /**
     * Gson type for the list of year entries. The TypeToken subclass keeps the generic element
     * type, so fromJson builds PassbookData objects rather than generic maps.
     */
    private static final Type PASSBOOK_DATA_LIST = new TypeToken<List<PassbookDataModel.PassbookData>>() {
    }.getType();

    private final RoomDatabase database;

    private final EntityInsertionAdapter<PassbookEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<PassbookEntity> updateAdapter;

    public PassbookDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PassbookEntity>(database) {
            @Override
            protected String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next id.
                return "INSERT OR ABORT INTO `PassbookDataEntity` (`id`,`uan`,`totalBalance`,`balance`,`dateStoredDate`,`MemberId`,`passbookData`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PassbookEntity entity) {
                // With the nullif in the query, an unsaved entity whose id is 0 gets a fresh id
                // from SQLite. A non-zero id is inserted as given, and if that id is taken, the
                // insert aborts.
                statement.bindLong(1, entity.getId());
                bindColumns(statement, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PassbookEntity>(database) {
            @Override
            protected String createQuery() {
                // The id column is set to the value it already has. The WHERE clause picks the
                // row, so an id that matches no row changes nothing.
                return "UPDATE OR ABORT `PassbookDataEntity` SET `id` = ?,`uan` = ?,`totalBalance` = ?,`balance` = ?,`dateStoredDate` = ?,`MemberId` = ?,`passbookData` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PassbookEntity entity) {
                statement.bindLong(1, entity.getId());
                bindColumns(statement, entity);
                // Position 8 takes the same id as position 1, so the row is found by the entity's
                // current id.
                statement.bindLong(8, entity.getId());
            }
        };
    }

    /**
     * Binds every column but the id, at positions 2 to 7.
     */
    private static void bindColumns(SupportSQLiteStatement statement, PassbookEntity entity) {
        bindString(statement, 2, entity.getUan());
        statement.bindDouble(3, entity.getTotalBalance());
        statement.bindDouble(4, entity.getBalance());
        // A null date is bound as NULL rather than 0, so findByUan reads it back as null instead
        // of as the epoch start.
        Long storedDate = Converters.fromDate(entity.getDateStoredDate());
        if (storedDate == null) {
            statement.bindNull(5);
        } else {
            statement.bindLong(5, storedDate);
        }
        bindString(statement, 6, entity.getMemberId());
        // Converters.toJson returns null for a null list, which is stored as NULL. An empty list
        // is stored as the JSON text of an empty array.
        bindString(statement, 7, Converters.toJson(entity.getPassbookData()));
    }

    /**
     * Routes null values to bindNull, so a missing string is stored as SQL NULL.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public List<PassbookEntity> findByUan(String uan) {
        // Acquires a pooled query with one argument slot. The release in the finally block returns
        // it to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PassbookDataEntity WHERE uan = ?", 1);
        // A null uan is bound as NULL. In SQL, uan = NULL is never true, so such a call returns an
        // empty list.
        if (uan == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, uan);
        }
        database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means no cancellation
        // signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here instead of reading the wrong field.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int uanColumn = CursorUtil.getColumnIndexOrThrow(cursor, "uan");
            int totalBalanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "totalBalance");
            int balanceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "balance");
            int dateStoredDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateStoredDate");
            int memberIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MemberId");
            int passbookDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "passbookData");
            // Pre-sized to the row count. An unknown uan yields an empty list, never null.
            List<PassbookEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PassbookEntity entity = new PassbookEntity();
                entity.setId(cursor.getInt(idColumn));
                // The text and date columns check isNull first, so a stored NULL comes back as
                // null rather than as a default value.
                entity.setUan(cursor.isNull(uanColumn) ? null : cursor.getString(uanColumn));
                entity.setTotalBalance(cursor.getDouble(totalBalanceColumn));
                entity.setBalance(cursor.getDouble(balanceColumn));
                entity.setDateStoredDate(Converters.toDate(cursor.isNull(dateStoredDateColumn) ? null : cursor.getLong(dateStoredDateColumn)));
                entity.setMemberId(cursor.isNull(memberIdColumn) ? null : cursor.getString(memberIdColumn));
                // The JSON is parsed with PASSBOOK_DATA_LIST. A NULL column gives a null list, not
                // an empty one.
                entity.setPassbookData(Converters.fromJson(cursor.isNull(passbookDataColumn) ? null : cursor.getString(passbookDataColumn), PASSBOOK_DATA_LIST));
                result.add(entity);
            }
            return result;
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(PassbookEntity passbook) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The transaction commits only if the adapter returns normally. On an exception,
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            insertionAdapter.insert(passbook);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(PassbookEntity passbook) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle reports how many rows changed, but that count is not passed on. The caller
            // cannot tell whether a row with this id existed.
            updateAdapter.handle(passbook);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The columns are converted inside this class, so Room needs no type converter for it.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
