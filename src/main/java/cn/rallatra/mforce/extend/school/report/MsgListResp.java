/*
 * Response extending BaseResp that carries a list of MsgInfo messages and the request timestamp
 * string, both read through getters.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

public class MsgListResp extends BaseResp {
    private static final String TAG = "MsgListResp";
    private String reqTimeStamp;
    private List<MsgInfo> data;

    public final List<MsgInfo> getData() {
        return data;
    }

    public final String getReqTimeStamp() {
        return reqTimeStamp;
    }
}
