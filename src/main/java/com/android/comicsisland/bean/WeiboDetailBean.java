/*
 * A post holds text and a picture list, and forwardinfo nests a whole post of the same shape, so
 * forwards can chain.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;

/** A blog post; type "3" forwards forwardinfo. */
public class WeiboDetailBean {
    public String id;
    public String type;
    public String content;
    public ArrayList<WeiboPicUrlBean> picurls;
    public WeiboDetailBean forwardinfo;
}
