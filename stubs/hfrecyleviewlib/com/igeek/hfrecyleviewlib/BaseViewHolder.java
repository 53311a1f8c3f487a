// Stand-in for the ViewHolder base of com.igeek.hfrecyleviewlib (not served by any registry).
package com.igeek.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
