/*
 * Feeds BookShopBannerBean ads into a RecyclerView, each item a quarter of the screen width with
 * an image and a name. The adapter is its own click listener: binding stores the position in the
 * item view's tag, and onClick reads it back to call the OnItemClickListener. addBanners only
 * appends. Images come from the shared ImageLoader instance, using the options set through
 * setDisplayOptions.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ScreenUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopAdAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private DisplayImageOptions displayOptions;
    /**
     * Set in createAdViewHolder and read when binding; RecyclerView creates a holder before it
     * binds one, so the width is set first. Example: a 1080px screen gives 1080 / 4 = 270px.
     */
    private int itemWidth;
    private OnItemClickListener onItemClickListener = null;
    private List<BookShopBannerBean> banners = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAdViewHolder is the only source of holders.
        bindAdViewHolder((AdViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    public AdViewHolder createAdViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        itemWidth = ScreenUtils.getScreenWidth(context) / 4;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recommend_topad_typeview, parent, false);
        // One listener serves every item; the position comes from the view's tag.
        view.setOnClickListener(this);
        return new AdViewHolder(view);
    }

    public void bindAdViewHolder(AdViewHolder holder, int position) {
        BookShopBannerBean bean = banners.get(position);
        // Rebinding overwrites the tag, so a recycled view reports its current position when
        // clicked.
        holder.itemView.setTag(position);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.adView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.adView.setLayoutParams(layoutParams);
        // An empty image URL shows the update drawable instead of loading anything.
        if (!TextUtils.isEmpty(bean.imageurl)) {
            ImageLoader.getInstance().displayImage(bean.imageurl, holder.adImage, displayOptions, null);
        } else {
            holder.adImage.setImageResource(R.drawable.update);
        }
        holder.adName.setText(bean.name);
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        TextView adName;
        View adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.adImg);
            adName = (TextView) itemView.findViewById(R.id.adName);
            adView = itemView.findViewById(R.id.adView);
        }
    }

    public BookShopBannerBean getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public int getItemCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a view is reused only for the same position, and
        // each new position gets a newly created holder.
        return position;
    }

    public void setDisplayOptions(DisplayImageOptions options) {
        displayOptions = options;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Unboxes the Integer tag that bindAdViewHolder stored.
            int position = (int)v.getTag();
            onItemClickListener.onItemClick(v, position);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClick) {
        onItemClickListener = onItemClick;
    }

    /**
     * Appends rather than replaces and ignores null; no notify call is made here.
     */
    public void addBanners(List<BookShopBannerBean> bannerList) {
        if (bannerList != null) {
            banners.addAll(bannerList);
        }
    }
}
