/*
 * Serializable bundle of what the buy-chapter dialog needs: the book, the chapter or batch of
 * chapters, their prices and types, and the user's deposit and present balances. The constructor
 * sets every field except chargetype, which stays null until it is assigned.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

/** What the buy-chapter dialog is given. */
public class VipPartReadBean implements Serializable {
    public String booklevel;
    public List<PartInfoBean> parts;
    public String partName;
    public String partCover;
    public String price;
    public String deposit;
    public String present;
    public String sourceBookId;
    public String partId;
    public String buytype;
    public String monthtype;
    public String sourceprice;
    public boolean batch;
    public List<String> batchPartIds;
    public String bookId;
    public String bookName;
    public String chargetype;

    /**
     * Arguments map in order onto the fields of the same name. Since many String arguments sit in
     * a row, swapped arguments still compile, so callers must keep this order.
     */
    public VipPartReadBean(String booklevel, List<PartInfoBean> parts, String partName, String partCover, String price,
                           String deposit, String present, String sourceBookId, String partId, String buytype,
                           String monthtype, String sourceprice, boolean batch, List<String> batchPartIds,
                           String bookId, String bookName) {
        this.booklevel = booklevel;
        this.parts = parts;
        this.partName = partName;
        this.partCover = partCover;
        this.price = price;
        this.deposit = deposit;
        this.present = present;
        this.sourceBookId = sourceBookId;
        this.partId = partId;
        this.buytype = buytype;
        this.monthtype = monthtype;
        this.sourceprice = sourceprice;
        this.batch = batch;
        this.batchPartIds = batchPartIds;
        this.bookId = bookId;
        this.bookName = bookName;
    }
}
