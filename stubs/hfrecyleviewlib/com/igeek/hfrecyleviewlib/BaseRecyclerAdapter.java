// Stand-in for the header/footer RecyclerView adapter base of com.igeek.hfrecyleviewlib (not served by any
// registry): one item type, inflates its layout id, builds holders through onCreateItemHolder, binds items through
// onBindItem, takes data through setData.
package com.igeek.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final int layoutId;
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds one item to its holder. */
    public abstract void onBindItem(H holder, T item, int position);

    /** Builds the holder of an inflated row. */
    public abstract H onCreateItemHolder(View view);

    /** Replaces the data. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final H holder = onCreateItemHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindItem((H) holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
