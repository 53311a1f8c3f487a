/*
 * Splits a chapter list into ranges of 50 for a range picker. setParts computes 1-based Section
 * ranges from the list size and hands them to the base adapter's setData, and each row shows only
 * the section title.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.PartInfoBean;
import com.manga.hotoon.comics.R;

import java.util.ArrayList;
import java.util.List;

public class PartSectionAdapter extends com.igeek.hfrecyleviewlib.BaseRecyclerAdapter {

    @Override
    public void onBindItem(com.igeek.hfrecyleviewlib.BaseViewHolder holder, Object item, int position) {
        bindViewHolder((SectionViewHolder) holder, (Section) item, position);
    }

    @Override
    public com.igeek.hfrecyleviewlib.BaseViewHolder onCreateItemHolder(View view) {
        return createViewHolder(view);
    }

    public PartSectionAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * Only the size of parts is used. For 123 parts, n is 2, giving 1-50 and 51-100, and the 23
     * left give 101-123; for exactly 100 only the two full ranges are made. A null or empty list
     * leaves the current data as it is.
     */
    public void setParts(List<PartInfoBean> parts) {

        if (parts != null && !parts.isEmpty()) {
            List<Section> sections = new ArrayList<Section>();
            int size = parts.size();
            int n = size / 50;

            if (n > 0) {

                for (int i = 0; i < n; i++) {
                    Section section = new Section();
                    int start = i * 50 + 1;
                    int end = (i + 1) * 50;
                    section.title = start + "-" + end;
                    section.start = start;
                    section.end = end;
                    sections.add(section);
                }
            }


            if (size - n * 50 > 0) {
                Section section = new Section();
                // A single leftover part gets a one-number title: 101 parts end with a section
                // titled "101" whose start and end are both 101.
                if (size - n * 50 == 1) {
                    section.title = String.valueOf(n * 50+1);
                    section.start = section.end = n * 50 + 1;
                } else {
                    section.title = n * 50 + 1 + "-" + size;
                    section.start = n * 50 + 1;
                    section.end = size;
                }
                sections.add(section);
            }
            setData(sections);
        }
    }

    public SectionViewHolder createViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    public void bindViewHolder(SectionViewHolder holder, Section section, int position) {

        holder.name.setText(section.title);
    }

    public static class SectionViewHolder extends com.igeek.hfrecyleviewlib.BaseViewHolder {
        public TextView name;

        public SectionViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    /**
     * start and end are 1-based and inclusive, counted in positions of the list given to setParts.
     */
    public static class Section {
        public String title;
        public int start;
        public int end;
    }

}
