package com.android.comicsisland.bean;

/** The VIP configuration. */
public class VipConfigBean {
}
