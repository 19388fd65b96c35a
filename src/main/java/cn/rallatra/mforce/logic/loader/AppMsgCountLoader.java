package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;

import cn.rallatra.mforce.extend.school.loader.PendingCountLoader;

/**
 * Counts the user's unread root messages of the app that have the message type msgType, in the
 * category cgId or in all categories when cgId is null, and counts again whenever the messages
 * change.
 */
public final class AppMsgCountLoader extends PendingCountLoader {

    private final String appId;
    private final String cgId;
    private final String msgType;
    private final String userId;

    public AppMsgCountLoader(Context context, String appId, String cgId, String msgType, String userId) {
        super(context);
        this.appId = appId;
        this.cgId = cgId;
        this.msgType = msgType;
        this.userId = userId;
    }

    @Override
    protected String getSelection() {
        return "appId=? AND userId=? AND msgType=? AND status NOT IN ('0','d')"
                + " AND (parentMsgId IS NULL OR parentMsgId='')" + (cgId != null ? " AND cgId=?" : "");
    }

    @Override
    protected String[] getSelectionArgs() {
        ArrayList<String> args = new ArrayList<String>();
        args.add(appId);
        args.add(userId);
        args.add(msgType);
        if (cgId != null) {
            args.add(cgId);
        }
        return args.toArray(new String[args.size()]);
    }
}
