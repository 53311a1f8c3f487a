/*
 * Adapts CgySubjectModel subjects to grid cells that show a cover image and a name, inflating each
 * cell once and reusing it through a SubjectHolder tag. The device manufacturer and model are read
 * from Build in the constructor; on one matching device the cells are shorter and the title text
 * is larger. getView also stores each subject's name and id in the holder, so code that has the
 * cell can read them from its tag.
 */
package com.android.comicsisland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.CgySubjectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SubjectGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private int columns = 0;
    private int screenWidth = 0;
    /**
     * setSubjects copies the given list in, so the caller's list can change without affecting the
     * grid.
     */
    private ArrayList<CgySubjectModel> subjects = new ArrayList<CgySubjectModel>();
	
	private String manufacturer;
	private String model;
	
	/**
	 * Per-cell cache stored as the view tag; name and subjectId are rewritten on every bind, so
	 * they match the subject the cell shows now.
	 */
	public class SubjectHolder{
		public ImageView imageView;
		public TextView titleView;
		public RelativeLayout layoutView;
		public String name;
		public String subjectId;
	}

    public SubjectGridAdapter(Context c, DisplayImageOptions options, ImageLoader loader, int columns, int screenWidth){
		this.inflater = LayoutInflater.from(c);
		this.context = c;
		this.displayOptions = options;
		this.imageLoader = loader;
		this.columns = columns;
		this.screenWidth = screenWidth;
		// Read once here and compared in getView each time a new cell is inflated.
		this.manufacturer = android.os.Build.MANUFACTURER;
		this.model = android.os.Build.MODEL;
    }
    
    public void setClickListener(View.OnClickListener l) {
    	clickListener = l;
    }
    
    /**
     * Does not notify the grid; the caller must call notifyDataSetChanged afterwards.
     */
    public void setSubjects(ArrayList<CgySubjectModel> list) {
    	subjects.clear();
    	subjects.addAll(list);
    }
    
    public void clear() {
    	subjects.clear();
    }

    @Override
    public int getCount(){
        return subjects.size();
    }

    @Override
    public Object getItem(int position){
    	// A position past the end returns null instead of throwing.
    	if (position >= getCount()) {
    		return null;
    	}
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    
    private int getScreenWidth(Activity activity) {
  	return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		SubjectHolder holder;
		// A recycled view without a tag is inflated again, as if it were new.
		if (convertView == null || convertView.getTag() == null) {
			holder = new SubjectHolder();
			convertView = inflater.inflate(R.layout.cgy_select_itemgrid, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.gv_ivItem);
			holder.titleView = (TextView) convertView.findViewById(R.id.select_gridview_book);
			holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.gv_textRl);
			// Cell height is screenWidth / 2.31 / 208 times 125 on the matching device and times
			// 160 otherwise: a 1080px width gives 280px or 359px.
			if(CommonUtils.matches(manufacturer, "Xiaomi") && CommonUtils.matches(this.model, "MI PAD")){
				android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1,(int) (screenWidth / 2.31 / 208 * 125));
				convertView.setLayoutParams(params);
				holder.titleView.setTextSize(17);
			}else{
				android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1,(int) (screenWidth / 2.31 / 208 * 160));
				convertView.setLayoutParams(params);
			}

			convertView.setTag(holder);
		} else {
			holder = (SubjectHolder) convertView.getTag();
		}

		// Everything below runs on both new and recycled cells, so a reused cell shows the subject
		// at its current position.
		CgySubjectModel item = subjects.get(position);
        // The cover comes from cover2url and is loaded by the shared loader with the display
        // options given to the constructor.
        imageLoader.displayImage(item.cover2url, holder.imageView, displayOptions, null);
        holder.titleView.setText(item.name);
        holder.name = item.name;
        holder.subjectId = item.subjectid;
 
        return convertView;
    }
}
