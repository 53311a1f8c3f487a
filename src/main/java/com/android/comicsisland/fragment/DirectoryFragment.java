/*
 * Shows a book's chapters on the detail screen. bindData requests the chapter list of the book's
 * current source, and showParts fills the list with the chapter read last and the downloaded
 * chapters marked. A horizontal section head jumps the list to a section's start. Taps go back to
 * BookDetailActivity, and a return with request code 1 rereads the downloaded marks. showHead and
 * hideHead let the host toggle the section head.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.adapter.PartListAdapter;
import com.android.comicsisland.adapter.PartSectionAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.db.DownloadDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkUtils;
import com.igeek.hfrecyleviewlib.BaseRecyclerAdapter;
import com.manga.hotoon.comics.R;

/** The detail's chapter list: a head of 50-chapter sections and the chapters of the book's source. */
public class DirectoryFragment extends BaseDetailFragment<BigBookBean> {

    /**
     * Taken from the bound book each time bindData runs; when it is null, no chapter list is
     * requested.
     */
    public SourceBean source;
    /**
     * Replaced by each accepted parts reply; chapter taps look up their chapter in its list.
     */
    public BookPartBean bookPart;
    private RecyclerView sectionList;
    private RecyclerView partList;
    private PartSectionAdapter sectionAdapter;
    private PartListAdapter partAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        sectionList = (RecyclerView) view.findViewById(R.id.section_list);
        sectionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sectionAdapter = new PartSectionAdapter(R.layout.item_part_section);
        sectionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // start - 1 is used as a list position, so start counts chapters from 1: a section
                // starting at 51 puts position 50 at the top.
                PartSectionAdapter.Section section = (PartSectionAdapter.Section) sectionAdapter.getItem(position);
                ((LinearLayoutManager) partList.getLayoutManager()).scrollToPositionWithOffset(section.start - 1, 0);
            }
        });
        sectionList.setAdapter(sectionAdapter);
        partList = (RecyclerView) view.findViewById(R.id.part_list);
        partList.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    protected void bindData() {
        source = data.source;
        // Without a source there is no chapter list to ask for, so the list stays as it was.
        if (source == null) {
            return;
        }
        NetworkUtils.sendAsync(AppConfig.serverUrl + AppConfig.partsApi, ApiRequests.params("bookid", data.bigbook_id,
                "sourceid", source.book_id, "userid", AppConfig.user.uid), true, new NetworkUtils.Callback() {
            @Override
            public void onReply(String reply) {
                // The view check drops replies that arrive after the page's view is gone, so
                // showParts never touches released views; any code other than "200" leaves the
                // list unchanged.
                if (getView() != null && "200".equals(CommonUtils.getJsonValue(reply, "code"))) {
                    showParts(JsonUtils.fromJson(CommonUtils.getJsonValue(reply, "info"), BookPartBean.class));
                }
            }
        });
    }

    private void showParts(BookPartBean parts) {
        bookPart = parts;
        // The host must be BookDetailActivity, since history lookup and reading go through it.
        final BookDetailActivity activity = (BookDetailActivity) getActivity();
        partAdapter = new PartListAdapter(R.layout.item_part, data);
        HistoryBean history = activity.queryHistory();
        // Marks the chapter read last, or none when the book has no history.
        partAdapter.setCurrentPartId(history == null ? null : history.CID);
        // Downloaded ids are looked up by the source's own book id, the same id DownloadStarter
        // stores chapters under.
        partAdapter.setSelectedPartIds(DownloadDao.downloadedPartIds(LocalDbManager.getInstance(activity), source.book_id));
        partAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // For this view type the reader opens for the book as a whole, and the tapped
                // position is not used.
                if ("3".equals(source.viewtype)) {
                    activity.startRead();
                } else {
                    // Starts the tapped chapter at page 0 and passes the whole chapter list along
                    // with it.
                    activity.readPart(bookPart.bookPartList.get(position), bookPart, 0);
                }
            }
        });
        // A new adapter is built for each reply, so the marks and the listener always match the
        // current chapter list.
        partAdapter.setData(bookPart.bookPartList);
        partList.setAdapter(partAdapter);
        // The section head is rebuilt from the same list, keeping its starts in line with list
        // positions.
        sectionAdapter.setParts(bookPart.bookPartList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // partAdapter is null until the first chapter list arrives, so a result that comes earlier
        // is ignored.
        if (requestCode == 1 && partAdapter != null) {
            partAdapter.setSelectedPartIds(DownloadDao.downloadedPartIds(LocalDbManager.getInstance(getActivity()), source.book_id));
            partAdapter.notifyDataSetChanged();
        }
    }

    public void showHead() {
        // sectionList is null before onCreateView, and the call then does nothing.
        if (sectionList != null) {
            sectionList.setVisibility(View.VISIBLE);
        }
    }

    public void hideHead() {
        if (sectionList != null) {
            sectionList.setVisibility(View.GONE);
        }
    }
}
