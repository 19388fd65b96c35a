package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.TableRowsResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

/**
 * Asks the server for the rankings a ranking widget shows: the activation ranking (activated
 * against all accounts, per class) and the dynamic ranking (the activity of each class, as text),
 * of a company or of a group. The answer is a TableRowsResp whose rows are RankItems.
 */
public final class RankQuery extends ContextHolder {

    public static final int TYPE_ACTIVATED = 1;
    public static final int TYPE_DYNAMIC = 2;

    /** The org a ranking is asked for, and whether it is a company rather than a group. */
    private static final class RankParams {
        private final String groupId;
        private final boolean company;

        RankParams(String groupId, boolean company) {
            this.groupId = groupId;
            this.company = company;
        }
    }

    /** GETs a ranking into a TableRowsResp. */
    private static final class RankRequest extends HttpRequestTemplate {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_ACTIVATED || type == TYPE_DYNAMIC ? type : -1;
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            RankParams params = (RankParams) header.getParams();
            return AvatarUrls.formatUrl("/rest/rank/%1$s/%2$s/%3$s.json",
                    action == TYPE_ACTIVATED ? "activated" : "dynamic",
                    params.company ? "company" : "group", params.groupId);
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(TableRowsResp.class);
        }
    }

    private static RankRequest request;

    public RankQuery(Context context) {
        super(context);
    }

    /**
     * @param company whether groupId is a company's id rather than a group's
     * @return whether the request went out
     */
    public final boolean fetchActivated(String groupId, boolean company,
            ActionClickListener callback) {
        return send(TYPE_ACTIVATED, groupId, company, callback);
    }

    /**
     * @param company whether groupId is a company's id rather than a group's
     * @return whether the request went out
     */
    public final boolean fetchDynamic(String groupId, boolean company,
            ActionClickListener callback) {
        return send(TYPE_DYNAMIC, groupId, company, callback);
    }

    private static synchronized boolean send(int type, String groupId, boolean company,
            ActionClickListener callback) {
        if (request == null) {
            request = new RankRequest();
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(new RankParams(groupId, company));
        header.setCallback(callback);
        return request.submit(header) >= 0;
    }
}
