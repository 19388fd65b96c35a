package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens Msg.db, the list message database: the table rows, labels, attachments, members,
 * positions and unread counts of list messages. MFProvider attaches it to Main.db as "Msg", so
 * its tables are reached by their plain names in the same queries.
 */
public final class ListMessageDatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "Msg.db";
    private static final int VERSION = 1;

    private static final String[][] TABLES = {
            {TableNames.APP_MSG_TABLE, "msgId TEXT,appId TEXT,tableId TEXT,data TEXT,status TEXT,createTime INTEGER"},
            {TableNames.MSG_LABEL, "msgId TEXT,appId TEXT,label TEXT,status TEXT"},
            {"MsgAttachment", "msgId TEXT,appId TEXT,aId TEXT,url TEXT,status TEXT"},
            {"MsgInfoData", "msgId TEXT,appId TEXT,data TEXT"},
            {"MsgChildMember", "msgId TEXT,appId TEXT,memberUserId TEXT,memberType TEXT,status TEXT"},
            {"MsgPosition", "msgId TEXT,appId TEXT,data TEXT"},
            {"MsgUnReadCount", "appId TEXT,unreadCount INTEGER"},
    };

    private static ListMessageDatabaseHelper instance;
    private Context context;

    private ListMessageDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * The helper of the application context; a new application (as in tests) gets a new one.
     */
    public static synchronized ListMessageDatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ListMessageDatabaseHelper(app);
            instance.context = app;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseHelper.createTables(db, TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseHelper.dropTables(db, TABLES);
        onCreate(db);
    }
}
