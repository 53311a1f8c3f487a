/*
 * Plain holder of a category subject's id, name and cover image url.
 */
package com.android.comicsisland.bean;

/** A category subject. */
public class CgySubjectModel {
    public String subjectid;
    public String name;
    public String cover2url;
}
