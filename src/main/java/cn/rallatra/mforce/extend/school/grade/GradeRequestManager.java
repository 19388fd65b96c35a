/*
 * Builds GradeRequest objects and submits them through a GradeRequestDispatcher created on first
 * use, under one of three action codes for fetching, updating or deleting. Each public method
 * wraps the caller's listener together with this manager and discards sendRequest's boolean
 * result, so callers cannot tell whether submission was accepted. onResponse is empty, so this
 * manager keeps nothing from a response.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.ManagerListResp;
import cn.rallatra.mforce.logic.ContextHolder;

public final class GradeRequestManager extends ContextHolder implements ActionClickListener {

    /**
     * Null until the first sendRequest; later calls reuse the same dispatcher.
     */
    private GradeRequestDispatcher requests;

    public GradeRequestManager(Context context) {
        super(context);
    }

    private ActionClickListener wrapCallback(ActionClickListener callback) {
        return new CallbackWrapper(this, callback);
    }

    /**
     * An empty mailbox id leaves the filter unset, and null requestData leaves the body unset, so
     * both getters then return null.
     */
    private GradeRequest buildRequest(String mailboxId, ManagerListResp requestData){
        GradeRequest request = new GradeRequest();
        if(!StringUtils.isEmpty((String) null)){
            request.clearSessionKey();
        }
        if(!StringUtils.isEmpty(mailboxId)){
            request.setFilterValue(mailboxId);
        }
        if(requestData != null){
            request.setRequestParams(requestData);
        }
        return request;
    }

    /**
     * The dispatcher is created on the first call and reused. Returns true when submit gives a
     * non-negative result.
     */
    private boolean sendRequest(int action, Object data, ActionClickListener callback){
        if(requests == null) {
            requests = new GradeRequestDispatcher();
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(action);
        header.setParams(data);
        header.setCallback(callback);
        int result = requests.submit(header);
        return result >= 0;
    }
    
    @Override
    public final void onResponse(Response response) {
        
    }
    
    public final void fetchGrades(String mailboxId, ActionClickListener callback){
        // Fetch sends no body, only the mailbox id as the filter.
        sendRequest(5888, buildRequest(mailboxId, null), wrapCallback(callback));
    }
    
    public final void updateGrades(String mailboxId, ManagerListResp requestData, ActionClickListener callback){
        // Update and delete build identical requests and differ only in their action code.
        sendRequest(5889, buildRequest(mailboxId, requestData), wrapCallback(callback));
    }
    
    public final void deleteGrades(String mailboxId, ManagerListResp requestData, ActionClickListener callback){
        sendRequest(5890, buildRequest(mailboxId, requestData), wrapCallback(callback));
    }
}
