/*
 * Fetches message entries for a user and app under request code 2304 and stores them when the
 * reply has result code 1. subscribe sends the last saved token with the request and wraps the
 * caller's callback with this object. onResponse saves the reply's timestamp as the next token. It
 * then lets SchoolSyncHelper append and build the operations for the entries, and marks the
 * response with result code 1 when that build succeeds. The SubscribeTask is created on first use
 * and reused afterwards.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.MsgInfo;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.SchoolSyncHelper;
import cn.rallatra.mforce.logic.TokenStore;

import java.util.ArrayList;
import java.util.List;

public final class SchoolSubscriber extends ContextHolder implements ActionClickListener {
    private SubscribeTask subscribeTask;

    public SchoolSubscriber(Context ctx) {
        super(ctx);
    }

    @Override
    public void onResponse(Response response) {
        final ResponseHeader header = response.getHeader();
        // The header is dereferenced directly, so a reply without one throws NullPointerException.
        switch (header.getType()) {
            case 2304:
                // A null body, a result code other than 1, or an empty list leaves storage
                // untouched and the response's result code as it was.
                final MsgListResp respBody = (MsgListResp) response.getData();
                if (respBody != null) {
                    int resultCode = respBody.getResultCode();
                    if (resultCode == 1) {
                        List<MsgInfo> msgInfos = respBody.getData();
                        if (msgInfos != null && !msgInfos.isEmpty()) {
                            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                            ContentValues values = new ContentValues();
                            // These are the SubscribeRequest built in subscribe, and getQueryKey
                            // returns the appId set there.
                            final SubscribeRequest request = (SubscribeRequest) header.getParams();
                            final String userId = request.getUserId();
                            final String token = respBody.getReqTimeStamp();
                            final String appId = request.getQueryKey();

                            /**save token*/
                            if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(appId)) {
                                final TokenStore tokenStore = new TokenStore(getContext(), userId);
                                tokenStore.saveToken(appId, token);
                            }

                            final SchoolSyncHelper syncHelper = SchoolSyncHelper.getInstance(
                                    getContext().getApplicationContext());
                            // The helper's appended operations come first in the list, ahead of
                            // those buildOperations adds for the entries.
                            syncHelper.appendOperations(operations, appId, "2002", userId);
                            boolean success = syncHelper.buildOperations(getContext(), operations, userId,
                                    msgInfos, values);
                            // The response's result code is set to 1 only when buildOperations
                            // returns true.
                            if (success) {
                                response.setResultCode(1);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the task accepts the request, meaning submit returns 0 or more. The reply
     * comes later through handleResponse, wrapped together with the caller's callback. The token
     * sent is whatever was last saved for this user and app.
     */
    public boolean subscribe(final String userId, final String appId, ActionClickListener callback) {
        final SubscribeRequest params = new SubscribeRequest();
        params.setUserId(userId);
        params.setAppId(appId);
        params.setToken(new TokenStore(getContext(), userId).getToken(appId));
        CallbackWrapper wrapper = new CallbackWrapper(this, callback);
        // Created once and reused for every later subscribe.
        if (subscribeTask == null) {
            subscribeTask = new SubscribeTask();
        }
        SubscribeTask task = subscribeTask;
        final ResponseHeader header = new ResponseHeader();
        header.setType(2304);
        header.setParams(params);
        header.setCallback(wrapper);
        return task.submit(header) >= 0;
    }

}
