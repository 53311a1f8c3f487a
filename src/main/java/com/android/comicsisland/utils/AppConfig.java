/*
 * Holds process-wide mutable state: the signed-in user, the server base URL, and the relative API
 * paths that callers append to it. Everything is static, so any write is seen at once by every
 * caller, including tests that point serverUrl at a local server.
 */
package com.android.comicsisland.utils;

/** Global settings and the signed-in user. serverUrl is set from the server_url setting when the app starts. */
public class AppConfig {

    /** The signed-in user; uid is empty while nobody is signed in. */
    public static class User {
        public String uid = "";
        public String screenname = "";
        public String profileimageurl = "";
    }

    /**
     * Callers change the fields of this one object; the reference itself never changes.
     */
    public static final User user = new User();
    /** The same user object as {@link #user}. */
    public static final User userInfo = user;

    /**
     * API paths are appended to this with no separator, so any slash between them must come from
     * this value.
     */
    public static String serverUrl = "";

    public static String detailApi = "comics/detail";
    public static String partsApi = "comics/parts";
    public static String pagesApi = "comics/pages";
    public static String loginApi = "user/login";
    public static String accountApi = "user/account";
    public static String bookrackApi = "user/bookrack";
    public static String feedbackApi = "feedback";
    public static String commentApi = "comment/post";
    public static String homeApi = "home";
    public static String configApi = "config";
    public static String reportApi = "report";
    public static String buyApi = "pay/buy";
    public static String vipApi = "pay/vip";
    public static String weiboApi = "weibo/detail";
}
