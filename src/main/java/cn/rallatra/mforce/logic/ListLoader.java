package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

/**
 * The app lists of the logged-in user, as list entries (a MsgListResp of MsgInfo, one per app):
 * type 2308 the apps of the user (those his school installed), type 2309 the apps of the range
 * on offer (every app his school may install).
 */
public final class ListLoader extends ContextHolder {
    public static final int TYPE_APP_LIST = 2308;
    public static final int TYPE_RANGE_APP_LIST = 2309;

    private static final class AppListTask extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return "GET";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            if (action == TYPE_RANGE_APP_LIST) {
                return AvatarUrls.formatUrl("/rest/app/range/%1$s.json", header.getParams());
            }
            return AvatarUrls.formatUrl("/rest/app/user/%1$s.json", header.getParams());
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(MsgListResp.class);
        }
    }

    public ListLoader(Context context) {
        super(context);
    }

    /** Asks for the apps of the user; the answer (type 2308) reaches the callback. */
    public boolean requestAppList(ActionClickListener callback) {
        return send(TYPE_APP_LIST, callback);
    }

    /** Asks for the apps of the range; the answer (type 2309) reaches the callback. */
    public boolean requestRangeAppList(ActionClickListener callback) {
        return send(TYPE_RANGE_APP_LIST, callback);
    }

    private static boolean send(int type, ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(UserInfo.getInstance().getUserId());
        header.setCallback(callback);
        return new AppListTask().submit(header) >= 0;
    }
}
