/*
 * Plain fields of a banner entry: its name, title and image url next to the comic id.
 */
package com.android.comicsisland.bean;

/** A shop banner or top entry; bookid names the comic it opens. */
public class BookShopBannerBean {
    public String bookid;
    public String name;
    public String title;
    public String imageurl;
}
