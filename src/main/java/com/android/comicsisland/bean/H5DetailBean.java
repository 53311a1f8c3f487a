/*
 * Plain holder for a comic's H5 game: its version string and url.
 */
package com.android.comicsisland.bean;

/** The H5 game of a comic. */
public class H5DetailBean {
    public String version;
    public String h5url;
}
