package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * Counts the user's unread root messages of the app (not replies), and counts again whenever the
 * messages change.
 */
public final class UnreadCountLoader extends PendingCountLoader {

    private final String appId;
    private final String userId;

    public UnreadCountLoader(Context context, String appId, String userId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    protected String getSelection() {
        return "appId=? AND userId=? AND status NOT IN ('0','d') AND (parentMsgId IS NULL OR parentMsgId='')";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{appId, userId};
    }
}
