package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.data.CoverPageListResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

/**
 * API calls of the cover pages. Type {@link #TYPE_COVER_LIST} GETs the covers of the
 * {@link CoverQuery}'s user into a {@link CoverPageListResp}.
 */
public class ApiTransport extends HttpRequestTemplate {

    public static final int TYPE_COVER_LIST = 5376;

    @Override
    protected String getUrl(int type, ResponseHeader request) {
        if (type == TYPE_COVER_LIST) {
            return AvatarUrls.formatUrl("/rest/cover/list/%1$s.json",
                    ((CoverQuery) request.getParams()).getUserId());
        }
        return super.getUrl(type, request);
    }

    @Override
    protected ResponseContext getResponseContext(int type, ResponseHeader request) {
        if (type == TYPE_COVER_LIST) {
            return new ClassResponseContext(CoverPageListResp.class);
        }
        return super.getResponseContext(type, request);
    }
}
