/*
 * Owns the app's SQLite file "comics.db" at version 1 and creates its three tables. getInstance
 * hands out one helper per application context, and open keeps one writable connection that every
 * DAO here shares.
 */
package com.android.comicsisland.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local database: bookrack, reading history and downloads. */
public class LocalDbManager extends SQLiteOpenHelper {

    private static LocalDbManager instance;
    private final Context context;
    private SQLiteDatabase db;

    private LocalDbManager(Context context) {
        super(context, "comics.db", null, 1);
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized LocalDbManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The helper holds only the application context; a new instance is made only when none
        // exists or the application context differs.
        if (instance == null || instance.context != app) {
            instance = new LocalDbManager(app);
        }
        return instance;
    }

    public synchronized SQLiteDatabase open() {
        // A closed connection is reopened, so DAOs can call open before every query without
        // tracking its state.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookrack (bookid TEXT PRIMARY KEY, name TEXT, cover TEXT, sourceid TEXT)");
        db.execSQL("CREATE TABLE history (bookid TEXT PRIMARY KEY, cid TEXT, clickpid INTEGER)");
        // The composite key lets one chapter id appear under several sources while keeping each
        // (sourceid, partid) pair unique, which DownloadDao's CONFLICT_IGNORE and its single-row
        // update rely on.
        db.execSQL("CREATE TABLE download (sourceid TEXT, partid TEXT, bookid TEXT, state INTEGER, pages TEXT,"
                + " PRIMARY KEY (sourceid, partid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
