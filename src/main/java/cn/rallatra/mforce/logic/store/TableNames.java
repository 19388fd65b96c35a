package cn.rallatra.mforce.logic.store;

/**
 * Names of the tables that live in the list message database (Msg.db) rather than in Main.db.
 */
public final class TableNames {

    /** Labels of list messages. */
    public static final String MSG_LABEL = "MsgLabel";
    /** Table rows of list messages. */
    public static final String APP_MSG_TABLE = "AppMsgTable";

    private TableNames() {
    }
}
