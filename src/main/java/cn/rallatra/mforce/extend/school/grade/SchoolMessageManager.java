/*
 * Builds SQL selections over AppMsg and MsgMember for the message content provider. It covers
 * member message lists, per-member message lists with or without a keyword, and lists limited to
 * time windows. The query methods are static and each returns the provider's Cursor, which the
 * caller is responsible for closing. The singleton instance is used only for the status update,
 * which notifies observers of the app's message URI when any row changes.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.MessageContract;

import java.util.ArrayList;

/**
 * 模块具体消息处理<br>
 *<br>
 * 工厂方法：查询消息列表，以及时间段的列表消息<br>
 * 模块方法：消息状态修改
 */
public class SchoolMessageManager extends ContextHolder {

	/**
	 * Lazily created shared instance. It keeps the Context from the first getInstance call, and
	 * later contexts are not used.
	 */
	private static SchoolMessageManager instance;

	private SchoolMessageManager(Context context) {
		super(context);
	}

	public static Cursor queryMembersMessages(Context context, String appId,
			String userId, ArrayList<String> userIdList, String memberType,
			String[] projection, String sortOrder) {
		Cursor cursor = null;
		// A null or empty id list returns null without querying, so callers must handle a null
		// cursor.
		if (userIdList != null && !userIdList.isEmpty()) {
			int length = userIdList.size();
			StringBuilder selection = new StringBuilder();
			// One placeholder per id: for three ids the clause becomes memberUserId IN (?,?,?).
			selection.append("AppMsg.memberUserId IN (?");

			for (int i = 1; i < length; i++) {
				selection.append(",?");
			}
			selection.append(")");
			// The first five arguments are the app id, user id, app id, user id and member type,
			// and the ids follow from index 5.
			String[] args = new String[length + 5];
			args[0] = appId;
			args[1] = userId;
			args[2] = appId;
			args[3] = userId;
			args[4] = memberType;
			System.arraycopy(
					userIdList.toArray(new String[length]), 0, args, 5, length);
			// The caller passes only a column name as sortOrder, and DESC is appended, so "time"
			// becomes "time DESC".
			cursor = context.getContentResolver().query(
					MessageContract.MEMBER_MESSAGES_URI, projection,
					selection.toString(), args, sortOrder + " DESC");
		}

		return cursor;
	}

	public static Cursor queryMessages(Context context, String[] projection,
			String appId, String userId, String memberTye, String memberId) {

		// Keeps messages of this app and user whose status is not '0' or 'd' and whose type is not
		// in the excluded list. Nested MsgMember subqueries then restrict the results to message
		// ids with member rows tied to the same user as the message.
		final String selection = "AppMsg.appId=? AND AppMsg.userId=?"
				+ " AND AppMsg.status NOT IN ('0','d')"
				+ " AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')"
				+ " AND AppMsg.msgId IN"
				+ " (SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN("
				+ " SELECT MsgMember.msgId FROM MsgMember"
				+ " WHERE MsgMember.memberUserId=?"
				+ " AND MsgMember.appId=?"
				+ " AND MsgMember.userId=AppMsg.userId)"
				+ " AND MsgMember.memberUserId=?"
				+ " AND MsgMember.appId=?"
				+ " AND MsgMember.userId=AppMsg.userId)";
		final String[] selectionArgs = { appId, userId, appId, userId, appId,
				userId, appId, userId, memberTye, appId, memberId, appId };

		// Most recently modified messages come first.
		final String sortOrder = "AppMsg.lastModifyTimestamp DESC";

		final ContentResolver resolver = context.getContentResolver();
		return resolver.query(MessageContract.MESSAGES_URI, projection, selection,
				selectionArgs, sortOrder);
	}

	public static Cursor searchMessages(Context context, String[] projection,
			String appId, String userId, String memberTye, String memberId,
			String keyword) {
		final ContentResolver resolver = context.getContentResolver();

		// Without a keyword, the same member filter runs with the LIKE clause left out.
		if (StringUtils.isEmpty(keyword)) {
			final String selection = "AppMsg.appId=? AND AppMsg.userId=?"
					+ " AND AppMsg.status NOT IN ('0','d')"
					+ " AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')"
					+ " AND AppMsg.msgId IN"
					+ " (SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN "
					+ "( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=?) "
					+ "AND MsgMember.memberUserId=? AND MsgMember.appId=?)";
			final String[] args = { appId, userId, appId, userId, appId, userId,
					appId, userId, memberTye, appId, memberId, appId };
			final String orderBy = "AppMsg.lastModifyTimestamp DESC";
			return resolver.query(MessageContract.MESSAGES_URI, projection, selection,
					args, orderBy);
		}

		final String selection = "AppMsg.appId=? AND AppMsg.userId=?"
				+ " AND AppMsg.status NOT IN ('0','d')"
				+ " AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')"
				+ " AND AppMsg.msgId IN"
				+ " (SELECT MsgMember.msgId FROM MsgMember WHERE MsgMember.msgId IN "
				+ "( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=?) "
				+ "AND MsgMember.memberUserId=? "
				+ "AND MsgMember.appId=?)"
				+ " AND (AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
		// The keyword is wrapped in % for a substring match on summary or preview, so "exam"
		// becomes "%exam%". Any % or _ inside the keyword still acts as a LIKE wildcard.
		final String[] selectionArgs = { appId, userId, appId, userId, appId,
				userId, appId, userId, memberTye, appId, memberId, appId,
				"%" + keyword + "%", "%" + keyword + "%" };

		final String orderBy = "AppMsg.lastModifyTimestamp DESC";

		return resolver.query(MessageContract.MESSAGES_URI, projection, selection,
				selectionArgs, orderBy);
	}

