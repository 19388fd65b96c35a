package cn.rallatra.mforce.extend.school.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.extend.school.loader.PendingCountLoader;

/**
 * Counts the unread comments (replies) under the app's messages that someone other than
 * fromUserId wrote, and counts again whenever the messages change.
 */
public final class ActivityCountLoader extends PendingCountLoader {

    private final String appId;
    private final String userId;
    private final String fromUserId;

    public ActivityCountLoader(Context context, String appId, String userId, String fromUserId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.fromUserId = fromUserId;
    }

    @Override
    protected String getSelection() {
        return "appId=? AND userId=? AND status NOT IN ('0','d') AND parentMsgId IS NOT NULL AND parentMsgId!=''"
                + " AND (fromUserId IS NULL OR fromUserId!=?)";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{appId, userId, fromUserId};
    }
}
