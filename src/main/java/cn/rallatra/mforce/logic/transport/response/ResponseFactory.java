package cn.rallatra.mforce.logic.transport.response;

import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.utils.Logger;

/**
 * Turns an HTTP answer into a {@link Response}: the transport code of the exchange and, when it
 * worked, the body read by the context. A body that cannot be read makes the transport code
 * {@link Response#STATUS_PARSE_ERROR}. The handler adds the request envelope.
 */
public final class ResponseFactory {

    private static final String TAG = "ResponseFactory";

    private ResponseFactory() {
    }

    public static Response create(ResponseData data, ResponseContext context) {
        Response response = new Response();
        response.setStatus(data.getStatus());
        if (data.getStatus() == Response.STATUS_SUCCESS && context != null) {
            try {
                response.setData(context.parse(data));
            } catch (Exception e) {
                Logger.error(TAG, "answer could not be read", e);
                response.setStatus(Response.STATUS_PARSE_ERROR);
            }
        } else if (data.getStatus() != Response.STATUS_SUCCESS) {
            Logger.warn(TAG, "request failed: transport code " + data.getStatus() + ", HTTP "
                    + data.getHttpCode(), data.getError());
        }
        return response;
    }
}
