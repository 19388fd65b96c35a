/*
 * Maps integer action codes to the HTTP verb, URL and response type for two listing calls, and
 * defers to HttpRequestTemplate for any other code. Action 1 reads a QueryParams from the header
 * and builds a v1 or v2 query path. Action 2 reads an AppListParams and builds the app-list path
 * from a company id. Both add a timestamp query parameter only when one is present. Each method
 * casts header.getParams() to the interface its action expects, so the header's params object must
 * implement it or a ClassCastException follows.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.AppListResp;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.LegacyResponseContext;

public class AppListRequest extends HttpRequestTemplate {

    @Override
    protected final String getMethod(int action, ResponseHeader header) {
        String result = null;
        // Actions 1 and 2 both go out as GET; other codes take the template's verb.
        switch (action) {
        case 1:
        case 2:
            result = "GET";
            break;
        default:
            result = super.getMethod(action, header);
            break;
        }
        return result;
    }

    @Override
    protected final String getUrl(int action, ResponseHeader header) {
        String result = null;
        switch (action) {
        case 1: {
            QueryParams params = (QueryParams) header.getParams();
            String key = params.getQueryKey();
            String timeStamp = params.getTimestamp();
            String versionNum = "/service/v1/query/%s.json";
            // isLegacyQuery false switches to the v2 path, e.g. key abc on a non-legacy query with
            // no timestamp passes /service/v2/query/abc.json to AvatarUrls.formatUrl.
            if (!params.isLegacyQuery()) {
                versionNum = "/service/v2/query/%s.json";
            }
            // An empty timestamp leaves out the query string; otherwise the second %s receives it,
            // e.g. key k and timestamp 100 on a legacy query give
            // /service/v1/query/k.json?timestamp=100.
            if (!StringUtils.isEmpty(timeStamp)) {
                result = AvatarUrls.formatUrl(versionNum + "?timestamp=%s", key,
                        timeStamp);
            } else {
                result = AvatarUrls.formatUrl(versionNum, key);
            }
            break;
        }
        case 2: {
            AppListParams params = (AppListParams) header.getParams();
            String companyId = params.getCompanyId();
            String timeStamp = params.getTimestamp();
            if (!StringUtils.isEmpty(timeStamp)) {
                // The positional %1$s and %2$s keep companyId and timestamp in order, e.g. company
                // 7 and timestamp 100 yield /service/app/list.json?companyId=7&timestamp=100.
                result = AvatarUrls.formatUrl("/service/app/list.json?companyId=%1$s" + "&timestamp=%2$s", companyId, timeStamp);
            } else {
                result = AvatarUrls.formatUrl("/service/app/list.json?companyId=%1$s", companyId);
            }
            break;
        }
        default:
            result = super.getUrl(action, header);
            break;
        }
        return result;
    }

    @Override
    protected final ResponseContext getResponseContext(int action, ResponseHeader header) {
        Class<?> targetClass = null;
        switch (action) {
        case 1: {
            QueryParams params = (QueryParams) header.getParams();
            // Legacy queries return early with a LegacyResponseContext for MsgListResp and skip
            // the ClassResponseContext built at the end; v2 queries reach the same MsgListResp
            // class through that shared path.
            if (params.isLegacyQuery()) {
                return new LegacyResponseContext(MsgListResp.class);
            }
            targetClass = MsgListResp.class;
            break;
        }
        case 2: {
            targetClass = AppListResp.class;
            break;
        }
        // Unknown actions leave targetClass null, and a ClassResponseContext is still built with
        // it rather than deferring to the template.
        default:
            break;
        }
        return new ClassResponseContext(targetClass);
    }
    
    
}
