/*
 * Guesses list order from the createtime values of the first and last parts only.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.bean.PartInfoBean;

import java.util.List;

public class ListUtils {

    /** True when the parts run from the newest to the oldest. */
    public static boolean isDescending(List<PartInfoBean> parts) {
        // Fewer than two parts counts as not descending.
        if (parts == null || parts.size() < 2) {
            return false;
        }
        try {
            // Example: first "200", last "100" gives true; equal times give false, as does any
            // non-numeric time.
            return Long.parseLong(parts.get(0).createtime) > Long.parseLong(parts.get(parts.size() - 1).createtime);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
