/*
 * Lets the user confirm a monthly VIP order. onCreate shows the balance text passed in the
 * "overdaodan" extra. On submit, it posts the user id and the "rechargeFlag" extra to the VIP api
 * through the base activity. The reply arrives in onResponse, and an accepted reply closes the
 * screen with RESULT_OK so the opener learns the order went through.
 */
package com.android.comicsisland.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;

/** The VIP order screen: shows the balance and asks the billing service for a monthly VIP. */
public class OrderVipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_vip);
        ((TextView) findViewById(R.id.vip_balance)).setText(getIntent().getStringExtra("overdaodan"));
        findViewById(R.id.vip_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRequest(AppConfig.serverUrl + AppConfig.vipApi, ApiRequests.params("userid", AppConfig.user.uid,
                        "rechargeflag", getIntent().getStringExtra("rechargeFlag")), true, 1);
            }
        });
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        // A reply that replyOk rejects leaves the screen open, so the user can submit again.
        if (replyOk(json)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
