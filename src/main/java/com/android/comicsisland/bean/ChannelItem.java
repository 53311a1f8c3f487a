/*
 * Holds a channel's name, with a getter for code that reads it through a method.
 */
package com.android.comicsisland.bean;

/** A channel. */
public class ChannelItem {
    public String name;

    public String getName() {
        return name;
    }
}
