/*
 * Keeps an in-memory map from contact id to ContactInfo2 for one user, filled from the Contact and
 * MsgMember tables through the content resolver. getInstance keeps one loader per user id and
 * releases the old one when the id changes. The first getContact, ensureLoaded or preload call
 * runs loadAll on the caller's thread. preload then fetches the ids still missing, first from
 * Contact and then from MsgMember for the ids Contact lacked. A content observer on the Contact
 * URI schedules a delayed loadAll on a background HandlerThread, and every step that touches the
 * map or the thread holds the loader's monitor.
 */
package cn.rallatra.mforce.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.MsgMemberUri;

public class ContactLoader implements Handler.Callback {
	private static ContactLoader instance;
	/**
	 * Column order matters: readCursor reads id, name, avatar and type by index 0 to 3, and reads
	 * index 4 (position) only for Contact rows.
	 */
	private static final String[] CONTACT_COLUMNS = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.position"
	};
	/**
	 * The first four positions match CONTACT_COLUMNS, so readCursor can read both. There is no
	 * fifth column, and member queries pass contactsFirst false, so readCursor never asks for one.
	 */
	private static final String[] MEMBER_COLUMNS = new String[] {
		"MsgMember.memberUserId",
		"MsgMember.userName",
		"MsgMember.userAvatar",
		"MsgMember.userType"
	};
	
	private Context context;
	private String userId;
	
	/**
	 * Set once by ensureLoaded, and release leaves it set, so a released loader never loads again.
	 */
	private boolean loaded;
	/**
	 * readCursor creates this map only when a cursor has rows, so it stays null until some row is
	 * found. A reload only adds or overwrites entries and never removes one.
	 */
	private HashMap<String, ContactInfo2> contactMap;
	private ContactObserver2 observer;
	
	private HandlerThread loaderThread;
	private Handler loaderHandler;
	private boolean released;

	/**
	 * A null user id is stored as the string "null".
	 */
	private ContactLoader(Context context, String userId) {
		this.context = context.getApplicationContext();
		this.userId = String.valueOf(userId);
	}
	
	public static ContactLoader getInstance(Context context, String userId) {
		// The user id is checked once without the lock and again inside it. A different id
		// releases the old loader, which stops its thread and observer and empties its map, before
		// a new loader is built.
		if (instance == null || !StringUtils.isEqual(instance.userId, userId)) {
			if (instance != null && !StringUtils.isEqual(instance.userId, userId)) {
				// user id changed, release old contacts
				instance.release();
			}
			synchronized (ContactLoader.class) {
				if (instance == null || !StringUtils.isEqual(instance.userId, userId)) {
					if (instance != null && !StringUtils.isEqual(instance.userId, userId)) {
						// user id changed, release old contacts
						instance.release();
					}
					instance = new ContactLoader(context, userId);
				}
			}
		}
		return instance;
	}

	/**
	 * Entries already in the map are updated in place, so a caller holding a ContactInfo2 sees new
	 * values after a reload. With exclude set, each id found is removed from ids, which leaves
	 * only the ids this query did not return.
	 */
	private void readCursor(Cursor cursor, boolean exclude, ArrayList<String> ids, boolean contactsFirst) {
		if (cursor != null && cursor.getCount() > 0) {
			if (contactMap == null) {
				contactMap = new HashMap<String, ContactInfo2>();
			}
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(0);
				// remove loaded contact
				if (exclude && ids != null) {
					ids.remove(contactId);
				}
				ContactInfo2 info = contactMap.get(contactId);
				if (info == null) {
					info = new ContactInfo2();
				}
				// Column 3 is Contact.type for contact rows and MsgMember.userType for member
				// rows.
				int type = cursor.getInt(3);
				// contacts of type 13 are shown by their position column
				if (contactsFirst && type == 13) {
					info.setName(cursor.getString(4));
				} else {
					info.setName(cursor.getString(1));
				}
				info.setAvatar(cursor.getString(2));
				info.setType(type);
				contactMap.put(contactId, info);
			}
		}
	}

	private void loadContacts(ArrayList<String> ids) {
		int totalSize = ids.size();
		String[] pK = ids.toArray(new String[totalSize]);
		// query in pages of 900 ids
		int totalPageCount = (int)Math.ceil(totalSize/900.0F);
		ContentResolver resolver = context.getContentResolver();
		for (int i=0; i<totalPageCount; i++) {
			int pageSize = 900;
			if (i == totalPageCount-1) {
				pageSize = totalSize - (i*900);
			}
			String[] pageParams = new String[pageSize];
			System.arraycopy(pK, i*900, pageParams, 0, pageParams.length);
			StringBuilder whereBuilder = new StringBuilder().append(
				"contactId IN (?");
			for (int j=1; j<pageParams.length; j++) {
				whereBuilder.append(",?");
			}
			whereBuilder.append(") AND userId=?");
			String[] selectionArgs = new String[pageParams.length+1];
			System.arraycopy(pageParams, 0, selectionArgs, 0, pageParams.length);
			selectionArgs[pageParams.length] = userId;
			Cursor cursor = resolver.query(CompanyUri.CONTENT_URI,
					CONTACT_COLUMNS, 
					whereBuilder.toString(), 
					selectionArgs,
					null);
			try {
				readCursor(cursor, true, ids, true);
			} finally {
				BaseDao.closeCursor(cursor);
			}
		}
	}
	
	/**
	 * Registers the observer on first use, then reads Contact rows of types 1 and 0 for the user.
	 */
	private synchronized void loadAll() {
		ContentResolver resolver = context.getContentResolver();
		if (observer == null) {
			observer = new ContactObserver2(this);
			resolver.registerContentObserver(CompanyUri.CONTENT_URI, false, observer);
		}
		SystemClock.uptimeMillis();
		SystemClock.uptimeMillis();
		// load contacts
		Cursor cursor = context.getContentResolver().query(
			CompanyUri.CONTENT_URI,
			CONTACT_COLUMNS,
			"type IN (?,?) AND userId=?", 
			new String[] {
				String.valueOf(1),
				String.valueOf(0),
				userId
			},
			null);
		try {
			readCursor(cursor, false, null, false);
		} finally {
			BaseDao.closeCursor(cursor);
		}
		SystemClock.uptimeMillis();
		// load recent users
		cursor = context.getContentResolver().query(
				MsgMemberUri.CONTENT_URI,
				MEMBER_COLUMNS,
				"memberId IN (SELECT MAX(memberId) FROM MsgMember WHERE appId!='515151'"
				+ " AND userType IN (?,?) AND memberUserId NOT IN (SELECT contactId FROM Contact"
				+ " WHERE type IN (?,?) AND userId=?) AND memberType NOT IN ('share','praise')"
				+ " AND userId=? GROUP BY memberUserId) AND userId=?",
				new String[] {
					String.valueOf(1), 
					String.valueOf(0), 
					String.valueOf(1),
					String.valueOf(0),
					userId,
					userId,
					userId
				},
				null);
		// The subquery keeps the highest memberId for each member id and skips members already
		// listed as type 1 or 0 contacts. So each member appears once and does not overwrite a
		// contact loaded above.
		try {
			readCursor(cursor, false, null, false);
		} finally {
			BaseDao.closeCursor(cursor);
		}
	}
	
	/**
	 * Same paging as loadContacts, but against MsgMember, and with no user-type filter.
	 */
	private void loadMembers(ArrayList<String> ids) {
		int totalSize = ids.size();
		String[] pK = ids.toArray(new String[totalSize]);
		// query in pages of 900 ids
		int totalPageCount = (int)Math.ceil(totalSize/900.0F);
		ContentResolver resolver = context.getContentResolver();
		for (int i=0; i<totalPageCount; i++) {
			int pageSize = 900;
			if (i == totalPageCount-1) {
				pageSize = totalSize - (i*900);
			}
			String[] pageParams = new String[pageSize];
			System.arraycopy(pK, i*900, pageParams, 0, 
					pageParams.length);
			StringBuilder whereBuilder = new StringBuilder().append(
				"memberId IN (SELECT MAX(memberId) FROM MsgMember WHERE memberUserId IN (?");
			for (int j=1; j<pageParams.length; j++) {
				whereBuilder.append(",?");
			}
			whereBuilder.append(") AND appId!='515151' AND memberType NOT IN ('share','praise')"
				+ " AND userId=? GROUP BY memberUserId) AND userId=?");
			// The two extra arguments bind userId, first for the inner subquery and then for the
			// outer filter.
			String[] selectionArgs = new String[pageParams.length+2];
			System.arraycopy(pageParams, 0, selectionArgs, 0, pageParams.length);
			selectionArgs[pageParams.length] = userId;
			selectionArgs[pageParams.length+1] = userId;
			Cursor cursor = resolver.query(MsgMemberUri.CONTENT_URI, 
					MEMBER_COLUMNS, 
					whereBuilder.toString(), 
					selectionArgs,
					null);
			try {
				readCursor(cursor, true, ids, false);
			} finally {
				BaseDao.closeCursor(cursor);
			}
		}
	}

	/**
	 * Unregisters the observer, stops the loader thread and empties the map. The loaded flag is
	 * left as it is.
	 */
	private synchronized void release() {
		// scheduleReload and handleMessage check this flag, so no reload runs after release, not
		// even one already dequeued and waiting for the lock.
		released = true;
		if (loaderHandler != null) {
			loaderHandler.removeMessages(0);
			loaderThread.quit();
			loaderHandler = null;
			loaderThread = null;
		}
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		if (contactMap != null) {
			contactMap.clear();
		}
	}
	
	/**
	 * Each call cancels the pending reload and posts a new one 1000 ms later, so notifications
	 * less than a second apart cause one loadAll.
	 */
	final synchronized void scheduleReload() {
		if (released) {
			return;
		}
		if (loaderHandler == null) {
			// create loader thread
			loaderThread = new HandlerThread("MsgMemberLoader");
			loaderThread.start();
			loaderHandler = new Handler(loaderThread.getLooper(), this);
		}
		loaderHandler.removeMessages(0);
		loaderHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	public synchronized final ContactInfo2 getContact(String contactId) {
		ensureLoaded();
		return contactMap != null ? contactMap.get(contactId) : null;
	}
	
	/**
	 * The flag is set before loadAll runs, so the full load happens at most once for each loader.
	 */
	public synchronized final void ensureLoaded() {
		if (!loaded) {
			loaded = true;
			loadAll();
		}
	}
	
	/**
	 * Ids found in neither table stay out of the map, so a later preload queries them again.
	 */
	public synchronized final void preload(String[] ids) {
		ensureLoaded();
		if (ids == null || ids.length <= 0) {
			return;
		}
		ArrayList<String> toLoadIds = null;
		for (String id : ids) {
			if (contactMap == null || !contactMap.containsKey(id)) {
				if (toLoadIds == null) {
					toLoadIds = new ArrayList<String>();
				}
				// Keeps each id once, so a repeated id is not bound twice in the IN list.
				if (!toLoadIds.contains(id)) {
					toLoadIds.add(id);
				}
			}
		}
		SystemClock.uptimeMillis();
		if (toLoadIds != null && !toLoadIds.isEmpty()) {
			loadContacts(toLoadIds);
			// loadContacts removed every id it found, so only the missing ones reach loadMembers.
			if (!toLoadIds.isEmpty()) {
				loadMembers(toLoadIds);
			}
			toLoadIds.clear();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case 0:
			synchronized (this) {
				if (!released) {
					loadAll();
				}
			}
			result = true;
			break;
		}
		return result;
	}

}
