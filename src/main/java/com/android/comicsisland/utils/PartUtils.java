/*
 * Looks up chapters, decides whether one may be read, and checks whether its pages are downloaded.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.db.DownloadDao;
import com.android.comicsisland.db.LocalDbManager;

import java.util.List;

/** Chapter helpers. */
public class PartUtils {

    public static PartInfoBean findPart(String cid, List<PartInfoBean> parts) {
        for (PartInfoBean part : parts) {
            // Returns the first chapter with a matching id, or null; the list must not be null.
            if (TextUtils.equals(cid, part.getPart_id())) {
                return part;
            }
        }
        return null;
    }

    /** The purchase check: free chapters, and for a signed-in user bought ones, monthly chapters of a monthly VIP, and unlocked books. */
    public static boolean canRead(Context context, String uid, boolean monthly, String bookId, String sourceBookId, PartInfoBean part) {
        // Free chapters, those with an empty or "0" price, are readable even when signed out.
        if (TextUtils.isEmpty(part.currentprice) || "0".equals(part.currentprice)) {
            return true;
        }
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        // Example: price "5" with buy "1" is readable; the same chapter unbought is readable only
        // for a monthly user when monthtype is "1", or when the book is unlocked.
        return "1".equals(part.buy) || (monthly && "1".equals(part.monthtype)) || BookUtils.isUnlocked(context, bookId);
    }

    public static boolean isDownloaded(Context context, String sourceBookId, String partId) {
        // Any non-null result from the download store counts as downloaded.
        return DownloadDao.pages(LocalDbManager.getInstance(context), sourceBookId, partId) != null;
    }
}
