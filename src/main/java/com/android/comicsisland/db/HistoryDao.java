/*
 * Keeps one history row per book. save overwrites the chapter id and page read last, and query
 * returns them as a HistoryBean, or null when the book has never been read.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.HistoryBean;

/** The history table: the chapter and page read last in each book. */
public class HistoryDao {

    public static HistoryBean query(LocalDbManager manager, String bookId) {
        Cursor cursor = manager.open().rawQuery("SELECT cid, clickpid FROM history WHERE bookid = ?", new String[]{String.valueOf(bookId)});
        try {
            if (!cursor.moveToFirst()) {
                // Null means the book has no reading yet; DirectoryFragment then marks no current
                // chapter.
                return null;
            }
            HistoryBean history = new HistoryBean();
            history.CID = cursor.getString(0);
            history.CLICKPID = cursor.getInt(1);
            return history;
        } finally {
            cursor.close();
        }
    }

    public static void save(LocalDbManager manager, String bookId, String partId, int page) {
        ContentValues values = new ContentValues();
        values.put("bookid", bookId);
        values.put("cid", partId);
        values.put("clickpid", page);
        // replace on the bookid primary key keeps only the latest position: saving chapter "7"
        // page 3 and then chapter "8" page 0 leaves just the second.
        manager.open().replace("history", null, values);
    }
}
