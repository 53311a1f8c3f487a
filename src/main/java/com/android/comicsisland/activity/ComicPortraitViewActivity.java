package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ReadPageAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.db.DownloadDao;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/** The comic reader: a chapter's pages in a list, from the server or from the downloaded files. */
public class ComicPortraitViewActivity extends BaseActivity {

    public BigBookBean bookInfo;
    public String sourceKey;
    public String bookId;
    public String partId;
    public String sourceName;
    public int pageIndex;
    public View progressLayout;
    public ProgressBar progressBar;
    private int startId;
    private List<SourceReadBean> pages = new ArrayList<>();
    private ListView listView;
    private TextView pageInfo;
    private LocalDbManager db;

    public static void start(Context context, BigBookBean book, String partId, int startId, List<PartInfoBean> parts) {
        Intent intent = new Intent(context, ComicPortraitViewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("partId", partId);
        intent.putExtra("startId", startId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        listView = (ListView) findViewById(R.id.read_list);
        pageInfo = (TextView) findViewById(R.id.page_info);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        bookInfo = (BigBookBean) getIntent().getSerializableExtra("book");
        partId = getIntent().getStringExtra("partId");
        startId = getIntent().getIntExtra("startId", 0);
        bookId = bookInfo.bigbook_id;
        sourceName = bookInfo.source.sourcename;
        sourceKey = DeviceUtils.getDeviceId(this);
        db = LocalDbManager.getInstance(this);
        String downloaded = DownloadDao.pages(db, bookInfo.source.book_id, partId);
        if (downloaded != null) {
            showPages(downloaded);
        } else {
            loadPages();
        }
    }

    private void loadPages() {
        postRequest(AppConfig.serverUrl + AppConfig.pagesApi, ApiRequests.params("bookid", bookId, "sourceid",
                bookInfo.source.book_id, "partid", partId, "userid", AppConfig.user.uid), true, 1);
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (replyOk(json)) {
            showPages(CommonUtils.getJsonValue(json, "info"));
        }
    }

    private void showPages(String json) {
        pages = JsonUtils.fromJsonType(json, new TypeToken<ArrayList<SourceReadBean>>() {
        }.getType());
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        listView.setAdapter(new ReadPageAdapter(this, pages, imageLoader, new ImageOptionsBuilder().build(R.color.none_color,
                false, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565), height, width, listView));
        listView.setSelection(startId < pages.size() ? startId : 0);
    }

    /** Shows the page shown last and keeps it as the reading history of the book. */
    public void updatePageInfo(int position) {
        pageIndex = position;
        pageInfo.setText((position + 1) + "/" + pages.size());
        HistoryDao.save(db, bookId, partId, position);
    }

    /** Loads the chapter again from its source. */
    public void switchSource() {
        loadPages();
    }

    public void showLoadFail(FailReason failReason, RelativeLayout failLayout, TextView failText, TextView pageNo) {
        failLayout.setVisibility(View.VISIBLE);
        failText.setText(getString(R.string.image_not_found) + " (" + failReason.getType() + ")");
        pageNo.setVisibility(View.GONE);
    }

    public void hideLoadFail(RelativeLayout failLayout, TextView failText, TextView pageNo) {
        failLayout.setVisibility(View.GONE);
        pageNo.setVisibility(View.VISIBLE);
    }

    public void onPageImageLoaded() {
        progressLayout.setVisibility(View.GONE);
    }
}
