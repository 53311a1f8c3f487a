/*
 * Collects a problem description and an email from the user, then posts them as feedback to the
 * server and handles the reply. onCreate reads an optional book name from the launching intent
 * before building the views. The submit button runs submitReport, which validates the input,
 * gathers the app version and device details, and sends a URL-encoded JSON body through
 * postRequest. The reply comes back through onResponse, which closes the screen only when the JSON
 * code is "200".
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.NetworkUtils;
import com.android.comicsisland.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprotActivity extends BaseActivity {

	private EditText problemEdit;
    private EditText emailEdit;
    private TextView userInfoView;
    /**
     * Starts empty, but loadBookName overwrites it with whatever the "book" extra holds, so it is
     * null when the intent lacks that extra.
     */
    private String bookName = "";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ativity_reprot);
        loadBookName();
		initViews();
	}

    private void loadBookName(){
        Intent intent = getIntent();
        if(intent != null){
            // getStringExtra returns null when the extra is missing, and the string concatenation
            // in submitReport then writes "null" in the book slot.
            bookName = intent.getStringExtra("book");
        }
    }
	private void initViews() {
		problemEdit = (EditText)findViewById(R.id.edit_problem);
        emailEdit = (EditText)findViewById(R.id.edit_email);
        userInfoView  = (TextView)findViewById(R.id.tv_user_info);
        userInfoView.setText(getTipText());
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    private String getTipText() {
        return "Please let us know If you\n" +
                "* flag some content as inappropriate\n" +
                "* have any suggestions\n" +
                "* find some bugs or errors\n" +
                "* want to recommend to us the comics/genres you love.\n";
    }

    /**
     * Checks the problem before the email, so only the first missing field is reported per tap.
     * With no network the method returns without posting and without showing a message.
     */
    private void submitReport() {
        String problem = problemEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(problem)) {
            ToastUtils.show(this, "please input problem");
        } else if (TextUtils.isEmpty(email)) {
            ToastUtils.show(this, "please input email");
        } else {
            //提交问题
            boolean enable = true;
            PackageManager pm = getPackageManager();
            // Stays empty if the package lookup fails, so the report is still sent with a blank
            // version.
            String version = "";
            try {
                PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!CommonUtils.isNetworkAvailable(this)) {  //网络连接异常
                enable = false;
            }
            if (enable) {
                pendingTasks.clear();
                //提交内容
                JSONObject paramJson = new JSONObject();
                try {
                    // The three parts are joined with "##", for example "crash on
                    // open##SomeBook##Phone Model：...", so the text, the book name and the device
                    // block stay apart in one field.
                    paramJson.put("content", problem + "##" + bookName + "##" + buildReportInfo(version));
                    paramJson.put("qq", email);
                    paramJson.put("version", version);
                    paramJson.put("feedtype", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The whole JSON text is URL-encoded as a single value; the reply to this
                    // request, sent with request code -1, arrives in onResponse.
                    String param = URLEncoder.encode(paramJson.toString(), "utf-8");
                    String url = AppConfig.serverUrl + AppConfig.feedbackApi;
                    postRequest(url, param, true, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one line per field, each ending in a newline, and the block becomes the last "##"
     * part of the content.
     */
    private String buildReportInfo(String version) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Phone Model：").append(Build.MODEL).append("\n");
        buffer.append("System Version：").append(Build.VERSION.RELEASE).append("\n");
        buffer.append("ID：").append( AppConfig.userInfo.uid).append("\n");
        buffer.append("APP Version：").append(version).append("\n");
        buffer.append("Network：").append(NetworkUtils.getNetworkType(this)).append("\n");
        return buffer.toString();
    }
    /**
     * 处理返回结果
     */
    @Override
    protected void onResponse (String result, int requestCode) {
        super.onResponse(result, requestCode);
        // A null result shows the retry message. Otherwise only the string "200" in the reply's
        // code field counts as success.
        if(result == null){
            showMessage("Please try again later.", 0);
        }else {
            String code = CommonUtils.getJsonString(result, "code");
            if ("200".equals(code)) {
                showToast("submit succeed");
                finish();
            } else {
                // The screen stays open on failure, so the typed text remains for another submit.
                showToast("submit failed");
            }
        }
    }
}
