/*
 * Holds the parameters of one grade request for a MailboxManagerRequest dispatcher. The filter
 * value is returned as the mailbox id and the ManagerListResp as the body; both stay null until
 * set.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.MailboxManagerParams;
import cn.rallatra.mforce.extend.school.report.ManagerListResp;

final class GradeRequest implements MailboxManagerParams {

    private String sessionKey;
    private String filterValue;
    private ManagerListResp requestParams;

    public void clearSessionKey(){
        sessionKey = null;
    }

    public void setRequestParams(ManagerListResp params){
        requestParams = params;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    @Override
    public String getMailboxId() {
        return filterValue;
    }

    @Override
    public ManagerListResp getBody() {
        return requestParams;
    }
}
