package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

import java.util.ArrayList;

/**
 * Counts the user's messages of an app (AppMsg rows) for the count loaders: of one type when type
 * is given, holding the keyword in their summary or preview when one is given, and without the
 * hidden ones (status "0" or "d") unless they are asked for.
 */
public final class MessageCountHelper {

    private MessageCountHelper() {
    }

    public static Integer count(Context context, String userId, String appId, String type, boolean includeHidden,
            String keyword) {
        return countFiltered(context, userId, appId, type, includeHidden, keyword, null, null);
    }

    /**
     * As count, of the messages from the user fromUserId and in the category cgId where these are
     * given.
     */
    public static Integer countFiltered(Context context, String userId, String appId, String type,
            boolean includeHidden, String keyword, String fromUserId, String cgId) {
        StringBuilder selection = new StringBuilder("userId=? AND appId=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(userId);
        args.add(appId);
        if (!StringUtils.isEmpty(type)) {
            selection.append(" AND type=?");
            args.add(type);
        }
        if (!includeHidden) {
            selection.append(" AND (status IS NULL OR status NOT IN ('0','d'))");
        }
        if (!StringUtils.isEmpty(keyword)) {
            selection.append(" AND (summary LIKE ? OR preview LIKE ?)");
            args.add(BaseDao.likeArg(keyword));
            args.add(BaseDao.likeArg(keyword));
        }
        if (!StringUtils.isEmpty(fromUserId)) {
            selection.append(" AND fromUserId=?");
            args.add(fromUserId);
        }
        if (!StringUtils.isEmpty(cgId)) {
            selection.append(" AND cgId=?");
            args.add(cgId);
        }
        Cursor cursor = BaseDao.query(context, MessageContract.CONTENT_URI, BaseDao.COUNT_PROJECTION,
                selection.toString(), args.toArray(new String[args.size()]));
        return Integer.valueOf(BaseDao.getFirstInt(cursor, 0));
    }
}
