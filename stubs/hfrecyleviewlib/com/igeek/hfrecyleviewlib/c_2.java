// Stand-in for the ViewHolder base of com.igeek.hfrecyleviewlib (not served by any registry).
package com.igeek.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class c_2 extends RecyclerView.ViewHolder {
    public c_2(View itemView) {
        super(itemView);
    }
}
