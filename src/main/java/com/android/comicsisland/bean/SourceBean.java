/*
 * Serializable record of one source of a comic: its own book id, name, chapter count, view type
 * and url. DirectoryFragment sends book_id as the sourceid and keys downloaded chapters by it.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/** One source of a comic. */
public class SourceBean implements Serializable {
    /** The source's own id of the book. */
    public String book_id;
    public String sourcename;
    public String totalpart;
    /** "3" means the source is read in a web view. */
    public String viewtype;
    public String sourceurl;
}
