// Stand-in for the dp->px helper of com.igeek.hfrecyleviewlib (not served by any registry).
package com.igeek.hfrecyleviewlib.a;

import android.content.res.Resources;

public class a_2 {
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
