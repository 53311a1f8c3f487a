/*
 * Every screen extends this class to get one request path. postRequest wraps the call in a
 * callback, records it in pendingTasks and hands it to NetworkUtils.sendAsync. When the reply
 * comes, the callback removes itself and, only if it was still recorded, calls the subclass's
 * onResponse with the request code that tells replies apart. onDestroy empties pendingTasks before
 * the screen goes, so a late reply is dropped instead of reaching a finished screen. Each instance
 * is also listed in ActivityStack from onCreate to onDestroy.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NetworkUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The app's base screen: image loader, toasts, and server requests whose replies arrive in onResponse. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses pass small codes such as 1 and 2 for their own requests, so these large values
     * stay distinct from them in onResponse.
     */
    public static final int REQUEST_USER_ACCOUNT = 10000000;
    public static final int REQUEST_SYNC_COLLECTION = 10000001;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /** Requests whose replies are still wanted; clearing it drops their replies. */
    protected final List<NetworkUtils.Callback> pendingTasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        pendingTasks.clear();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    /** Sends the request on a background thread; its reply, or null when none came, goes to onResponse. */
    public void postRequest(String url, String param, boolean post, final int requestCode) {
        NetworkUtils.Callback task = new NetworkUtils.Callback() {
            @Override
            public void onReply(String reply) {
                // remove returns false once onDestroy has cleared the list, so a reply after the
                // screen is gone never reaches onResponse; it also lets each callback deliver at
                // most once.
                if (pendingTasks.remove(this)) {
                    onResponse(reply, requestCode);
                }
            }
        };
        pendingTasks.add(task);
        NetworkUtils.sendAsync(url, param, post, task);
    }

    /**
     * Empty here; subclasses override it, call super and branch on requestCode.
     */
    protected void onResponse(String json, int requestCode) {
    }

    /** True for a "200" reply; otherwise toasts the server's message, or the network error when no reply came. */
    protected boolean replyOk(String json) {
        if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
            return true;
        }
        // Example: a reply whose code is "500" toasts its "code_msg" value and returns false.
        showToast(json == null ? getString(R.string.netWrong) : CommonUtils.getJsonValue(json, "code_msg"));
        return false;
    }

    public void requestUserAccount(String uid) {
        // A null or empty uid sends nothing, so onResponse never sees REQUEST_USER_ACCOUNT for it.
        if (!TextUtils.isEmpty(uid)) {
            postRequest(AppConfig.serverUrl + AppConfig.accountApi, ApiRequests.params("userid", uid), false, REQUEST_USER_ACCOUNT);
        }
    }

    /** Adds ("1") or removes ("0") the book on the user's bookrack on the server. */
    public void syncCollection(String bookId, String flag) {
        // Sent as a POST with the current AppConfig user's uid; the reply arrives in onResponse
        // under REQUEST_SYNC_COLLECTION.
        postRequest(AppConfig.serverUrl + AppConfig.bookrackApi, ApiRequests.params("userid", AppConfig.user.uid,
                "bookid", bookId, "flag", flag), true, REQUEST_SYNC_COLLECTION);
    }

    public void showToast(String message) {
        ToastUtils.showMessage(this, message);
    }

    /**
     * Unlike showToast, which goes through ToastUtils, this shows a plain Toast for the given
     * length.
     */
    public void showMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }
}
