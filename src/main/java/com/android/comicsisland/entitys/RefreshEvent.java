/*
 * Carries a target screen name and an int code; both are set once by the constructor.
 */
package com.android.comicsisland.entitys;

/** An EventBus event aimed at the screen whose simple class name is target. */
public class RefreshEvent {
    public String target;
    public int code;

    public RefreshEvent(String target, int code) {
        this.target = target;
        this.code = code;
    }
}
