/*
 * Reads and writes the bookrack table through the shared LocalDbManager connection. contains
 * checks whether a book id is collected, add stores a book with the id of the source it was
 * collected from, and remove deletes the book's row.
 */
package com.android.comicsisland.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.SourceBean;

/** The bookrack table: the collected books. */
public class BookrackDao {

    public static boolean contains(LocalDbManager manager, String bookId) {
        // Only whether a row exists matters, so the query selects a constant; String.valueOf turns
        // a null id into the text "null".
        Cursor cursor = manager.open().rawQuery("SELECT 1 FROM bookrack WHERE bookid = ?", new String[]{String.valueOf(bookId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static void add(LocalDbManager manager, BigBookBean book, SourceBean source) {
        ContentValues values = new ContentValues();
        values.put("bookid", book.bigbook_id);
        values.put("name", book.bigbook_name);
        values.put("cover", book.coverurl);
        values.put("sourceid", source.book_id);
        // replace acts as insert-or-replace on the bookid primary key, so adding a collected book
        // again overwrites its name, cover and source id instead of failing.
        manager.open().replace("bookrack", null, values);
    }

    public static void remove(LocalDbManager manager, String bookId) {
        manager.open().delete("bookrack", "bookid = ?", new String[]{bookId});
    }
}
