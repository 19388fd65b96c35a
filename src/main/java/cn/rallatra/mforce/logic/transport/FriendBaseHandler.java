package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.data.BalanceResponse;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.PackagesResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Service packages and the company wallet. Actions, with {@link TripleHolder} params: 0 a package
 * and 1 its details (first: package), 2 the wallet accounts of a company (first), 3 whether a
 * package is bought (first), 4 buys packages for an owner ({@link RecordListHolder}, POST), 5 all
 * packages, 6 changes one package for another (second, third; POST).
 */
public class FriendBaseHandler extends HttpRequestTemplate {

    @Override
    protected String getMethod(int action, ResponseHeader header) {
        return action == 4 || action == 6 ? "POST" : super.getMethod(action, header);
    }

    @Override
    protected String getUrl(int action, ResponseHeader header) {
        Object params = header.getParams();
        switch (action) {
        case 0:
            return AvatarUrls.formatUrl("/rest/package/%1$s.json", ((TripleHolder) params).getFirst());
        case 1:
            return AvatarUrls.formatUrl("/rest/package/info/%1$s.json",
                    ((TripleHolder) params).getFirst());
        case 2:
            return AvatarUrls.formatUrl("/rest/wallet/%1$s.json", ((TripleHolder) params).getFirst());
        case 3:
            return AvatarUrls.formatUrl("/rest/package/status/%1$s.json",
                    ((TripleHolder) params).getFirst());
        case 4:
            return AvatarUrls.buildUrl("/rest/package/buy.json");
        case 5:
            return AvatarUrls.buildUrl("/rest/package/list.json");
        case 6:
            return AvatarUrls.formatUrl("/rest/package/change/%1$s/%2$s.json",
                    ((TripleHolder) params).getSecond(), ((TripleHolder) params).getThird());
        default:
            return super.getUrl(action, header);
        }
    }

    @Override
    protected HttpEntity getEntity(int action, ResponseHeader header) {
        if (action != 4) {
            return super.getEntity(action, header);
        }
        String json = JsonUtils.getGson().toJson(((RecordListHolder) header.getParams()).getList());
        return new StringEntity(json, ContentType.APPLICATION_JSON);
    }

    @Override
    protected ResponseContext getResponseContext(int action, ResponseHeader header) {
        switch (action) {
        case 0:
        case 1:
        case 5:
            return new ClassResponseContext(PackagesResp.class);
        case 2:
            return new ClassResponseContext(BalanceResponse.class);
        default:
            return new ClassResponseContext(BaseResp.class);
        }
    }
}
