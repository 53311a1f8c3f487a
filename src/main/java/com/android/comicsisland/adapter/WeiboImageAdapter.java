/*
 * Fills a nine-picture grid for a post: each cell loads the small picture URL, marks GIFs, and on
 * tap opens a full preview of the post's picture list at the tapped index. Each cell's height is
 * one third of the container width after 40dp is taken for gaps.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.DensityUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeiboImageAdapter extends TemplateAdapter<WeiboPicUrlBean>{
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions; 
	private int containerWidth,spacing;
	private WeiboDetailBean detail;
	
	public WeiboImageAdapter(Context context,WeiboDetailBean detail,ImageLoader imageLoader,DisplayImageOptions displayOptions,int containerWidth,int spacing){
		this.context = context;
		this.containerWidth = containerWidth;
		this.spacing = spacing;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		this.detail = detail;
	}
	
	@Override
	public int getContentView() {
		return R.layout.blog_ninepic_girdview_item;
	}

	@Override
	public void initView(View convertView, final int position, ViewGroup parent) {
		ImageView image = getView(convertView, com.facebook.R.id.image);
		ImageView mark = getView(convertView, R.id.mark);
		
		WeiboPicUrlBean imgUrl = getItem(position);
		
		// For a 1080 px container at a density where 40dp is 120 px, each cell is (1080 - 120) / 3
		// = 320 px tall; only the height is set, and the width comes from the layout.
		int itemSize = (containerWidth-DensityUtils.dipToPx(context, 40.0F))/3;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image.getLayoutParams();
		lp.height = itemSize;
		image.setLayoutParams(lp);
		
		//如果是GIF标示出来
		int len = imgUrl.smallpictureurl.toLowerCase().indexOf(".gif");
		// Marks the cell when ".gif" appears anywhere in the lowercased small URL, not only at its
		// end.
		if(len != -1){
			mark.setVisibility(View.VISIBLE);
		}else{
			mark.setVisibility(View.GONE);
		}
		
		imageLoader.displayImage(imgUrl.smallpictureurl, image, displayOptions,null);
		
		image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BlogImagePreviewActivity.class);
				Bundle bundle = new Bundle();
				// Posts of type "3" preview the forwarded post's pictures, others their own;
				// position lets the preview start at the tapped picture.
				if("3".equals(detail.type))
					bundle.putSerializable("picurls",detail.forwardinfo.picurls);
				else
					bundle.putSerializable("picurls",detail.picurls);
				intent.putExtra("mBundle", bundle);
				intent.putExtra("position", position);
				intent.putExtra("from", "NewWeiboDetailActivity");
				context.startActivity(intent);
			}
			
		});
		
	
	}
}
