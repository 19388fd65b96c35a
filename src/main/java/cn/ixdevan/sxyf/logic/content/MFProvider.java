/*
 * Serves the app's SQLite data through Android's ContentProvider interface. A static UriMatcher
 * maps each URI path to an int code: the high byte picks a table name from tableNames, and the low
 * byte picks a variant. Base codes run plain insert, update, delete and query calls on that table.
 * Variant codes build joins, grouped summaries or raw SQL in query(), or targeted IMSession/AppMsg
 * updates in update(). Every entry point shares one lazily opened connection from getDatabase(),
 * which also attaches a second database file under the schema name Msg. applyBatch runs a whole
 * batch in one transaction and commits only when no per-operation result is flagged as failed.
 */
package cn.ixdevan.sxyf.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.TableNames;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class MFProvider extends ContentProvider {

	private static final String TAG = "MFProvider";
	/**
	 * Built once for the whole class in the static block below. For a path that was never
	 * registered, match returns NO_MATCH (-1), and every switch in this provider sends that to its
	 * default branch, which throws UnknownUriException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Position matters: the index of each name must equal the high byte of its match constant. For
	 * example, "AppMsg" sits at index 12 and AM is 12*0x100. Inserting a name anywhere but the end
	 * shifts every later table, so a new table must also get a new constant at the same position
	 * in the chain below.
	 */
	private static final String[] tableNames = new String[] {
		"LoginAccount", "User", "Contact", "ContactRelation", "AppInfo",
		"AppMenu", "AppType", "AppBehavior" , "IMMsg", "IMSession",
		"Draft", "Attachment", "AppMsg", "MsgMember", "ProductInfo",
		"ProductRelation", "Inventory", "MsgTime", "AppMsgData", "OtherPerson",
		"UserConfig" , "ContactProperty", "AppContact", "Banner", "SalesStage",
		"AddressDate", "AppMsgQueryCache", "AppMsgTable", "ProductUserRelation", "ProductProperty",
		"Node", "NodeRelation", "NodeProperty", "AppNodeRelation", "AppInfoProductRelation",
		"AppMsgCategory", "ServerConfig" , TableNames.MSG_LABEL, "MsgAttachment" , "MsgInfoData",
		"AppMenuInfo", "AppMenuType", "Notify", "RelatedContact", "MsgChildMember",
		"HttpQueryCache", "AppMsgExtra", "MsgPosition", "MsgUnReadCount", "CoverPage" ,
		"OaRelation", "OaType","OatRelation", "Follower"
	};
	// The high byte of a match code is the index into tableNames.
	private static final int LA		= 0x0000;// LoginAccount
	/**
	 * Each constant adds 0x100 to the previous one, so the Nth constant equals N*0x100. For
	 * example, AM = 12*0x100 = 3072, and AM + 45 = 3117 still shifts right by 8 to 12, which is
	 * "AppMsg".
	 */
	private static final int U		= LA		+ 0x0100;// User
	private static final int C		= U			+ 0x0100;// Contact
	private static final int CR		= C			+ 0x0100;// ContactRelation
	private static final int AI		= CR		+ 0x0100;// AppInfo
	private static final int AMN		= AI		+ 0x0100;// AppMenu
	private static final int AT		= AMN		+ 0x0100;// AppType
	private static final int AB		= AT		+ 0x0100;// AppBehavior
	private static final int IM		= AB		+ 0x0100;// IMMsg
	private static final int IS		= IM		+ 0x0100;// IMSession
	private static final int DRAFT	= IS		+ 0x0100;// Draft
	private static final int ATTA	= DRAFT		+ 0x0100;// Attachment
	private static final int AM		= ATTA		+ 0x0100;// AppMsg
	private static final int MM		= AM		+ 0x0100;// MsgMember
	private static final int PI		= MM		+ 0x0100;// ProductInfo
	private static final int PR		= PI		+ 0x0100;// ProductRelation
	private static final int IV		= PR		+ 0x0100;// Inventory
	private static final int MT		= IV		+ 0x0100;// MsgTime
	private static final int AMD		= MT		+ 0x0100;// AppMsgData
	private static final int OP		= AMD		+ 0x0100;// OtherPerson
	private static final int UC		= OP		+ 0x0100;// UserConfig
	private static final int CP		= UC		+ 0x0100;// ContactProperty
	private static final int AC		= CP		+ 0x0100;// AppContact
	private static final int BN		= AC		+ 0x0100;// Banner
	private static final int SS		= BN		+ 0x0100;// 销售阶段表
	private static final int AD		= SS		+ 0x0100;// AddressDate
	private static final int AMQC	= AD		+ 0x0100;// AppMsgQueryCache
	private static final int AMT		= AMQC		+ 0x0100;// AppMsgTable
	private static final int PUR		= AMT		+ 0x0100;// ProductUserRelation
	private static final int PP		= PUR		+ 0x0100;// ProductProperty
	private static final int ND		= PP		+ 0x0100;// Node
	private static final int NR		= ND		+ 0x0100;// NodeRelation
	private static final int NP		= NR		+ 0x0100;// NodeProperty
	private static final int ANR		= NP		+ 0x0100;// AppNodeRelation
	private static final int APR		= ANR		+ 0x0100;// AppInfoProductRelation
	private static final int AMCG	= APR		+ 0x0100;// AppMsgCategory
	private static final int SC		= AMCG		+ 0x0100;// ServerConfig
	/**
	 * Index 37. Its table name comes from TableNames.MSG_LABEL rather than from a literal in
	 * tableNames.
	 */
	private static final int MSGL	= SC		+ 0x0100;
	private static final int MSGA	= MSGL		+ 0x0100;// MsgAttachment
	private static final int MSGD	= MSGA		+ 0x0100;// MsgInfoData
	private static final int AMI		= MSGD		+ 0x0100;// AppMenuInfo
	private static final int AMTP	= AMI		+ 0x0100;// AppMenuType
	private static final int NTF		= AMTP		+ 0x0100;// Notify
	private static final int RC		= NTF		+ 0x0100;// RelatedContact
	private static final int MCM		= RC		+ 0x0100;// MsgChildMember
	private static final int HQC		= MCM		+ 0x0100;// HttpQueryCache
	private static final int AME		= HQC		+ 0x0100;// AppMsgExtra
	private static final int MP		= AME		+ 0x0100;// MsgPosition
	private static final int MUC		= MP		+ 0x0100;// MsgUnReadCount
	private static final int CVP		= MUC		+ 0x0100;// CoverPage
	private static final int OAR		= CVP		+ 0x0100;// OaRelation
	private static final int OAT		= OAR		+ 0x0100;// OaType
	private static final int OATR	= OAT		+ 0x0100;// OatRelation
	/**
	 * Last base code, 53*0x100 = 13568. The variants added to a base (up to AM + 47 here) must
	 * stay below 0x100, or matchUri >> 8 would land on the next table's name.
	 */
	private static final int FW		= OATR		+ 0x0100;// Follower

	static {
		// All paths register under one authority. A path's code is its table base plus a small
		// offset, and query(), update() and delete() switch on that offset to decide how to handle
		// the request.
		uriMatcher.addURI("cn.ixdevan.sxyf", "la", LA);
		uriMatcher.addURI("cn.ixdevan.sxyf", "u", U);
		uriMatcher.addURI("cn.ixdevan.sxyf", "c", C);
		// A # pattern matches only a numeric segment. The +1 codes registered this way read that
		// segment with getPathSegments().get(1) and pass it through idFilter.
		uriMatcher.addURI("cn.ixdevan.sxyf", "c/#", C + 1);
		// C + 2 through C + 12 exist only in query(). insert, update and delete have no case for
		// them, so they throw UnknownUriException for these paths.
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactWithChildrenCount",
				C + 2);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactJoinOrgContact",
				C + 3);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactJoinRelation", C + 4);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactTeacherClassAppMsg",
				C + 5);
		uriMatcher.addURI("cn.ixdevan.sxyf",
				"contactTeacherStudentAppMsg", C + 6);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactParentStudentAppMsg",
				C + 7);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactParentTeacherAppMsg",
				C + 8);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactGroupByType", C + 9);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactJoinNodeRelation",
				C + 10);
		uriMatcher.addURI("cn.ixdevan.sxyf", "contactClassParentCount",
				C + 11);
		uriMatcher.addURI("cn.ixdevan.sxyf",
				"contactJoinRelationOrgContact", C + 12);

		uriMatcher.addURI("cn.ixdevan.sxyf", "cr", CR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/u", CR + 1);

		// Codes are registered out of numeric order here. That is harmless, because matching goes
		// by path and each code only needs to be unique.
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/otherUser", CR + 3);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/parentUser", CR + 2);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/infoContact", CR+4);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/joinContactGroupByPCId", CR+5);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cr/groupByPCId", CR+6);
		
		uriMatcher.addURI("cn.ixdevan.sxyf", "ai", AI);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amn", AMN);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amn/ai", AMN + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "at", AT);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ab", AB);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ab/#", AB + 1);

		uriMatcher.addURI("cn.ixdevan.sxyf", "im", IM);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/c", IM + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/atta", IM + 2);
		// A * pattern matches any one segment. query() treats that segment as LIMIT text and
		// parses every comma-separated part as a long before it reaches SQL.
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/limitContact/*", IM + 3);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/lsc/*", IM + 6);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/limitGroup", IM + 4);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/lsg", IM + 7);
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/contactIdGroup", IM + 5);
		// The segment is "offset" or "offset,count". For example, im/limit/10 becomes LIMIT
		// 10,100000 in query().
		uriMatcher.addURI("cn.ixdevan.sxyf", "im/limit/*", IM + 8);

		uriMatcher.addURI("cn.ixdevan.sxyf", "is", IS);
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/ci", IS + 2);
		// The IS + 1 and IS + 3 to IS + 6 paths are handled only by update(). They run
		// hand-written UPDATE statements rather than a ContentValues update.
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/updateIncremental", IS
				+ 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/updateMsgId", IS + 3);
		uriMatcher
				.addURI("cn.ixdevan.sxyf", "is/updateTimesTamp", IS + 4);
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/updateLatestMsgId",
				IS + 5);
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/updateUnreadCount",
				IS + 6);
		// IS + 7 and IS + 8 are query-only joins. IS + 2 ("is/ci") is also read only in query().
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/summary", IS + 7);
		uriMatcher.addURI("cn.ixdevan.sxyf", "is/c", IS + 8);
		uriMatcher.addURI("cn.ixdevan.sxyf", "draft", DRAFT);
		uriMatcher.addURI("cn.ixdevan.sxyf", "atta", ATTA);
		uriMatcher.addURI("cn.ixdevan.sxyf", "atta/#", ATTA + 1);

		uriMatcher.addURI("cn.ixdevan.sxyf", "am", AM);
		uriMatcher.addURI("cn.ixdevan.sxyf", "am/#", AM + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSelfUnreadGroupByMsgId", AM + 2);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSelfUnreadGroupByAppId", AM + 3);
		uriMatcher.addURI("cn.ixdevan.sxyf", "appMsgNotificationUnread" , AM + 4);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSelfUnreadGroupByAppIdAndStatus", AM + 5);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSelfUnreadGroupByMsgTime", AM + 6);
		uriMatcher.addURI("cn.ixdevan.sxyf", "unreadCountByAppId", AM + 7);
		uriMatcher.addURI("cn.ixdevan.sxyf", "appMsgSingleDetails", AM + 8);
		uriMatcher.addURI("cn.ixdevan.sxyf", "unreadCountByAssort", AM + 9);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSummaryByParentMsgUpdateTime", AM + 10);// 按lastModifyTimestamp排序的子消息
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSummaryByParentMsgCreateTime", AM + 11);// 按createTimestamp排序的子消息
		uriMatcher.addURI("cn.ixdevan.sxyf", "amCountUnfinishAndDeadline" , AM + 12);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amCountUnreadByAppId", AM + 13);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amCountMyUnfinish", AM + 14);
		uriMatcher.addURI("cn.ixdevan.sxyf","amGroupByAppId", AM + 15);
		uriMatcher.addURI("cn.ixdevan.sxyf","amSelfUnreadGroupByAppIdAndDate", AM + 16);
		uriMatcher.addURI("cn.ixdevan.sxyf","amMsgIdUnfinishMemberType", AM + 17);
		uriMatcher.addURI("cn.ixdevan.sxyf","amMsgIdUnfinishMemberTypeTo", AM + 18);
		uriMatcher.addURI("cn.ixdevan.sxyf","amMsgIdFinish", AM + 19);
		uriMatcher.addURI("cn.ixdevan.sxyf","unFinishEndTime", AM + 20);
		uriMatcher.addURI("cn.ixdevan.sxyf","finishEndTime", AM + 21);
		uriMatcher.addURI("cn.ixdevan.sxyf","relationMsgIds", AM + 22);
		uriMatcher.addURI("cn.ixdevan.sxyf","appMsgUnreadByMsgIds", AM + 23);
		uriMatcher.addURI("cn.ixdevan.sxyf","appMsgUnreadByMsgIdsUnion", AM + 24);
		uriMatcher.addURI("cn.ixdevan.sxyf","appMsgLastMsgByMsgIds", AM + 25);
		// The limitOne paths (here and for MM and AMT) run a plain table query with LIMIT 1.
		uriMatcher.addURI("cn.ixdevan.sxyf", "am/limitOne", AM + 26);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amSelfUnreadGroupByAppIdAndGroupRule", AM + 27);
		uriMatcher.addURI("cn.ixdevan.sxyf", "am/appMsgHistoryCompare", AM + 28);
		uriMatcher.addURI("cn.ixdevan.sxyf", "am/appMsgCountClassCompare", AM + 29);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amljc", AM + 30);
		uriMatcher.addURI("cn.ixdevan.sxyf", "groupByFromUserId", AM + 31);
		uriMatcher.addURI("cn.ixdevan.sxyf", "planByUserId", AM + 32);
		uriMatcher.addURI("cn.ixdevan.sxyf", "planByPersonStatus", AM + 33);
		uriMatcher.addURI("cn.ixdevan.sxyf", "planUnReadCount", AM + 34);
		uriMatcher.addURI("cn.ixdevan.sxyf", "growByUserId", AM + 35);
		uriMatcher.addURI("cn.ixdevan.sxyf", "growUnreadClassCount", AM + 36);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amGroupByGroupRule", AM + 37);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amGroupByCategoryId", AM + 38);
		uriMatcher.addURI("cn.ixdevan.sxyf", "unreadCountsByMemberType", AM + 39);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amUnreadGroupByMsgId" , AM + 40);
		uriMatcher.addURI("cn.ixdevan.sxyf", "foodMsgByTime" , AM + 41);
		uriMatcher.addURI("cn.ixdevan.sxyf", "salesCount" , AM + 42);
		uriMatcher.addURI("cn.ixdevan.sxyf", "joinAttachment",AM + 43);
		// Handled only in update(). The caller's ContentValues are ignored, and selectionArgs
		// carry msgId, appId and userId.
		uriMatcher.addURI("cn.ixdevan.sxyf","am/updateLatestReply", AM + 44);
		uriMatcher.addURI("cn.ixdevan.sxyf", "am/limit/*", AM + 45);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amByStatusGroupByCategoryId", AM + 46);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amGroupByGroupruleCreateTime", AM + 47);

		uriMatcher.addURI("cn.ixdevan.sxyf", "mm", MM);
		uriMatcher.addURI("cn.ixdevan.sxyf", "mm/limitOne", MM + 1);

		uriMatcher.addURI("cn.ixdevan.sxyf", "pi", PI);
		uriMatcher.addURI("cn.ixdevan.sxyf", "pi/r", PI + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "pi/r/iv", PI + 2);
		uriMatcher.addURI("cn.ixdevan.sxyf", "pi/r/rt", PI + 3);

		uriMatcher.addURI("cn.ixdevan.sxyf", "pr", PR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "iv", IV);
		uriMatcher.addURI("cn.ixdevan.sxyf", "iv/h", IV + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "iv/hipp", IV + 2);

		uriMatcher.addURI("cn.ixdevan.sxyf", "mt", MT);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amd", AMD);
		uriMatcher.addURI("cn.ixdevan.sxyf", "op", OP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "uc", UC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cp", CP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ac", AC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "banner", BN);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ss", SS);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ad", AD);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amqc", AMQC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amt", AMT);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amt/limitOne", AMT + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "pur", PUR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "pp", PP);

		uriMatcher.addURI("cn.ixdevan.sxyf", "nd", ND);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ndP", ND + 1);
		uriMatcher.addURI("cn.ixdevan.sxyf", "nr", NR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "np", NP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "anr", ANR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "apr", APR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amcg", AMCG);
		uriMatcher.addURI("cn.ixdevan.sxyf", "sc", SC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "msgl", MSGL);
		uriMatcher.addURI("cn.ixdevan.sxyf", "msga", MSGA);
		uriMatcher.addURI("cn.ixdevan.sxyf", "msgd", MSGD);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ami", AMI);
		uriMatcher.addURI("cn.ixdevan.sxyf", "amtp", AMTP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ntf", NTF);
		uriMatcher.addURI("cn.ixdevan.sxyf", "rc", RC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "mcm", MCM);
		uriMatcher.addURI("cn.ixdevan.sxyf", "hqc", HQC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "ame", AME);
		uriMatcher.addURI("cn.ixdevan.sxyf", "mp", MP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "muc", MUC);
		uriMatcher.addURI("cn.ixdevan.sxyf", "cvp", CVP);
		uriMatcher.addURI("cn.ixdevan.sxyf", "oar", OAR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "oat", OAT);
		uriMatcher.addURI("cn.ixdevan.sxyf", "oatr", OATR);
		uriMatcher.addURI("cn.ixdevan.sxyf", "fw", FW);
	}
	/**
	 * Cached connection shared by every call on this provider instance. It stays null until the
	 * first operation, because onCreate opens nothing.
	 */
	private SQLiteDatabase database;

	/**
	 * Synchronized so that concurrent first calls cannot both open the files and run ATTACH twice.
	 * Once set, database is returned straight away, so the recovery and attach steps below run
	 * only on the first successful call.
	 */
	private synchronized SQLiteDatabase getDatabase(final Context context) {
		if (database != null) {
			return database;
		}
		try {
			// The main file comes from the DatabaseHelper singleton. A SQLiteException thrown here
			// is either recovered from below or rethrown to the caller unchanged.
			final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getWritableDatabase();
		} catch (final SQLiteException ex) {
			Logger.error(TAG, "getDatabase DBHelper error", ex);
			String message = ex.getMessage();
			// Recovery happens only when the exception message contains "read/write". Both Main.db
			// and Msg.db are deleted so that the two attached files stay in step, and the helper
			// is then asked for a writable database again. Any other message is rethrown.
			if (message != null && message.contains("read/write")) {
				getContext().getDatabasePath("Main.db").delete();
				getContext().getDatabasePath("Msg.db").delete();
				// If this second open also fails, the exception escapes, and database stays null
				// for the next call to retry.
				database = DatabaseHelper.getInstance(context).getWritableDatabase();
			} else {
				throw ex;
			}
		}
		// Locking is set on the main connection before the second file is opened and attached to
		// it.
		database.setLockingEnabled(true);

		SQLiteDatabase msgDatabase = null;
		try {
			final ListMessageDatabaseHelper dbHelper = ListMessageDatabaseHelper.getInstance(context);
			// The second file is opened through its own helper only to learn its path. Queries
			// below use it through the ATTACH on the main connection.
			msgDatabase = dbHelper.getWritableDatabase();
		} catch (final SQLiteException ex) {
			Logger.error(TAG, "getDatabase ListMessageDBHelper error", ex);
			String message = ex.getMessage();
			// The same recovery as above, but both helpers reopen here, because the main file has
			// just been deleted as well.
			if (message != null && message.contains("read/write")) {
				getContext().getDatabasePath("Main.db").delete();
				getContext().getDatabasePath("Msg.db").delete();
				database = DatabaseHelper.getInstance(context).getWritableDatabase();
				msgDatabase = ListMessageDatabaseHelper.getInstance(context).getWritableDatabase();
			} else {
				throw ex;
			}
		}
		msgDatabase.setLockingEnabled(true);
		String path = msgDatabase.getPath();
		// The file path goes in as a double-quoted literal. After ATTACH, SQL on this one
		// connection can name tables in the second file as Msg.<table>, or unqualified when no
		// main table has that name, because SQLite searches main before attached schemas.
		database.execSQL("ATTACH \"" + path + "\" AS Msg");
		return database;
	}
	


	/**
	 * All operations share the connection from getDatabase. ContentProvider.applyBatch calls this
	 * provider's own insert, update and delete on the same thread, so every one of them joins the
	 * transaction opened here. The batch commits only if no result is flagged by findFailedResult.
	 * Otherwise the results are still returned, but endTransaction rolls every write back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final SQLiteDatabase database = getDatabase(getContext());
		SystemClock.uptimeMillis();
		try {
			ContentProviderResult[] results;
			// The transaction starts before any operation runs, so a later failing result can undo
			// earlier successful rows.
			database.beginTransaction();
			results = super.applyBatch(operations);
			ContentProviderResult failedResult = findFailedResult(results);
			// A failing result can come from insert (a row id of -1 appended to the URI) or from
			// update/delete returning -1, for example an IS + 1 update with an empty selection.
			// Returning without setTransactionSuccessful makes endTransaction roll back.
			if (failedResult != null) {
				Logger.info("MFProviderBatch", "applyBatch failed cause result.uri.endsWith(-1):" + (failedResult.uri != null && "-1".equals(failedResult.uri.getLastPathSegment())) + ", result.count<0:" + (failedResult.count != null && failedResult.count < 0));
				return results;
			}
			// Reached only when every result passed findFailedResult. This is the only path that
			// commits.
			database.setTransactionSuccessful();
			return results;
		} catch (OperationApplicationException e) {
			Logger.error("MFProviderBatch", "applyBatch error.", e);
			throw e;
		} finally {
			database.endTransaction();
		}
		
	}

	/**
	 * Lets callers apply the same failure rule to the array returned by applyBatch. For example, a
	 * result whose URI ends in /-1 makes this return false.
	 */
	public static boolean isBatchSuccessful(ContentProviderResult[] results) {
		return findFailedResult(results) == null;
	}
	// A result fails when its uri ends with -1 or its count is negative.
	private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
		// Returns the first failing entry and ignores the rest. The && checks bind before ||, so a
		// result fails on either test alone. For example, uri .../am/-1 with count null fails, and
		// so does count -1 with uri null. The array itself must be non-null.
		for (ContentProviderResult result : results) {
			if (result.uri != null && "-1".equals(result.uri.getLastPathSegment())
					|| (result.count != null && result.count < 0)) {
				return result;
			}
		}
		return null;
	}
	/**
	 * Deletes from the table picked by the match code. The result is the row count from
	 * SQLiteDatabase.delete, and the URI's observers are notified only when at least one row went.
	 */
	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		final Context context = getContext();
		final SQLiteDatabase database = getDatabase(context);
		final int matchUri = uriMatcher.match(uri);
		// Arithmetic shift. For any registered code this gives the tableNames index, for example
		// (AM + 1) >> 8 = 12. For NO_MATCH it gives -1, but that code never reaches an array
		// access because the default branch throws first.
		final int whichTable = matchUri >> 8;
		// Stays -1 only if no case assigns it. Every matched case here assigns it or throws.
		int result = -1;
		try {
			switch (matchUri) {
			case LA:
			case U:
			case C:
			case CR:
			case AI:
			case AMN:
			case AT:
			case AB:
			case IM:
			case IS:
			case DRAFT:
			case ATTA:
			case AM:
			case MM:
			case PI:
			case PR:
			case IV:
			case MT:
			case AMD:
			case OP:
			case UC:
			case CP:
			case AC:
			case BN:
			case SS:
			case AD:
			case AMQC:
			case AMT:
			case PUR:
			case PP:
			case ND:
			case NR:
			case NP:
			case ANR:
			case APR:
			case AMCG:
			case SC:
			case MSGL:
			case MSGA:
			case MSGD:
			case AMI:
			case AMTP:
			case NTF:
			case RC:
			case MCM:
			case HQC:
			case AME:
			case MP:
			case MUC:
			case CVP:
			case OAR:
			case OAT:
			case OATR:
			case FW:
				// A null selection deletes every row of that table, following
				// SQLiteDatabase.delete.
				result = database.delete(tableNames[whichTable], selection,
						selectionArgs);
				break;
			// The +1 codes are the # paths. The row id from the second path segment is ANDed in
			// front of the caller's selection.
			case C + 1:
			case ATTA + 1:
			case AM + 1:
			case AB + 1:
				// Segment 1 is the number after the table path, for example "42" in am/42. The #
				// pattern guarantees digits, but a value too large for a long still fails in
				// idFilter with NumberFormatException.
				final String id = uri.getPathSegments().get(1);
				result = database.delete(tableNames[whichTable],
						idFilter(id, selection), selectionArgs);
				break;
			default:
				throw new UnknownUriException("Unknown URI: " + uri);
			}
		} catch (final UnknownUriException e) {
			throw e;
		} catch (final RuntimeException e) {
			final String message = String.format(
					"Delete error/uri:%s, selection:%s, selectionArgs:%s", uri,
					selection,
					selectionArgs == null ? selectionArgs : Arrays
							.toString(selectionArgs));
			Logger.error(TAG, message, e);
			// The new exception is not given the original as its cause. Copying the stack trace
			// keeps the original throw site visible in logs.
			final RuntimeException e2 = new RuntimeException(StringUtils.concat(message,
					"\n", e.getMessage()));
			e2.setStackTrace(e.getStackTrace());
			throw e2;
		}
		// Notification fires only for an actual deletion, so a delete that matches nothing does
		// not wake observers. Unlike insert and update, delete has no "don't notify" option.
		if (result > 0) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}
	
	/**
	 * Builds "_id=<id>" and, when a selection exists, appends it in parentheses. For example, id "
	 * 42", selection "a=? OR b=?" gives "_id=42 AND (a=? OR b=?)". The parentheses stop the OR
	 * from widening the match beyond row 42.
	 */
	private static String idFilter(final String id, final String selection) {
		final StringBuilder whereClause = new StringBuilder();
		// Parsing and re-appending the id means only a long value enters the SQL text. Surrounding
		// spaces are trimmed, and non-numeric text throws NumberFormatException.
		whereClause.append("_id=").append(Long.parseLong(id.trim()));
		if (selection != null) {
			whereClause.append(" AND (").append(selection).append(')');
		}
		return whereClause.toString();
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(final Uri uri) {
		return null;
	}

	/**
	 * Inserts one row into the table picked by the match code and returns the request URI with the
	 * new row id appended. Only the 54 base codes are accepted, and every variant path throws
	 * UnknownUriException. The exception is not wrapped or logged, unlike in query, update and
	 * delete.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues) {
		final Context context = getContext();
		final SQLiteDatabase database = getDatabase(context);
		final int matchUri = uriMatcher.match(uri);
		final int whichTable = matchUri >> 8;
		// "don't notify" is a control flag, not a column. It is read and then removed from the
		// values so that SQLite never sees a column of that name.
		final boolean b = contentValues.containsKey("don't notify");
		final boolean notNotify;
		if (b) {
			// getAsBoolean converts the stored value, and the result is unboxed into notNotify.
			// The flag therefore needs a value that converts to a Boolean.
			notNotify = contentValues.getAsBoolean("don't notify");
			contentValues.remove("don't notify");
		} else {
			notNotify = false;
		}
		switch (matchUri) {
		case LA:
		case U:
		case C:
		case CR:
		case AI:
		case AMN:
		case AT:
		case AB:
		case IM:
		case IS:
		case DRAFT:
		case ATTA:
		case AM:
		case MM:
		case PI:
		case PR:
		case IV:
		case MT:
		case AMD:
		case OP:
		case UC:
		case CP:
		case AC:
		case BN:
		case SS:
		case AD:
		case AMQC:
		case AMT:
		case PUR:
		case PP:
		case ND:
		case NR:
		case NP:
		case ANR:
		case APR:
		case AMCG:
		case SC:
		case MSGL:
		case MSGA:
		case MSGD:
		case AMI:
		case AMTP:
		case NTF:
		case RC:
		case MCM:
		case HQC:
		case AME:
		case MP:
		case MUC:
		case CVP:
		case OAR:
		case OAT:
		case OATR:
		case FW:
			// SQLiteDatabase.insert returns -1 instead of throwing when the insert fails. Such a
			// failure therefore still produces a URI rather than an exception.
			final long rowId = database.insert(tableNames[whichTable], null,
					contentValues);
			// For a failed insert this yields a URI ending in /-1, which is exactly what
			// findFailedResult treats as a failed batch step.
			Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
			// Observers are notified on the request URI, not the row URI. There is no notification
			// when the insert failed (rowId -1) or when the caller asked for silence.
			if (rowId > 0 && !notNotify) {
				context.getContentResolver().notifyChange(uri, null);
			}
			return insertedUri != null ? insertedUri : ContentUris
					.withAppendedId(uri, rowId);
		default:
			throw new UnknownUriException("Unknown URI: " + uri);
		}
	}

	/**
	 * Does no setup. The database opens lazily in getDatabase on the first operation.
	 */
	@Override
	public boolean onCreate() {
		return false;
		
	}

	/**
	 * Returns a Cursor for the table or join picked by the match code, and the caller owns and
	 * must close it. For every SQLiteQueryBuilder variant, placeholders in the built FROM text
	 * come before those in selection, so selectionArgs must list the FROM-text values first, in
	 * the order they appear. Variants whose FROM text already ends in WHERE or GROUP BY only
	 * produce valid SQL when selection is null or empty.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		final SQLiteDatabase database = getDatabase(getContext());
		final int matchUri = uriMatcher.match(uri);
		// As in delete, this turns a code such as MM + 1 = 3329 back into table index 13,
		// "MsgMember". Only the branches that call database.query use it.
		final int whichTable = matchUri >> 8;
		SystemClock.elapsedRealtime();
		Cursor queryResult = null;
		try {
			switch (matchUri) {
			case U:
			case C:
			case CR:
			case AI:
			case AMN:
			case AT:
			case AB:
			case IM:
			case IS:
			case DRAFT:
			case ATTA:
			case AM:
			case MM:
			case PI:
			case PR:
			case IV:
			case MT:
			case AMD:
			case OP:
			case UC:
			case CP:
			case AC:
			case BN:
			case SS:
			case AD:
			case AMQC:
			case AMT:
			case PUR:
			case PP:
			case ND:
			case NR:
			case NP:
			case ANR:
			case APR:
			case AMCG:
			case SC:
			case LA:
			case MSGL:
			case MSGA:
			case MSGD:
			case AMI:
			case AMTP:
			case NTF:
			case RC:
			case MCM:
			case HQC:
			case AME:
			case MP:
			case MUC:
			case CVP:
			case OAR:
			case OAT:
			case OATR:
			case FW:
				// Plain single-table query. Projection, selection and sortOrder pass straight
				// through, and there is no grouping or limit.
				queryResult = database.query(tableNames[whichTable], projection,
						selection, selectionArgs, 
						null, null, sortOrder);
				break;
			// Same id handling as delete: the # segment becomes "_id=<n>", ANDed with the caller's
			// selection.
			case C + 1:
			case ATTA + 1:
			case AM + 1:
			case AB + 1:
				final String id = uri.getPathSegments().get(1);
				queryResult = database.query(tableNames[whichTable], projection,
						idFilter(id, selection), selectionArgs, 
						null, null, sortOrder);
				
				break;
			// Contacts joined to a per-parent count of distinct child contacts. selectionArgs is a
			// packed array: entry 0 is raw SQL appended inside the subquery's WHERE, entry 1 only
			// switches the Org join, and entries 2 onwards are the real bind values.
			case C + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String selection_C = null;
				boolean isNeedOrg = true;
				String[] delSelectionArgs = null;
				// With a null or empty array nothing is spliced, the Org join is added, and no
				// bind values are passed.
				if (selectionArgs != null && selectionArgs.length > 0) {
					selection_C = selectionArgs[0];
					// Only whether entry 1 is null matters, and its text is not read. A
					// one-element array throws ArrayIndexOutOfBoundsException here, which the
					// handler below wraps.
					isNeedOrg = selectionArgs[1] != null;
					// Bind values start at index 2. For {" AND Contact.status='1'", "y", "u1",
					// "u1"} this gives {"u1", "u1"}. With exactly two entries, delSelectionArgs
					// stays null.
					if (selectionArgs.length > 2) {
						delSelectionArgs = new String[selectionArgs.length - 2];
						System.arraycopy(selectionArgs, 2, delSelectionArgs, 0,
								delSelectionArgs.length);
					}

				}
				// The two userId placeholders in this subquery bind first, in text order: the
				// Contact join, then ContactRelation.userId. Any placeholders inside the spliced
				// entry 0 bind between them.
				final StringBuilder join = new StringBuilder();
				join.append("Contact LEFT JOIN (")
				.append("SELECT COUNT(DISTINCT ContactRelation.contactId) AS childrenCount,")
				.append("ContactRelation.parentContactId AS parentContactId ")
				.append("FROM ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=?")
				.append(" WHERE Contact.type IN (0,1,5,12,13)");
				// The text is appended right after the type IN (...) test, so it must itself begin
				// with a connective such as " AND ".
				if (selection_C != null) {
					join.append(selection_C);
				}
				join.append(
						" AND (ContactRelation.relation!='3' OR ContactRelation.relation IS NULL) AND ContactRelation.status NOT IN ('0','d')")
						.append(" AND ContactRelation.userId=?")
						.append(" GROUP BY ContactRelation.parentContactId")
						.append(") AS Children ON Children.parentContactId=Contact.contactId");
				// A non-null entry 1 adds the Org alias, so the projection may name Org columns
				// only in that case.
				if (isNeedOrg) {
					join.append(" LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId AND Org.userId=Contact.userId");
				}

				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Each contact row joined to the contact named by its orgId, under the alias Org and
			// for the same userId. There are no placeholders of its own.
			case C + 3: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append(
						"Contact LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId AND Org.userId=Contact.userId")
						;
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// ContactRelation rows with their Contact, matched on contactId and userId. Relations
			// without a Contact still return, with null Contact columns.
			case C + 4: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append(
						"ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId")
						;
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Contacts of type 11 that are parents of the contact in the relation filter, each
			// with joined MsgMember/AppMsg rows, an Unread count and a StudentCount. The FROM text
			// alone holds 44 placeholders, counting the 7 in each of the two memberQuery(false,
			// false) copies inside msgIdSubquery(false) and the 7 in the direct memberQuery call.
			// The text ends in GROUP BY Contact.name, so selection must be null.
			case C + 5:

			{
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				StringBuilder tables = new StringBuilder();
				tables.append("Contact")
						.append(" LEFT JOIN MsgMember ON (")
						.append("MsgMember.appId=? AND MsgMember.userId=? AND MsgMember.msgId IN ( ")
						.append(msgIdSubquery(false))
						.append(") AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE Contact.contactId=memberUserId AND Contact.userId=?)")
						.append(")")
						.append(" LEFT JOIN (")
						.append("SELECT COUNT(MsgMember._id) AS unreadCount,")
						.append("MsgMember.memberUserId AS unreadMemberUserId ,")
						.append("MsgMember.userId AS unreadUserId ")
						.append(" FROM MsgMember LEFT JOIN Contact ON (Contact.userId=? AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE Contact.contactId=memberUserId AND Contact.userId=?)) WHERE MsgMember.userType=12 AND MsgMember.appId=? AND MsgMember.userId=?")
						.append(" AND MsgMember.msgId IN (SELECT AppMsg.msgId FROM AppMsg WHERE AppMsg.appId=? ")
						.append(" AND AppMsg.userId=? AND AppMsg.localStatus=-10")
						.append(" AND AppMsg.msgId IN (")
						.append(memberQuery(false, false))
						.append("))")
						.append(" AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE Contact.contactId=memberUserId AND Contact.userId=?)")
						.append(") Unread ON Unread.unreadUserId=? AND Contact.contactId=(SELECT Contact.orgId FROM Contact WHERE Contact.contactId= unreadMemberUserId AND Contact.userId=?)")

						.append(" LEFT JOIN ( SELECT COUNT(Contact._id) AS studentCount,")
						.append("Contact.contactId AS studentContactId,")
						.append("Contact.userId AS studentUserId")
						.append(" FROM Contact LEFT JOIN Contact AS ParentContact ON(")
						.append("  ParentContact.userId=? AND")
						.append("  ParentContact.contactId=Contact.orgId)")
						.append(" WHERE Contact.contactId IN(")
						.append(" SELECT Contact.contactId FROM Contact WHERE Contact.orgId IN ( SELECT contactId FROM Contact WHERE contactId IN ( SELECT parentContactId FROM ContactRelation WHERE status!='h' AND contactId=? AND userId=?) AND userId=? AND type=11) AND Contact.userId=? AND Contact.type=12")
						.append(") GROUP BY ParentContact.name)StudentCount ON studentUserId=Contact.userId AND Contact.contactId=( SELECT Contact.orgId FROM Contact WHERE Contact.contactId= studentContactId AND Contact.userId=?)")

						.append(" LEFT JOIN AppMsg ON (AppMsg.appId=?  AND AppMsg.userId=? AND AppMsg.msgId=MsgMember.msgId AND AppMsg.msgId IN (")
						.append(msgIdSubquery(false)).append("))")
						.append(" WHERE Contact.userId=? AND Contact.type=11 AND Contact.contactId IN (SELECT contactId FROM Contact WHERE contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=? AND status!='h') ) GROUP BY Contact.name");
				// The whole statement, including its WHERE and GROUP BY, travels as the table
				// string. The builder only adds the column list and ORDER BY.
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Type-12 contacts under one orgId, each with its MsgMember/AppMsg rows and an Unread
			// count grouped by contact. The FROM text holds 21 placeholders and ends in GROUP BY
			// Contact.contactId, so selection must be null.
			case C + 6: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append("Contact")
						.append(" LEFT JOIN MsgMember ON (MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.memberUserId=Contact.contactId AND MsgMember.msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId IN (SELECT contactId FROM Contact WHERE userId=? AND orgId=? AND type=12)))")
						.append(" LEFT JOIN AppMsg ON (AppMsg.userId=? AND AppMsg.appId=? AND AppMsg.msgId=MsgMember.msgId)")
						.append(" LEFT JOIN (")
						.append("SELECT COUNT(MsgMember._id) AS unreadCount,MsgMember.userId AS userId,MsgMember.appId AS appId,MsgMember.memberUserId AS memberUserId FROM MsgMember LEFT JOIN Contact ON Contact.contactId=MsgMember.memberUserId AND Contact.userId=?")
						.append(" WHERE MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.userType=12")
						.append(" AND MsgMember.msgId IN (SELECT msgId FROM AppMsg WHERE userId=? AND appId=? AND localStatus=-10 AND msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId IN (SELECT contactId FROM Contact WHERE userId=? AND orgId=? AND type=12)))")
						.append(" GROUP BY Contact.contactId)")
						.append(" Unread ON (Unread.userId=? AND Unread.appId=? AND  Unread.memberUserId=Contact.contactId)")
						.append(" WHERE Contact.userId=? AND Contact.orgId=? AND Contact.type=12 GROUP BY Contact.contactId");
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Parent contacts of a given contact, with MsgMember rows picked through
			// msgIdSubquery(true) and an Unread count per memberUserId. The FROM text holds 26
			// placeholders: two 5-placeholder copies of memberQuery(true, true) inside
			// msgIdSubquery, one memberQuery(false, true), and 11 more. It ends in a GROUP BY.
			case C + 7: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append("Contact")
						.append(" LEFT JOIN MsgMember ON (MsgMember.userType=12 AND MsgMember.appId=? AND MsgMember.userId=? AND MsgMember.memberUserId=Contact.contactId AND MsgMember.msgId IN ( ")
						.append(msgIdSubquery(true))
						.append("))")
						.append(" LEFT JOIN (")
						.append("SELECT COUNT(MsgMember._id) AS unreadCount,MsgMember.memberUserId FROM MsgMember LEFT JOIN Contact ON (MsgMember.memberUserId=Contact.contactId AND Contact.userId=? AND Contact.type=12) WHERE MsgMember.userType=12 AND MsgMember.appId=?  AND MsgMember.userId=?")
						.append(" AND MsgMember.msgId IN (SELECT msgId FROM AppMsg WHERE appId=?  AND userId=? AND localStatus=-10 AND msgId IN (")
						.append(memberQuery(false, true))
						.append("))")
						.append(" AND MsgMember.memberUserId=Contact.contactId GROUP BY MsgMember.memberUserId)")
						.append(" Unread ON Unread.memberUserId=Contact.contactId")
						.append(" LEFT JOIN AppMsg ON (AppMsg.appId=?  AND AppMsg.userId=? AND AppMsg.msgId=MsgMember.msgId AND AppMsg.msgId IN (")
						.append(msgIdSubquery(true))
						.append("))")
						.append(" WHERE Contact.contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=? AND status!='h')  GROUP BY MsgMember.memberUserId");
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Type-1 contacts related to the org of a given contact, with ContactRelation info,
			// MsgMember/AppMsg rows and an Unread count built from distinct msgIds. The FROM text
			// holds 21 placeholders and ends in GROUP BY Contact.name.
			case C + 8: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append("Contact")
						.append(" LEFT JOIN ContactRelation ON ContactRelation.info IS NOT NULL AND ContactRelation.info!='' AND ContactRelation.userId=? AND ContactRelation.contactId=Contact.contactId")
						.append(" LEFT JOIN MsgMember ON (MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.memberUserId=Contact.contactId AND MsgMember.msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId=?))")
						.append(" LEFT JOIN AppMsg ON (AppMsg.userId=? AND AppMsg.appId=? AND AppMsg.msgId=MsgMember.msgId)")
						.append(" LEFT JOIN (SELECT COUNT(_id) AS unreadCount,userId,memberUserId,appId FROM (SELECT MsgMember._id AS _id,MsgMember.userId AS userId,MsgMember.memberUserId AS memberUserId,MsgMember.appId AS appId FROM MsgMember WHERE MsgMember.userId=? AND MsgMember.appId=? AND MsgMember.userType=1 AND MsgMember.msgId IN (SELECT msgId FROM AppMsg WHERE userId=? AND appId=? AND localStatus=-10 AND msgId IN (SELECT msgId FROM MsgMember WHERE userId=? AND appId=? AND memberUserId=?)) GROUP BY MsgMember.msgId))")
						.append(" Unread ON (Unread.userId=? AND Unread.appId=? AND Unread.memberUserId=Contact.contactId)")
						.append(" WHERE Contact.userId=? AND Contact.type=1 AND Contact.contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId IN ( SELECT orgId FROM Contact WHERE userId=? AND contactId=?) AND userId=?) GROUP BY Contact.name");
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Plain Contact query grouped by the type column, giving one row per distinct type
			// that matches the selection.
			case C + 9:
				queryResult = database.query(
						tableNames[whichTable],
						projection,
						selection,
						selectionArgs,
						"type",
						null,
						sortOrder);
				break;
			// Contacts with their NodeRelation rows for the same userId. A contact with several
			// relations appears once per relation.
			case C + 10: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("Contact LEFT JOIN NodeRelation ON NodeRelation.contactId=Contact.contactId AND NodeRelation.userId=Contact.userId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The inner query counts status-filtered type-13 contacts per orgId. The middle query
			// sums those counts per orgId of the contacts they point at, as childrenCount. The
			// outer join keeps type-11 contacts that have such a sum. For example, two orgs with 3
			// and 2 such rows under one type-11 contact give childrenCount 5. There are three
			// userId placeholders in the FROM text.
			case C + 11: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				// A plain JOIN, not a LEFT JOIN, so type-11 contacts with no counted rows are left
				// out entirely.
				join.append("Contact").append(" JOIN ").append(
						" ( SELECT Contact.orgId,SUM (parentContact.ParentCount) AS childrenCount,Contact.userId FROM Contact JOIN ")
						.append("(SELECT Contact.orgId,COUNT(*) AS ParentCount,Contact.userId FROM Contact WHERE Contact.userId=? AND Contact.status NOT IN ('0','d') AND Contact.type=13 GROUP BY Contact.orgId ) AS parentContact")
						.append(" ON parentContact.orgId=Contact.contactId AND parentContact.userId=Contact.userId AND Contact.userId=?  AND Contact.status NOT IN ('0','d') GROUP BY Contact.orgId ) StudentContact")
						.append(" ON StudentContact.orgId=Contact.contactId AND StudentContact.userId=Contact.userId AND Contact.userId=?  AND Contact.type=11 AND Contact.status NOT IN ('0','d')");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// ContactRelation joined to its Contact and to that contact's Org row. This extends
			// the C + 4 join with the Org alias.
			case C + 12: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append(
						"ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId LEFT JOIN Contact AS Org ON Org.contactId=Contact.orgId AND Org.userId=Contact.userId")
						;
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The same join as C + 4, reached through the cr/u path.
			case CR + 1: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append(
						"ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId")
						;
				builder.setTables(tables.toString());
				queryResult = builder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Joins on parentContactId rather than contactId, so the Contact columns describe the
			// relation's parent.
			case CR + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ContactRelation LEFT JOIN Contact ON (Contact.contactId=ContactRelation.parentContactId AND Contact.userId=ContactRelation.userId)");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The OtherPerson join plus the appended WHERE keeps only relations whose contact has
			// an OtherPerson row. The builder ANDs that condition in front of the caller's
			// selection.
			case CR + 3: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId LEFT JOIN OtherPerson ON OtherPerson.personId=ContactRelation.contactId AND OtherPerson.userId=ContactRelation.userId");
				queryBuilder.setTables(join.toString());
				queryBuilder.appendWhere("OtherPerson.personId IS NOT NULL");
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The status test sits in the ON clause, so relations with status 'd' or '0' still
			// return, with null Contact columns. sortOrder is not passed.
			case CR + 4: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ContactRelation LEFT JOIN Contact ON (Contact.contactId=ContactRelation.parentContactId AND Contact.userId=ContactRelation.userId AND ContactRelation.status NOT IN ('d','0'))");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						null);
				break;
			}
			// ContactRelation/Contact rows grouped by ContactRelation.parentContactId, giving one
			// row per parent. Aggregates in the projection count within each parent.
			case CR + 5: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ContactRelation LEFT JOIN Contact ON Contact.contactId=ContactRelation.contactId AND Contact.userId=ContactRelation.userId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"ContactRelation.parentContactId",
						null,
						sortOrder);
				break;
			}
			// Plain ContactRelation query grouped by parentContactId.
			case CR + 6: {
				queryResult = database.query(
						tableNames[whichTable],
						projection,
						selection,
						selectionArgs,
						"parentContactId",
						null,
						sortOrder);
				break;
			}
			// Menu rows with the AppInfo of their app for the same userId.
			case AMN + 1: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("AppMenu LEFT JOIN AppInfo ON (AppInfo.appId=AppMenu.appId AND AppInfo.userId=AppMenu.userId)");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// IMMsg rows with the Contact they belong to, matched on contactId and userId.
			case IM + 1: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg")
						.append(" LEFT JOIN Contact ON Contact.contactId=IMMsg.contactId AND Contact.userId=IMMsg.userId");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// IMMsg rows with the Attachment whose appId is the literal '515151' and whose msgId
			// and userId match.
			case IM + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg")
						.append(" LEFT JOIN Attachment ON (Attachment.msgId=IMMsg.msgId")
						.append(" AND Attachment.appId='515151' AND Attachment.userId=IMMsg.userId)");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Latest messages for one conversation with the full imJoinClause joins. The last path
			// segment sets the LIMIT, and selectionArgs must start with contactId and userId for
			// latestMsgFilter's two placeholders. The FROM text ends in GROUP BY, so selection
			// must be null.
			case IM + 3: {
				// Despite its name, contactId holds the last path segment, which latestMsgFilter
				// turns into the LIMIT text, for example "0,20". The contact itself is bound
				// through the placeholder.
				final String contactId = uri.getLastPathSegment();
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg").append(imJoinClause()).append(
						latestMsgFilter(contactId));
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Messages of one contact at or after a remoteTimestamp, with the imJoinClause joins.
			// Three placeholders bind in order: contactId, remoteTimestamp, userId. The trailing
			// GROUP BY IMMsg.msgId folds rows that the joins multiplied.
			case IM + 4: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg").append(imJoinClause())
						.append(" WHERE IMMsg._id IN ")
						.append("(SELECT _id FROM IMMsg WHERE contactId=? AND remoteTimestamp>=? AND userId=?)")
						.append(" GROUP BY IMMsg.msgId");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// IMMsg rows grouped by contactId, giving one row per contact.
			case IM + 5: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("IMMsg");
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"contactId",
						null,
						sortOrder);
				break;
			}
			// Same as IM + 3, but only the Attachment join is added, so the columns from
			// IMSession, the child contact, OtherPerson and MsgMember are unavailable.
			case IM + 6: {
				final String contactId = uri.getLastPathSegment();
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg").append(attachmentJoin())
				.append(latestMsgFilter(contactId));
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Same filter and grouping as IM + 4, but with only the Attachment join.
			case IM + 7: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("IMMsg").append(attachmentJoin())
						.append(" WHERE IMMsg._id IN ")
						.append("(SELECT _id FROM IMMsg WHERE contactId=? AND remoteTimestamp>=? AND userId=?)")
						.append(" GROUP BY IMMsg.msgId");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The segment is "offset[,count]" and is passed as the LIMIT argument of
			// SQLiteDatabase.query.
			case IM + 8: {
				final String limit = uri.getLastPathSegment();
				final StringBuilder lim = new StringBuilder();
				String[] arrays = limit.split(",");
				// The offset is parsed as a long, so "abc" or an empty segment throws
				// NumberFormatException, which the handler below wraps.
				lim.append(Long.parseLong(arrays[0].trim())).append(',');
				// Without a count, the count becomes 100000. For example, "20" gives "20,100000"
				// and " 20 , 5 " gives "20,5".
				if (arrays.length == 1) {
					lim.append("100000");
				} else {
					lim.append(Long.parseLong(arrays[1].trim()));
				}
				queryResult = database.query(tableNames[whichTable],
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder,
						lim.toString());
				break;
			}
			// Sessions with their Attachment, Contact, latest IMMsg, child contact (cc), MsgMember
			// rows for both the session contact and the child (cmm), and OtherPerson. Every join
			// carries IMSession.userId, and no placeholders are added.
			case IS + 2: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("IMSession"
						+ " LEFT JOIN Attachment ON Attachment.msgId=IMSession.msgId AND Attachment.appId='515151' AND Attachment.userId=IMSession.userId"
						+ " LEFT JOIN Contact ON Contact.contactId=IMSession.contactId AND Contact.userId=IMSession.userId"
						+ " LEFT JOIN IMMsg ON IMMsg.contactId=IMSession.contactId AND IMMsg.msgId=IMSession.msgId AND IMMsg.userId=IMSession.userId"
						+ " LEFT JOIN Contact AS cc ON cc.contactId=IMMsg.childContactId AND cc.userId=IMSession.userId"
						+ " LEFT JOIN MsgMember ON MsgMember.memberUserId=IMSession.contactId AND MsgMember.msgId=IMSession.remoteSessionId AND MsgMember.appId='515151' AND MsgMember.userId=IMSession.userId"
						+ " LEFT JOIN MsgMember AS cmm ON cmm.memberUserId=IMMsg.childContactId AND cmm.msgId=IMSession.remoteSessionId AND cmm.appId='515151' AND cmm.userId=IMSession.userId"
						+ " LEFT JOIN OtherPerson ON OtherPerson.personId=IMMsg.childContactId AND OtherPerson.userId=IMSession.userId");
				queryResult = builder.query(database, projection, selection,
						selectionArgs, null, null, sortOrder);
				break;
			}
			// The subquery picks the single newest IMMsg _id, by remoteTimestamp, among contacts
			// that have an IMSession. Two placeholders bind userId for IMMsg and then for
			// IMSession.
			case IS + 7: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables
						.append("(SELECT _id FROM IMMsg WHERE userId=? AND contactId IN (SELECT contactId FROM IMSession WHERE userId=?) ORDER BY remoteTimestamp DESC LIMIT 1) MaxRec ")
						.append("LEFT JOIN IMMsg ON IMMsg._id=MaxRec._id");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// IS + 2 without the two MsgMember joins, so the MsgMember and cmm columns are
			// unavailable.
			case IS + 8: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("IMSession"
						+ " LEFT JOIN Attachment ON Attachment.msgId=IMSession.msgId AND Attachment.appId='515151' AND Attachment.userId=IMSession.userId"
						+ " LEFT JOIN Contact ON Contact.contactId=IMSession.contactId AND Contact.userId=IMSession.userId"
						+ " LEFT JOIN IMMsg ON IMMsg.contactId=IMSession.contactId AND IMMsg.msgId=IMSession.msgId AND IMMsg.userId=IMSession.userId"
						+ " LEFT JOIN Contact AS cc ON cc.contactId=IMMsg.childContactId AND cc.userId=IMSession.userId"
						+ " LEFT JOIN OtherPerson ON OtherPerson.personId=IMMsg.childContactId AND OtherPerson.userId=IMSession.userId");
				queryResult = builder.query(database, projection, selection,
						selectionArgs, null, null, sortOrder);
				break;
			}
			// The Child alias is the row named by AppMsg.lrId, which update's AM + 44 maintains.
			// Statictics counts, per parentMsgId, rows with localStatus -10 whose status is not 0
			// or d. Four placeholders: Child appId, Child userId, then appId and userId for the
			// count.
			case AM + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Raw SQL that ignores projection, selection, sortOrder and selectionArgs beyond index
			// 2. Entry 0 is the userId, bound to all ten placeholders. Entry 1 is spliced into IN
			// (...) as text. Entry 2 is spliced into ORDER BY ... DESC.
			case AM + 3 : {
				String userId = selectionArgs[0];
				// Must already be a valid SQL list, for example "'a','b'", because it is inserted
				// as text rather than bound.
				String allHome = selectionArgs[1];
				// A column expression such as "lastModifyTimestamp". The statement always appends
				// DESC after it.
				String order = selectionArgs[2];
				// A UNION of one row for the newest IMMsg, with the total newMsgCount of all
				// sessions as unreadCount, and one row per appId from AppRec. AppRec keeps
				// top-level AppMsg rows, or rows whose parent exists and is not status 0/d, with
				// an unread count per app in s. The final GROUP BY MsgData.appId leaves one row
				// per app.
				String sql = "SELECT MsgData.*,AppInfo.name,AppInfo.logo,AppInfo.showRule "+
										"FROM "+
									    "(SELECT IMMsg._id AS _id,'515151' AS appId,IMMsg.msgId,IMMsg.status,IMMsg.remoteTimestamp AS lastModifyTimestamp"+
								    		",(SELECT SUM(newMsgCount) FROM IMSession WHERE userId=?) AS unreadCount,IMMsg.contactId,IMMsg.direction,IMMsg.type,IMMsg.textContent,Attachment.type,IMMsg.contactId AS fromUserName,"+
										    "'' AS Data,'' AS childState,'' AS createTimestamp ,'' AS parentMsgId FROM (SELECT msgId FROM IMMsg WHERE userId=? ORDER BY _id DESC LIMIT 1) MaxRec "+
										  	"LEFT JOIN IMMsg ON IMMsg.msgId=MaxRec.msgId AND IMMsg.userId=? "+
										  	"LEFT JOIN Attachment ON Attachment.msgId=MaxRec.msgId AND Attachment.appId='515151' AND Attachment.userId=? UNION "+
								        "SELECT AppRec._id,AppRec.appId,AppRec.msgId,AppMsg.localStatus,AppRec.lastModifyTimestamp,s.unreadCount,AppMsg.fromUserId,0,IFNULL(AppMsg.contentType,AppRec.contentType),IFNULL(AppMsg.preview,AppRec.preview),0,AppRec.fromUserId,AppMsgData.data,AppRec.localStatus,AppRec.createTimestamp,AppRec.parentMsgId "+
								  		"FROM (SELECT * FROM (SELECT c._id AS _id,c.appId AS appId,c.msgId AS msgId,c.preview AS preview,c.parentMsgId AS parentMsgId,c.lastModifyTimestamp AS lastModifyTimestamp,c.contentType AS contentType,c.localStatus AS localStatus,c.fromUserId AS fromUserId,c.createTimestamp AS createTimestamp FROM AppMsg c LEFT JOIN AppMsg p ON "+
									  	"( p.msgId=c.parentMsgId OR p.appId='10000') AND p.appId=c.appId AND p.userId=? "+
										"WHERE c.userId=? AND c.type NOT IN ('9','8','717171_1','717171_2') AND ((c.parentMsgId IS NULL OR c.parentMsgId='') OR p.msgId IS NOT NULL) AND c.status NOT IN ('0','d') AND IFNULL(p.status,1) NOT IN ('0','d') ORDER BY c.createTimestamp ASC) GROUP BY appId) AppRec "+
								  		"LEFT JOIN AppMsg ON AppMsg.msgId=AppRec.parentMsgId AND AppMsg.appId=AppRec.appId AND AppMsg.userId=? "+
								  		"LEFT JOIN AppMsgData ON AppMsgData.msgId=IFNULL(AppMsg.msgId,AppRec.msgId) AND AppMsgData.appId=AppRec.appId AND AppMsgData.userId=? "+
								  		"LEFT JOIN (SELECT COUNT(AppMsg._id) AS unreadCount,AppMsg.appId AS appId FROM AppMsg LEFT JOIN AppMsg p ON p.msgId=AppMsg.parentMsgId AND p.appId=AppMsg.appId AND p.userId=AppMsg.userId WHERE AppMsg.localStatus='-10' AND AppMsg.userId=? AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR p.msgId IS NOT NULL) AND AppMsg.status NOT IN ('0','d') AND IFNULL(p.status,1) NOT IN ('0','d') GROUP BY AppMsg.appId) s ON s.appId=AppRec.appId) "+
							"MsgData LEFT JOIN AppInfo ON AppInfo.appId=MsgData.appId AND AppInfo.userId=? "+
							"WHERE MsgData.appId IN ("+allHome+") "+
							"GROUP BY MsgData.appId ORDER BY "+order+" DESC";

				// The ten entries match the ten userId placeholders in textual order, from the
				// IMSession sum through AppInfo.userId.
				Cursor query = database.rawQuery(sql, new String[]{userId,userId,userId,userId,userId,userId,userId,userId,userId,userId});
				queryResult = query;
				break;
			}
			// Raw SQL reading only entry 0 (userId), which binds both placeholders. The inner
			// LIMIT 1 keeps the newest IMMsg with status 0, joined to a single-row aggregate of
			// sessions with a non-zero newMsgCount.
			case AM + 4 : {
				String userId = selectionArgs[0];
				// ORDER BY 5 refers to the fifth selected column, remoteTimestamp. The outer query
				// holds at most one row anyway.
				String sql = "SELECT * FROM (SELECT Contact.name,IMMsg.type,Attachment.type,textContent,remoteTimestamp,msgCount,userCount,MsgMember.userName,OtherPerson.name,IMMsg.mt FROM IMMsg LEFT JOIN (SELECT COUNT(DISTINCT contactId) AS userCount"+
										" , SUM(newMsgCount) AS msgCount"+
										" FROM IMSession WHERE newMsgCount!= 0 AND userId=?) "+
										" LEFT JOIN Contact ON Contact.contactId=IMMsg.contactId AND Contact.userId=IMMsg.userId"+
										" LEFT JOIN MsgMember ON MsgMember.memberUserId=IMMsg.childContactId AND MsgMember.appId='515151' AND IMMsg.userId=MsgMember.userId"+
										" LEFT JOIN OtherPerson ON IMMsg.childContactId=OtherPerson.personId AND IMMsg.userId=OtherPerson.userId"+
										" LEFT JOIN Attachment ON Attachment.msgId=IMMsg.msgId WHERE IMMsg.status=0 AND IMMsg.userId=?  ORDER BY IMMsg._id DESC LIMIT 1)"+
										" ORDER BY 5 DESC ";
				Cursor query = database.rawQuery(sql, new String[]{userId,userId});		
				queryResult = query;
				break;
			}
			// The AM + 2 join plus AppMsgData for the given appId and userId. Six placeholders
			// bind in order: Child appId, Child userId, count appId, count userId, data appId,
			// data userId.
			case AM + 5: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.appId=? AND AppMsgData.userId=?");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The AM + 2 join plus the MsgTime rows of type 'end'. GROUP BY AppMsg.msgId folds the
			// duplicates that several matching MsgTime rows would create. Six placeholders, with
			// the last two for MsgTime.
			case AM + 6: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId LEFT JOIN MsgTime ON MsgTime.msgId=AppMsg.msgId AND MsgTime.appId=? AND MsgTime.type='end' AND MsgTime.status NOT IN ('0','d') AND MsgTime.userId=?");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"AppMsg.msgId",
						null,
						sortOrder);
				break;
			}
			// A one-row count for one app. A row counts only if its localStatus is '-10', its
			// status is not 0 or d, and it is top-level or has an existing parent that is also not
			// 0 or d. IFNULL(p.status,1) lets top-level rows pass the parent test. Placeholders:
			// userId, then appId. sortOrder is not passed.
			case AM + 7: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("(SELECT COUNT(AppMsg._id) AS unreadCount,AppMsg.appId FROM AppMsg")
						.append(" LEFT JOIN AppMsg p ON p.msgId=AppMsg.parentMsgId AND p.appId=AppMsg.appId AND p.userId=AppMsg.userId")
						.append(" WHERE AppMsg.localStatus='-10' AND AppMsg.userId=?")
						.append(" AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR p.msgId IS NOT NULL)")
						.append(" AND AppMsg.status NOT IN ('0','d') AND IFNULL(p.status,1) NOT IN ('0','d')")
						.append(" AND AppMsg.appId=?)");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						null);
				break;
			}
			// AppMsg rows with their AppMsgData, matched on msgId, userId and appId.
			case AM + 8: {
				final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				final StringBuilder tables = new StringBuilder();
				tables.append("AppMsg")
						.append(" LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.userId=AppMsg.userId AND AppMsgData.appId=AppMsg.appId");
				builder.setTables(tables.toString());
				queryResult = builder.query(database, projection, selection,
						selectionArgs, null, null, sortOrder);
				break;
			}
			// The caller's selection and sortOrder are not used. Four placeholders bind in order:
			// appId and userId for the status-5/6/7 top-level rows, then appId and userId for the
			// joined rows with localStatus -10. Each matching msgId appears once.
			case AM + 9: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("(SELECT AppMsg.msgId FROM (SELECT AppMsg.msgId,AppMsg.parentMsgId FROM AppMsg")
						.append(" WHERE (parentMsgId IS NULL OR parentMsgId='' OR parentMsgId='0') AND status IN ('7','6','5') AND appId=? AND userId=?)")
						.append(" AS child LEFT JOIN AppMsg AS AppMsg")
						.append(" ON (AppMsg.parentMsgId=child.msgId OR child.parentMsgId IS NULL) ")
						.append(" WHERE AppMsg.localStatus=-10 AND AppMsg.appId=? AND AppMsg.userId=? GROUP BY AppMsg.msgId)");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						null,
						selectionArgs,
						null,
						null,
						null);
				break;
			}
			// Entry 0 is a raw appId list spliced into IN (...). The remaining entries bind the
			// three userId placeholders in the FROM text, then the selection's. Per app, the
			// top-level '3001'/'3004' row and its '3006' children are ordered and then grouped so
			// that each app yields one AppRec row joined back to p and its data pd.
			case AM + 10: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String tables = "(SELECT * FROM (SELECT p._id AS _id,p.appId AS appId,c.msgId AS msgId,p.msgId AS parentMsgId,c.lastModifyTimestamp AS lastModifyTimestamp,c.localStatus AS localStatus,c.fromUserId AS fromUserId FROM AppMsg p"
								+ " LEFT JOIN AppMsg c ON c.parentMsgId=p.msgId AND c.appId=p.appId AND c.type='3006' AND c.status NOT IN ('0','d') AND c.userId=?"
								+ " WHERE p._id IN (SELECT _id FROM (SELECT _id,appId FROM AppMsg WHERE type IN ('3001','3004') AND appId IN ("+selectionArgs[0]+") AND (parentMsgId IS NULL OR parentMsgId='') AND status NOT IN ('0','d') AND userId=? ORDER BY lastModifyTimestamp ASC) GROUP BY appId)"
								+ " ORDER BY p.lastModifyTimestamp ASC,c.lastModifyTimestamp ASC) "
								+ "GROUP BY appId) AppRec LEFT JOIN AppMsg p ON p._id=AppRec._id"
								+ " LEFT JOIN AppMsgData pd ON pd.msgId=p.msgId AND pd.appId=AppRec.appId AND pd.userId=?";
				join.append(tables);
				queryBuilder.setTables(join.toString());
				// Drops the spliced entry. For example, {"'a','b'", "u", "u", "u"} becomes {"u",
				// "u", "u"}. An empty array throws NegativeArraySizeException here.
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				
				break;
			}
			// Mirrors AM + 10, but ordered by createTimestamp and with one more userId placeholder
			// (p.userId), so after entry 0 the FROM text needs four bind values.
			case AM + 11: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String tables1 = "(SELECT * FROM (SELECT p._id AS _id,p.appId AS appId,c.msgId AS msgId,p.msgId AS parentMsgId,c.lastModifyTimestamp AS lastModifyTimestamp,c.localStatus AS localStatus,c.fromUserId AS fromUserId FROM AppMsg p"
						+ " LEFT JOIN AppMsg c ON c.parentMsgId=p.msgId AND c.appId=p.appId AND c.type='3006' AND c.status NOT IN ('0','d') AND c.userId=?"
						+ " WHERE p._id IN (SELECT _id FROM (SELECT _id,appId FROM AppMsg WHERE appId IN ("+selectionArgs[0]+") AND userId=? AND (parentMsgId IS NULL OR parentMsgId='') AND type IN ('3001','3004') AND status NOT IN ('0','d') ORDER BY createTimestamp ASC) GROUP BY appId)"
						+ " AND p.userId=? ORDER BY p.createTimestamp ASC,c.createTimestamp ASC) "
						+ "GROUP BY appId) AppRec LEFT JOIN AppMsg p ON p._id=AppRec._id"
						+ " LEFT JOIN AppMsgData pd ON pd.msgId=p.msgId AND pd.appId=AppRec.appId AND pd.userId=?";
				join.append(tables1);
				queryBuilder.setTables(join.toString());
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				
				break;
			}
			// Top-level messages of the listed apps with an 'end' MsgTime at or before a given
			// time, created by their own user (fromUserId=userId), excluding status 7, 0 and d.
			// Results are grouped by appId.
			case AM + 12: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String appIds = selectionArgs[0];
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				// appIds appears twice as spliced text. The three placeholders bind in order:
				// MsgTime userId, the time bound, AppMsg userId.
				String tables = "(SELECT msgId,appId FROM AppMsg WHERE appId IN ("+appIds+") AND msgId " +
						"IN (SELECT msgId FROM MsgTime WHERE appId IN (" +appIds+") AND userId=? AND type='end' AND status NOT IN ('0','d') AND time<=?) AND userId=? AND status NOT IN ('7','0','d') AND fromUserId=userId AND (parentMsgId IS NULL OR parentMsgId=''))";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						"appId",
						null,
						sortOrder);
				break;
			}
			// Child c joined to parent p, grouped by c.appId. The caller's selection does all the
			// filtering, and aggregates in the projection count per app.
			case AM + 13: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("AppMsg c LEFT JOIN AppMsg p ON p.msgId=c.parentMsgId AND p.appId=c.appId AND p.userId=c.userId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"c.appId",
						null,
						sortOrder);
				break;
			}
			// Distinct (msgId, appId) pairs where a given member is 'creator' or 'to' on a
			// top-level message with a usable status, excluding localStatus -13, -12 and -14.
			// Grouped by appId. After the spliced entry 0, the bind values are the AppMsg userId,
			// the MsgMember userId and the memberUserId.
			case AM + 14: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String appIds = selectionArgs[0];
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				String tables = "(SELECT DISTINCT msgId,appId FROM MsgMember WHERE appId IN (" +appIds+") AND "
														+ "msgId IN (SELECT msgId FROM AppMsg WHERE "
																	+"appId IN ("+appIds+") AND userId=? AND (status NOT IN ('7','0','d') OR status IS NULL) AND (parentMsgId IS NULL OR parentMsgId='') AND localStatus NOT IN (-13,-12,-14)) AND "
														+"userId=? AND memberType IN ('creator','to') AND memberUserId=? AND (status NOT IN ('0','d') OR status IS NULL))";
				join.append(tables);
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						"appId",
						null,
						sortOrder);
				break;
			}
			// Plain AppMsg query grouped by appId, giving one row per app.
			case AM + 15 : 
				queryResult = database.query(tableNames[whichTable], projection, selection, selectionArgs, "appId", null, sortOrder);
				break;
			// The first block groups top-level messages of one app into buckets of
			// createTimestamp/86400000 per sender. For example, 172800000 and 200000000 both fall
			// in bucket 2. It joins a count of localStatus -10 rows for the same bucket and
			// sender. Six placeholders: appId, userId, appId, userId, then the AppMsgData appId
			// and userId.
			case AM + 16: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String tables = "((SELECT *" +
									",(createTimestamp/86400000) AS groupTime FROM " +
									"(SELECT * FROM AppMsg WHERE appId=? AND userId=? " +
									"AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') " +
									"AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') ORDER BY createTimestamp) " +
									" GROUP BY groupTime,fromUserId) AS DATA LEFT JOIN " +
									"(SELECT COUNT(1) AS unreadCount,fromUserId,(createTimestamp/86400000) AS groupTime1 FROM AppMsg WHERE localStatus=-10 AND appId=? AND status " +
									"NOT IN ('0','d') AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND userId=? GROUP BY fromUserId,groupTime1) AS COUNT " +
									"ON DATA.groupTime =COUNT.groupTime1 AND DATA.fromUserId=COUNT.fromUserId) AS AppMsg " +
								"LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.appId=? AND AppMsgData.userId=?";

				join.append(tables);
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Entries 0 to 2 are spliced as text: the appId list (used twice), a quoted status
			// list for NOT IN, and a quoted memberType list. For example, {"'a'", "'0','d'",
			// "'to'", "u", "u", "m"} leaves {"u", "u", "m"} to bind the AppMsg userId, the
			// MsgMember userId and memberUserId.
			case (AM+ 17): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String appIds = selectionArgs[0];
				String appIds1 = selectionArgs[0];
				String AppMsgStatus = selectionArgs[1];
				String memberType = selectionArgs[2];
				// Dropping three entries means an array shorter than 3 throws here, before any SQL
				// runs.
				String[] delSelectionArgs = new String[selectionArgs.length - 3];
				System.arraycopy(selectionArgs, 3, delSelectionArgs, 0, selectionArgs.length - 3);
				String tables = "(SELECT DISTINCT msgId,appId FROM MsgMember WHERE appId IN (" +appIds+") AND " +
						"msgId IN (SELECT msgId FROM AppMsg WHERE " +
						"appId IN ("+appIds1+") AND userId=? AND " +
						"(status NOT IN ("+AppMsgStatus+") OR status IS NULL) " +
						"AND (parentMsgId IS NULL OR parentMsgId='')) " +
						"AND userId=? AND memberUserId=? AND memberType IN ("+memberType+") " +
						"AND status NOT IN ('0','d'))";
				join.append(tables);
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Same spliced entries as AM + 17, but without a memberUserId filter. GROUP BY msgId
			// keeps one MsgMember row per message after ordering by createTimestamp. The remaining
			// entries bind two userId placeholders.
			case (AM + 18): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String appIds = selectionArgs[0];
				String appIds1 = selectionArgs[0];
				String AppMsgStatus = selectionArgs[1];
				String memberType = selectionArgs[2];
				String[] delSelectionArgs = new String[selectionArgs.length - 3];
				System.arraycopy(selectionArgs, 3, delSelectionArgs, 0, selectionArgs.length - 3);
				String tables = "(SELECT * FROM " +
						"(SELECT msgId,appId,userId,memberUserId FROM MsgMember WHERE appId IN (" +appIds+") AND " +
						"msgId IN (SELECT msgId FROM AppMsg WHERE " +
																	"appId IN ("+appIds1+") AND userId=? AND " +
																	"(status NOT IN ("+AppMsgStatus+") OR status IS NULL) " +
																	"AND (parentMsgId IS NULL OR parentMsgId='')) " +
																"AND memberType IN ("+memberType+") " +
																"AND (status NOT IN ('0','d') OR status IS NULL) " +
																"AND userId=? ORDER BY createTimestamp) " +
																" GROUP BY msgId)";
				join.append(tables);
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Entry 0 goes to MsgQueryBuilder.msgIdTable, which supplies the whole FROM text.
			// Entries 1 onward are the bind values for that text and the selection, in order.
			case AM + 19:  {
				String msgId = selectionArgs[0];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = MsgQueryBuilder.msgIdTable(msgId);
				queryBuilder.setTables(tables);
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Entry 0 is a spliced appId list. Entry 1 is userId, entry 3 the start timestamp and
			// entry 4 the end timestamp. The bind array is rebuilt here, so caller entries past
			// index 4 never reach SQL, and the selection may hold no placeholders.
			case AM + 20: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String userId = selectionArgs[1];
				String timestamp_start = selectionArgs[3];
				String timestamp_end = selectionArgs[4];
				
				String msgTableStart = "(SELECT DISTINCT msgId FROM AppMsg WHERE appId IN ("+selectionArgs[0]+") AND msgId IN (SELECT msgId FROM AddressDate WHERE appId IN ("+selectionArgs[0]+") AND userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND ";
				// Which timestamps are non-empty picks the AddressDate condition. Start only gives
				// startTime>=start. Both give startTime<=start AND endTime>end. End only gives
				// startTime<=end. Neither gives 1=1, which keeps the text valid.
				if ( !StringUtils.isEmpty(timestamp_start)&& StringUtils.isEmpty(timestamp_end)) {
					msgTableStart = msgTableStart +  "startTime>=?)";
				} else if ( !StringUtils.isEmpty(timestamp_start)&&  !StringUtils.isEmpty(timestamp_end)) {
					msgTableStart = msgTableStart +  "startTime<=? AND endTime>?)";
				} else if ( !StringUtils.isEmpty(timestamp_end)) {
					msgTableStart = msgTableStart +  "startTime<=?)";
				} else {
					msgTableStart = msgTableStart +  "1=1)";
				}
				msgTableStart += " AND (status NOT IN ('7','0','d') OR status IS NULL) AND userId=? AND (parentMsgId IS NULL OR parentMsgId=''))";

				String tables = msgTableStart;
			
				join.append(tables);
				queryBuilder.setTables(join.toString());
				// Mirrors the branch above so that the placeholder count matches. For example,
				// start "100" with an empty end gives {userId, "100", userId}, and both set gives
				// {userId, start, end, userId}.
				String[] delSelectionArgs = {userId,userId};
				if (!StringUtils.isEmpty(timestamp_start) && StringUtils.isEmpty(timestamp_end)) {
					delSelectionArgs = new String[]{userId,timestamp_start,userId};
				} else if (!StringUtils.isEmpty(timestamp_start) && !StringUtils.isEmpty(timestamp_end)) {
					delSelectionArgs = new String[]{userId,timestamp_start,timestamp_end,userId};
				} else if (!StringUtils.isEmpty(timestamp_end)) {
					delSelectionArgs = new String[]{userId,timestamp_end,userId};
				}
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Top-level messages of the listed apps whose AddressDate endTime is at or before a
			// bound, joined to a per-parent count of localStatus -10 children. appIds is spliced
			// three times. After entry 0, the bind values are the AddressDate userId, the endTime
			// bound, the AppMsg userId and the count's userId.
			case AM + 21: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				String msgTableStart = "((SELECT DISTINCT msgId FROM AppMsg WHERE appId IN ("+selectionArgs[0]+") AND msgId IN ("
						+ "SELECT msgId FROM AddressDate WHERE appId IN ("+selectionArgs[0]+") AND userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND endTime<=?) AND" +
								" (status NOT IN ('7','0','d') OR status IS NULL) AND userId=? AND (parentMsgId IS NULL OR parentMsgId='')) AS message LEFT JOIN" +
								" (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg " +
								"WHERE appId IN ("+selectionArgs[0]+") AND userId=? AND localStatus=-10 AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=message.msgId)";
				join.append(msgTableStart);
				queryBuilder.setTables(join.toString());
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Same shape as AM + 19: entry 0 goes to MsgQueryBuilder.msgIdTable, and the rest bind
			// in order.
			case (AM + 22): {
				String parentmsgId = selectionArgs[0];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = MsgQueryBuilder.msgIdTable(parentmsgId);
				queryBuilder.setTables(tables);
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Entry 0 is spliced into the WHERE and passed to MsgQueryBuilder.fromClause. Entry 1
			// is handed to selectClause rather than bound. Entries 2 onward bind, so placeholders
			// from those clauses come first, then the AppMsg.userId placeholder in inner, then the
			// selection's.
			case (AM + 23): {
				String parentMsgIds = selectionArgs[0];
				String userId = selectionArgs[1];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String inner = " AND AppMsg.userId=? AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
				
				// The leading "( SELECT" is closed by the final ")" of inner, so the builder sees
				// one derived table.
				String tables = "( SELECT " + MsgQueryBuilder.selectClause(userId)
						+ " FROM " + MsgQueryBuilder.fromClause(parentMsgIds)
						+ " WHERE AppMsg.msgId IN (" +parentMsgIds+")" 
						+ inner;
				queryBuilder.setTables(tables);
				String[] delSelectionArgs = new String[selectionArgs.length - 2];
				System.arraycopy(selectionArgs, 2, delSelectionArgs, 0, selectionArgs.length - 2);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Same as AM + 23, but first UNIONs a row for the newest IMMsg. Both SELECTs must
			// return the same number of columns, so MsgQueryBuilder.selectColumns and selectClause
			// have to stay in step.
			case (AM + 24): {
				String parentMsgIds = selectionArgs[0];
				String userId = selectionArgs[1];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String inner = " AND AppMsg.userId=? AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
				// The three userId placeholders here (MaxRec, Attachment, AppInfo) bind first,
				// before any placeholders in the AppMsg half.
				String IMMsgInner = "( SELECT "+ MsgQueryBuilder.selectColumns() +" FROM (SELECT _id,msgId FROM IMMsg WHERE userId=? ORDER BY remoteTimestamp DESC LIMIT 1) MaxRec " +
										 "LEFT JOIN IMMsg ON IMMsg._id=MaxRec._id " +
										 "LEFT JOIN Attachment at ON at.msgId=MaxRec.msgId AND at.appId='515151' AND at.userId=? " +
										 "LEFT JOIN AppInfo ai ON ai.appId='515151' AND ai.userId=? UNION ";
				String appMsgInner = " SELECT " + MsgQueryBuilder.selectClause(userId)
						+ " FROM " + MsgQueryBuilder.fromClause(parentMsgIds)
						+ " WHERE AppMsg.msgId IN (" +parentMsgIds+")" 
						+ inner;
				String tables = IMMsgInner + appMsgInner;
				queryBuilder.setTables(tables);
				String[] delSelectionArgs = new String[selectionArgs.length - 2];
				System.arraycopy(selectionArgs, 2, delSelectionArgs, 0, selectionArgs.length - 2);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null, null,
						sortOrder);
				break;
			}
			// Entry 0 is a raw parentMsgIds list and the rest bind. The FROM text holds six userId
			// placeholders in order: Child, Statictics, AppMsgData, Info, the second AppInfo join,
			// and the WHERE.
			case (AM + 25): {
				String parentMsgIds = selectionArgs[0];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String selectColoumns = "AppMsg._id" +
									",AppMsg.msgId" +
									",AppMsg.appId" +
									",AppMsg.parentMsgId" +
									",AppMsg.summary" +
									",AppMsg.preview" +
									",AppMsg.localStatus" +
									",AppMsg.lastModifyTimestamp" +
									",AppMsg.behaviorId" +
									",AppMsg.fromUserId" +
									",AppMsg.contentType" +
									",Statictics.unreadCount AS unreadCount" +
									",Child.localStatus AS child_localStatus" +
									",Child.fromUserId AS child_fromUserId" +
									",AppMsgData.data" +
									",AppMsg.importance" +
									",AppInfo.name" +
									",AppInfo.logo" +
									",AppMsg.extension" +
									",Info.showRule AS showRule";
				// Child keeps, per parent, one '3006' row after ordering by lastModifyTimestamp.
				// The alias is written Child and used as child, which SQLite accepts because
				// identifiers ignore case.
				String AppMsgInner = "AppMsg LEFT JOIN (SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM (SELECT parentMsgId,fromUserId,userId,localStatus,lastModifyTimestamp FROM" +
									" AppMsg WHERE parentMsgId IN (%1$s) AND userId=? AND type='3006' ORDER BY lastModifyTimestamp) GROUP BY parentMsgId) Child ON child.parentMsgId=AppMsg.msgId " +
									"AND child.userId=AppMsg.userId " +
									"LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND parentMsgId IN " +
									"(%1$s) AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId " +
									"LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.msgId IN (%1$s) AND AppMsgData.userId=?";
				// %1$s refers to the first argument each time, so all three list slots receive the
				// same text. For example, "'m1','m2'" gives parentMsgId IN ('m1','m2') three
				// times. Percent signs inside the list are not reinterpreted.
				AppMsgInner = String.format(AppMsgInner, parentMsgIds);
				// AppInfo is joined twice: Info matches the message's own appId and supplies
				// showRule, while the unaliased AppInfo is fixed to appId '10001' and supplies
				// name and logo.
				String appInfo = " LEFT JOIN AppInfo as Info ON Info.appId=AppMsg.appId AND Info.userId=? LEFT JOIN AppInfo ON AppInfo.appId='10001' AND AppInfo.userId=?";
				String appMsg = " WHERE AppMsg.msgId IN ("+parentMsgIds+") " +
										"AND AppMsg.userId=? " +
										"AND ((AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') OR AppMsg.appId='10000') " +
										"AND AppMsg.status NOT IN ('0','d') " +
										"AND AppMsg.type NOT IN ('9','8','717171_1','717171_2'))";
				String tables = "( SELECT " + selectColoumns + " FROM " + AppMsgInner + appInfo + appMsg;
				queryBuilder.setTables(tables);
				String[] delSelectionArgs = new String[selectionArgs.length - 1];
				System.arraycopy(selectionArgs, 1, delSelectionArgs, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						delSelectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Plain AppMsg query with LIMIT 1, so the sortOrder decides which single row returns.
			case AM + 26:
				queryResult = database.query(
						tableNames[whichTable],
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder,
						"1");
				break;
			// Top-level messages of one app grouped by groupRule and sender, after ordering by
			// lastModifyTimestamp, joined to a count of localStatus -10 rows with the same pair.
			// Four placeholders: appId, userId, appId, userId. The result is aliased AppMsg, so
			// the projection names AppMsg columns.
			case (AM + 27): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "((SELECT * FROM " +
										"(SELECT * FROM AppMsg WHERE appId=? AND userId=? " +
										" AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') " +
										"AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') ORDER BY lastModifyTimestamp) " +
										" GROUP BY groupRule,fromUserId ) AS DATA LEFT JOIN " +
										"( SELECT COUNT(*) AS unreadCount ,fromUserId,groupRule " +
										"FROM AppMsg WHERE localStatus=-10 AND appId=? AND status NOT IN ('0','d') AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') " +
										"AND userId=? GROUP BY fromUserId,groupRule ) AS COUNT ON DATA.groupRule =COUNT.groupRule " +
										"AND DATA.fromUserId=COUNT.fromUserId ) AS AppMsg";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// One row per AppMsg/MsgMember pair, so a message with three members returns three
			// rows unless the selection narrows it.
			case (AM + 28): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN MsgMember ON MsgMember.userId=AppMsg.userId AND MsgMember.appId=AppMsg.appId AND MsgMember.msgId=AppMsg.msgId";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Per 'to' memberUserId of one app: a representative message row plus unReadCount, the
			// number of messages whose localStatus equals the bound value. Five placeholders:
			// appId, userId, appId, userId, localStatus.
			case (AM + 29): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = " ( SELECT A.msgId, A.summary, A.lastModifyTimestamp, A.appId, A.memberUserId"
						+ " FROM (SELECT AppMsg.msgId,AppMsg.summary,AppMsg.lastModifyTimestamp,AppMsg.appId,MsgMember.memberUserId"
						+ " FROM AppMsg"
						+ " LEFT JOIN MsgMember"
						+ " ON AppMsg.appId=MsgMember.appId AND AppMsg.msgId=MsgMember.msgId AND AppMsg.userId=MsgMember.userId AND MsgMember.memberType='to'"
						+ " WHERE AppMsg.appId=? AND AppMsg.userId=? ORDER BY AppMsg.lastModifyTimestamp) as A"
						+ " GROUP BY  A.memberUserId)"
						+ " as AppMsg LEFT JOIN "
						+ " ( SELECT  B.memberUserId, B.msgId, B.appId, COUNT(*) AS unReadCount FROM (SELECT MsgMember.memberUserId,AppMsg.appId,AppMsg.msgId,AppMsg.lastModifyTimestamp"
						+ " FROM AppMsg"
						+ " LEFT JOIN MsgMember"
						+ " ON AppMsg.appId=MsgMember.appId AND AppMsg.msgId=MsgMember.msgId AND AppMsg.userId=MsgMember.userId AND MsgMember.memberType='to'"
						+ " WHERE AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.localStatus=? ORDER BY AppMsg.lastModifyTimestamp) as B"
						+ " GROUP BY  B.memberUserId) AS unReadMsg"
						+ " ON  unReadMsg.memberUserId=AppMsg.memberUserId AND unReadMsg.appId=AppMsg.appId";
				queryBuilder.setTables(tables);
				
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Per cgId: a category row with allCount and unreadCount. The FROM text holds eight
			// placeholders (appId, userId; appId, type, userId; appId, userId, type) and ends in
			// GROUP BY cgId, so selection must be null.
			case (AM + 30): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				// LIKE(localStatus,-10) yields 1 or 0, so unreadCount is the child count plus 1
				// when the row itself has localStatus -10. For example, 3 children and an own
				// status of -10 give 4, and no children gives 0 or 1. The AllCount ON clause pairs
				// NULL cgId with NULL explicitly, because = never matches NULL.
				String inner = "(SELECT AppMsg._id AS _id,AppMsg.cgId AS cgId,AppMsgCategory.name AS name,IFNULL(unreadCount,0)+LIKE(AppMsg.localStatus,-10) AS unreadCount,summary,lastModifyTimestamp,allCount,AppMsgCategory.status AS status,behaviorId FROM " +
						"AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId,AppMsg.cgId FROM AppMsg WHERE appId=? AND " +
								"userId=? AND localStatus=-10 AND parentMsgId NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND AppMsg.status NOT IN ('0','d') GROUP BY parentMsgId) " +
								"Statictics ON Statictics.parentMsgId=AppMsg.msgId " +
								"LEFT JOIN AppMsgCategory ON (AppMsg.appId=AppMsgCategory.appId AND AppMsg.userId=AppMsgCategory.userId AND AppMsg.cgId=AppMsgCategory.cgId) " +
								"LEFT JOIN ( SELECT COUNT(AppMsg._id) AS allCount ,AppMsg.cgId FROM " +
								"AppMsg WHERE AppMsg.appId=?  AND AppMsg.type=?" +
								" AND AppMsg.userId=? AND AppMsg.status NOT IN ('0','d') GROUP BY AppMsg.cgId) " +
								"AllCount ON (AllCount.cgId=AppMsg.cgId OR (AllCount.cgId IS NULL AND AppMsg.cgId IS NULL )) " +
								"WHERE AppMsg.appId=?  AND AppMsg.userId=? AND AppMsg.type=? AND AppMsg.status NOT IN ('0','d') AND allCount !=0 ORDER BY lastModifyTimestamp ASC ) GROUP BY cgId";
				queryBuilder.setTables(inner);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// One AppMsg row per fromUserId for one app and user. The derived table is aliased
			// AppMsg for the projection.
			case (AM + 31): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String userTable = "((SELECT * FROM AppMsg WHERE AppMsg.appId=? AND AppMsg.userId=? GROUP BY AppMsg.fromUserId) AS AppMsg)";
				queryBuilder.setTables(userTable);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The AM + 2 join plus a MsgTime derived table for messages whose start and end
			// timestamps fall in a range, or equal given values. The FROM text holds 19
			// placeholders: 4 for Child and Statictics, 6 for each start/end pair, 1 for the
			// trailing userId, and 2 for the outer MsgTime ON.
			case (AM + 32): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN " +
									"(SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND" +
									" parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=?" +
									" GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId" +
									" LEFT JOIN (SELECT DISTINCT msgId,appId,userId,time,type FROM MsgTime WHERE (msgId IN (SELECT msgId FROM MsgTime WHERE type='start' AND appId=? AND status NOT IN ('0','d') AND timestamp>=? AND userId=?) AND msgId IN (SELECT msgId FROM MsgTime WHERE type='end' AND appId=? AND status NOT IN ('0','d') AND timestamp<=? AND userId=?))" +
									" OR (msgId IN ( SELECT msgId FROM MsgTime WHERE type='start' AND appId=? AND status NOT IN ('0','d') AND timestamp=? AND userId=?) AND msgId IN (SELECT msgId FROM MsgTime WHERE type='end' AND appId=? AND status NOT IN ('0','d') AND timestamp=? AND userId=?))" +
									" AND status NOT IN ('0','d') AND userId=?) AS MsgTime ON MsgTime.msgId=AppMsg.msgId AND MsgTime.appId=? AND MsgTime.userId=?";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The AM + 2 join plus one member's MsgMember row of a given memberType and the
			// message's MsgTime rows. Ten placeholders in order: 2 Child, 2 count, MsgMember
			// appId, userId, memberUserId and memberType, then MsgTime appId and userId.
			case (AM + 33): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN " +
									"(SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND" +
									" parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=?" +
									" GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId" +
									" LEFT JOIN MsgMember ON MsgMember.msgId=AppMsg.msgId AND MsgMember.appId=? AND MsgMember.userId=? AND MsgMember.memberUserId=? AND memberType=?" +
									" LEFT JOIN MsgTime ON MsgTime.msgId=AppMsg.msgId AND MsgTime.appId=? AND MsgTime.userId=?";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Statictics counts children with a bound localStatus, not the fixed -10 used
			// elsewhere. Three placeholders: appId, userId, localStatus. Each message is repeated
			// once per 'to' member.
			case (AM + 34): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE appId=? AND userId=? AND localStatus=? AND parentMsgId NOT NULL AND parentMsgId!='' GROUP BY parentMsgId )" +
									" AS Statictics ON AppMsg.msgId=Statictics.parentMsgId" +
									" LEFT JOIN MsgMember ON MsgMember.msgId=AppMsg.msgId AND  MsgMember.appId=AppMsg.appId AND  MsgMember.userId=AppMsg.userId AND  MsgMember.memberType='to'";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The same as AM + 5: the AM + 2 join plus AppMsgData, with six placeholders in the
			// same order.
			case (AM + 35): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN " +
									"(SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND" +
									" parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=?" +
									" GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId" +
									" LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.appId=? AND AppMsgData.userId=?";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// AppMsg with the per-parent count of localStatus -10 children only, without the Child
			// join. Two placeholders: appId, userId.
			case (AM + 36): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg " +
						"WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND " +
						"status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Top-level rows of one app ordered by groupRule and lastModifyTimestamp, then grouped
			// by groupRule to one row per rule. Two placeholders: appId, userId.
			case (AM + 37): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp,extensionType,summary FROM " +
									"AppMsg WHERE appId=? AND " +
									"(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT IN ('0','d') AND userId=? " +
									"ORDER BY "+"groupRule"+","+"lastModifyTimestamp"+" ASC)";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"groupRule",
						null,
						sortOrder);
				break;
			}
			// Like AM + 37 but grouped by cgId. The derived table carries summary and omits
			// extensionType.
			case (AM + 38): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "(SELECT summary,preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp FROM " +
						"AppMsg WHERE appId=? AND " +
						"(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT IN ('0','d') AND userId=? " +
						"ORDER BY "+"cgId"+","+"lastModifyTimestamp"+" ASC)";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"cgId",
						null,
						sortOrder);
				break;
			}
			// AM + 40 plus MsgMember rows of a given memberType whose status is not 0 or d. Five
			// placeholders: appId, userId for the count, then memberType, appId, userId.
			case (AM + 39): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg " +
						"WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND " +
						"status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId LEFT JOIN MsgMember ON " +
						"MsgMember.msgId=AppMsg.msgId" +
						" AND MsgMember.memberType=? AND MsgMember.appId=? AND " +
						"MsgMember.status NOT IN ('0','d') AND " +
						"MsgMember.userId=?";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The same text as AM + 36 under a different path: two placeholders, appId and userId.
			case (AM + 40): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN (SELECT COUNT(_id) as unreadCount,parentMsgId FROM AppMsg " +
						"WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND " +
						"status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// The AM + 2 join plus MsgTime rows for messages whose start timestamp is at or after
			// one bound and whose end timestamp is at or before another. Eight placeholders: 2
			// Child, 2 count, the two bounds, then MsgTime appId and userId.
			case (AM + 41): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "AppMsg LEFT JOIN AppMsg Child ON Child.msgId=AppMsg.lrId AND Child.appId=? AND Child.userId=? LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg WHERE localStatus=-10 AND appId=? AND parentMsgId IS NOT NULL AND parentMsgId!='' AND parentMsgId!='0' AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics ON Statictics.parentMsgId=AppMsg.msgId LEFT JOIN "
						+"(SELECT DISTINCT MsgTime.msgId,MsgTime.appId,MsgTime.userId,MsgTime.time,MsgTime.type FROM MsgTime WHERE MsgTime.msgId IN (SELECT MsgTime.msgId FROM MsgTime WHERE MsgTime.type='start' AND MsgTime.timestamp>=?) AND MsgTime.msgId IN (SELECT MsgTime.msgId FROM MsgTime WHERE MsgTime.type='end' AND MsgTime.timestamp<=?)) AS MsgTime ON MsgTime.msgId=AppMsg.msgId AND MsgTime.appId=? AND MsgTime.userId=?";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			case (AM + 42): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				// Per bucket of MsgTime.timestamp/86400000, a count of messages and a sum of
				// praiseCount, for 'end' times strictly between two bounds. The WHERE on
				// MsgTime.time drops messages without an 'end' row. Four placeholders: appId,
				// userId, lower bound, upper bound.
				String tables = "(SELECT COUNT(*),SUM(praiseCount),MsgTime.time,MsgTime.timestamp/86400000 AS SUM_TIME FROM AppMsg" +
						" LEFT JOIN MsgTime ON AppMsg.appId = MsgTime.appId AND AppMsg.userId=MsgTime.userId AND AppMsg.msgId=MsgTime.msgId AND MsgTime.type='end'" +
						" WHERE AppMsg.appId=? AND AppMsg.userId=? AND MsgTime.time>? AND MsgTime.time<? GROUP BY SUM_TIME)";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Attachment rows with their AppMsg, matched on appId, userId and msgId.
			case AM + 43: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder selectTables = new StringBuilder();
				selectTables.append("Attachment")
						.append(" LEFT JOIN AppMsg ON Attachment.appId=AppMsg.appId AND Attachment.userId=AppMsg.userId AND Attachment.msgId=AppMsg.msgId");
				queryBuilder.setTables(selectTables.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,	
						null,
						sortOrder);
				break;
			}
			case AM + 45: {
				// The same offset[,count] parsing as IM + 8. For example, am/limit/0,50 gives
				// "0,50", and am/limit/30 gives "30,100000".
				String arr[] = uri.getLastPathSegment().split(",");
				StringBuilder buf = new StringBuilder();
				buf.append(Long.parseLong(arr[0].trim())).append(',');
				if (arr.length == 1) {
					buf.append("100000");
				} else {
					buf.append(Long.parseLong(arr[1].trim()));
				}
				queryResult = database.query(tableNames[whichTable],
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder,
						buf.toString());
				break;
			}
			// Unlike AM + 38, rows with status 0 or d are kept here, and each cgId is represented
			// after ordering by createTimestamp.
			case AM + 46: {//按cgId分组后按createTimeStamp排序
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp FROM " +
						"AppMsg WHERE appId=? AND " +
						"(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND userId=? " +
						"ORDER BY "+"cgId"+","+"createTimestamp"+" ASC)";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"cgId",
						null,
						sortOrder);
				break;
			}
			// Like AM + 37, but each groupRule is represented after ordering by createTimestamp
			// instead of lastModifyTimestamp.
			case (AM + 47): {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = "(SELECT preview,groupRule,cgId,localStatus,lastModifyTimestamp,createTimestamp,extensionType,summary FROM " +
						"AppMsg WHERE appId=? AND " +
						"(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND status NOT IN ('0','d') AND userId=? " +
						"ORDER BY "+"groupRule"+","+"createTimestamp"+" ASC)";
				queryBuilder.setTables(tables);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"groupRule",
						null,
						sortOrder);
				break;
			}
			// MsgMember query capped at one row. The sortOrder picks which row.
			case MM + 1:
				queryResult = database
				.query(tableNames[whichTable], projection, selection,
						selectionArgs, null, null, sortOrder, "1");
				break;
			// ProductInfo rows with their ProductRelation rows for the same userId. A product with
			// several relations returns once per relation.
			case PI + 1: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ProductInfo LEFT JOIN ProductRelation ON ProductRelation.infoId=ProductInfo.infoId AND ProductRelation.userId=ProductInfo.userId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Adds Inventory rows for one message. Two placeholders, appId and msgId, bind before
			// the selection's.
			case PI + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ProductInfo LEFT JOIN ProductRelation ON ProductRelation.infoId=ProductInfo.infoId AND ProductRelation.userId=ProductInfo.userId LEFT JOIN Inventory ON Inventory.productId=ProductInfo.infoId AND Inventory.userId=ProductInfo.userId AND Inventory.appId=? AND Inventory.msgId=?");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// ProductInfo with both its relations and its properties, so rows multiply by the
			// number of relations times the number of properties.
			case PI + 3: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("ProductInfo LEFT JOIN ProductRelation ON ProductRelation.infoId=ProductInfo.infoId AND ProductRelation.userId = ProductInfo.userId");
				join.append(" LEFT JOIN ProductProperty ON ProductProperty.productId=ProductInfo.infoId AND ProductProperty.userId = ProductInfo.userId");
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// Results are grouped by Inventory.msgId, and sortOrder is not passed.
			case IV + 1: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("Inventory LEFT JOIN AppMsg LEFT JOIN MsgMember");
				
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						"Inventory.msgId",
						null,
						null);
				break;
			}
			// Inventory joined to ProductProperty on productId alone.
			case IV + 2: {
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				final StringBuilder join = new StringBuilder();
				join.append("Inventory LEFT JOIN ProductProperty ON Inventory.productId=ProductProperty.productId");
				
				queryBuilder.setTables(join.toString());
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder);
				break;
			}
			// AppMsgTable query capped at one row.
			case AMT + 1:
				queryResult = database
						.query(tableNames[whichTable], projection, selection,
								selectionArgs, null, null, sortOrder, "1");
				break;
			// The last selectionArgs entry is a raw parentContactId list spliced twice into the
			// FROM text. The entries before it bind the seven placeholders: userId, appId, userId,
			// userId, appId, userId, userId. Leaf nodes are picked: nodes under those parents that
			// are not themselves parents there.
			case ND + 1: {
				String[] arr = new String[selectionArgs.length - 1];
				final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(" ((SELECT * FROM Node WHERE userId=? AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)" +
										" AND contactId NOT IN ( SELECT DISTINCT parentContactId FROM NodeRelation" +
										" WHERE parentContactId IN (SELECT contactId FROM NodeRelation WHERE userId=? AND parentContactId IN (" +selectionArgs[selectionArgs.length-1]+
										") AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)))" +
										" AND contactId IN (SELECT contactId FROM NodeRelation WHERE userId=? AND parentContactId IN (" +selectionArgs[selectionArgs.length-1]+
										")) AND (status NOT IN ('0','d') OR status IS NULL)) AS Node LEFT JOIN NodeRelation ON Node.contactId=NodeRelation.contactId AND NodeRelation.userId=Node.userId)");
				// Copies every entry except the spliced last one. For example, {u, a, u, u, a, u,
				// u, "'p1'"} binds the first seven.
				System.arraycopy(selectionArgs, 0, arr, 0, selectionArgs.length - 1);
				queryResult = queryBuilder.query(
						database,
						projection,
						selection,
						arr,
						null,
						null,
						sortOrder);
				break;
			}
			default:
				throw new UnknownUriException("Unknown URI: " + uri);
			}

			// The cursor is returned open, and closing it is the caller's job.
			return queryResult;
		} catch (final UnknownUriException e) {
			throw e;
		} catch (final RuntimeException e) {
			final String message = String
					.format("Query error/uri:%s, selection:%s, selectionArgs:%s",
							uri,
							selection,
							selectionArgs == null ? selectionArgs : Arrays
									.toString(selectionArgs));
			Logger.error(TAG, message, e);
			final RuntimeException e2 = new RuntimeException(StringUtils.concat(message,
					"\n", e.getMessage()));
			e2.setStackTrace(e.getStackTrace());
			throw e2;
		}
	}


	/**
	 * Updates the table picked by the match code. It also serves a set of special IMSession/AppMsg
	 * updates that run fixed SQL. The return value is the row count for plain updates and 1 for
	 * the special cases that ran. Observers on the URI are notified when the result is positive,
	 * unless the values carry "don't notify".
	 */
	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		final Context context = getContext();
		final SQLiteDatabase database = getDatabase(context);
		final int matchUri = uriMatcher.match(uri);
		final int whichTable = matchUri >> 8;
		// Same control flag as insert: read, then stripped, so it is never written as a column.
		final boolean b = values.containsKey("don't notify");
		final boolean isNotNotify;
		if (b) {
			isNotNotify = values.getAsBoolean("don't notify");
			values.remove("don't notify");
		} else {
			isNotNotify = false;
		}
		// Stays -1 when an IMSession case skips its SQL because selection is empty. In applyBatch
		// that -1 count marks the step as failed.
		int result = -1;
		try {
			switch (matchUri) {
			case LA:
			case U:
			case C:
			case CR:
			case AI:
			case AMN:
			case AT:
			case AB:
			case IM:
			case IS:
			case DRAFT:
			case ATTA:
			case AM:
			case MM:
			case PI:
			case PR:
			case IV:
			case MT:
			case AMD:
			case OP:
			case UC:
			case CP:
			case AC:
			case BN:
			case SS:
			case AD:
			case AMQC:
			case AMT:
			case PUR:
			case PP:
			case ND:
			case NR:
			case NP:
			case ANR:
			case APR:
			case AMCG:
			case SC:
			case MSGL:
			case MSGA:
			case MSGD:
			case AMI:
			case AMTP:
			case NTF:
			case RC:
			case MCM:
			case HQC:
			case AME:
			case MP:
			case MUC:
			case CVP:
			case OAR:
			case OAT:
			case OATR:
			case FW:
				// Plain update. A null selection updates every row of the table, following
				// SQLiteDatabase.update.
				result = database.update(tableNames[whichTable], values,
						selection, selectionArgs);
				break;
			// Scopes the update to the row id from the # segment, ANDed with the caller's
			// selection through idFilter.
			case C + 1:
			case ATTA + 1:
			case AM + 1:
			case AB + 1: {
				final String id = uri.getPathSegments().get(1);
				result = database.update(tableNames[whichTable], values,
						idFilter(id, selection), selectionArgs);
				break;
			}
			// Adds one to newMsgCount, and sets msgId and timestamp to those of the newest IMMsg
			// for a contact. The selection is appended as raw SQL after "WHERE 1=1 AND". The four
			// SET placeholders (contactId, userId, contactId, userId) bind before those in the
			// selection.
			case IS + 1:
				// An empty selection would leave a dangling "AND", so nothing runs and result
				// stays -1.
				if (selection != null && selection.trim().length() > 0) {
					database
							.execSQL(
									"UPDATE IMSession SET newMsgCount=newMsgCount+1,msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1),timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1) WHERE 1=1 AND "
											+ selection, selectionArgs);
					// execSQL returns no row count, so 1 is reported even when the WHERE matched
					// no sessions.
					result = 1;
				}
				break;
			// Sets only msgId from the newest IMMsg. Two placeholders, contactId and userId, come
			// before the selection's.
			case IS + 3:
				if (selection != null && selection.trim().length() > 0) {
					database
							.execSQL(
									"UPDATE IMSession SET msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1) WHERE "
											+ selection, selectionArgs);
					result = 1;
				}
				break;
			// Sets timestamp only when the contact has some IMMsg; the EXISTS clause makes
			// sessions without messages keep their value. Four placeholders precede the
			// selection's: contactId and userId for the SET, then again for the EXISTS.
			case IS + 4:
				if (selection != null && selection.trim().length() > 0) {
					database
							.execSQL(
									"UPDATE IMSession SET timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1) WHERE EXISTS (SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC) AND "
											+ selection, selectionArgs);
					result = 1;
				}
				break;
			// Like IS + 1 but without touching newMsgCount: msgId and timestamp come from the
			// newest IMMsg, with four placeholders before the selection's.
			case IS + 5:
				if (selection != null && selection.trim().length() > 0) {
					database
							.execSQL(
									"UPDATE IMSession SET msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1),timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1) WHERE 1=1 AND "
											+ selection, selectionArgs);
					result = 1;
				}
				break;
			// Recomputes newMsgCount as the number of status-0 IMMsg rows for a contact. Two
			// placeholders, contactId and userId, come before the selection's.
			case IS + 6:
				if (selection != null && selection.trim().length() > 0) {
					database
							.execSQL(
									"UPDATE IMSession SET newMsgCount=(SELECT COUNT(1) FROM IMMsg WHERE contactId=? AND status=0 AND userId=?) WHERE "
											+ selection, selectionArgs);
					result = 1;
				}
				break;
				// Entries 0 to 2 are msgId, appId and userId. The ContentValues are not used. The
				// newest child by lastModifyTimestamp is written into the parent's lrId/lrTs,
				// which the Child joins in query (AM + 2, + 5, + 6, + 32, + 33, + 35, + 41) read
				// back.
				case AM + 44: {
					String msgId = selectionArgs[0];
					String appId = selectionArgs[1];
					String userId = selectionArgs[2];
					Cursor last = null;
					try {
						// The LIMIT "1" with DESC ordering returns only the newest child of this
						// parent for the same app and user.
						last = database.query("AppMsg", new String[]{"msgId","lastModifyTimestamp"}, 
								"parentMsgId=? AND appId=? AND userId=?", 
								new String[]{msgId,appId,userId}, null, null, "lastModifyTimestamp DESC", "1");
						
						// moveToFirst is false when there are no children, and then the else
						// branch clears the pointer.
						if (last != null && last.moveToFirst()) {
							long lm = last.getLong(1);
							database.execSQL("UPDATE AppMsg SET lrId=?,lrTs=? WHERE msgId=? AND appId=? AND userId=?", 
									new Object[]{last.getString(0),lm,msgId,appId,userId});
						} else {
							// With no children left, lrId becomes an empty string and lrTs 0, so
							// the Child joins in query find no row.
							database.execSQL("UPDATE AppMsg SET lrId=?,lrTs=? WHERE msgId=? AND appId=? AND userId=?", 
									new Object[]{"",0,msgId,appId,userId});
						}
					} finally {
						// The cursor is closed in finally, so it is released even when execSQL
						// throws.
						if (last != null) {
							last.close();
						}
					}
					// Reported as 1 whether or not a child existed, so the URI is always notified
					// unless "don't notify" was set.
					result = 1;
				}
				break;
			default:
				throw new UnknownUriException("Unknown URI: " + uri);
			}
		} catch (final UnknownUriException e) {
			throw e;
		} catch (final RuntimeException e) {
			final String message = String
					.format("Update error/uri:%s, selection:%s, selectionArgs:%s",
							uri,
							selection,
							selectionArgs == null ? selectionArgs : Arrays
									.toString(selectionArgs));
			Logger.error(TAG, message, e);
			final RuntimeException e2 = new RuntimeException(StringUtils.concat(message,
					"\n", e.getMessage()));
			e2.setStackTrace(e.getStackTrace());
			throw e2;
		}
		// As in delete, the notification goes to the request URI and only after a positive result.
		if (result > 0 && !isNotNotify) {
			context.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}
	/**
	 * Wraps memberQuery(true, useFrom) and groups by memberUserId, giving one msgId per member.
	 * The inner query already orders by memberId. It carries the same placeholders as memberQuery:
	 * 5 when useFrom is true, 7 when false.
	 */
	private static String msgIdSubquery(boolean useFrom) {
		return " SELECT msgId FROM (" + memberQuery(true, useFrom) + ") GROUP BY memberUserId";
	}
	/**
	 * Builds a MsgMember subquery filtered to a set of members. selectMember adds the memberUserId
	 * column that msgIdSubquery groups on. from picks how the member set is found. The
	 * placeholders in the finished text always end with appId, userId and memberType.
	 */
	private static String memberQuery(boolean selectMember, boolean from) {
		final StringBuilder result = new StringBuilder();
		result.append(" SELECT MsgMember.msgId");
		// Without this column, the outer GROUP BY memberUserId in msgIdSubquery would have nothing
		// to group on.
		if (selectMember) {
			result.append(",MsgMember.memberUserId");
		}
		result.append(" FROM MsgMember WHERE MsgMember.memberUserId IN ( ");
		// true: members are the parentContactIds of one contact, using 2 placeholders (contactId,
		// userId). false: members are type-12 contacts whose org is a type-11 parent of that
		// contact, using 4 placeholders (contactId, userId, userId, userId).
		if (from) {
			result.append(
					" SELECT ContactRelation.parentContactId FROM ContactRelation WHERE ContactRelation.status !='h' AND ContactRelation.contactId=? AND ContactRelation.userId=?");
		} else {
			result.append(
					" SELECT Contact.contactId FROM Contact WHERE Contact.orgId IN ( SELECT contactId FROM Contact WHERE contactId IN ( SELECT parentContactId FROM ContactRelation WHERE status!='h' AND contactId=? AND userId=?) AND userId=? AND type=11) AND Contact.userId=? AND Contact.type=12");
		}
		// The closing parenthesis ends the IN list opened above. The three placeholders here come
		// after the member-set ones.
		result.append(
				") AND MsgMember.appId=? AND MsgMember.userId=? AND MsgMember.memberType=? ORDER BY MsgMember.memberId ASC ");

		return result.toString();
	}

	/**
	 * Returns a LEFT JOIN to Attachment under the alias a for the current IMMsg's msgId and userId
	 * with appId 515151. It has no placeholders, so callers' bind order is unaffected.
	 */
	private static String attachmentJoin() {
		final StringBuilder join = new StringBuilder();
		join.append(" LEFT JOIN Attachment AS a ");
		join.append(" ON (a.msgId=IMMsg.msgId AND a.appId=515151 AND a.userId=IMMsg.userId) ");
		return join.toString();
	}
	
	/**
	 * Builds the joins for IM + 3 and IM + 4: the session i, attachment a, child contact,
	 * OtherPerson d and MsgMember b. b is matched through i.remoteSessionId, so it has to follow
	 * the IMSession join. No placeholders are added.
	 */
	private static String imJoinClause() {
		final StringBuilder join = new StringBuilder();
		join.append(" LEFT JOIN IMSession AS i ");
		join.append(" ON i.contactId=IMMsg.contactId AND i.userId=IMMsg.userId");
		join.append(attachmentJoin());
		join.append(" LEFT JOIN Contact AS ChildContact ON ChildContact.contactId=IMMsg.childContactId AND ChildContact.userId=IMMsg.userId");
		join.append(" LEFT JOIN OtherPerson AS d ON d.personId=IMMsg.childContactId AND d.userId=IMMsg.userId");
		join.append(" LEFT JOIN MsgMember AS b ");
		join.append(" ON b.msgId=i.remoteSessionId AND b.memberUserId=IMMsg.childContactId AND b.appId = 515151 AND b.userId=IMMsg.userId");
		return join.toString();
	}


	/**
	 * Appends a WHERE that keeps the newest IMMsg ids for a contactId and userId, bound in that
	 * order, followed by GROUP BY IMMsg.msgId. The limit argument fills the %s after passing
	 * through limitValue. For example, "5" gives LIMIT 5 and "10,20" gives LIMIT 10,20.
	 */
	private static String latestMsgFilter(final String limit) {
		final StringBuilder where = new StringBuilder();
		where.append(" WHERE IMMsg._id IN ")
				.append("(SELECT _id FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT %s)")
				.append(" GROUP BY IMMsg.msgId");
		// No other % sign appears in the template, so the single %s is the only substitution.
		return String.format(where.toString(), limitValue(limit));
	}

	/**
	 * Re-emits each comma-separated part as a parsed long, so only integers and commas reach the
	 * LIMIT text. For example, " 3 , 4 " becomes "3,4". An empty or non-numeric part throws
	 * NumberFormatException. A negative value such as "-1" passes through, and SQLite treats a
	 * negative LIMIT as no limit.
	 */
	private static String limitValue(final String limit) {
		final String[] parts = limit.split(",");
		final StringBuilder value = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				value.append(',');
			}
			// Any number of parts is accepted, and trim() lets spaces around the commas pass.
			value.append(Long.parseLong(parts[i].trim()));
		}
		return value.toString();
	}
	
	

}
