/*
 * Exposes a single SQLite table of game records through a content provider. onCreate opens a
 * writable database through the inner helper, which builds the table from CREATE_GAME_TABLE when
 * the file is first made. query, insert, update and delete all use that one shared sqLiteDatabase
 * field, so onCreate must have run first. Each method checks the URI against uriMatcher, works on
 * the whole table with the caller's selection, and then notifies the content resolver.
 */
package com.dalbenia.boringbutton;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DatabaseContentProvider extends ContentProvider {
    // fields for my content provider
    static final String PROVIDER_NAME = "com.dalbenia.boringbutton.DatabaseContentProvider";
    /**
     * Base URI that callers pass to every operation; insert appends the new row id to it to build
     * the URI it returns.
     */
    static final String URL_GAME = "content://" + PROVIDER_NAME + "/game";
    static final Uri CONTENT_URI_GAME = Uri.parse(URL_GAME);

    // fields for my database
    static final String DATABASE_NAME = "game.db";
    /**
     * Raising this number makes the helper's onUpgrade run on the next open, which drops the table
     * and with it every stored row.
     */
    static final int DATABASE_VERSION = 1;
    static final String GAME_TABLE = "game";

    /**
     * Column names shared by the schema and callers' ContentValues, projections and selections.
     * gameId is NOT NULL but has no unique or key constraint, so two rows may hold the same
     * gameId; the row id returned by insert is SQLite's implicit rowid.
     */
    static final String GAME_ID = "gameId";
    static final String GAME_NAME = "name";
    static final String GAME_URL = "url";
    static final String GAME_THUMB_URL = "thumbUrl";
    static final String GAME_THUMB = "thumb";
    static final String GAME_DATA = "data";
    static final String GAME_GENRE = "genre";
    static final String GAME_RATING = "rating";
    static final String GAME_DATE = "date";
    static final String GAME_DESCRIPTION = "description";
    static final String GAME_LINK = "link";
    static final String GAME_LANGUAGE = "language";
    static final String GAME_IS_FAVORITE = "isFavorite";
    static final String GAME_LAST_PLAY_DATE = "playDate";
    static final String GAME_PLAY_DURATION = "duration";
    static final String GAME_STR_DATA1 = "dataStr1";
    static final String GAME_STR_DATA2 = "dataStr2";
    static final String GAME_STR_DATA3 = "dataStr3";
    static final String GAME_INT_DATA1 = "dataInt1";
    static final String GAME_INT_DATA2 = "dataInt2";
    static final String GAME_INT_DATA3 = "dataInt3";
    static final String GAME_DOUBLE_DATA1 = "dataDouble1";
    static final String GAME_DOUBLE_DATA2 = "dataDouble2";
    static final String GAME_DOUBLE_DATA3 = "dataDouble3";
    static final String GAME_FLAG_DATA1 = "dataFlag1";
    static final String GAME_FLAG_DATA2 = "dataFlag2";
    static final String GAME_FLAG_DATA3 = "dataFlag3";

    // integer values used in content URI
    static final int GAME = 1;

    // maps content URI "patterns" to the integer values that were set above
    static final UriMatcher uriMatcher;
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare "game" path is registered, so a per-row URI such as game/5 gets NO_MATCH
        // here; query, update and delete then throw rather than act on that row.
        uriMatcher.addURI(PROVIDER_NAME, "game", GAME);
    }

    // the CREATE TABLE statement
    private static HashMap<String, String> GAME_MAP;
    /**
     * IF NOT EXISTS lets the statement run harmlessly on an existing table. Under SQLite's
     * affinity rules the BOOLEAN columns get NUMERIC affinity and the DOUBLE columns get REAL
     * affinity.
     */
    static final String CREATE_GAME_TABLE =
            "CREATE TABLE IF NOT EXISTS " + GAME_TABLE + "(" +
                    GAME_ID + " TEXT NOT NULL, " +
                    GAME_NAME + " TEXT, " +
                    GAME_URL + " TEXT, " +
                    GAME_THUMB_URL + " TEXT, " +
                    GAME_THUMB + " BLOB, " +
                    GAME_DATA + " BLOB, " +
                    GAME_GENRE + " TEXT, " +
                    GAME_RATING + " INTEGER, " +
                    GAME_DATE + " TEXT, " +
                    GAME_DESCRIPTION + " TEXT, " +
                    GAME_LINK + " TEXT, " +
                    GAME_LANGUAGE + " TEXT, " +
                    GAME_IS_FAVORITE + " BOOLEAN," +
                    GAME_LAST_PLAY_DATE + " TEXT, " +
                    GAME_PLAY_DURATION + " INTEGER, " +
                    GAME_STR_DATA1 + " TEXT, " +
                    GAME_STR_DATA2 + " TEXT, " +
                    GAME_STR_DATA3 + " TEXT, " +
                    GAME_INT_DATA1 + " INTEGER, " +
                    GAME_INT_DATA2 + " INTEGER, " +
                    GAME_INT_DATA3 + " INTEGER, " +
                    GAME_DOUBLE_DATA1 + " DOUBLE, " +
                    GAME_DOUBLE_DATA2 + " DOUBLE, " +
                    GAME_DOUBLE_DATA3 + " DOUBLE, " +
                    GAME_FLAG_DATA1 + " BOOLEAN, " +
                    GAME_FLAG_DATA2 + " BOOLEAN, " +
                    GAME_FLAG_DATA3 + " BOOLEAN)";

    //---for uploading its contents to an SQLite database---
    private SQLiteDatabase sqLiteDatabase;

    //---for managing database creation and version management---
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Passing a null factory gives default cursors; DATABASE_VERSION is compared with the
         * version stored in the file to decide between onCreate and onUpgrade.
         */
        public DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file has no schema yet, not on
            // every open.
            db.execSQL(CREATE_GAME_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //---Drop the table that is stored previously---
            db.execSQL("DROP TABLE IF EXISTS " + GAME_TABLE);
            // Recreates the table right after the drop; without this call, later operations on the
            // game table would fail.
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        //---Create the database---
        Context context = getContext();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Opening the database here is what triggers the helper's onCreate or onUpgrade, so the
        // schema exists before any other method runs.
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        // Tells the framework whether the provider loaded.
        return (sqLiteDatabase != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        //---Query the database---
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        // Returns GAME (1) for the base game URI and NO_MATCH for any other URI, which reaches the
        // default branch.
        switch (uriMatcher.match(uri)){
            case GAME:
                sqLiteQueryBuilder.setTables(GAME_TABLE);
                sqLiteQueryBuilder.setProjectionMap(GAME_MAP);
                break;
            default:
                throw new IllegalArgumentException( "Failed Uri" );
        }

        // Null groupBy and having mean rows are returned without grouping; the selection and its
        // arguments are passed to SQLite unchanged.
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection,
                selectionArgs, null, null, sortOrder);
        //---register to watch a content URI---
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor was registered for this URI, so the notifyChange calls in insert, update and
        // delete can prompt observers to requery.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)){
            case GAME:
                long rowID = sqLiteDatabase.insert(GAME_TABLE, "", values);
                //---if added successfully---
                if (rowID>0) {
                    Uri _uri = ContentUris.withAppendedId(CONTENT_URI_GAME, rowID);
                    getContext().getContentResolver().notifyChange(_uri,  null);
                    return _uri;
                }
        }
        // Both failed inserts and non-matching URIs reach this line, because the switch has no
        // default branch. Both cases therefore raise SQLException, unlike the
        // IllegalArgumentException thrown by the other methods.
        throw new SQLException("Error on insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)){
            case GAME:
                break;
            default:
                throw new IllegalArgumentException( "Failed Uri" );
        }
        // A null selection deletes every row in the table; the returned count is the number of
        // rows removed.
        int count = sqLiteDatabase.delete(GAME_TABLE, selection, selectionArgs);
        // Observers are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)){
            case GAME:
                break;
            default:
                throw new IllegalArgumentException( "Failed Uri" );
        }
        // As with delete, a null selection applies the values to every row, and the returned count
        // is the number of rows changed.
        int count = sqLiteDatabase.update(GAME_TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
