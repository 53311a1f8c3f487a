// Stand-in for the dp->px helper of com.igeek.hfrecyleviewlib (not served by any registry).
package com.igeek.hfrecyleviewlib;

import android.content.res.Resources;

public class DisplayUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
