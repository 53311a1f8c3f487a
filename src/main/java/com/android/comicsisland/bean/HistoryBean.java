/*
 * Filled by HistoryDao.query from the cid and clickpid columns of the history table.
 */
package com.android.comicsisland.bean;

/** A local reading-history row: the chapter read last and the page in it. */
public class HistoryBean {
    public String CID;
    public int CLICKPID;

    public String getCID() {
        return CID;
    }
}
