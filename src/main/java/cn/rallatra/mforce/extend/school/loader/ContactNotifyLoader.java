package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * Counts the unread replies (type 3006) under the app's messages: those of the category cgId that
 * wait for an answer (status "15"), or under all messages with allCategories. They are the rows
 * AppMessage.markPendingChildren marks read.
 */
public final class ContactNotifyLoader extends PendingCountLoader {

    private final String appId;
    private final String userId;
    private final String cgId;
    private final boolean allCategories;

    public ContactNotifyLoader(Context context, String appId, String userId, String cgId, boolean allCategories) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.cgId = cgId;
        this.allCategories = allCategories;
    }

    @Override
    protected String getSelection() {
        return "appId=? AND userId=? AND status NOT IN ('0','d') AND type=? AND parentMsgId IN (SELECT msgId FROM"
                + " AppMsg WHERE appId=? AND userId=? AND status NOT IN ('0','d')"
                + (allCategories ? ")" : " AND cgId=? AND status='15')");
    }

    @Override
    protected String[] getSelectionArgs() {
        return allCategories ? new String[]{appId, userId, "3006", appId, userId}
                : new String[]{appId, userId, "3006", appId, userId, cgId};
    }
}
