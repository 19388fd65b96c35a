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
 * The operation figures of a client (a school, or a group of it) that the operation view's text
 * widgets show: a TableRowsResp whose first row holds them by name.
 */
public final class ClientDataLoader extends ContextHolder {
    public static final int TYPE_CLIENT_DATA = 1;

    /** GETs the figures of a company or a group into a TableRowsResp. */
    private static final class ClientRequest extends HttpRequestTemplate {
        @Override
        protected String getUrl(int action, ResponseHeader header) {
            String[] client = (String[]) header.getParams();
            return AvatarUrls.formatUrl("/rest/client/%1$s/%2$s.json", client[0], client[1]);
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(TableRowsResp.class);
        }
    }

    public ClientDataLoader(Context context) {
        super(context);
    }

    /**
     * @param companyId whether clientId is a company's id rather than a group's
     * @return whether the request went out
     */
    public boolean load(String clientId, boolean companyId, ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_CLIENT_DATA);
        header.setParams(new String[] {companyId ? "company" : "group", clientId});
        header.setCallback(callback);
        return new ClientRequest().submit(header) >= 0;
    }
}