	public static Cursor queryMessagesByTime(Context context, String[] projection,
														 String appId, String userId, String memberId, String from,
														 String to, String memberType) {
		// Both bounds are exclusive, so a message created exactly at from or to is left out.
		// Values are compared as given, so from and to must use the same format as
		// createTimestamp.
		final String selection = "AppMsg.appId=?"
				+ " AND AppMsg.userId=?"
				+ " AND MsgMember.memberUserId=?"
				+ " AND MsgMember.userId=?"
				+ " AND MsgMember.appId=?"
				+ " AND AppMsg.createTimestamp>?"
				+ " AND AppMsg.createTimestamp<?"
				+ " AND AppMsg.memberType=?";
		final String[] selectionArgs = { appId, userId, memberId, userId,
				appId, from, to, memberType };
		final String orderBy = "AppMsg.createTimestamp DESC";

		final ContentResolver resolver = context.getContentResolver();
		// The selection names columns of both AppMsg and MsgMember, so it runs against
		// MESSAGE_MEMBERS_URI rather than MESSAGES_URI.
		return resolver.query(MessageContract.MESSAGE_MEMBERS_URI, projection, selection,
				selectionArgs, orderBy);

	}

	public static Cursor queryMessagesByTimeAndExtension(Context context, String[] projection,
			String appId, String userId, String memberId, String memberType,
			String firstFrom, String firstTo, String firstExtension, String secondFrom, String secondTo,
			String secondExtension, String thirdFrom, String thirdTo, String thirdExtension,
			String extension) {
		// A message matches if it falls in any of three windows that each have their own
		// extension, or if its extension equals the last argument regardless of time. Each window
		// includes its from and excludes its to. With firstFrom=100 and firstTo=200, a message at
		// 200 misses the first window but can still match another one.
		final String selection = "AppMsg.appId=?"
				+ " AND AppMsg.userId=?"
				+ " AND MsgMember.memberUserId=?"
				+ " AND MsgMember.userId=?"
				+ " AND MsgMember.appId=?"
				+ " AND MsgMember.memberType=?"
				+ " AND (( AppMsg.createTimestamp>=? AND AppMsg.createTimestamp<? AND AppMsg.extension=?)"
				+ " OR ( AppMsg.createTimestamp>=? AND AppMsg.createTimestamp<? AND AppMsg.extension=?)"
				+ " OR ( AppMsg.createTimestamp>=? AND AppMsg.createTimestamp<? AND AppMsg.extension=?)"
				+ " OR ( AppMsg.extension=?))";
		// Argument order must follow the placeholders: six identity values, then three (from, to,
		// extension) triples, then the time-free extension.
		final String[] selectionArgs = { appId, userId, memberId, userId,
				appId, memberType, firstFrom, firstTo, firstExtension, secondFrom, secondTo,
				secondExtension, thirdFrom, thirdTo, thirdExtension, extension };
		final String orderBy = "AppMsg.createTimestamp DESC";

		final ContentResolver resolver = context.getContentResolver();
		return resolver.query(MessageContract.MESSAGE_MEMBERS_URI, projection, selection,
				selectionArgs, orderBy);
	}

	/**
	 * The instance is created once under the class lock, and later calls return it whatever
	 * context they pass.
	 */
	public static SchoolMessageManager getInstance(Context context) {
		if (null == instance) {
			synchronized (SchoolMessageManager.class) {
				if (null == instance) {
					instance = new SchoolMessageManager(context);
				}
			}
		}
		return instance;
	}

	public final boolean updateMessageStatus(String appId, String userId, String memberUserId, String memberType) {
		boolean updated = false;
		// Any positive count of marked rows counts as an update. Zero rows leaves updated false
		// and sends no notification.
		if (AppMessage.markPendingMutualMembers(this.getContext(), appId, userId, memberUserId, memberType) > 0) {
			updated = true;
		}

		if (updated) {
			// Observers of the app's message URI are told to reload only when rows changed.
			// Passing null as the observer means no observer is skipped.
			this.getContext().getContentResolver().notifyChange(MessageUris.getUri(appId, null), null);
		}

		return updated;
	}
}
