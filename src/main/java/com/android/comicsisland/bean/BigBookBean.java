/*
 * Serializable model of one comic from the detail reply, with most values kept as strings and its
 * current source nested inside. hasNewSource compares two copies of the same book to decide
 * whether its source has changed.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import java.io.Serializable;

/** A comic ("big book") as the detail reply gives it. */
public class BigBookBean implements Serializable {
    public String bigbook_id;
    public String bigbook_name;
    public String coverurl;
    public String subject_name;
    public String description;
    public String bigbookview;
    public String currentprice;
    /** "1" when the comic is finished. */
    public String status;
    public String discusscount;
    public int isbanbook;
    public String booklevel;
    public String buytype;
    public String chargetype;
    /** JSON text with extra header data, such as "xqytt". */
    public String extension;
    public SourceBean source;

    /** True when the other copy of this book comes with another source or another number of parts. */
    public boolean hasNewSource(BigBookBean other) {
        // If other has no source, the result is never true; if this copy has no source but other
        // does, the result is always true. For example, the same book_id with totalpart "40"
        // against "41" gives true.
        if (other == null || other.source == null) {
            return false;
        }
        return source == null || !TextUtils.equals(source.book_id, other.source.book_id)
                || !TextUtils.equals(source.totalpart, other.source.totalpart);
    }
}
