/*
 * Serializable wrapper for the chapter list that a parts reply gives for one source.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

/** A source's chapter list. */
public class BookPartBean implements Serializable {
    public List<PartInfoBean> bookPartList;
}
