/*
 * Callback for an ad load: success hands over the ads as plain objects, and failure hands over an
 * int code.
 */
package com.android.comicsisland.advert;

import java.util.List;

/** Told when ads have loaded (a list of AdBean) or failed. */
public interface AdLoadListener {
    void adLoadComplete(List<Object> ads);

    void adLoadFail(int code);
}
