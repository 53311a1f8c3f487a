/*
 * Backs a channel grid with a list of ChannelItem, inflating a fresh text cell for each position.
 * It blanks the text of the selected cell, and also of the last cell when showLast is off. Callers
 * mark a cell with setSelectedPosition and then call removeSelected, which deletes it and clears
 * the mark. addChannel appends, and both of those refresh the view.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.bean.ChannelItem;
import com.manga.hotoon.comics.R;

import java.util.List;

/**
 * 频道管理 频道adapter
 * 
 */

public class ChannelAdapter extends BaseAdapter {

	private TextView itemText;

	// 是否显示最后一个
	boolean showLast = true;
	
	private Context context;

	public List<ChannelItem> channels; // 频道列表

	/**
	 * -1 means no cell is selected; any other value blanks that cell's text in getView.
	 */
	public int selectedPosition = -1;// 选中的位置
	
	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}
	
	public ChannelAdapter(Context context, List<ChannelItem> channels) {
		this.context = context;
		this.channels = channels;
	}

	public int getCount() {
		return (channels == null) ? 0 : channels.size();
	}

	/**
	 * Returns null only when the list is null or empty; otherwise a position outside the list
	 * throws from List.get.
	 */
	public ChannelItem getChannel(int position) {
		return (channels == null || channels.size() == 0) ? null : channels
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item,
				null);//没有布局大小
		itemText = (TextView) view.findViewById(R.id.text_item);
		ChannelItem channel = getChannel(position);
		itemText.setText(channel.getName());
		if (!showLast && position == channels.size() - 1) {
			// 不显示最后一个时清空其文字
			itemText.setText("");
		}
		if (selectedPosition == position) {
			itemText.setText(""); // 隐藏点中的选项
		}
		return view;
	}

	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void addChannel(ChannelItem item) {
		channels.add(item);
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Needs selectedPosition to hold a valid index, so setSelectedPosition must run first;
	 * afterwards the mark is reset to -1.
	 */
	public void removeSelected() {
		channels.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the grid shows the new
	 * list on its next refresh.
	 */
	public void setChannels(List<ChannelItem> channels) {
		this.channels = channels;
	}

	public boolean isShowLast() {
		return showLast;
	}

	public void setShowLast(boolean showLast) {
		this.showLast = showLast;
	}
	
	
}
