/*
 * onCreate sets up a horizontal top list, a banner grid, a subject grid and a channel grid, then
 * starts two loads side by side: the ad loader asks for AD_COUNT ads and the home request asks the
 * server for the rest. Both results are appended to the same top list, so its order depends on
 * which arrives first. Top entries without a bookid come from ads; their taps and attachments go
 * to the advert for click and exposure reporting, while entries with a bookid open the book
 * detail. The home reply's "info" holds topads, banners, subjects and channels, each parsed into
 * its own list.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.comicsisland.adapter.BannerGridAdapter;
import com.android.comicsisland.adapter.ChannelAdapter;
import com.android.comicsisland.adapter.SubjectGridAdapter;
import com.android.comicsisland.adapter.TopAdAdapter;
import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdLoadListener;
import com.android.comicsisland.advert.GDTAdvert;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CgySubjectModel;
import com.android.comicsisland.bean.ChannelItem;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageOptionsUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/** The home: a top row of entries and ads, a banner grid, a subject grid and a channel grid. */
public class TabSelectActivity extends BaseActivity {

    /**
     * How many ads the loader is asked for; each ad it returns becomes one top-list entry.
     */
    static final int AD_COUNT = 2;

    GDTAdvert advert;
    private TopAdAdapter topAdAdapter;
    private BannerGridAdapter bannerAdapter;
    private SubjectGridAdapter subjectAdapter;
    private GridView channelGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_select);
        DisplayImageOptions options = ImageOptionsUtils.getCoverOptions();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RecyclerView topAdList = (RecyclerView) findViewById(R.id.top_ad_list);
        topAdList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topAdAdapter = new TopAdAdapter();
        topAdAdapter.setDisplayOptions(options);
        topAdAdapter.setOnItemClickListener(new TopAdAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BookShopBannerBean entry = topAdAdapter.getBanner(position);
                // Entries built from ads never get a bookid, so an empty bookid sends the tap to
                // the advert with the image URL; any other opens the book detail.
                if (TextUtils.isEmpty(entry.bookid)) {
                    advert.adClick(view, entry.imageurl);
                } else {
                    BookDetailActivity.startDetail(TabSelectActivity.this, "1", entry.bookid);
                }
            }
        });
        topAdList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Reads the adapter position from the view's tag, so the tag must hold an Integer
                // position. An ad counts as seen each time its view is attached, including when it
                // scrolls back into view.
                BookShopBannerBean entry = topAdAdapter.getBanner((int) view.getTag());
                if (TextUtils.isEmpty(entry.bookid)) {
                    advert.onExposured(view, entry.imageurl);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        topAdList.setAdapter(topAdAdapter);

        bannerAdapter = new BannerGridAdapter(this, options, imageLoader, 3, screenWidth);
        GridView bannerGrid = (GridView) findViewById(R.id.banner_grid);
        bannerGrid.setAdapter(bannerAdapter);
        bannerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Banner taps always open the book detail; unlike the top list, banners have no ad
                // path.
                BookShopBannerBean banner = (BookShopBannerBean) bannerAdapter.getItem(position);
                BookDetailActivity.startDetail(TabSelectActivity.this, "1", banner.bookid);
            }
        });
        subjectAdapter = new SubjectGridAdapter(this, options, imageLoader, 2, screenWidth);
        ((GridView) findViewById(R.id.subject_grid)).setAdapter(subjectAdapter);
        channelGrid = (GridView) findViewById(R.id.channel_grid);

        // Ad results become BookShopBannerBean entries so one adapter can show them with the
        // server's entries: imageUrl, title and brief map to imageurl, name and title.
        advert = new GDTAdvert(this, new AdLoadListener() {
            @Override
            public void adLoadComplete(List<Object> ads) {
                List<BookShopBannerBean> entries = new ArrayList<>();
                for (Object ad : ads) {
                    BookShopBannerBean entry = new BookShopBannerBean();
                    // The listener gets plain Objects, and each one is cast to AdBean.
                    entry.imageurl = ((AdBean) ad).imageUrl;
                    entry.name = ((AdBean) ad).title;
                    entry.title = ((AdBean) ad).brief;
                    entries.add(entry);
                }
                // Appended, not replaced, so ads and the server's top ads share the list in
                // arrival order.
                topAdAdapter.addBanners(entries);
                topAdAdapter.notifyDataSetChanged();
            }

            @Override
            public void adLoadFail(int code) {
            }
        });
        advert.loadAd(AD_COUNT);
        // Sent right after the ad load starts; neither load waits for the other.
        postRequest(AppConfig.serverUrl + AppConfig.homeApi, ApiRequests.params(), false, 1);
    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (!replyOk(json)) {
            return;
        }
        // Every part of the home data is read by key from this one "info" value.
        String info = CommonUtils.getJsonValue(json, "info");
        List<BookShopBannerBean> topAds = JsonUtils.fromJsonType(CommonUtils.getJsonValue(info, "topads"),
                new TypeToken<ArrayList<BookShopBannerBean>>() {
                }.getType());
        topAdAdapter.addBanners(topAds);
        topAdAdapter.notifyDataSetChanged();
        // The explicit type argument makes fromJsonType return the list type that setItems takes.
        bannerAdapter.setItems(JsonUtils.<ArrayList<BookShopBannerBean>>fromJsonType(CommonUtils.getJsonValue(info, "banners"),
                new TypeToken<ArrayList<BookShopBannerBean>>() {
                }.getType()));
        bannerAdapter.notifyDataSetChanged();
        subjectAdapter.setSubjects(JsonUtils.<ArrayList<CgySubjectModel>>fromJsonType(CommonUtils.getJsonValue(info, "subjects"),
                new TypeToken<ArrayList<CgySubjectModel>>() {
                }.getType()));
        subjectAdapter.notifyDataSetChanged();
        List<ChannelItem> channels = JsonUtils.fromJsonType(CommonUtils.getJsonValue(info, "channels"),
                new TypeToken<ArrayList<ChannelItem>>() {
                }.getType());
        // The channel grid gets a new adapter on each reply, unlike the other parts, whose
        // adapters are kept and notified.
        channelGrid.setAdapter(new ChannelAdapter(this, channels));
    }
}
