package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An export of a message's table rows: the table, the fields and the where clause with its params
 * that pick the rows, the name of the export file, and the app, behavior and message it belongs
 * to.
 */
public class QueryRequest extends BaseEntity {

    private String exportName;
    private ArrayList<String> fields;
    private ArrayList<String> params;
    private String tableName;
    private String whereClause;
    private String appId;
    private String behaviorId;
    private String command;
    private String msgId;

    public final String getExportName() {
        return exportName;
    }

    public final ArrayList<String> getFields() {
        return fields;
    }

    public final ArrayList<String> getParams() {
        return params;
    }

    public final String getTableName() {
        return tableName;
    }

    public final String getWhereClause() {
        return whereClause;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
