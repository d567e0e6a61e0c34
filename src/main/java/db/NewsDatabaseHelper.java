/*
 * Caches news items in a one-table SQLite database, news.db at schema version 1, whose table
 * onCreate makes on first open. saveNews upserts rows by Id, getAllNews reads every row newest
 * first, and getLastSyncMarker returns the largest numeric Id. Ids and dates are stored as TEXT
 * and cast to integers only for ordering and for the maximum.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrerio.pf.models.NewsResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The news fetched so far, kept so the list shows at once and only newer items are fetched.
 */
public class NewsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "News";

    public NewsDatabaseHelper(Context context) {
        super(context, "news.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so ids and dates compare as numbers only where a query casts them.
        db.execSQL("CREATE TABLE " + TABLE + " (Id TEXT PRIMARY KEY, Title TEXT, Body TEXT, ImageURL TEXT, Date TEXT, ExternalURL TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stored news, newest first by date (milliseconds).
     */
    public List<NewsResponseModel> getAllNews() {
        List<NewsResponseModel> news = new ArrayList<>();
        // The cast makes the order numeric. As text, a date of "999" would sort after "1000"; as
        // numbers it sorts before. try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "CAST(Date AS INTEGER) DESC")) {
            while (cursor.moveToNext()) {
                NewsResponseModel item = new NewsResponseModel();
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("Id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
                item.setBody(cursor.getString(cursor.getColumnIndexOrThrow("Body")));
                item.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")));
                item.setDate(cursor.getString(cursor.getColumnIndexOrThrow("Date")));
                item.setExternalURL(cursor.getString(cursor.getColumnIndexOrThrow("ExternalURL")));
                news.add(item);
            }
        }
        return news;
    }

    /**
     * The highest stored news id, from which the server sends newer news; 0 when none is stored.
     */
    public Long getLastSyncMarker() {
        // MAX over an empty table is NULL, which the next line turns into 0. An Id that is not a
        // number casts to 0.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(CAST(Id AS INTEGER)) FROM " + TABLE, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * Adds the items, replacing stored ones with the same id.
     */
    public void saveNews(List<NewsResponseModel> news) {
        // A null list is ignored. An empty list opens the database but writes nothing.
        if (news == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (NewsResponseModel item : news) {
            ContentValues values = new ContentValues();
            values.put("Id", item.getId());
            values.put("Title", item.getTitle());
            values.put("Body", item.getBody());
            values.put("ImageURL", item.getImageUrl());
            values.put("Date", item.getDate());
            values.put("ExternalURL", item.getExternalURL());
            // CONFLICT_REPLACE removes any row with the same Id before inserting this one, so
            // every column takes the new values, nulls included. Rows are written one at a time,
            // with no shared transaction.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
