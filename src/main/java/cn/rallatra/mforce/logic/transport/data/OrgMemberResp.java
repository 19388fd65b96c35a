/*
 * A BaseResp reply carrying a list of messages and a list of per-organisation counts, each
 * returned straight from its field.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class OrgMemberResp extends BaseResp {
    private static final String TAG = "MsgOrgMemberResp";
    private List<MqttMessage> messages;

    /**
     * 统计
     */
    private List<OrgStat> rows;

    public final List<MqttMessage> getMessages() {
        return this.messages;
    }

    public final List<OrgStat> getRows() {
        return this.rows;
    }
}
