/*
 * Shows an array of strings as text cells in a grid, reusing recycled cells through a holder
 * stored as the view tag so each TextView is looked up once per inflated cell.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.manga.hotoon.comics.R;

public class FaceGridAdapter extends BaseAdapter{

	private String[] items;

	public FaceGridAdapter(String[] keys) {
		items = keys;
	}

	@Override
	public int getCount() {
		// A null or empty array yields zero cells, so getView is never asked for a position.
		return items != null && items.length > 0 ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Negative positions give null; indexes past the end still throw.
		return (items != null && items.length > 0 && position >= 0) ? items[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FaceViewHolder holder;
		if (convertView == null) {
			holder = new FaceViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.face_gridview_item, null);
			holder.label = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (FaceViewHolder) convertView.getTag();
		}

		holder.label
				.setText((String)getItem(position));

		return convertView;
	}

	class FaceViewHolder {

		public TextView label;
	}

}
