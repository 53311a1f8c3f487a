/*
 * On create it requests the post named by the "weiboid" extra, and onResponse fills the screen
 * from the reply's "info": first the content text, then a picture grid.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.adapter.WeiboImageAdapter;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageOptionsUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ScreenUtils;

/** One blog post ("weiboid") with its pictures, or the forwarded post's pictures. */
public class NewWeiboDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_detail);
        // false means the request is not sent as a POST; code 1 is the only request here.
        postRequest(AppConfig.serverUrl + AppConfig.weiboApi, ApiRequests.params("id", getIntent().getStringExtra("weiboid")), false, 1);
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        // On failure replyOk has already shown a toast, and the screen stays empty.
        if (!replyOk(json)) {
            return;
        }
        WeiboDetailBean detail = JsonUtils.fromJson(CommonUtils.getJsonValue(json, "info"), WeiboDetailBean.class);
        ((TextView) findViewById(R.id.weibo_content)).setText(detail.content);
        WeiboImageAdapter adapter = new WeiboImageAdapter(this, detail, imageLoader, ImageOptionsUtils.getCoverOptions(),
                ScreenUtils.getScreenWidth(this), 0);
        // Posts of type "3" show the forwarded post's pictures; every other type shows its own.
        adapter.setList("3".equals(detail.type) ? detail.forwardinfo.picurls : detail.picurls);
        ((GridView) findViewById(R.id.weibo_pic_grid)).setAdapter(adapter);
    }
}
