/*
 * Builds the HTTP request behind IpCamPlayManager.requestAccountInfo: a GET to the monitor
 * account-info path whose reply is parsed into AccountInfoResp. The URL, method and action index
 * fall back to HttpRequestTemplate's defaults for other commands, while response parsing and the
 * response context are never delegated.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;
import cn.rallatra.mforce.logic.transport.data.AccountInfoResp;

/**
 * Every branch keys on 0, which getActionIndex assigns to command 4353; all other commands fall
 * through to the base handler.
 */
final class MonitorRequestHandler extends HttpRequestTemplate {
    @Override
    protected final Response parseResponse(int actionCommand, ResponseHeader responseHeader, ResponseData responseData, ResponseContext responseContext) {
        // Every command, not just account info, is parsed through ResponseFactory with the given
        // context.
        return ResponseFactory.create(responseData, responseContext);
    }

    @Override
    protected final String getUrl(int actionCommand, ResponseHeader actionHeader) {
        String str;
        switch (actionCommand) {
            default:
                str = super.getUrl(actionCommand, actionHeader);
                break;

            case 0:
                // The cast requires params implementing AccountIdProvider, as AccountInfoRequest
                // does; the id is passed to AvatarUrls.formatUrl for the %1$s placeholder.
                str = AvatarUrls.formatUrl("/rest/monitor/accountInfo/%1$s.json", ((AccountIdProvider) actionHeader.getParams()).getAccountId());
        }
        return str;
    }

    @Override
    protected final String getMethod(int actionCommand, ResponseHeader ResponseHeader) {
        String str;
        switch (actionCommand) {
            default:
                str = super.getMethod(actionCommand, ResponseHeader);
                break;

            case 0:
                str = "GET";
        }
        return str;
    }

    @Override
    protected final ResponseContext getResponseContext(int actionCommand, ResponseHeader ResponseHeader) {
        Class<AccountInfoResp> responseClass;
        switch (actionCommand) {
            default:
                // Other commands get a context built with a null class rather than the
                // superclass's context.
                responseClass = null;
                break;

            case 0:
                responseClass = AccountInfoResp.class;
        }
        return new ClassResponseContext(responseClass);
    }

    // Command 4353 (account info) is handled as request type 0
    @Override
    protected final int getActionIndex(int actionCommand, ResponseHeader ResponseHeader) {
        int actionProcessorId;
        switch (actionCommand) {
            default:
                actionProcessorId = super.getActionIndex(actionCommand, ResponseHeader);
                break;

            case 4353:
                actionProcessorId = 0;
        }
        return actionProcessorId;
    }

}
