/*
 * Serializable record of one chapter as the parts reply gives it. It holds the prices, the VIP and
 * purchase flags as strings, the limited flag, and the cover, time and praise count. Getters
 * expose the id, the name and the limited flag.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/** One chapter. */
public class PartInfoBean implements Serializable {
    public String part_id;
    public String name;
    /** Empty or "0" for a free chapter. */
    public String currentprice;
    public String sourceprice;
    /** "1" for a chapter that monthly VIP users read free. */
    public String monthtype;
    /** "1" when the user bought it. */
    public String buy;
    public String chapterbuytype;
    public boolean islimited;
    public String partcoverurl;
    public String createtime;
    public String praisenumber;

    public String getPart_id() {
        return part_id;
    }

    public String getName() {
        return name;
    }

    public boolean getIslimited() {
        return islimited;
    }
}
