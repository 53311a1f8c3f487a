/*
 * onCreate reads the book and chapter from the intent and first asks DownloadDao for the chapter's
 * stored page list; if one exists the pages come from it, otherwise loadPages asks the server.
 * Both paths end in showPages, which parses the page JSON and gives it to a ReadPageAdapter. The
 * adapter calls back into this activity to show or hide load failures, hide the progress layout
 * and record the page built. Request code 1 carries the page list and code 2 the book detail that
 * switchSource uses to move to the next source. onPause writes the first visible page to the
 * history table.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ReadPageAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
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
    /**
     * Where the list opens: the "startId" extra at first, then the first visible position when the
     * source is switched, so the reader stays at the same page index.
     */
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
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0-based, so with the first of 20 pages on screen the label
                // reads 1/20; an empty list shows nothing.
                pageInfo.setText(totalItemCount == 0 ? "" : (firstVisibleItem + 1) + "/" + totalItemCount);
            }
        });
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        bookInfo = (BigBookBean) getIntent().getSerializableExtra("book");
        partId = getIntent().getStringExtra("partId");
        startId = getIntent().getIntExtra("startId", 0);
        bookId = bookInfo.bigbook_id;
        sourceName = bookInfo.source.sourcename;
        // The device id, sent as sourceKey with the book-detail request in switchSource.
        sourceKey = DeviceUtils.getDeviceId(this);
        db = LocalDbManager.getInstance(this);
        // Keyed by the source's book id and the chapter, not the bigbook id. Since showPages
        // parses both results the same way, the stored text must be the same SourceReadBean array
        // the server sends under "info".
        String downloaded = DownloadDao.pages(db, bookInfo.source.book_id, partId);
        if (downloaded != null) {
            showPages(downloaded);
        } else {
            loadPages();
        }
    }

    private void loadPages() {
        // Sent with code 1; the reply's "info" holds the page list.
        postRequest(AppConfig.serverUrl + AppConfig.pagesApi, ApiRequests.params("bookid", bookId, "sourceid",
                bookInfo.source.book_id, "partid", partId, "userid", AppConfig.user.uid), true, 1);
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (replyOk(json)) {
            // Code 1 is the page list; any other code reaching here is the book-detail reply that
            // switchSource requests with code 2.
            if (requestCode == 1) {
                showPages(CommonUtils.getJsonValue(json, "info"));
                return;
            }
            // The reply of switchSource: the book's sources, of which the one after the current is read.
            List<SourceBean> sources = JsonUtils.fromJsonType(JsonUtils.getField(CommonUtils.getJsonValue(json, "info"),
                    "comicssource"), new TypeToken<ArrayList<SourceBean>>() {
            }.getType());
            // Stays the first source when the current one is not in the list.
            SourceBean next = sources.get(0);
            for (int i = 0; i < sources.size(); i++) {
                if (TextUtils.equals(sources.get(i).book_id, bookInfo.source.book_id)) {
                    // The modulo wraps around: with three sources and the current one at index 2,
                    // next is index 0; with a single source it is that same source.
                    next = sources.get((i + 1) % sources.size());
                }
            }
            bookInfo.source = next;
            sourceName = next.sourcename;
            // Read before the new pages replace the adapter, so showPages reopens at the same
            // index when the new source has that many pages.
            startId = listView.getFirstVisiblePosition();
            loadPages();
        }
    }

    private void showPages(String json) {
        // pages is replaced on each call, so after a source switch the adapter holds only the new
        // source's pages.
        pages = JsonUtils.fromJsonType(json, new TypeToken<ArrayList<SourceReadBean>>() {
        }.getType());
        // The screen's pixel size goes to the adapter, with height passed before width.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // RGB_565 and power-of-two sampling cut the memory each decoded page takes, which adds up
        // in a long list of full-width images.
        listView.setAdapter(new ReadPageAdapter(this, pages, imageLoader, new ImageOptionsBuilder().build(R.color.none_color,
                false, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565), height, width, listView));
        // An out-of-range start, such as 30 in a 20-page chapter, opens at the first page instead.
        listView.setSelection(startId < pages.size() ? startId : 0);
    }

    /** Keeps the page built last for the load-log reports. */
    public void updatePageInfo(int position) {
        pageIndex = position;
    }

    /** Keeps the page shown first as the reading history of the book. */
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is saved for a chapter whose pages never loaded.
        if (listView.getCount() > 0) {
            HistoryDao.save(db, bookId, partId, listView.getFirstVisiblePosition());
        }
    }

    /** Loads the chapter from the book's next source (the same one when it has only one). */
    public void switchSource() {
        // Code 2 routes the reply into the source-choosing branch of onResponse; the current
        // source's book id and the device id go with it.
        ApiRequests.requestBookDetail(this, bookId, null, bookInfo.source.book_id, sourceKey, AppConfig.user.uid, false, 2);
    }

    public void showLoadFail(FailReason failReason, RelativeLayout failLayout, TextView failText, TextView pageNo) {
        failLayout.setVisibility(View.VISIBLE);
        // The label adds the loader's fail type, such as IO_ERROR or DECODING_ERROR, after the
        // not-found text.
        failText.setText(getString(R.string.image_not_found) + " (" + failReason.getType() + ")");
        pageNo.setVisibility(View.GONE);
    }

    /**
     * failText is left as it was; only the visibility of the layout and the page number changes.
     */
    public void hideLoadFail(RelativeLayout failLayout, TextView failText, TextView pageNo) {
        failLayout.setVisibility(View.GONE);
        pageNo.setVisibility(View.VISIBLE);
    }

    public void onPageImageLoaded() {
        // Any page finishing its load hides the shared progress layout; nothing here shows it
        // again.
        progressLayout.setVisibility(View.GONE);
    }
}
