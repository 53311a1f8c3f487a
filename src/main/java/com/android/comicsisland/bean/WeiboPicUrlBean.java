/*
 * Serializable holder for the small-picture url of one blog picture.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/** A blog picture. */
public class WeiboPicUrlBean implements Serializable {
    public String smallpictureurl;
}
