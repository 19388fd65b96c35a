package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * Counts the unread root messages of the app in the category cgId: those that wait for an answer
 * (status "15") with waiting, the others without. They are the rows
 * AppMessage.markPendingInCategory marks read.
 */
public final class NotifyListLoader extends PendingCountLoader {

    private final String appId;
    private final String userId;
    private final String cgId;
    private final boolean waiting;

    public NotifyListLoader(Context context, String appId, String userId, String cgId, boolean waiting) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.cgId = cgId;
        this.waiting = waiting;
    }

    @Override
    protected String getSelection() {
        return "appId=? AND userId=? AND cgId=? AND status NOT IN ('0','d')"
                + " AND (parentMsgId IS NULL OR parentMsgId='') AND " + (waiting ? "status='15'" : "status!='15'");
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{appId, userId, cgId};
    }
}
