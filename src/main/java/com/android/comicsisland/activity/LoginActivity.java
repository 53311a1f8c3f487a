/*
 * The submit button posts the trimmed name and the password to the login API. On a 200 reply the
 * user from "info" is copied into the shared AppConfig.user, which other screens read. It is also
 * saved to the same "user" preferences that ComicsApplication reads at start, so the sign-in
 * survives a restart. Then a RefreshEvent aimed at BookDetailActivity is posted, RESULT_OK is set
 * and the screen closes.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.comicsisland.entitys.RefreshEvent;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;

import de.greenrobot.event.EventBus;

/** Signs in against the server and fills the one user object. */
public class LoginActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed; the password is sent exactly as typed.
                postRequest(AppConfig.serverUrl + AppConfig.loginApi, ApiRequests.params("username",
                        nameEdit.getText().toString().trim(), "password", passwordEdit.getText().toString()), true, 1);
            }
        });
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (replyOk(json)) {
            AppConfig.User signedIn = JsonUtils.fromJson(CommonUtils.getJsonValue(json, "info"), AppConfig.User.class);
            // The shared AppConfig.user object is kept and only its fields change, so any
            // reference to it sees the new sign-in.
            AppConfig.user.uid = signedIn.uid;
            AppConfig.user.screenname = signedIn.screenname;
            AppConfig.user.profileimageurl = signedIn.profileimageurl;
            // apply writes in the background; this run uses the in-memory AppConfig.user fields
            // set above.
            getSharedPreferences("user", MODE_PRIVATE).edit().putString("uid", signedIn.uid)
                    .putString("screenname", signedIn.screenname).putString("profileimageurl", signedIn.profileimageurl).apply();
            EventBus.getDefault().post(new RefreshEvent(BookDetailActivity.class.getSimpleName(), BookDetailActivity.LOGIN_REFRESH_CODE));
            setResult(RESULT_OK);
            finish();
        }
    }
}
