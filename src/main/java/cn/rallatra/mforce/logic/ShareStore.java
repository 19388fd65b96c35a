package cn.rallatra.mforce.logic;

import android.content.Context;

/**
 * Shares what a feed's item holds with another app (see ShareTaskManager).
 */
public final class ShareStore extends ContextHolder {

    public ShareStore(Context context) {
        super(context);
    }

    public static void save(Context context, ShareItem item) {
        ShareTaskManager.share(context, item.getText(), item.getUrl(), item.getImageUrl(), item.getLocalPath());
    }
}
