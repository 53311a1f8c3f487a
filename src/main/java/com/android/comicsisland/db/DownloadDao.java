/*
 * Keeps the download table, with one row per source id and chapter id. queue adds a chapter as
 * QUEUED, queued lists a book's waiting chapters, and done moves a chapter to DONE with its page
 * list as JSON. pages and downloadedPartIds read back only DONE rows. DownloadStarter drives each
 * chapter from queued to done.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The download table: chapters queued (state 0) and downloaded (state 1, with their pages as JSON). */
public class DownloadDao {

    public static final int QUEUED = 0;
    public static final int DONE = 1;

    public static void queue(LocalDbManager manager, String bookId, String sourceId, String partId) {
        ContentValues values = new ContentValues();
        values.put("bookid", bookId);
        values.put("sourceid", sourceId);
        values.put("partid", partId);
        values.put("state", QUEUED);
        // CONFLICT_IGNORE leaves an existing row untouched, so queueing a chapter that is already
        // queued or already downloaded neither fails nor resets its state.
        manager.open().insertWithOnConflict("download", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The queued chapters of a book, each as {sourceid, partid}. */
    public static List<String[]> queued(LocalDbManager manager, String bookId) {
        List<String[]> parts = new ArrayList<>();
        Cursor cursor = manager.open().rawQuery("SELECT sourceid, partid FROM download WHERE bookid = ? AND state = ?",
                new String[]{bookId, String.valueOf(QUEUED)});
        while (cursor.moveToNext()) {
            // Index 0 is the source id and index 1 the chapter id, matching the select order;
            // DownloadStarter reads them that way.
            parts.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        return parts;
    }

    public static void done(LocalDbManager manager, String sourceId, String partId, String pagesJson) {
        ContentValues values = new ContentValues();
        values.put("state", DONE);
        values.put("pages", pagesJson);
        // The match is on the primary key, so at most one row changes; a chapter that was never
        // queued gets no row here.
        manager.open().update("download", values, "sourceid = ? AND partid = ?", new String[]{sourceId, partId});
    }

    /** The pages of a downloaded chapter as JSON, or null. */
    public static String pages(LocalDbManager manager, String sourceId, String partId) {
        Cursor cursor = manager.open().rawQuery("SELECT pages FROM download WHERE sourceid = ? AND partid = ? AND state = ?",
                new String[]{String.valueOf(sourceId), String.valueOf(partId), String.valueOf(DONE)});
        try {
            // A queued row has no pages yet and gives null, just as a missing row does.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * DirectoryFragment passes these ids to its chapter list as the selected ones.
     */
    public static List<String> downloadedPartIds(LocalDbManager manager, String sourceId) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = manager.open().rawQuery("SELECT partid FROM download WHERE sourceid = ? AND state = ?",
                new String[]{String.valueOf(sourceId), String.valueOf(DONE)});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }
}
