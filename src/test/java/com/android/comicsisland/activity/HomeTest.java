/*
 * Checks the home tab's server-filled grids and ad row, and the picture grid of a post's detail.
 * Helpers count a grid's adapter items, or zero before an adapter is set, and read the book id of
 * the detail a tap opened. Ad events are collected in the static GDTNativeAd.reported list, which
 * is shared across tests and so is cleared first.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.adapter.TopAdAdapter;
import com.qq.e.gdtnativead.GDTNativeAd;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Zero while no adapter is set, so a waitFor on the count can start before the data arrives.
     */
    private int count(Activity a, int id) {
        GridView g = (GridView) a.findViewById(id);
        return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    /**
     * Opens the next started detail and returns the "bigBookId" it was given.
     */
    private String nextBook(Activity a) {
        return openNext(a, BookDetailActivity.class).getIntent().getStringExtra("bigBookId");
    }

    /** The home: server lists and ads in their grids and row, entry and ad clicks, a failed ad load. */
    @Test
    public void homeLists() {
        // The list is static and survives earlier tests, so it is cleared before the home opens.
        List<String> reported = GDTNativeAd.reported;
        reported.clear();
        TabSelectActivity a = open(TabSelectActivity.class, new Intent());
        waitFor(() -> count(a, R.id.channel_grid) == 4);
        assertEquals(3, count(a, R.id.banner_grid));
        assertEquals(4, count(a, R.id.subject_grid));
        RecyclerView top = (RecyclerView) a.findViewById(R.id.top_ad_list);
        TopAdAdapter row = (TopAdAdapter) top.getAdapter();
        // The top row holds five items. Item 0 is an ad: being shown reports "exposure:" with its
        // image URL, and tapping it reports "click:" and starts no activity.
        assertEquals(5, row.getItemCount());
        String ad = row.getBanner(0).imageurl;
        assertTrue(reported.contains("exposure:" + ad));
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("click:" + ad, reported.get(reported.size() - 1));
        assertNull(shadowOf(a).peekNextStartedActivity());
        // Item 2 is a book banner opening detail 1001, and banner grid item 1 opens 1003.
        top.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("1001", nextBook(a));
        GridView banners = (GridView) a.findViewById(R.id.banner_grid);
        banners.performItemClick(banners.getChildAt(1), 1, 1);
        assertEquals("1003", nextBook(a));
        // Loading ads again for index 0 leaves the row at five items.
        a.advert.loadAd(0);
        assertEquals(5, row.getItemCount());
    }

    /** A post's pictures (WeiboImageAdapter): gif mark, preview of a tapped one, a forward's pictures. */
    @Test
    public void weiboPictures() {
        Activity a = open(NewWeiboDetailActivity.class, new Intent().putExtra("weiboid", "1"));
        waitFor(() -> count(a, R.id.weibo_pic_grid) == 3);
        GridView g = (GridView) a.findViewById(R.id.weibo_pic_grid);
        // Of the three pictures only the second carries the mark.
        for (int i = 0; i < 3; i++) {
            View item = g.getAdapter().getView(i, null, g);
            assertEquals(i == 1, item.findViewById(R.id.mark).getVisibility() == View.VISIBLE);
        }
        // The image view's id comes from the com.manga.hotoon.comics R class.
        g.getAdapter().getView(1, null, g).findViewById(com.manga.hotoon.comics.R.id.image).performClick();
        Activity p = openNext(a, BlogImagePreviewActivity.class);
        // Tapping the second picture opens the preview at "2/3", a one-based index over the post's
        // three pictures.
        assertEquals("2/3", ((TextView) p.findViewById(R.id.preview_index)).getText().toString());
        // Post 2's grid fills with two pictures.
        Activity f = open(NewWeiboDetailActivity.class, new Intent().putExtra("weiboid", "2"));
        waitFor(() -> count(f, R.id.weibo_pic_grid) == 2);
    }
}
