/*
 * Base for simple list adapters. A subclass names a row layout and fills rows in initView, while
 * getView inflates a new row only when no recycled one is offered. setList swaps the backing list
 * and redraws the rows.
 */
package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter that inflates getContentView() once per row and lets initView fill it. */
public abstract class TemplateAdapter<T> extends BaseAdapter {

    protected List<T> list = new ArrayList<>();

    public abstract int getContentView();

    public abstract void initView(View convertView, int position, ViewGroup parent);

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as left by setList(null), counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, so initView must reset every view it sets, or values
        // from another position show through.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getContentView(), parent, false);
        }
        initView(convertView, position, parent);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(View convertView, int id) {
        return (V) convertView.findViewById(id);
    }
}
