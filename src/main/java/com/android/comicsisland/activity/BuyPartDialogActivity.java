/*
 * Opened through start with startActivityForResult, it reads the chapter from the "part" extra,
 * fills the name, price and balance texts from it, and posts the buy request with that chapter's
 * ids and price when submit is tapped. Only a reply with code 200 sets RESULT_OK and closes the
 * dialog, so the caller learns of a purchase from the result; any other reply leaves it open with
 * the toast from replyOk.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;

/** The buy-chapter dialog: shows the chapter, its price and the balance, and asks the billing service to buy it. */
public class BuyPartDialogActivity extends BaseActivity {

    private VipPartReadBean part;

    /**
     * requestCode is the caller's own; it comes back with RESULT_OK in the caller's
     * onActivityResult after a buy.
     */
    public static void start(Activity activity, VipPartReadBean part, int requestCode) {
        Intent intent = new Intent(activity, BuyPartDialogActivity.class);
        intent.putExtra("part", part);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_part);
        part = (VipPartReadBean) getIntent().getSerializableExtra("part");
        ((TextView) findViewById(R.id.buy_part_name)).setText(part.bookName + " " + part.partName);
        ((TextView) findViewById(R.id.buy_price)).setText(getString(R.string.price, part.price));
        ((TextView) findViewById(R.id.buy_balance)).setText(getString(R.string.balance, part.deposit, part.present));
        findViewById(R.id.buy_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is the only request this screen sends, so onResponse does not check it;
                // each tap sends another request.
                postRequest(AppConfig.serverUrl + AppConfig.buyApi, ApiRequests.params("userid", AppConfig.user.uid,
                        "bookid", part.bookId, "sourceid", part.sourceBookId, "partid", part.partId, "price", part.price), true, 1);
            }
        });
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (replyOk(json)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
