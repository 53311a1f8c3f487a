/*
 * Adapts a list of BookShopBannerBean items to grid cells, each showing an image loaded through
 * Universal Image Loader and a title. setItems replaces the whole list, and the grid then calls
 * getCount and getView. getView inflates a cell once, sizes it from the screen width given to the
 * constructor, and caches its views in a BannerHolder tag so the cell can be reused.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BannerGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private int columns = 0;
    private int screenWidth = 0;
    /**
     * setItems copies the given list into this one, so later changes to the caller's list are not
     * seen.
     */
    private ArrayList<BookShopBannerBean> items = new ArrayList<>();
	private String manufacturer;
	private String model;

	public class BannerHolder{
		public ImageView imageView;
		public TextView titleView;
	}

    public BannerGridAdapter(Context c, DisplayImageOptions options, ImageLoader loader, int columns, int screenWidth){
        inflater = LayoutInflater.from(c);
        context = c;
        displayOptions = options;
        imageLoader = loader;
        this.columns = columns;
        this.screenWidth = screenWidth;
    }
    
    public void setClickListener(View.OnClickListener l) {
    	clickListener = l;
    }
    
    /**
     * Does not call notifyDataSetChanged; the caller must do that for the grid to redraw.
     */
    public void setItems(ArrayList<BookShopBannerBean> list) {
    	items.clear();
    	items.addAll(list);
    }
    
    public void clear() {
    	items.clear();
    }

    @Override
    public int getCount(){
    	
        return items.size();
    }

    @Override
    public Object getItem(int position){
    	// A position past the end returns null instead of throwing.
    	if (position >= getCount()) {
    		return null;
    	}
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    
    private int getScreenWidth(Activity activity) {
  	return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    private int getScreenHeight(Activity activity) {
    	return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        BannerHolder holder;

        // A recycled view without a tag is treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {
        	holder = new BannerHolder();
        	convertView = inflater.inflate(R.layout.cgy_select_itemgrid_circle, null);
        	holder.imageView = (ImageView) convertView.findViewById(R.id.gv_ivItem);
        	holder.titleView = (TextView) convertView.findViewById(R.id.select_gridview_book);
        	// Cell height is screenWidth / 2.31 / 208 times 125 on the matching device and times
        	// 160 otherwise, truncated. At 1080px wide, 1080 / 2.31 / 208 ≈ 2.248, giving 280px or
        	// 359px.
        	if(CommonUtils.matches(manufacturer, "Xiaomi") && CommonUtils.matches(model, "MI PAD")){
        		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1,(int) (screenWidth / 2.31 / 208 * 125));
 				convertView.setLayoutParams(params);
 				holder.titleView.setTextSize(17);
 			}else{
 				android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1,(int) (screenWidth / 2.31 / 208 * 160));
 				convertView.setLayoutParams(params);
 			}
        	ViewGroup.LayoutParams layoutparams = holder.imageView.getLayoutParams();
			// The image is a square, a third of the width left after 102dp: if 102dp is 306px on a
			// 1080px screen, (1080 - 306) / 3 = 258px per side.
			layoutparams.width = (screenWidth - DensityUtils.dpToPx(context,102))/3;
			layoutparams.height = layoutparams.width;
			holder.imageView.setLayoutParams(layoutparams);
        	convertView.setTag(holder);
        }else{
        	holder = (BannerHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled cells alike, so the image and title
        // always follow the current position.
        BookShopBannerBean item = items.get(position);
        imageLoader.displayImage(item.imageurl, holder.imageView, displayOptions, null);
        holder.titleView.setText(item.title);


        return convertView;
    }
}
