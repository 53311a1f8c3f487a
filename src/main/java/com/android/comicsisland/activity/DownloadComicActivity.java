/*
 * The chapter list comes from the "bookPartBean" extra or, when that is absent, from a request to
 * the parts API. Two lists drive the marks. marked starts as the chapters DownloadDao already
 * holds and is handed to the adapter as its selected ids, while chosen holds only taps not yet
 * queued. download queues each chosen chapter and clears chosen. It then runs DownloadStarter off
 * the main thread and, once that returns, reloads marked from the database and sets RESULT_OK.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.adapter.PartListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.db.DownloadDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.download.DownloadStarter;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.igeek.hfrecyleviewlib.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Lists a book's chapters; a tap chooses one, and Download fetches the chosen ones' pages to files. */
public class DownloadComicActivity extends BaseActivity {

    private BigBookBean book;
    private LocalDbManager db;
    private PartListAdapter adapter;
    private BookPartBean parts;
    /** The downloaded chapters and the chosen ones, which the list marks. */
    private final List<String> marked = new ArrayList<>();
    /**
     * Always a subset of marked: a tap adds to both, a second tap removes from both, and download
     * empties it.
     */
    private final List<String> chosen = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        book = (BigBookBean) getIntent().getSerializableExtra("bigBookBean");
        db = LocalDbManager.getInstance(this);
        ((TextView) findViewById(R.id.download_title)).setText(book.bigbook_name);
        adapter = new PartListAdapter(R.layout.item_part, book);
        adapter.setCurrentPartId(getIntent().getStringExtra("partid"));
        // The source's book id keys the download records, the same key the reader uses to find
        // downloaded pages.
        marked.addAll(DownloadDao.downloadedPartIds(db, book.source.book_id));
        adapter.setSelectedPartIds(marked);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String partId = parts.bookPartList.get(position).getPart_id();
                // A tap on a chosen chapter unchooses it. A tap on an already downloaded chapter
                // changes nothing, so it cannot be queued again. Any other tap chooses it.
                if (chosen.remove(partId)) {
                    marked.remove(partId);
                } else if (!marked.contains(partId)) {
                    chosen.add(partId);
                    marked.add(partId);
                }
                adapter.notifyItemChanged(position);
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.download_part_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.download_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // A tap reads parts to turn the list position into a chapter id.
        parts = (BookPartBean) getIntent().getSerializableExtra("bookPartBean");
        if (parts != null) {
            adapter.setData(parts.bookPartList);
        } else {
            // Sent only when no list came with the intent; the reply fills parts in onResponse.
            postRequest(AppConfig.serverUrl + AppConfig.partsApi, ApiRequests.params("bookid", book.bigbook_id,
                    "sourceid", book.source.book_id, "userid", AppConfig.user.uid), true, 1);
        }
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        // Checks the code directly instead of calling replyOk, so a failed request leaves the list
        // empty with no toast.
        if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
            parts = JsonUtils.fromJson(CommonUtils.getJsonValue(json, "info"), BookPartBean.class);
            adapter.setData(parts.bookPartList);
        }
    }

    private void download() {
        for (String partId : chosen) {
            // Each chosen chapter gets a queue entry under both the book id and the source's book
            // id, written on the main thread before the download starts.
            DownloadDao.queue(db, book.bigbook_id, book.source.book_id, partId);
        }
        chosen.clear();
        // DownloadStarter.start runs on a new thread, and the list refresh after it goes back to
        // the main thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadStarter.start(getApplicationContext(), book.bigbook_id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilt from the database rather than kept from the taps, so the marks
                        // show what DownloadDao reports once start has returned.
                        marked.clear();
                        marked.addAll(DownloadDao.downloadedPartIds(db, book.source.book_id));
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }
                });
            }
        }).start();
    }
}
