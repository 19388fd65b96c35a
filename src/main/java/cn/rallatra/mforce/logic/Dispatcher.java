package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the product album requests of {@link ProductManager}: 3072 POSTs an album to an app, 3073
 * deletes one. Both answer an {@link ItemResp} with the changed products.
 */
final class Dispatcher extends HttpRequestTemplate {

    @Override
    protected String getMethod(int type, ResponseHeader header) {
        return "POST";
    }

    @Override
    protected String getUrl(int type, ResponseHeader header) {
        switch (type) {
        case 3072:
            return AvatarUrls.formatUrl("/rest/product/add/%1$s.json",
                    ((AddProductRequest) header.getParams()).appId);
        case 3073:
            return AvatarUrls.formatUrl("/rest/product/delete/%1$s.json",
                    ((DeleteProductRequest) header.getParams()).itemId);
        default:
            return super.getUrl(type, header);
        }
    }

    @Override
    protected HttpEntity getEntity(int type, ResponseHeader header) {
        if (type != 3072) {
            return super.getEntity(type, header);
        }
        return new StringEntity(((AddProductRequest) header.getParams()).itemResp.toJson(),
                ContentType.APPLICATION_JSON);
    }

    @Override
    protected ResponseContext getResponseContext(int type, ResponseHeader header) {
        return new ClassResponseContext(ItemResp.class);
    }
}
