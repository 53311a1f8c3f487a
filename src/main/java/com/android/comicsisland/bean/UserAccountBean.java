/*
 * Plain holder of the account's monthly flag and its deposit and present values, all as strings.
 */
package com.android.comicsisland.bean;

/** The user's account. */
public class UserAccountBean {
    public String ismonthly;
    public String usingdeposit;
    public String usingpresent;
}
