/*
 * One page image as the pages reply lists it. After saving a page, DownloadStarter rewrites imgurl
 * and url to a local file url and sets isCompressedFile.
 */
package com.android.comicsisland.bean;

/** One page image of a chapter. */
public class SourceReadBean {
    public String imgurl;
    public String url;
    public String width;
    public String height;
    public String referer;
    /** "1" when a downloaded page is stored compressed. */
    public String isCompressedFile;
}
