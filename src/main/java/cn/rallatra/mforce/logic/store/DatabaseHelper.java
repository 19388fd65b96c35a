package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens Main.db, the app's main database: contacts, apps, chat and app messages and their
 * satellites. Every table has an _id key and a userId column, since one database serves all the
 * accounts that sign in on the device. MFProvider attaches the list message database (see
 * ListMessageDatabaseHelper) to this one.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "Main.db";
    private static final int VERSION = 1;

    private static final String CONTACT_COLUMNS = "contactId TEXT,name TEXT,quanPin TEXT,"
            + "mobile TEXT,phone TEXT,email TEXT,qq TEXT,avatar TEXT,companyId TEXT,position TEXT,orgId TEXT,"
            + "type INTEGER,status TEXT,lastModifyTime INTEGER,sortOrder INTEGER DEFAULT 0";

    /** Table name, then its columns between _id and userId. */
    private static final String[][] TABLES = {
            {"LoginAccount", "loginName TEXT"},
            {"User", "name TEXT,nickname TEXT,avatar TEXT,type INTEGER,contactId TEXT,contactName TEXT,companyId TEXT,"
                    + "companyName TEXT,orgId TEXT,positionName TEXT,positionType INTEGER,userType INTEGER"},
            {"Contact", CONTACT_COLUMNS},
            {"ContactRelation", "contactId TEXT,parentContactId TEXT,relation TEXT,relationId TEXT,info TEXT,status TEXT"},
            {"AppInfo", "appId TEXT,name TEXT,behaviorId TEXT,logo TEXT,type TEXT,status TEXT,showRule TEXT,"
                    + "todoShowRule TEXT,link INTEGER,linkToAppId TEXT,logoV1 TEXT,logoV1IM TEXT,bIdTo TEXT,sort INTEGER,"
                    + "mTime TEXT,hc TEXT,dr TEXT,displayMode TEXT,nIcon TEXT,nName TEXT,nBehaviorId TEXT,nSort INTEGER,"
                    + "info TEXT"},
            {"AppMenu", "menuId TEXT,title TEXT,appId TEXT,behaviorId TEXT,status TEXT,mTime TEXT"},
            {"AppType", "typeId TEXT,name TEXT,desc TEXT,sort INTEGER,mTime TEXT"},
            {"AppBehavior", "behaviorId TEXT,data TEXT,status TEXT,mTime TEXT"},
            {"IMMsg", "msgId TEXT,contactId TEXT,childContactId TEXT,direction INTEGER,type INTEGER,status INTEGER,"
                    + "syncStatus INTEGER,localTimestamp INTEGER,remoteTimestamp INTEGER,mt TEXT,textContent TEXT,"
                    + "bId TEXT,ext TEXT"},
            {"IMSession", "msgId TEXT,contactId TEXT,timestamp INTEGER,newMsgCount INTEGER DEFAULT 0,"
                    + "remoteSessionId TEXT,title TEXT,cType TEXT"},
            {"Draft", "refBusinessId TEXT,textContent TEXT,type TEXT"},
            {"Attachment", "appId TEXT,aId TEXT,msgId TEXT,type INTEGER,localUri TEXT,remoteUri TEXT,fileName TEXT,"
                    + "length INTEGER,status INTEGER,thumbStatus INTEGER,viewStatus INTEGER,hO TEXT,desc TEXT,url TEXT"},
            {"AppMsg", "msgId TEXT,appId TEXT,parentMsgId TEXT,type TEXT,fromUserId TEXT,summary TEXT,preview TEXT,"
                    + "contentType TEXT,createTimestamp INTEGER,lastModifyTimestamp INTEGER,data TEXT,behaviorId TEXT,"
                    + "childCount INTEGER,praiseCount INTEGER,groupRule TEXT,localStatus INTEGER,status TEXT,"
                    + "syncStatus INTEGER,refId TEXT,importance TEXT,extension TEXT,cgId TEXT,extensionType TEXT,"
                    + "level TEXT,fun TEXT,fua TEXT,rc INTEGER,sc INTEGER,msgType TEXT,gfpr INTEGER,lrId TEXT,"
                    + "lrTs INTEGER"},
            {"MsgMember", "msgId TEXT,appId TEXT,memberId INTEGER,memberUserId TEXT,memberType TEXT,userName TEXT,"
                    + "userAvatar TEXT,userType INTEGER,status TEXT,createTimestamp INTEGER"},
            {"ProductInfo", "infoId TEXT,name TEXT,description TEXT,iconUrl TEXT,url TEXT,useCount INTEGER,"
                    + "score REAL,status TEXT,createTime INTEGER,updateTime INTEGER"},
            {"ProductRelation", "relationId TEXT,infoId TEXT,relatedId TEXT,status TEXT"},
            {"Inventory", "productId TEXT,appId TEXT,msgId TEXT,count INTEGER"},
            {"MsgTime", "msgId TEXT,appId TEXT,type TEXT,time TEXT,timestamp INTEGER,title TEXT,status TEXT"},
            {"AppMsgData", "msgId TEXT,appId TEXT,data TEXT"},
            {"OtherPerson", "personId TEXT,name TEXT,avatar TEXT,type INTEGER"},
            {"UserConfig", "key TEXT,value TEXT,createTime TEXT"},
            {"ContactProperty", "propertyId TEXT,contactId TEXT,groupId TEXT,key TEXT,value TEXT,label TEXT,time TEXT,status TEXT"},
            {"AppContact", CONTACT_COLUMNS + ",appId TEXT,cN TEXT,sN TEXT,isF INTEGER"},
            {"Banner", "bannerId TEXT,data TEXT,status TEXT"},
            {"SalesStage", "stageId TEXT,name TEXT,phase TEXT,formCode TEXT,sort INTEGER,status TEXT"},
            {"AddressDate", "msgId TEXT,appId TEXT,startTime INTEGER,endTime INTEGER,status TEXT"},
            {"AppMsgQueryCache", "key TEXT,value TEXT,time INTEGER"},
            {"ProductUserRelation", "relationId TEXT,productId TEXT,relatedUserId TEXT,status TEXT,createTime INTEGER"},
            {"ProductProperty", "propertyId TEXT,productId TEXT,name TEXT,value TEXT,type TEXT,status TEXT,"
                    + "startTime INTEGER,endTime INTEGER"},
            {"Node", "contactId TEXT,name TEXT,parentId TEXT,type INTEGER,status TEXT"},
            {"NodeRelation", "contactId TEXT,parentContactId TEXT,relation TEXT,relationId TEXT,relationType TEXT,"
                    + "status TEXT"},
            {"NodeProperty", "contactId TEXT,key TEXT,value TEXT,status TEXT"},
            {"AppNodeRelation", "relationId TEXT,areaId TEXT,appId TEXT,status TEXT,createTime INTEGER"},
            {"AppInfoProductRelation", "relationId TEXT,appId TEXT,productId TEXT,status TEXT,createTime INTEGER"},
            {"AppMsgCategory", "cgId TEXT,name TEXT,logo TEXT,logoS TEXT,pId TEXT,py TEXT,cId TEXT,appId TEXT,"
                    + "comId TEXT,status TEXT,type TEXT,cTime TEXT,uTime TEXT"},
            {"ServerConfig", "key TEXT,value TEXT"},
            {"AppMenuInfo", "menuId TEXT,appId TEXT,data TEXT"},
            {"AppMenuType", "typeId TEXT,name TEXT"},
            {"Notify", "appId TEXT,msgId TEXT,data TEXT"},
            {"RelatedContact", "appId TEXT,contactId TEXT,contactType INTEGER,categoryId TEXT DEFAULT '0',sourceId TEXT"},
            {"HttpQueryCache", "appId TEXT,req TEXT,reqHash TEXT,refId TEXT,resp TEXT,updateTimestamp INTEGER"},
            {"AppMsgExtra", "msgId TEXT,appId TEXT,lruTs TEXT"},
            {"CoverPage", "cId TEXT,title TEXT,imageUrl TEXT,linkUrl TEXT,description TEXT,status TEXT,groupId TEXT,"
                    + "startTime INTEGER,endTime INTEGER,uId TEXT"},
            {"OaRelation", "oaId TEXT,typeId TEXT,status TEXT"},
            {"OaType", "typeId TEXT,appId TEXT,name TEXT,status TEXT,sort INTEGER,lastModifyTime INTEGER,"
                    + "createTime INTEGER,uId TEXT"},
            {"OatRelation", "oaId TEXT,typeId TEXT,status TEXT"},
            {"Follower", "contactId TEXT,appId TEXT,status TEXT"},
    };

    private static DatabaseHelper instance;
    private Context context;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * The helper of the application context; a new application (as in tests) gets a new one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
            instance.context = app;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db, TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db, TABLES);
        onCreate(db);
    }

    static void createTables(SQLiteDatabase db, String[][] tables) {
        for (String[] table : tables) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0]
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + table[1] + ",userId TEXT)");
        }
    }

    static void dropTables(SQLiteDatabase db, String[][] tables) {
        for (String[] table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
    }
}
