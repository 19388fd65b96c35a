package cn.rallatra.mforce.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.ProviderUris;

/**
 * Display fields for one contact. The setters are package-private, so only the loader fills them,
 * and reloads update entries in place. The signed-in user's own entry is a User row, read with
 * find; it also carries the user's contact, company and position.
 */
public final class ContactInfo2 {
	/** The User table: one row for each signed-in user. */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "u");

	private static final String[] USER_COLUMNS = new String[] {"name", "avatar", "type", "nickname",
		"contactId", "contactName", "companyId", "companyName", "orgId", "positionName", "positionType", "userType"};

	private String name;
	private String avatar;
	private int type;
	private String nickname;
	private String contactId;
	private String contactName;
	private String companyId;
	private String companyName;
	private String orgId;
	private String positionName;
	private int positionType;
	private int userType;

	/**
	 * The user's own entry, or null.
	 */
	public static ContactInfo2 find(Context context, String userId) {
		Cursor cursor = BaseDao.query(context, CONTENT_URI, USER_COLUMNS, "userId=?", new String[] {userId});
		ContactInfo2 info = null;
		if (BaseDao.moveToFirst(cursor)) {
			info = new ContactInfo2();
			info.name = cursor.getString(0);
			info.avatar = cursor.getString(1);
			info.type = cursor.getInt(2);
			info.nickname = cursor.getString(3);
			info.contactId = cursor.getString(4);
			info.contactName = cursor.getString(5);
			info.companyId = cursor.getString(6);
			info.companyName = cursor.getString(7);
			info.orgId = cursor.getString(8);
			info.positionName = cursor.getString(9);
			info.positionType = cursor.getInt(10);
			info.userType = cursor.getInt(11);
		}
		BaseDao.closeCursor(cursor);
		return info;
	}

	/**
	 * The id of the user's own contact, or null.
	 */
	public static String getSelfId(Context context, String userId) {
		ContactInfo2 info = find(context, userId);
		return info != null ? info.contactId : null;
	}
	
	public final String getName() {
		return name;
	}

	final void setType(int type) {
		this.type = type;
	}

	final void setName(String name) {
		this.name = name;
	}

	public final String getAvatar() {
		return avatar;
	}

	final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final int getType() {
		return type;
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getContactName() {
		return contactName;
	}

	public final String getCompanyId() {
		return companyId;
	}

	public final String getCompanyName() {
		return companyName;
	}

	public final String getOrgId() {
		return orgId;
	}

	public final String getPositionName() {
		return positionName;
	}

	public final int getPositionType() {
		return positionType;
	}

	public final int getUserType() {
		return userType;
	}
}
