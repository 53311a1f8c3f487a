/*
 * Plain holder for one ad's image url, short text and title, with no behavior.
 */
package com.android.comicsisland.advert;

/** One ad's data. */
public class AdBean {
    public String imageUrl;
    public String brief;
    public String title;
}
