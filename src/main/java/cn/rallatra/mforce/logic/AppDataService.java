package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.AppListResp;
import cn.rallatra.mforce.extend.school.report.SubscribeInfo;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.util.List;

/**
 * The apps a school may use: type 2560 lists them for the user's school (AppListResp: the groups,
 * every app, the installed ones), type 2561 subscribes the school to apps or drops them (a
 * BaseResp).
 */
public final class AppDataService extends ContextHolder {
    public static final int TYPE_LIST = 2560;
    public static final int TYPE_SUBSCRIBE = 2561;

    private static final class AppRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return action == TYPE_SUBSCRIBE ? "POST" : "GET";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            if (action == TYPE_SUBSCRIBE) {
                return AvatarUrls.buildUrl("/rest/app/subscribe.json");
            }
            return AvatarUrls.formatUrl("/service/app/list.json?companyId=%1$s", header.getParams());
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            if (action != TYPE_SUBSCRIBE) {
                return super.getEntity(action, header);
            }
            StringBuilder body = new StringBuilder("[");
            for (SubscribeInfo info : (List<SubscribeInfo>) header.getParams()) {
                body.append(body.length() > 1 ? "," : "").append(info.toJsonString());
            }
            return new StringEntity(body.append(']').toString(), ContentType.APPLICATION_JSON);
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(action == TYPE_SUBSCRIBE ? BaseResp.class : AppListResp.class);
        }
    }

    public AppDataService(Context context) {
        super(context);
    }

    /**
     * Lists the apps a school may use, with those the logged-in user's school installed; a user
     * without a school yet (account set-up) gets the list with none installed.
     */
    public boolean requestApps(ActionClickListener callback) {
        String companyId = UserRole.getCompanyId(getContext(), UserInfo.getInstance().getUserId());
        return send(TYPE_LIST, companyId != null ? companyId : "", callback);
    }

    /**
     * Subscribes userId's school to the apps (subscribe "1") or drops them.
     */
    public boolean subscribeApps(List<SubscribeInfo> apps, String userId, ActionClickListener callback) {
        return !StringUtils.isEmpty(userId) && apps != null && !apps.isEmpty() && send(TYPE_SUBSCRIBE, apps, callback);
    }

    private static boolean send(int type, Object params, ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(params);
        header.setCallback(callback);
        return new AppRequest().submit(header) >= 0;
    }
}
