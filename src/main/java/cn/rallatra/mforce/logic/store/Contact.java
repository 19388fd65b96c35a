/*
 * Maps rows of the Contact table to objects and back, and answers the app's contact lookups
 * through a content provider. An instance holds one row's columns. toValues turns its set fields
 * into ContentValues, which insert writes and delete uses to update the row. The static methods
 * build SQL selections with positional arguments and run them against CONTENT_URI or the joined
 * CompanyUri views. The cursor then goes to one of four readers (readBasic, readFull, readMinimal,
 * readMinimalList), each of which copies columns by index, so a reader works only with a
 * projection in its own column order. Nearly every query binds userId, and the list readers return
 * null rather than an empty list when no row matches.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseIntArray;

import cn.rallatra.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Contact extends BaseDao {

	private String mobile;
	private String phone;
	private String email;

	private String name;
	/**
	 * Sort key: the list queries order by quanPin, mostly with COLLATE NOCASE so that letters
	 * compare without case.
	 */
	private String quanPin;
	/**
	 * Integer.MIN_VALUE marks type as unset; toValues skips it.
	 */
	private int type = Integer.MIN_VALUE;
	private String companyId;
	private String position;
	private String status;
	private String orgId;
	private String avatar;
	/**
	 * Filled only from projections that carry a children count. readBasic reads it,
	 * readMinimalList sets -1, and readFull and readMinimal leave it at 0.
	 */
	private int childrenCount;
	private String contactId;
	/**
	 * Holds whatever the filling method puts there. listByOrgAndSearch and listVcardMembers copy
	 * the caller's value in. findWithDetails, listByIdsAndOrg, listOrgMembers and
	 * listWithFilterImpl store the Org.name column here.
	 */
	private String relation;
	/**
	 * Set by listByNodeRelation from NodeRelation.relation and by queryByRelation from
	 * ContactRelation.relation, both read from column 13.
	 */
	private String nodeRelation;
	/**
	 * Read from column 14 by the same two queries.
	 */
	private long relationId;

	private String qq;

	/**
	 * toValues writes it only when it is positive, so 0 leaves the stored value of an updated row
	 * as it is.
	 */
	private long lastModifyTime;

	/**
	 * Column 13 is Org.name, so this projection needs CONTACT_WITH_ORG. findWithDetails reads it
	 * through readFull with hasRelation true, which puts the org name into relation.
	 */
	protected static final String[] PROJECTION_WITH_ORG = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.phone",
		"Contact.email",
		"Contact.qq",
		"Contact.userId",
		"Contact.orgId",
		"Org.name",
	};

	/**
	 * The column order is the one readFull reads by index, from 0 (contactId) to 12 (orgId). The
	 * names are unqualified because the projection is used on the plain CONTENT_URI table.
	 */
	protected static final String[] PROJECTION_PLAIN = new String[] {
		"contactId",
		"name",
		"avatar",
		"type",
		"mobile",
		"quanPin",
		"position",
		"companyId",
		"phone",
		"email",
		"qq",
		"userId",
		"orgId",
	};

	protected static final String[] PROJECTION_WITH_RELATION_ORG = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.phone",
		"Contact.email",
		"Contact.qq",
		"Contact.userId",
		"Contact.orgId",
		"ContactRelation.relation",
		"ContactRelation.relationId",
		"Org.name"
	};

	/**
	 * Columns 0 to 12 match readFull; queryByRelation reads the relation and its id at 13 and 14
	 * itself.
	 */
	protected static final String[] PROJECTION_WITH_RELATION = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.phone",
		"Contact.email",
		"Contact.qq",
		"Contact.userId",
		"Contact.orgId",
		"ContactRelation.relation",
		"ContactRelation.relationId",
	};

	/**
	 * The leading DISTINCT lands right after SELECT, so it removes repeated whole rows, not just
	 * repeated contact ids, and rows repeated by the NodeRelation join collapse into one.
	 */
	protected static final String[] PROJECTION_DISTINCT_NODE = new String[] {
		" DISTINCT Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.phone",
		"Contact.email",
		"Contact.qq",
		"Contact.userId",
		"Contact.orgId",
		"NodeRelation.relation",
		"NodeRelation.relationId",
	};

	/**
	 * Org.name sits at index 8 and orgId at 9; listByIdsAndOrg and listOrgMembers read them at
	 * those places.
	 */
	protected static final String[] PROJECTION_ORG_NAME_LAST = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Org.name",
		"Contact.orgId",
	};

	/**
	 * The order matches readMinimal: position comes before mobile, and quanPin is last.
	 */
	protected static final String[] PROJECTION_BASIC = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.position",
		"Contact.mobile",
		"Contact.orgId",
		"Contact.quanPin",
	};

	private static final String[] NAME_COLUMN = new String[] {
		"Contact.name"
	};

	private static final String[] ORG_ID_COLUMN = new String[] {
		"Contact.orgId"
	};

	/**
	 * Used when listWithFilterImpl needs the Org join; childrenCount is at index 9 and Org.name at
	 * 10.
	 */
	private static final String[] PROJECTION_WITH_CHILDREN_ORG = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.orgId",
		"childrenCount",
		"Org.name"
	};

	/**
	 * The order matches readBasic, with childrenCount at index 6.
	 */
	private static final String[] PROJECTION_CHILDREN = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.quanPin",
		"Contact.orgId",
		"childrenCount",
	};

	/**
	 * listByOrgDefault reads this projection by index: orgId at 8, childrenCount at 9.
	 */
	private static final String[] PROJECTION_CHILDREN_NO_ORG = new String[] {
		"Contact.contactId",
		"Contact.name",
		"Contact.avatar",
		"Contact.type",
		"Contact.mobile",
		"Contact.quanPin",
		"Contact.position",
		"Contact.companyId",
		"Contact.orgId",
		"childrenCount",
	};

	private static final String[] IDS_CONTACT_ORG = new String[] {
		"contactId",
		"orgId",
	};

	private static final String[] CONTACT_ID_COLUMN = new String[] {
		"contactId",
	};

	private static final String[] ID_CONTACT_ID_COLUMNS = new String[] {
		"_id",
		"contactId",
	};

	private static final String[] MOBILE_COLUMNS = new String[] {
		"mobile"
	};

	/**
	 * The order matches readMinimalList. Here orgId comes third, unlike the other projections.
	 */
	private static final String[] PROJECTION_SHORT = new String[] {
		"contactId",
		"name",
		"orgId",
		"type",
		"quanPin",
		"companyId",
		"avatar",
	};

	private static final String[] PROJECTION_ID_ORG_NAME = new String[] {
		"Contact.contactId",
		"Org.name"
	};

	/**
	 * Pairs with CONTACT_TYPE_COUNT in countsByType: column 0 is the type and column 1 its row
	 * count.
	 */
	private static final String[] PROJECTION_TYPE_COUNT = new String[] {
		"Contact.type",
		"COUNT(1)"
	};

	private static final String[] MOBILE_ONLY_COLUMN = new String[] {
		"mobile"
	};

	private static final String[] TYPE_COLUMN = new String[] {
		"type"
	};

	final public String getQq() {
		return qq;
	}

	/**
	 * Setting Integer.MIN_VALUE again makes toValues skip the type column.
	 */
	final public void setType(int type) {
		this.type = type;
	}

	final public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	/**
	 * Only set fields are written: strings when non-null, type when not MIN_VALUE, lastModifyTime
	 * when positive. A partly filled Contact therefore updates just those columns and leaves the
	 * rest of the stored row unchanged.
	 */
	@Override
	public void toValues(ContentValues cv) {
		if (contactId != null) {
			cv.put("contactId", contactId);
		}

		if (name != null) {
			cv.put("name", name);
		}
		if (quanPin != null) {
			cv.put("quanPin", quanPin);
		}
		if (mobile != null) {
			cv.put("mobile", mobile);
		}
		if (phone != null) {
			cv.put("phone", phone);
		}
		if (email != null) {
			cv.put("email", email);
		}
		if (avatar != null) {
			cv.put("avatar", avatar);
		}
		if (companyId != null) {
			cv.put("companyId", companyId);
		}
		if (position != null) {
			cv.put("position", position);
		}
		if (orgId != null) {
			cv.put("orgId", orgId);
		}
		if (type != Integer.MIN_VALUE) {
			cv.put("type", type);
		}
		if (status != null) {
			cv.put("status", status);
		}
		if (lastModifyTime > 0) {
			cv.put("lastModifyTime", lastModifyTime);
		}
		if (qq != null) {
			cv.put("qq", qq);
		}

		// userId is held by the base class and follows the same rule: it is written only when
		// non-null.
		String userId = getUserId();
		if (userId != null) {
			cv.put("userId", userId);
		}
	}

	final public void setQq(String qq) {
		this.qq = qq;
	}

	public final String getContactId() {
		return contactId;
	}

	final public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	@Override
	protected Uri insert(Context context) {
		// Inserts into CONTENT_URI the ContentValues built from this object's set fields.
		return insert(context, CONTENT_URI, toValues());
	}

	public final String getName() {
		return name;
	}

	final public void setName(String name) {
		this.name = name;
	}

	/**
	 * Rows are not removed: the row matching this userId and contactId is updated with
	 * toValues().
	 */
	@Override
	protected int delete(Context context) {
		return update(context, CONTENT_URI, toValues(), "userId=? AND contactId=?", new String[] {getUserId(), contactId});
	}

	public final String getQuanPin() {
		return quanPin;
	}

	final public void setQuanPin(String quanPin) {
		this.quanPin = quanPin;
	}

	public final String getMobile() {
		return mobile;
	}

	final public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public final String getPhone() {
		return phone;
	}

	final public void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getEmail() {
		return email;
	}

	final public void setEmail(String email) {
		this.email = email;
	}

	public final String getAvatar() {
		return avatar;
	}

	final public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * @return the companyId
	 */
	public final String getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId
	 *            the companyId to set
	 */
	final public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	final public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @param orgId
	 *            the orgId to set
	 */
	final public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * @return the position
	 */
	public final String getPosition() {
		return position;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	final public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the orgId
	 */
	public final String getOrgId() {
		return orgId;
	}

	/**
	 * @param relation
	 *            the relation to set
	 */
	final public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}

	/**
	 * @param nodeRelation
	 *            the nodeRelation to set
	 */
	final public void setNodeRelation(String nodeRelation) {
		this.nodeRelation = nodeRelation;
	}

	/**
	 * @return the childrenCount
	 */
	public final int getChildrenCount() {
		return childrenCount;
	}

	/**
	 * @return the relation
	 */
	public final String getRelation() {
		return relation;
	}

	/**
	 * @return the nodeRelation
	 */
	public final String getNodeRelation() {
		return nodeRelation;
	}

	/**
	 * @return the relationId
	 */
	public final long getRelationId() {
		return relationId;
	}

	// -----------------------------------------------------------------------------------------------------------------------
	static final Uri CONTENT_URI = CompanyUri.CONTENT_URI;

	/**
	 * Lists contacts of the given types through the CONTACT_TREE view, higher types first and then
	 * by quanPin. Exclusions and child types are also packed into one clause that travels to the
	 * view as argument 0, alongside the other leading arguments.
	 */
	private static Cursor queryContacts(Context context, String[] projection, String userId,
			int[] types, String[] excludedContactIds, int[] childTypes,
			StringBuffer filter, String[] filterSelectionArgs, boolean leftJoinOrg) {
		// A contact needs a real companyId (not '0', not empty, not NULL) unless it is type 0, and
		// its type must be one of types.
		StringBuilder selection = new StringBuilder( "((Contact.companyId!='0' AND " +
				"Contact.companyId!='' " +
				"AND Contact.companyId IS NOT NULL" +
				") OR Contact.type=0) AND Contact.type IN (" );
		// types must hold at least one value. The comma that is removed next turns "IN (1,12,"
		// into "IN (1,12" before the bracket closes it, so {1,12} gives Contact.type IN (1,12).
		for ( int i : types ) {
			selection.append( i ).append( ',' );
		}
		selection.deleteCharAt( selection.length() - 1 );
		selection.append( ')' );
		// Rows with status '0', 'd' or 'h' drop out. Contact.userId=? is the only placeholder in
		// the fixed part.
		selection.append( " AND Contact.status NOT IN ('0','d','h')" );
		selection.append( " AND Contact.userId=?" );

		StringBuilder excludedIdsSelection = new StringBuilder();
		// Excluded ids go into two clauses: the main selection, and excludedIdsSelection, which
		// goes to the view as argument 0. Because they are inlined rather than bound, each id is
		// quoted with its quotes doubled, so an id O'k becomes 'O''k'.
		if ( excludedContactIds != null && excludedContactIds.length > 0 ) {
			selection.append( " AND Contact.contactId NOT IN (" );
			excludedIdsSelection.append( " AND Contact.contactId NOT IN (" );
			for ( String s : excludedContactIds ) {
				// ids are inlined as SQL literals, so quotes are doubled
				String escaped = String.valueOf( s ).replace( "'", "''" );
				selection.append( '\'' ).append( escaped ).append( '\'' ).append( ',' );
				excludedIdsSelection.append( '\'' ).append( escaped ).append( '\'' ).append( ',' );
			}
			selection.deleteCharAt( selection.length() - 1 );
			selection.append( ')' );
			excludedIdsSelection.deleteCharAt( excludedIdsSelection.length() - 1 );
			excludedIdsSelection.append( ')' );
		}

		// Child types reach only the clause passed as argument 0, never the main selection.
		if ( childTypes != null && childTypes.length > 0 ) {
			excludedIdsSelection.append( " AND Contact.type IN (" );
			for ( int t : childTypes ) {
				excludedIdsSelection.append( t ).append( ',' );
			}
			excludedIdsSelection.deleteCharAt( excludedIdsSelection.length() - 1 );
			excludedIdsSelection.append( ')' );
		}

		// the first five arguments are consumed by the joined query behind the uri
		String[] orgJoinArgs = new String[(filterSelectionArgs != null ? filterSelectionArgs.length : 0) + 5];
		// Leading slots: 0 holds the exclusion clause or null, 1 holds "o" when the Org join is
		// wanted or null, 2 to 4 hold userId. Any filter arguments follow from index 5.
		orgJoinArgs[0] = excludedIdsSelection.length() > 0 ? excludedIdsSelection.toString() : null;
		orgJoinArgs[1] = leftJoinOrg ? "o" : null;
		orgJoinArgs[2] = userId;
		orgJoinArgs[3] = userId;
		orgJoinArgs[4] = userId;

		// The filter comes after the userId placeholder, so its own ? marks come after it, and
		// their arguments sit at the tail of the array.
		if ( filter != null ) {
			selection.append( " AND " );
			selection.append( filter );
		}

		if ( filterSelectionArgs != null && filterSelectionArgs.length > 0 ) {
			// offset is always 5 here, since the array was sized as 5 plus the filter arguments.
			// For example, two filter arguments give a 7-slot array and land in slots 5 and 6.
			int offset = orgJoinArgs.length - filterSelectionArgs.length;
			System.arraycopy( filterSelectionArgs, 0, orgJoinArgs, offset, filterSelectionArgs.length );
		}

		final Cursor cursor = query( context, CompanyUri.CONTACT_TREE,
				projection, selection.toString(), orgJoinArgs,
				"Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC" );

		return cursor;
	}

	/**
	 * Builds a fully bound selection over contact ids, types, exclusions and a parent, then
	 * queries contentUri. Placeholders and arguments are added in the same order: ids, types,
	 * excluded ids, parent with its userId, then the closing userId. For example, ids {a,b} and
	 * types {1,12} with no exclusions and no parent give five arguments: a, b, "1", "12", userId.
	 * leftJoinOrg here only adds the companyId rule.
	 */
	private static Cursor queryWithFilter( String[] projection, Uri contentUri,
			Context context, int[] types, String[] contactIds, String[] excludedContactIds, String parentId, String order, boolean leftJoinOrg, String userId) {
		StringBuilder filter = new StringBuilder();
		if ( leftJoinOrg ) {
			filter.append( "((Contact.companyId!='0' AND Contact.companyId!='' AND Contact.companyId IS NOT NULL) OR Contact.type=0)" );
		}
		// The array size must equal the placeholder count: one per id, type and excluded id, two
		// for a parent, and one for the closing userId.
		int filterCount = 0;
		filterCount += contactIds != null ? contactIds.length : 0;
		filterCount += types != null ? types.length : 0;
		filterCount += excludedContactIds != null ? excludedContactIds.length : 0;
		if ( parentId != null ) {
			filterCount += 2;
		}

		filterCount += 1;//for userId

		String[] orgJoinArgs = new String[filterCount];
		int count = 0;
		// Ids always start at slot 0, so count becomes their number.
		if ( contactIds != null && contactIds.length > 0 ) {
			if ( filter.length() > 0 ) {
				filter.append( " AND " );
			}
			int amount =  contactIds.length;
			filter.append( "Contact.contactId" );
			appendInClause( amount, filter );
			System.arraycopy( contactIds, 0, orgJoinArgs, 0, amount );
			count = amount + 0;
		}
		if ( types != null && types.length > 0 ) {
			if ( filter.length() > 0 ) {
				filter.append( " AND " );
			}
			int amount =  types.length;
			// Several types bind as IN (?,?,...); a single one binds as type=?.
			if ( amount > 1 ) {
				filter.append( "Contact.type IN (?" );
				orgJoinArgs[count++] = String.valueOf( types[0] );
				int i = 1;
				while ( i < amount ) {
					filter.append( ",?" );
					orgJoinArgs[count++] = String.valueOf( types[i] );
					i++;
				}
				filter.append( ')' );
			}
			else {
				filter.append( "Contact.type=?" );
				orgJoinArgs[count++] =  String.valueOf( types[0] );
			}
		}
		// The status rule is always present, so every later clause can start with AND.
		if ( filter.length() > 0 ) {
			filter.append( " AND " );
		}
		filter.append( "Contact.status NOT IN ('0','d','h')" );
		if ( excludedContactIds != null && excludedContactIds.length > 0 ) {
			int amount =  excludedContactIds.length;
			filter.append( " AND Contact.contactId NOT IN" );
			appendPlaceholders( amount, filter );
			System.arraycopy( excludedContactIds, 0, orgJoinArgs, count, amount );
			count += amount;
		}
		// Parent membership skips relation '3' but keeps rows whose relation is NULL, since
		// NULL!='3' is not true in SQL and the IS NULL branch is needed.
		if ( parentId != null ) {
			filter.append( " AND Contact.contactId IN (" );
			filter.append( "SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=? AND (relation!='3' OR relation IS NULL))" );
			orgJoinArgs[count++] = parentId;
			orgJoinArgs[count++] = userId;
		}
		filter.append( " AND Contact.userId=?" );
		orgJoinArgs[count++] = userId;

		final Cursor cursor = query( context, contentUri,
				projection, filter.toString(), orgJoinArgs, order );
		return cursor;
	}

	/**
	 * Maps each stored type to its number of rows through the grouped CONTACT_TYPE_COUNT view; the
	 * cursor is closed even if reading fails. Returns null for empty types or when no rows come
	 * back. A requested type with no rows gets no key, and SparseIntArray.get then returns 0 for
	 * it.
	 */
	static public SparseIntArray countsByType( Context context, int[] types, String userId ) {
		SparseIntArray result = null;
		if ( types != null && types.length > 0 ) {
			Cursor cursor = queryWithFilter( PROJECTION_TYPE_COUNT, CompanyUri.CONTACT_TYPE_COUNT, context, types, null, null, null, null, true, userId );
			try {
				int count = getCount( cursor );
				if ( count > 0 ) {
					result = new SparseIntArray();
					while ( cursor.moveToNext() ) {
						result.put( cursor.getInt( 0 ), cursor.getInt( 1 ) );
					}
				}
			}
			finally {
				closeCursor( cursor );
			}
		}
		return result;
	}

	/**
	 * orgId is bound twice, to orgId and to companyId, so a match needs both columns equal to it.
	 * Only the first matching row is read.
	 */
	public static Contact findByName( Context context, String name, int type, String orgId, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_PLAIN, "type=? AND orgId=? AND companyId=? AND name=? AND userId=?", new String[] {String.valueOf( type ), orgId, orgId, name, userId} );
		Contact contact = null;
		try {
			if ( moveToFirst( query ) ) {
				contact = new Contact();
				readFull( query, contact, false );
			}
		}
		finally {
			closeCursor( query );
		}
		return contact;
	}

	/**
	 * Lists type 7 contacts that have an IMSession row for the user, read through CONTACT_TREE
	 * with PROJECTION_CHILDREN.
	 */
	public static ArrayList<Contact> listRecentContacts( Context context, String userId ) {
		StringBuilder where = new StringBuilder();
		where.append( "((Contact.companyId!='0' AND " +
				"Contact.companyId!='' " +
				"AND Contact.companyId IS NOT NULL" +
				") OR Contact.type=0)" );
		where.append( " AND Contact.type=?" );
		where.append( " AND Contact.status NOT IN ('0','d','h')" );
		where.append( " AND Contact.userId=?" );
		where.append( " AND Contact.contactId IN (SELECT contactId FROM IMSession WHERE userId=?)" );

		// The first four arguments follow the view's leading layout (two nulls, then userId
		// twice). The last three bind type 7, Contact.userId and the IMSession userId.
		Cursor cursor = query( context, CompanyUri.CONTACT_TREE, PROJECTION_CHILDREN,
				where.toString(),
				new String[]{null, null, userId, userId, String.valueOf( 7 ), userId, userId}, "Contact.quanPin COLLATE NOCASE  ASC" );
		ArrayList<Contact> result = null;
		if ( getCount( cursor ) > 0 ) {
			result = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact contact = new Contact();
				readBasic( cursor, contact );
				result.add( contact );
			}
		}
		closeCursor( cursor );
		return result;
	}

	/**
	 * Lists type 12 contacts linked under parentId in ContactRelation, with both the link and the
	 * contact outside status '0' and 'd'. Results are sorted by plain quanPin, which is
	 * case-sensitive, and readMinimal reads them in PROJECTION_BASIC order.
	 */
	public static ArrayList<Contact> listSubGroups( Context context, String parentId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "type=?" );
		filter.append( " AND userId=?" );
		filter.append( " AND contactId IN (" );
		filter.append( "  SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=? AND status NOT IN ('0','d')" );
		filter.append( ") AND status NOT IN ('0','d')" );

		Cursor query = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(),
				new String[] {String.valueOf( 12 ), userId, parentId, userId}, "quanPin" );
		ArrayList<Contact> list = null;
		if ( getCount( query ) > 0 ) {
			list = new ArrayList<Contact>();
			while ( query.moveToNext() ) {
				Contact c = new Contact();
				list.add( c );
				readMinimal( query, c );
			}
		}
		closeCursor( query );
		return list;
	}

	/**
	 * Same query as listSubGroups, but keeps only contacts with a non-empty mobile.
	 */
	public static ArrayList<Contact> listSubGroupsWithMobile( Context context, String parentId, String userId ) {
		return readList( query( context, CONTENT_URI, PROJECTION_BASIC,
				"type=? AND userId=? AND contactId IN (  SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=? AND status NOT IN ('0','d')) AND status NOT IN ('0','d') AND (mobile IS NOT NULL AND  mobile!='')",
				new String[] {String.valueOf( 12 ), userId, parentId, userId}, "quanPin" ) );
	}

	/**
	 * Lists type 11 contacts that are the orgId of some type 12 contact, with the candidate orgs
	 * limited to the user's active type 11 contacts. GROUP BY in the subquery only removes
	 * repeated orgIds. Arguments bind in text order: 11, 11, userId, 12, userId, userId.
	 */
	public static ArrayList<Contact> listType11WithType12Children( Context context, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "type=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( " AND contactId IN (SELECT orgId FROM Contact WHERE orgId IN (SELECT contactId FROM Contact WHERE type=? AND userId=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( ") AND type=? AND userId=?" );
		filter.append( " GROUP BY orgId" );
		filter.append( ")" );
		filter.append( " AND userId=?" );
		String[] args = new String[] {String.valueOf( 11 ), String.valueOf( 11 ), userId, String.valueOf( 12 ), userId, userId};
		return readList( query( context, CONTENT_URI, PROJECTION_BASIC, filter.toString(), args, "quanPin COLLATE NOCASE  ASC" ) );
	}

	/**
	 * Returns the ids of contacts that are the parent in a ContactRelation row carrying this info;
	 * a non-empty contactId narrows the rows to that child. Arguments are collected in a list as
	 * each clause is appended, so their order follows the text.
	 */
	public static ArrayList<String> listParentIdsByInfo( Context context, String info, String contactId, String userId ) {
		StringBuilder filter = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		boolean hasContactId = !StringUtils.isEmpty( contactId );
		filter.append( "contactId IN (  SELECT parentContactId FROM ContactRelation WHERE status NOT IN ('0','d','h') AND userId=? AND info=?" );
		args.add( userId );
		args.add( info );
		if ( hasContactId ) {
			filter.append( " AND contactId=?" );
			args.add( contactId );
		}
		filter.append( ")" );
		return toStringList( query( context, CONTENT_URI, CONTACT_ID_COLUMN, filter.toString(), args.toArray( new String[args.size()] ) ), false );
	}

	/**
	 * Lists contacts under parentId whose ContactRelation row has this relation; a null parentId
	 * gives null. The arguments are the parent ids first, then relation and userId for the
	 * subquery, then userId for the outer rule. One parent gives {parentId, relation, userId,
	 * userId}.
	 */
	public static ArrayList<Contact> listByRelation( Context context, String userId, String parentId, String relation ) {
		ArrayList<Contact> convert = null;
		if ( parentId != null ) {
			String[] parentIds = new String[] { parentId };
			if ( parentIds.length > 0 ) {
				StringBuilder filter = new StringBuilder();
				filter.append( "contactId IN (" );
				filter.append( "SELECT contactId FROM ContactRelation WHERE parentContactId" );
				int amount =  parentIds.length;
				appendInClause( amount, filter );
				filter.append( " AND relation=? AND userId=? AND status NOT IN ('0','d')" );
				filter.append( ") AND status NOT IN ('0','d') AND userId=?" );
				String[] args = new String[amount + 3];
				System.arraycopy( parentIds, 0, args, 0, amount );
				args[amount] = relation;
				args[amount+1] = userId;
				args[amount+2] = userId;
				Cursor query = query( context, CONTENT_URI,
						PROJECTION_BASIC, filter.toString(), args, "quanPin COLLATE NOCASE  ASC" );
				convert = readList( query );
			}
		}
		return convert;
	}

	/**
	 * Lists type 13 contacts whose orgId is a child of orgId in ContactRelation, optionally
	 * narrowed by search on name, quanPin or mobile. Each result gets the caller's relation copied
	 * in.
	 */
	public static ArrayList<Contact> listByOrgAndSearch( Context context, String orgId, String userId, String relation, String search ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "orgId IN (SELECT contactId FROM ContactRelation WHERE parentContactId=? AND status NOT IN ('0','d') AND userId=?)" );
		filter.append( " AND type=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		if(!StringUtils.isEmpty(search)){
			filter.append( " AND (name LIKE ? OR " );
			filter.append( "quanPin LIKE ? OR " );
			filter.append( "mobile LIKE ?)" );
		}
		filter.append(" AND userId=?");

		String[] args;
		if(StringUtils.isEmpty(search)){
			// Without search the arguments are orgId and userId for the subquery, "13", then the
			// outer userId. With search, the same LIKE pattern fills its three slots before the
			// final userId.
			args = new String[] { orgId, userId, String.valueOf( 13 ), userId };
		}else{
			String like = likeArg(search);
			args = new String[] { orgId, userId, String.valueOf( 13 ), like, like, like, userId };
		}
		Cursor cursor = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args, "quanPin COLLATE NOCASE  ASC" );

		ArrayList<Contact> contactList = null;
		if ( getCount( cursor ) > 0 ) {
			contactList = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact c = new Contact();
				contactList.add( c );
				readMinimal( cursor, c );
				c.relation = relation;
			}
		}
		closeCursor( cursor );

		return contactList;
	}

	/**
	 * Lists contacts named as members of appId with this memberType in MsgMember, optionally
	 * leaving out the user himself and narrowing by name or quanPin.
	 */
	public static ArrayList<Contact> listMsgMembers(Context context, String appId, String userId, String memberType, String search, boolean includeSelf) {
		boolean enableSearch = !StringUtils.isEmpty( search );
		StringBuilder filter = new StringBuilder();
		filter.append( "contactId IN (" );
		filter.append("SELECT memberUserId FROM MsgMember");
		filter.append( " WHERE appId=?" );
		filter.append( " AND memberType=?" );
		if(!includeSelf) {
			filter.append(" AND memberUserId!=?");
		}
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( " AND userId=?" );
		filter.append(")");
		filter.append( " AND status NOT IN ('0','d')" );
		if(enableSearch){
			filter.append(" AND (name LIKE ?");
			filter.append(" OR quanPin LIKE ?)");
		}
		filter.append( " AND userId=?" );

		String[] args;
		// Four argument layouts match the two optional clauses. The self exclusion binds userId
		// right after memberType, so with no search and no self the array is appId, memberType,
		// userId (memberUserId!=), userId (MsgMember), userId (Contact).
		if ( !enableSearch ) {
			if(includeSelf){
				args = new String[]{appId, memberType, userId, userId};
			} else {
				args = new String[]{appId, memberType, userId, userId, userId};
			}
		} else {
			String like = likeArg( search );
			if(includeSelf) {
				args = new String[]{appId, memberType, userId, like, like, userId};
			} else {
				args = new String[]{appId, memberType, userId, userId, like, like, userId};
			}
		}
		Cursor cursor = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args, "quanPin COLLATE NOCASE  ASC" );
		return readList( cursor );
	}

	/**
	 * Lists type 1 and type 12 contacts that have a NodeRelation row under parentId with this
	 * relationType and one of relations, through the NodeRelation view. Returns null for null or
	 * empty relations. Arguments are userId, parentId, relationType, then the relations in order.
	 */
	public static ArrayList<Contact> listByNodeRelation( Context context, String parentId, String userId, String relationType, String[] relations ) {
		ArrayList<Contact> convert = null;
		if ( relations != null && relations.length > 0 ) {
			StringBuilder filter = new StringBuilder();
			filter.append( "Contact.userId=? AND (Contact.type=1 OR Contact.type=12) AND NodeRelation.parentContactId=? AND NodeRelation.relationType=? AND NodeRelation.relation" );
			int amount = relations.length;
			appendInClause( amount, filter );
			filter.append( " AND Contact.status NOT IN ('0','d','h')" );
			filter.append( " AND ((Contact.companyId!='0' AND " +
					"Contact.companyId!='' " +
					"AND Contact.companyId IS NOT NULL" +
					") OR Contact.type=0)" );

			String[] args = new String[amount+3];
			args[0] = userId;
			args[1] = parentId;
			args[2] = relationType;
			System.arraycopy( relations, 0, args, 3, amount );
			Cursor query = query( context, CompanyUri.CONTACT_WITH_NODE_RELATION,
					PROJECTION_DISTINCT_NODE, filter.toString(), args );
			int count = getCount( query );
			if ( count > 0 ) {
				convert = new ArrayList<Contact>();
				while ( query.moveToNext() ) {
					Contact c = new Contact();
					convert.add( c );
					// readFull fills columns 0 to 12; the NodeRelation relation and id at 13 and
					// 14 are read here.
					readFull( query, c, false );
					c.nodeRelation = query.getString(13);
					c.relationId = query.getLong(14);
				}
			}
			closeCursor( query );
		}
		return convert;
	}

	/**
	 * Passes limit 0, which adds no LIMIT.
	 */
	public static ArrayList<Contact> listByRelationIds( Context context, String parentId, String userId, String[] relations ) {
		return queryByRelation( context, parentId, userId, relations, 0 );
	}

	public static ArrayList<Contact> listRelationsLimit( Context context, String parentId, String userId, String[] relations, int limit ) {
		return queryByRelation( context, parentId, userId, relations, limit );
	}

	/**
	 * Lists type 1 and type 12 contacts related to parentId through ContactRelation by one of
	 * relations, sorted by type descending and then by quanPin. Returns null for null or empty
	 * relations, and when no rows come back.
	 */
	private static ArrayList<Contact> queryByRelation( Context context, String parentId, String userId, String[] relations, int limit ) {
		if ( relations != null && relations.length > 0 ) {
			StringBuilder filter = new StringBuilder( "Contact.userId=? AND (Contact.type=1 OR Contact.type=12) AND ContactRelation.parentContactId=? AND (ContactRelation.relation" );
			int amount = relations.length;
			appendInClause( amount, filter );
			// relation "1" also matches rows without a relation
			for ( String relation : relations ) {
				// The break stops the NULL and empty branches from being added twice when "1"
				// appears more than once.
				if ( "1".equals( relation ) ) {
					filter.append( " OR ContactRelation.relation IS NULL" );
					filter.append( " OR ContactRelation.relation=''" );
					break;
				}
			}
			filter.append( ")" );
			filter.append( " AND Contact.status NOT IN ('0','d','h')" );
			filter.append( " AND ((Contact.companyId!='0' AND " +
					"Contact.companyId!='' " +
					"AND Contact.companyId IS NOT NULL" +
					") OR Contact.type=0)" );
			String[] args = new String[amount + 2];
			args[0] = userId;
			args[1] = parentId;
			System.arraycopy( relations, 0, args, 2, amount );
			StringBuilder order = new StringBuilder();
			order.append( "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC" );
			// LIMIT rides on the ORDER BY text, which ends the SQL statement. A limit of 0 or less
			// adds nothing.
			if ( limit > 0 ) {
				order.append( " LIMIT " ).append( limit );
			}
			Cursor query = query( context, CompanyUri.CONTACT_WITH_RELATION,
					PROJECTION_WITH_RELATION, filter.toString(), args, order.toString() );
			ArrayList<Contact> convert;
			if ( getCount( query ) > 0 ) {
				convert = new ArrayList<Contact>();
				while ( query.moveToNext() ) {
					Contact c = new Contact();
					convert.add( c );
					readFull( query, c, false );
					// The ContactRelation relation at column 13 goes into nodeRelation, and its id
					// at column 14 into relationId.
					c.nodeRelation = query.getString( 13 );
					c.relationId = query.getLong( 14 );
				}
			}
			else {
				convert = null;
			}
			closeCursor( query );
			return convert;
		}
		return null;
	}

	/**
	 * The classes of an organisation (a school): those in it or in one of its grades.
	 */
	public static ArrayList<Contact> listClassesOf( Context context, String orgId, String userId ) {
		// orgId is bound twice: once for classes directly in it, and once for classes in its type
		// 10 children.
		return readList( query( context, CONTENT_URI, PROJECTION_BASIC,
				"type=11 AND userId=? AND status NOT IN ('0','d') AND (orgId=? OR orgId IN (SELECT contactId FROM Contact WHERE type=10 AND orgId=? AND userId=?))",
				new String[] {userId, orgId, orgId, userId}, "quanPin COLLATE NOCASE  ASC" ) );
	}

	/**
	 * Lists contacts of the given type linked under parentId, skipping relation '3' (NULL
	 * relations stay) and inactive links, sorted by quanPin without case.
	 */
	public static ArrayList<Contact> listByParentAndType( Context context, String parentId, String userId, int type ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "contactId IN (" );
		filter.append( "SELECT contactId FROM ContactRelation" );
		filter.append( " WHERE parentContactId=?" );
		filter.append( " AND userId=?" );
		filter.append( " AND (relation!='3' OR relation IS NULL)" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( ") AND type=? AND userId=?" );
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), new String[] {parentId, userId, String.valueOf( type ), userId}, "quanPin COLLATE NOCASE  ASC" );
		return readList( query );
	}

	/**
	 * Lists the children of orgId from the ORG_CHILDREN view with no selection; orgId is bound
	 * three times, and no userId is bound. Results are sorted by quanPin descending. With
	 * hideEmpty, types 2 and 11 that have no children are skipped, and other types are always
	 * kept.
	 */
	public static ArrayList<Contact> listByOrgDefault( Context context, String orgId, boolean hideEmpty ) {
		Cursor cursor;
		ArrayList<Contact> result = null;
		String select = null;
		String[] selectionArgs = new String[]{orgId, orgId, orgId};
		cursor = query( context, CompanyUri.ORG_CHILDREN, PROJECTION_CHILDREN_NO_ORG, select,
				selectionArgs, "quanPin DESC" );
		int count = getCount( cursor );
		if ( count > 0 ) {
			result = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				int t = cursor.getInt( 3 );
				int children = cursor.getInt( 9 );
				if ( hideEmpty && children <= 0 ) {
					if ( t == 2
							|| t == 11
							) {
						continue;
					}
				}
				Contact contact = new Contact();
				// Columns follow PROJECTION_CHILDREN_NO_ORG, with orgId at 8 and childrenCount at
				// 9.
				contact.contactId = cursor.getString( 0 );
				contact.name = cursor.getString( 1 );
				contact.avatar = cursor.getString( 2 );
				contact.type = t;
				contact.mobile = cursor.getString( 4 );
				contact.quanPin = cursor.getString( 5 );
				contact.position = cursor.getString( 6 );
				contact.companyId = cursor.getString( 7 );
				contact.childrenCount = children;
				contact.orgId = cursor.getString( 8 );
				result.add( contact );
			}
		}
		closeCursor( cursor );
		return result;
	}

	/**
	 * Lists type 11 contacts that are parents of the user in ContactRelation, linked by one of
	 * relations or by none. For type 13 it lists the type 11 orgs of those parents instead. Only
	 * rows with at least one child are kept, read from column 6 of PROJECTION_CHILDREN.
	 */
	public static ArrayList<Contact> listWithRelation( Context context, String userId, String[] relations, int type ) {
		ArrayList<Contact> results = null;
		if ( relations != null && relations.length > 0 ) {
			StringBuilder selection = new StringBuilder();
			selection.append( "Contact.type=11 AND Contact.userId=? AND Contact.contactId IN (" );
			if ( type == 13 ) {
				selection.append( " SELECT orgId FROM Contact WHERE Contact.userId=? AND Contact.contactId IN (" );
			}
			selection.append( " SELECT ContactRelation.parentContactId FROM ContactRelation WHERE ContactRelation.contactId=? AND ContactRelation.userId=? AND " );
			selection.append( "ContactRelation.status NOT IN ('0','d','h') AND (" );
			selection.append( "ContactRelation.relation" );
			int length = relations.length;
			appendInClause( length, selection );
			selection.append( " OR (ContactRelation.relation IS NULL OR ContactRelation.relation=''))" );
			selection.append( ")" );
			if ( type == 13 ) {
				selection.append( ") AND Contact.status NOT IN ('0','d','h')" );
			}
			selection.append( " AND Contact.status NOT IN ('0','d','h')" );
			selection.append( " AND ((Contact.companyId!='0' AND " +
					"Contact.companyId!='' " +
					"AND Contact.companyId IS NOT NULL" +
					") OR Contact.type=0)" );

			// Slots 0 and 1 are null and slots 2 to 6 hold userId. For type 13, slot 7 holds one
			// more userId for the extra subquery. The relations follow. With two relations, type
			// 13 gives ten slots with the relations at 8 and 9; any other type gives nine with
			// them at 7 and 8.
			int fixedCount = type == 13 ? 6 : 5;
			String[] args = new String[length + 2 + fixedCount];
			args[0] = null;
			args[1] = null;
			args[2] = userId;
			args[3] = userId;
			args[4] = userId;
			args[5] = userId;
			args[6] = userId;
			if ( type == 13 ) {
				args[7] = userId;
			}

			int index = fixedCount + 2;
			System.arraycopy( relations, 0, args, index, length );

			Cursor query = query( context, CompanyUri.CONTACT_TREE, PROJECTION_CHILDREN, selection.toString(), args, "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC" );
			int count = getCount( query );
			if ( count > 0 ) {
				results = new ArrayList<Contact>();
				while ( query.moveToNext() ) {
					// The children count is read before any object is built, so childless rows
					// create no Contact.
					int childrenCount = query.getInt( 6 );
					if ( childrenCount > 0 ) {
						Contact contact = new Contact();
						readBasic( query, contact );
						results.add( contact );
					}
				}
			}
			closeCursor( query );
		}
		return results;
	}

	/**
	 * Needs both arrays non-empty, otherwise returns null; leftJoinOrg true adds the companyId
	 * rule.
	 */
	public static ArrayList<Contact> listByContactIdsTypes( Context context, String userId, String[] contactIds, int[] type ) {
		ArrayList<Contact> convert = null;
		if ( type != null && type.length > 0 ) {
			if ( contactIds != null && contactIds.length > 0 ) {
				convert = readList(
						queryWithFilter(
								PROJECTION_BASIC,
								CONTENT_URI, context,
								type, contactIds, null, null, "type DESC,quanPin COLLATE NOCASE  ASC", true, userId
						)
				);
			}
		}
		return convert;
	}

	/**
	 * Lists contacts of the given types under parentId with PROJECTION_SHORT. A null parentId
	 * drops the parent rule, and null or empty types drop the type rule.
	 */
	public static ArrayList<Contact> listFromTable( Context context, int[] type, String parentId, String userId ) {
		return readMinimalList(
				queryWithFilter(
						PROJECTION_SHORT,
						CONTENT_URI, context,
						type, null, null, parentId, null, false, userId
				)
		);
	}

	/**
	 * Lists contacts of the given types linked under contactId, minus the excluded ids, with their
	 * org name from CONTACT_WITH_ORG. It then copies childrenCount in from listByTypes for types
	 * 2, 7 and 11.
	 */
	public static ArrayList<Contact> listByIdsAndOrg( Context context, int[] type, String[] excludedContactIds, String contactId, String userId ) {
		ArrayList<Contact> convert = null;
		if ( type != null && type.length > 0 ) {
			Cursor query = queryWithFilter(
					PROJECTION_ORG_NAME_LAST,
					CompanyUri.CONTACT_WITH_ORG, context,
					type, null, excludedContactIds, contactId, "Contact.type DESC,Contact.quanPin COLLATE NOCASE  ASC", true, userId
			);
			int count = getCount( query );
			if ( count > 0 ) {
				convert = new ArrayList<Contact>();
				while ( query.moveToNext() ) {
					Contact contact = new Contact();
					convert.add( contact );
					contact.contactId = query.getString( 0 );
					contact.name = query.getString( 1 );
					contact.avatar = query.getString( 2 );
					contact.type = query.getInt( 3 );
					contact.mobile = query.getString( 4 );
					contact.quanPin = query.getString( 5 );
					contact.companyId = query.getString( 7 );
					contact.position = query.getString( 6 );
					// Column 8 of PROJECTION_ORG_NAME_LAST is Org.name, so relation holds the
					// org's name.
					contact.relation = query.getString( 8 );
					contact.orgId = query.getString( 9 );
				}
			}
			closeCursor( query );
			// the organisations' member counts, as the contact tree counts them
			ArrayList<Contact> orgs = convert != null ? listByTypes( context, userId, new int[] {2, 7, 11}, null, false ) : null;
			// Each org is matched to the results by contactId. The second query runs only when the
			// first found rows, and contacts without a match keep childrenCount 0.
			for ( int i = 0; orgs != null && i < orgs.size(); i++ ) {
				for ( Contact contact : convert ) {
					if ( StringUtils.isEqual( contact.contactId, orgs.get( i ).contactId ) ) {
						contact.childrenCount = orgs.get( i ).childrenCount;
					}
				}
			}
		}
		return convert;
	}

	/**
	 * True when the user is linked in ContactRelation under some active type 11 contact by one of
	 * relations or by none; null or empty relations give false.
	 */
	public static boolean hasRelatedContacts( Context context, String userId, String[] relations ) {
		boolean has = true;
		if ( relations != null && relations.length > 0 ) {
			StringBuilder selection = new StringBuilder();
			selection.append( "Contact.userId=? AND Contact.type= 11 AND Contact.contactId IN (" );
			selection.append( " SELECT ContactRelation.parentContactId FROM ContactRelation WHERE ContactRelation.contactId=? AND ContactRelation.userId=? AND " );
			selection.append( "ContactRelation.status NOT IN ('0','d','h') AND (" );
			selection.append( "ContactRelation.relation" );
			int length = relations.length;
			appendInClause( length, selection );
			selection.append( " OR (ContactRelation.relation IS NULL OR ContactRelation.relation='')" );
			selection.append( ")" );
			selection.append( ")" );
			selection.append( " AND Contact.status NOT IN ('0','d','h')" );
			selection.append( " AND ((Contact.companyId!='0' AND " +
					"Contact.companyId!='' " +
					"AND Contact.companyId IS NOT NULL" +
					") OR Contact.type=0)" );

			// Same layout as listWithRelation without type 13: two nulls, userId in slots 2 to 6,
			// relations from slot 7.
			String[] args = new String[2+length+5];
			args[0] = null;
			args[1] = null;
			args[2] = userId;
			args[3] = userId;
			args[4] = userId;
			args[5] = userId;
			args[6] = userId;
			System.arraycopy( relations, 0, args, 7, length );

			Cursor cursor = query( context, CompanyUri.CONTACT_TREE,
					ID_PROJECTION, selection.toString(), args );
			int count = countAndClose( cursor );
			if ( count <= 0 ) {
				has = false;
			}
		}
		else {
			has = false;
		}
		return has;
	}

	/**
	 * True when contactId is linked under one of parentIds with this relation and the link and
	 * contact are active. Arguments are the parent ids, then relation, contactId, userId and
	 * userId.
	 */
	public static boolean hasRelation( Context context, String[] parentIds, String contactId, String relation, String userId ) {
		boolean subContact = false;
		if ( parentIds != null && parentIds.length > 0 ) {
			StringBuilder selection = new StringBuilder();
			selection.append( "contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId" );
			int length =  parentIds.length;
			appendInClause( length, selection );
			selection.append( " AND relation=? AND contactId=? AND userId=? AND status NOT IN ('0','d')" );
			selection.append( ") AND status NOT IN ('0','d') AND userId=?" );
			String[] args = new String[length+4];
			System.arraycopy( parentIds, 0, args, 0, length );
			args[length] = relation;
			args[length+1] = contactId;
			args[length+2] = userId;
			args[length+3] = userId;
			Cursor sub = query( context, CONTENT_URI,
					ID_PROJECTION, selection.toString(), args );
			subContact = exists( sub );
		}
		return subContact;
	}

	/**
	 * Lists contacts of contactTypes that meet any of four rules: being one of ids; being linked
	 * (relation not '3') under a type 12 contact whose org is one of ids; being a type 12 contact
	 * whose org is one of ids; or being linked under one of ids. Null or empty ids give null. Each
	 * rule repeats the ids, so two ids yield 2+2+1+1+2+1+2+1 = 12 arguments, which reach
	 * queryContacts behind its five leading slots.
	 */
	public static ArrayList<Contact> listByIds( Context context, String userId, int[] contactTypes, String[] excludedContactIds, ArrayList<String> ids ) {
		ArrayList<Contact> convert = null;
		if ( ids != null && !ids.isEmpty() ) {
			int amount = ids.size();
			StringBuffer filter = new StringBuffer();
			ArrayList<String> args = new ArrayList<>();
			filter.append( "(" );
			filter.append( "Contact.contactId" );
			appendInClause( amount, filter );
			args.addAll( ids );
			filter.append( " OR Contact.contactId IN ( SELECT contactId FROM ContactRelation WHERE parentContactId IN ( SELECT contactId FROM Contact WHERE orgId" );
			appendInClause( amount, filter );
			args.addAll( ids );
			filter.append( " AND type=12 AND userId=?)" );
			filter.append( " AND (relation!='3' OR relation IS NULL) AND status NOT IN ('0','d') AND userId=?)" );
			args.add(userId);
			args.add(userId);
			filter.append( " OR Contact.contactId IN (SELECT contactId FROM Contact WHERE " + "orgId" );
			appendInClause( amount, filter );
			args.addAll( ids );
			filter.append( " AND type=12 AND userId=?)" );
			args.add(userId);
			filter.append( " OR Contact.contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId" );
			appendInClause( amount, filter );
			args.addAll( ids );
			filter.append( " AND status NOT IN ('0','d','h') AND userId=?)" );
			args.add(userId);
			filter.append(")");
			convert = listWithFilterImpl( context, userId, contactTypes, excludedContactIds, null, false, filter, args.toArray( new String[args.size()] ) );
		}
		return convert;
	}

	public static ArrayList<Contact> listByTypes( Context context, String userId, int[] contactTypes, String[] excludedContactIds, boolean hideEmpty ) {
		return listWithFilterImpl( context, userId, contactTypes, excludedContactIds, null, hideEmpty, null, null );
	}

	/**
	 * Lists contacts of contactTypes that are the parentContactId of an active ContactRelation row
	 * whose contactId is userId itself. childTypes narrow only the clause passed to the view.
	 */
	public static ArrayList<Contact> listChildren( Context context, String userId, int[] contactTypes, String[] excludedContactIds, int[] childTypes ) {
		ArrayList<Contact> filter = queryFiltered( context, userId, contactTypes, excludedContactIds, childTypes, false,
				new StringBuffer()
						.append( "Contact.contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=?" )
						.append( " AND status NOT IN ('0','d','h') AND userId=?)" ),

				new String[] { userId, userId } );
		return filter;
	}

	public static ArrayList<Contact> listFiltered( Context context, String userId, int[] contactTypes, String[] excludedContactIds,
			int[] childTypes, boolean hideEmpty ) {
		return queryFiltered( context, userId, contactTypes, excludedContactIds, childTypes, hideEmpty, null, null );
	}

	/**
	 * Always uses PROJECTION_CHILDREN without the Org join and reads rows with readBasic. Returns
	 * null for null or empty types, and when no rows come back. With hideEmpty, types 2 and 11
	 * that have no children are dropped.
	 */
	private static ArrayList<Contact> queryFiltered( Context context,
			String userId, int[] contactTypes, String[] excludedContactIds,
			int[] childTypes, boolean hideEmpty, StringBuffer filter,
			String[] filterSelectionArgs ) {
		ArrayList<Contact> convert;
		if ( contactTypes != null && contactTypes.length > 0 ) {
			Cursor cursor = queryContacts( context, PROJECTION_CHILDREN, userId, contactTypes, excludedContactIds,
					childTypes, filter, filterSelectionArgs, false );
			if ( getCount( cursor ) > 0 ) {
				convert = new ArrayList<Contact>();
				while ( cursor.moveToNext() ) {
					if ( hideEmpty ) {
						int t = cursor.getInt( 3 );
						if ( cursor.getInt( 6 ) <= 0 && ( t == 2 || t == 11 ) ) {
							continue;
						}
					}
					Contact contact = new Contact();
					readBasic( cursor, contact );
					convert.add( contact );
				}
			}
			else {
				convert = null;
			}
			closeCursor( cursor );
		}
		else {
			convert = null;
		}
		return convert;
	}

	public static ArrayList<Contact> listWithFilter( Context context, String userId, int[] contactTypes, String[] excludedContactIds,
			int[] childTypes, boolean hideEmpty ) {
		return listWithFilterImpl( context, userId, contactTypes, excludedContactIds, childTypes, hideEmpty, null, null );
	}

	/**
	 * The Org join and its wider projection are used only when some type lies outside 2, 7 and 11.
	 * {2,11} reads PROJECTION_CHILDREN through readBasic, while {2,1} reads
	 * PROJECTION_WITH_CHILDREN_ORG field by field.
	 */
	private static ArrayList<Contact> listWithFilterImpl( Context context,
			String userId, int[] contactTypes, String[] excludedContactIds,
			int[] childTypes, boolean hideEmpty, StringBuffer filter,
			String[] filterSelectionArgs ) {
		ArrayList<Contact> convert = null;
		if ( contactTypes != null && contactTypes.length > 0 ) {
			boolean needOrg = false;
			for ( int t : contactTypes ) {
				if (
						t != 2 &&
								t != 7 &&
								t != 11
						) {
					needOrg = true;
				}
			}
			Cursor cursor = queryContacts(
					context,
					needOrg ? PROJECTION_WITH_CHILDREN_ORG : PROJECTION_CHILDREN, userId, contactTypes, excludedContactIds,
					childTypes, filter, filterSelectionArgs, needOrg );
			int childrenCount = 0;
			int count = getCount( cursor );
			if ( count > 0 ) {
				convert = new ArrayList<Contact>();
				while ( cursor.moveToNext() ) {
					int t = cursor.getInt( 3 );
					// childrenCount sits at index 9 in the Org projection and at index 6 in the
					// plain one.
					childrenCount = needOrg ? cursor.getInt( 9 ) : cursor.getInt( 6 );
					if ( hideEmpty && childrenCount <= 0 ) {
						if ( t == 2
								|| t == 11
								) {
							continue;
						}
					}
					Contact contact = new Contact();
					if ( needOrg ) {
						contact.contactId = cursor.getString( 0 );
						contact.name = cursor.getString( 1 );
						contact.avatar = cursor.getString( 2 );
						contact.type = cursor.getInt( 3 );
						contact.mobile = cursor.getString( 4 );
						contact.quanPin = cursor.getString( 5 );
						contact.position = cursor.getString( 6 );
						contact.companyId = cursor.getString( 7 );
						contact.orgId = cursor.getString( 8 );
						contact.childrenCount = cursor.getInt( 9 );
						// Column 10 is Org.name, so relation holds the org's name.
						contact.relation = cursor.getString( 10 );
					}
					else {
						readBasic( cursor, contact );
					}
					convert.add( contact );
				}
			}
			closeCursor( cursor );
		}
		return convert;
	}

	/**
	 * Lists the user's contacts with these ids in any status, sorted by quanPin without case; null
	 * ids give null.
	 */
	public static ArrayList<Contact> listByContactIdsUser( Context context, String[] contactIds, String userId ) {
		ArrayList<Contact> convert = null;
		if ( contactIds != null && contactIds.length >= 0 ) {
			int length = contactIds.length;
			StringBuilder selection = new StringBuilder();
			selection.append( "contactId" );
			appendInClause( length, selection );
			selection.append( " AND userId=?" );
			String[] args = new String[length+1];
			System.arraycopy( contactIds, 0, args, 0, length );
			args[length] = userId;
			Cursor query = query( context, CONTENT_URI,
					PROJECTION_BASIC, selection.toString(), args, "quanPin COLLATE NOCASE  ASC" );
			convert = readList( query );
		}
		return convert;
	}

	/**
	 * Only non-empty ids are queried, with no type or companyId rule and with the caller's order.
	 */
	public static ArrayList<Contact> listByIdsOrdered( Context context, String[] contactIds, String userId, String order ) {
		ArrayList<Contact> convert = null;
		if ( contactIds != null ) {
			if ( contactIds.length > 0 ) {
				convert = readList(
						queryWithFilter(
								PROJECTION_BASIC,
								CONTENT_URI, context,
								null, contactIds, null, null, order, false, userId
						)
				);
			}
		}
		return convert;
	}

	/**
	 * Returns the ids among contactIds whose rows pass the type, status and companyId rules.
	 */
	public static ArrayList<String> listContactIds( Context context, String[] contactIds, int[] contactTypes, String userId ) {
		return toStringList(
				queryWithFilter(
						CONTACT_ID_COLUMN,
						CONTENT_URI, context,
						contactTypes, contactIds, null, null, null, true, userId
				), false
		);
	}

	/**
	 * Reads a PROJECTION_CHILDREN row; any other column order would put values into the wrong
	 * fields.
	 */
	private static void readBasic( Cursor cursor, Contact contact ) {
		contact.contactId = cursor.getString( 0 );
		contact.name = cursor.getString( 1 );
		contact.avatar = cursor.getString( 2 );
		contact.type = cursor.getInt( 3 );
		contact.quanPin = cursor.getString( 4 );
		contact.orgId = cursor.getString( 5 );
		contact.childrenCount = cursor.getInt( 6 );
	}

	/**
	 * Reads a row in PROJECTION_PLAIN order (0 to 12). With hasRelation, column 13 goes into
	 * relation; in PROJECTION_WITH_ORG that column is Org.name.
	 */
	protected static void readFull( Cursor query, Contact contact, boolean hasRelation ) {
		contact.contactId = query.getString( 0 );
		contact.name = query.getString( 1 );
		contact.avatar = query.getString( 2 );
		contact.type = query.getInt( 3 );
		contact.mobile = query.getString( 4 );
		contact.phone = query.getString( 8 );
		contact.email = query.getString( 9 );
		contact.qq = query.getString( 10 );
		contact.quanPin = query.getString( 5 );
		contact.setUserId( query.getString( 11 ) );
		contact.companyId = query.getString( 7 );
		contact.position = query.getString( 6 );
		contact.orgId = query.getString( 12 );
		if ( hasRelation ) {
			contact.relation = query.getString( 13 );
		}
	}

	/**
	 * True when some contact of this type, with orgId as its org, is outside status '0' and 'd'.
	 */
	public static boolean hasContactOfType( Context context, int type, String userId, String orgId ) {
		boolean has;
		Cursor cursor = query( context, CONTENT_URI,
				ID_PROJECTION, "orgId=? AND type=? AND status NOT IN ('0','d') AND userId=?", new String[] {orgId, String.valueOf( type ), userId} );
		has = exists( cursor );
		return has;
	}

	/**
	 * Returns the mobiles of the listed contacts that have one. The condition ends with the userId
	 * column, and userId is passed after it, the same shape that listOrgIds and listExistingIds
	 * use.
	 */
	public static ArrayList<String> listMobiles( Context context, String[] contactIds, String userId ) {
		ArrayList<String> mobiles = null;
		if ( contactIds != null && contactIds.length > 0 ) {
			mobiles = queryIds( context, Contact.CONTENT_URI,
					MOBILE_ONLY_COLUMN, "contactId", contactIds, "mobile IS NOT NULL AND mobile!='' AND userId", userId );
		}
		return mobiles;
	}

	/**
	 * Returns the orgIds of the listed contacts, leaving out '0', empty and NULL.
	 */
	public static ArrayList<String> listOrgIds( Context context, String[] contactIds, String userId ) {
		ArrayList<String> orgIds = null;
		if ( contactIds != null && contactIds.length > 0 ) {
			orgIds = queryIds( context, CONTENT_URI,
					ORG_ID_COLUMN, "contactId", contactIds, "orgId!='0' AND orgId!='' AND orgId IS NOT NULL AND userId", userId );
		}
		return orgIds;
	}

	/**
	 * Returns which of contactIds are stored for the user.
	 */
	public static ArrayList<String> listExistingIds( Context context, String[] contactIds, String userId ) {
		return queryIds( context, CONTENT_URI, CONTACT_ID_COLUMN, "contactId", contactIds, "userId", userId );
	}

	/**
	 * Queries only for non-empty types; the caller's orderBy is used as given.
	 */
	public static ArrayList<Contact> listByTypeNames( Context context, int[] contactTypes,
			String[] excludedContactIds, String orderBy, String userId ) {
		ArrayList<Contact> convert = null;
		if ( contactTypes != null && contactTypes.length > 0 ) {
			convert = readList(
					queryWithFilter(
							PROJECTION_BASIC,
							CONTENT_URI, context,
							contactTypes, null, excludedContactIds, null, orderBy, false, userId
					)
			);
		}
		return convert;
	}

	public static ArrayList<Contact> listByTypesAndIdsOrdered( Context context, int[] contactTypes,
			String[] contactIds, String userId, String orderBy ) {
		ArrayList<Contact> convert = null;
		if ( contactIds != null && contactIds.length > 0 && contactTypes != null && contactTypes.length > 0 ) {
			convert = readList(
					queryWithFilter(
							PROJECTION_BASIC,
							CONTENT_URI, context,
							contactTypes, contactIds, null, null, orderBy, false, userId
					)
			);
		}
		return convert;
	}

	/**
	 * Reads a PROJECTION_BASIC row: position comes before mobile, and quanPin is last.
	 */
	private static void readMinimal( Cursor cursor, Contact contact ) {
		contact.contactId = cursor.getString( 0 );
		contact.name = cursor.getString( 1 );
		contact.avatar = cursor.getString( 2 );
		contact.type = cursor.getInt( 3 );
		contact.position = cursor.getString( 4 );
		contact.mobile = cursor.getString( 5 );
		contact.orgId = cursor.getString( 6 );
		contact.quanPin = cursor.getString( 7 );
	}

	/**
	 * Counts the user's type 11 contacts outside status '0' and 'd'.
	 */
	public static int countDepartments( Context context, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "type=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( " AND userId=?" );
		int count = countAndClose(
				query( context, CONTENT_URI,
						ID_PROJECTION,
						filter.toString(),
						new String[] {String.valueOf( 11 ), userId} ) );
		return count;
	}

	/**
	 * Counts the rows listSubGroups lists; the sort order has no effect on the count.
	 */
	public static int countGroups( Context context, String parentId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "type=?" );
		filter.append( " AND userId=?" );
		filter.append( " AND contactId IN (" );
		filter.append( "  SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=? AND status NOT IN ('0','d')" );
		filter.append( ") AND status NOT IN ('0','d')" );

		Cursor cursor = query( context, CONTENT_URI,
				ID_PROJECTION, filter.toString(),
				new String[] {String.valueOf( 12 ), userId, parentId, userId}, "quanPin" );

		int count =  countAndClose( cursor );

		return count;
	}

	/**
	 * Counts contacts with this exact status and type whose org is linked under parentId; status
	 * and type are bound as strings.
	 */
	public static int countOrgMembers( Context context, String parentId, String userId, String status, String type ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=?" );
		filter.append( " AND status=?" );
		filter.append( " AND type=?" );
		filter.append( " AND orgId IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM ContactRelation" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND parentContactId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( ")" );
		String[] args = new String[] { userId, status, type, userId, parentId };
		int count = countAndClose(
				query(
						context, CONTENT_URI, ID_PROJECTION, filter.toString(), args )
		);
		return count;
	}

	/**
	 * Lists the rows that countOrgMembers counts, sorted by plain quanPin.
	 */
	public static ArrayList<Contact> listByStatusAndType( Context context, String parentId, String userId, String status, String type ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=?" );
		filter.append( " AND status=?" );
		filter.append( " AND type=?" );
		filter.append( " AND orgId IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM ContactRelation" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND parentContactId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( ")" );
		String[] args = new String[] { userId, status, type, userId, parentId };
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args, "quanPin" );
		ArrayList<Contact> result = null;
		if ( getCount( query ) > 0 ) {
			result = new ArrayList<Contact>();
			while ( query.moveToNext() ) {
				Contact c = new Contact();
				readMinimal( query, c );
				result.add( c );
			}
		}
		closeCursor( query );
		return result;
	}

	/**
	 * Lists active contacts of this type whose org is itself an active contact with orgId as its
	 * org, minus those with an active ContactProperty keyed 'o_vcard'. Arguments are userId and
	 * type, then userId and orgId for the org subquery, then userId for the property subquery.
	 */
	public static ArrayList<Contact> listWithoutVcard( Context context, String orgId, String userId, String type ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=?" );
		filter.append( " AND type=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( " AND orgId IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM Contact" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND orgId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( ")" );
		filter.append( " AND contactId NOT IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM ContactProperty" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( " AND key='o_vcard'" );
		filter.append( ")" );
		String[] args = new String[] { userId, type, userId, orgId, userId };
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args, "quanPin" );
		ArrayList<Contact> appendContacts = null;
		int count = getCount( query );
		if ( count > 0 ) {
			appendContacts = new ArrayList<Contact>();
			while ( query.moveToNext() ) {
				Contact c = new Contact();
				readMinimal( query, c );
				appendContacts.add( c );
			}
		}
		closeCursor( query );
		return appendContacts;
	}

	public static ArrayList<Contact> listByTypesWithIds( Context context, String userId, String[] contactIds, int[] types ) {
		ArrayList<Contact> convert = null;
		if ( types != null && types.length > 0 && contactIds != null && contactIds.length > 0 ) {
			convert = readMinimalList(queryWithFilter(
					PROJECTION_SHORT,
					Contact.CONTENT_URI, context,
					types,
					contactIds,
					null,
					null, "type DESC,quanPin COLLATE NOCASE  ASC", true, userId
			));
		}
		return convert;
	}

	/**
	 * Counts type 13 contacts whose org is a type 12 contact with deptId as its own org.
	 */
	public static int countSubUsers( Context context, String deptId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "orgId IN (SELECT contactId FROM Contact WHERE orgId=? AND type=? AND status NOT IN ('0','d') AND userId=?)" );
		filter.append( " AND type=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( " AND userId=?" );
		int count = countAndClose( query( context, CONTENT_URI,
				ID_PROJECTION, filter.toString(), new String[] {deptId, String.valueOf( 12 ), userId, String.valueOf( 13 ), userId} ) );
		return count;
	}

	/**
	 * Returns the orgId of the first active type 11 contact, or an empty string when there is
	 * none; a stored NULL comes back as null.
	 */
	public static String getDepartmentId( Context context, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=?" );
		filter.append( " AND type=?" );
		filter.append( " AND status NOT IN ('0','d')" );
		String[] args = new String[]{userId, String.valueOf( 11 )};
		Cursor query = query( context, CONTENT_URI,
				new String[] {"orgId"}, filter.toString(), args );
		String id = "";
		if ( moveToFirst( query ) ) {
			id = query.getString( 0 );
		}
		closeCursor( query );
		return id;
	}

	/**
	 * Keeps only contacts that do have an active 'o_vcard' property, otherwise using the same
	 * filter as listWithoutVcard, and stamps the caller's relation on each.
	 */
	public static ArrayList<Contact> listVcardMembers( Context context, String orgId, String userId, String type, String relation ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=?" );
		filter.append( " AND type=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( " AND orgId IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM Contact" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND orgId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( ")" );
		filter.append( " AND contactId  IN (" );
		filter.append( " SELECT contactId" );
		filter.append( " FROM ContactProperty" );
		filter.append( " WHERE userId=?" );
		filter.append( " AND status NOT IN('0','d')" );
		filter.append( " AND key='o_vcard'" );
		filter.append( ")" );
		String[] args = new String[] { userId, type, userId, orgId, userId };
		Cursor cursor = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args, "quanPin" );

		ArrayList<Contact> result = null;
		int count = getCount( cursor );
		if ( count > 0 ) {
			result = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact c = new Contact();
				readMinimal( cursor, c );
				c.relation = relation;
				result.add( c );
			}
		}
		closeCursor( cursor );
		return result;
	}

	public static ArrayList<Contact> listByIdsUser( Context context, String[] contactIds, String userId ) {
		return listByIdsOrdered( context, contactIds, userId, null );
	}

	/**
	 * Lists the type 2 contacts outside status '0', 'd' and 'h', with no sort order given.
	 */
	public static ArrayList<Contact> listTeams( Context context, String userId ) {
		return readMinimalList(
				query( context, CONTENT_URI,
						PROJECTION_SHORT, "type=? AND status NOT IN ('0','d','h') AND userId=?", new String[]{String.valueOf( 2 ), userId}
				)
		);
	}

	/**
	 * Lists type 10 contacts that are the org of a type 11 contact under which contactId is linked
	 * as a child. The types are compared against quoted strings here.
	 */
	public static ArrayList<Contact> listOrgMembers( Context context, String contactId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "Contact.contactId IN ( " );
		filter.append( "SELECT " );
		filter.append( "orgId FROM Contact" );
		filter.append( " WHERE  contactId IN (" );
		filter.append( " SELECT parentContactId FROM " );
		filter.append( "ContactRelation WHERE " );
		filter.append( "userId=? AND " );
		filter.append( "contactId=? AND " );
		filter.append( "status  NOT IN ('0','d')" );
		filter.append( ") AND " );
		filter.append( "userId=? AND " );
		filter.append( "status  NOT IN ('0','d')" );
		filter.append( " AND type='11'" );
		filter.append( ") AND " );
		filter.append( "Contact.userId=? AND " );
		filter.append( "Contact.status  NOT IN ('0','d')" );
		filter.append( " AND Contact.type='10'" );

		String[] args = new String[] { userId, contactId, userId, userId };
		// The projection reads Org.name, so the query goes through the Org join.
		Cursor cursor = query( context, CompanyUri.CONTACT_WITH_ORG, PROJECTION_ORG_NAME_LAST, filter.toString(), args, "Contact.quanPin COLLATE NOCASE  ASC" );
		ArrayList<Contact> result = null;
		int count = getCount( cursor );
		if ( count > 0 ) {
			result = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact contact = new Contact();
				result.add( contact );
				contact.contactId = cursor.getString( 0 );
				contact.name = cursor.getString( 1 );
				contact.avatar = cursor.getString( 2 );
				contact.type = cursor.getInt( 3 );
				contact.mobile = cursor.getString( 4 );
				contact.quanPin = cursor.getString( 5 );
				contact.companyId = cursor.getString( 7 );
				contact.position = cursor.getString( 6 );
				// Column 8 is Org.name, so relation holds the org's name.
				contact.relation = cursor.getString( 8 );
				contact.orgId = cursor.getString( 9 );
			}
		}
		closeCursor( cursor );
		return result;
	}

	public static ArrayList<Contact> listShortByIds( Context context, String[] contactIds, String userId ) {
		ArrayList<Contact> convert = null;
		if ( contactIds != null ) {
			if ( contactIds.length > 0 ) {
				convert = readMinimalList(
						queryWithFilter(
								PROJECTION_SHORT,
								CONTENT_URI, context,
								null, contactIds, null, null, null, false, userId
						)
				);
			}
		}
		return convert;
	}

	/**
	 * Reads PROJECTION_SHORT rows. childrenCount is set to -1 because this projection carries no
	 * count. The cursor is closed before returning.
	 */
	private static ArrayList<Contact> readMinimalList( Cursor cursor ) {
		ArrayList<Contact> convert = null;
		int count = getCount( cursor );
		if ( count > 0 ) {
			convert = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact contact = new Contact();
				convert.add( contact );
				contact.contactId = cursor.getString( 0 );
				contact.name = cursor.getString( 1 );
				contact.orgId = cursor.getString( 2 );
				contact.type = cursor.getInt( 3 );
				contact.childrenCount = -1;
				contact.quanPin = cursor.getString( 4 );
				contact.companyId = cursor.getString( 5 );
				contact.avatar = cursor.getString( 6 );
			}
		}
		closeCursor( cursor );
		return convert;
	}

	/**
	 * Returns the non-empty mobiles of the user's type 1 contacts.
	 */
	public static ArrayList<String> listMobilesOfType1( Context context, String userId ) {
		ArrayList<String> mobiles = null;

		Cursor query = query( context, CONTENT_URI,
				MOBILE_COLUMNS, "mobile IS NOT NULL AND mobile!='' AND type=? AND userId=?", new String[] {String.valueOf( 1 ), userId} );

		mobiles = toStringList( query, false );

		return mobiles;
	}

	/**
	 * Counts the rows listByParentAndType lists for type 12.
	 */
	public static int countMembersOfType12( Context context, String parentId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "contactId IN (" );
		filter.append( "SELECT contactId FROM ContactRelation" );
		filter.append( " WHERE parentContactId=?" );
		filter.append( " AND userId=?" );
		filter.append( " AND (relation!='3' OR relation IS NULL)" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( ")  AND type=? AND userId=?" );

		Cursor query = query( context, CONTENT_URI,
				ID_PROJECTION, filter.toString(), new String[] {parentId, userId, String.valueOf( 12 ), userId}, "quanPin COLLATE NOCASE  ASC" );
		int count = countAndClose( query );
		return count;
	}

	public static ArrayList<Contact> listDirectChildren( Context context, String contactId, String userId ) {
		return listByParentAndType( context, contactId, userId, 1 );
	}

	/**
	 * Lists type 13 contacts linked, with a relation other than '3', under any contact whose org
	 * is orgId.
	 */
	public static ArrayList<Contact> listMembersOfOrg( Context context, String orgId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "contactId IN (" );
		filter.append( "SELECT contactId FROM ContactRelation" );
		filter.append( " WHERE parentContactId IN (" +
				" SELECT contactId FROM Contact WHERE orgId=? AND userId=?" );
		filter.append( ") AND userId=?" );
		filter.append( " AND (relation!='3' OR relation IS NULL)" );
		filter.append( " AND status NOT IN ('0','d')" );
		filter.append( ") AND type=? AND userId=?" );

		Cursor query = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), new String[] {orgId, userId, userId, String.valueOf( 13 ), userId}, "quanPin COLLATE NOCASE  ASC" );
		return readList( query );
	}

	/**
	 * Reads PROJECTION_BASIC rows through readMinimal and closes the cursor afterwards.
	 */
	private static ArrayList<Contact> readList( Cursor cursor ) {
		ArrayList<Contact> contacts = null;
		int count;
		count = getCount( cursor );
		if ( count > 0 ) {
			contacts = new ArrayList<Contact>();
			while ( cursor.moveToNext() ) {
				Contact c = new Contact();
				contacts.add( c );
				readMinimal( cursor, c );
			}
		}
		closeCursor( cursor );
		return contacts;
	}

	/**
	 * Lists the active type 11 contacts under which contactId is linked as a child.
	 */
	public static ArrayList<Contact> listParents( Context c, String userId, String contactId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=? AND type=? AND " );
		filter.append( "status NOT IN ('0','d') AND " );
		filter.append( "contactId IN (" );
		filter.append( " SELECT parentContactId FROM " );
		filter.append( "ContactRelation WHERE " );
		filter.append( "userId=? AND " );
		filter.append( "status NOT IN ('0','d') AND " );
		filter.append( "contactId=?" );
		filter.append( ")" );
		String[] args = new String[] {userId, String.valueOf( 11 ), userId, contactId};
		Cursor cursor = query( c, CONTENT_URI,
				PROJECTION_SHORT, filter.toString(), args );
		ArrayList<Contact> result = readMinimalList( cursor );
		return result;
	}

	/**
	 * Lists type 1 contacts whose ContactRelation info matches key through likeArg, ordered by
	 * contactId descending in text order.
	 */
	public static ArrayList<Contact> searchByInfo( Context context, String userId, String key ) {
		StringBuilder build = new StringBuilder();
		build.append( "Contact.contactId DESC " );
		Cursor cursor = query( context, CONTENT_URI,
				PROJECTION_BASIC, "contactId IN ( " +
						"SELECT contactId FROM ContactRelation WHERE " +
						"info LIKE ? AND " +
						"userId=? AND " +
						"(relation!='3' OR relation IS NULL) AND " +
						"status NOT IN ('0','d')" +
						") AND type=? " +
						"AND userId=? " +
						"AND ((Contact.companyId!='0' AND " +
						"Contact.companyId!='' " +
						"AND Contact.companyId IS NOT NULL" +
						") OR Contact.type=0)", new String[] {likeArg( key ), userId, String.valueOf( 1 ), userId}, build.toString() );
		ArrayList<Contact> contacts = readList(cursor);
		return contacts;
	}

	// ---------------------------------------------------------------------------------------------------------------------
	public static Contact findWithDetails( Context context, String contactId, String userId ) {
		// Loads one contact with its org's name through CONTACT_WITH_ORG; readFull with
		// hasRelation puts Org.name into relation. Returns null when absent, and the cursor closes
		// in finally.
		Cursor query = query( context,
				CompanyUri.CONTACT_WITH_ORG,
				PROJECTION_WITH_ORG,
				"Contact.contactId=? AND Contact.userId=?", new String[] {contactId, userId} );
		Contact contact = null;
		try {
			if ( moveToFirst( query ) ) {
				contact = new Contact();
				readFull( query, contact, true );
			}
		}
		finally {
			closeCursor( query );
		}
		return contact;
	}

	public static Contact findById( Context context, String id, String userId ) {
		// Only the first row matching the id and user is read.
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_PLAIN,
				"contactId=? AND userId=?", new String[] {id, userId} );
		Contact contact = null;
		try {
			if ( moveToFirst( query ) ) {
				contact = new Contact();
				readFull( query, contact, false );
			}
		}
		finally {
			closeCursor( query );
		}
		return contact;
	}

	public static Contact findOrg( Context context, String id, String userId ) {
		// The subquery turns the contact id into its orgId, and the outer query loads the contact
		// with that id.
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_PLAIN,
				"contactId=(SELECT orgId FROM Contact WHERE contactId=? AND userId=?) " +
						"AND userId=?", new String[] {id, userId, userId} );
		Contact contact = null;
		try {
			if ( moveToFirst( query ) ) {
				contact = new Contact();
				readFull( query, contact, false );
			}
		}
		finally {
			closeCursor( query );
		}
		return contact;
	}

	/**
	 * The org (for a student: his class) of the contact that a user's company id names, null
	 * when that contact isn't stored.
	 */
	public static String findOrgIdByCompany( Context context, String companyId, String userId ) {
		return getFirstString( query( context, CONTENT_URI, new String[] {"orgId"},
				"contactId=? AND userId=?", new String[] {companyId, userId} ) );
	}

	/**
	 * The class (type 11 contact) of this org id, null when it isn't stored.
	 */
	public static Contact findByOrgId( Context context, String orgId, String userId ) {
		Cursor query = query( context, CONTENT_URI, PROJECTION_PLAIN,
				"contactId=? AND type=? AND userId=?", new String[] {orgId, String.valueOf( 11 ), userId} );
		Contact contact = null;
		if ( moveToFirst( query ) ) {
			contact = new Contact();
			readFull( query, contact, false );
		}
		closeCursor( query );
		return contact;
	}

	public static String getNameById( Context context, String contactId, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				NAME_COLUMN, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return getFirstString( query );
	}

	public static String getAvatarById( Context context, String contactId, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				new String[] {"avatar"}, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return getFirstString( query );
	}

	/**
	 * Maps each group id to its org name via CONTACT_WITH_ORG. Ids without a row are absent from
	 * the map, and null comes back for no ids or no rows.
	 */
	public static HashMap<String, String> mapIdToOrgName( Context context, String[] group_ids, String userId ) {
		HashMap<String, String> orgs = null;
		if ( group_ids != null && group_ids.length > 0 ) {
			Cursor query = queryWithFilter(
					PROJECTION_ID_ORG_NAME,
					CompanyUri.CONTACT_WITH_ORG, context, null, group_ids, null,
					null, null, false, userId
			);
			try {
				int count = getCount( query );
				if ( count > 0 ) {
					orgs = new HashMap<String, String>();
					while ( query.moveToNext() ) {
						orgs.put( query.getString( 0 ), query.getString( 1 ) );
					}
				}
			}
			finally {
				closeCursor( query );
			}
		}
		return orgs;
	}

	public static String getParentOrgName( Context context, String contactId, String userId ) {
		// Returns the name of the contact's org, resolved by the same subquery as findOrg.
		Cursor query = query( context, CONTENT_URI,
				NAME_COLUMN, "contactId=(SELECT orgId FROM Contact WHERE contactId=? AND userId=?) AND userId=?", new String[] {contactId, userId, userId} );
		return getFirstString( query );
	}

	public static String getOrgIdById( Context context, String contactId, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				ORG_ID_COLUMN, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return getFirstString( query );
	}

	public static boolean hasContact( Context context, String contactId, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				ID_PROJECTION, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return exists( query );
	}

	/**
	 * Loads the user's type 0 contact; a NULL status counts as active here, unlike the other
	 * status filters.
	 */
	public static Contact findSelf( Context context, String userId ) {
		Cursor query = query( context, CONTENT_URI,
				PROJECTION_PLAIN, "type=? " +
						"AND (status NOT IN ('0','d') OR status IS NULL) " +
						"AND userId=?", new String[] {String.valueOf( 0 ), userId} );
		Contact contact = null;
		if ( moveToFirst( query ) ) {
			contact = new Contact();
			readFull( query, contact, false );
		}
		closeCursor( query );
		return contact;
	}

	/**
	 * Returns the first active contact linked with relation '5' under any active contact whose org
	 * is orgId. Arguments are userId three times, then orgId.
	 */
	public static Contact findManager( Context context, String orgId, String userId ) {
		StringBuilder filter = new StringBuilder();
		filter.append( "userId=? AND " );
		filter.append( "status NOT IN('0','d') AND " );
		filter.append( "contactId IN (" );
		filter.append( " SELECT contactId FROM " );
		filter.append( "ContactRelation" );
		filter.append( " WHERE userId=? AND " );
		filter.append( "status NOT IN('0','d') AND " );
		filter.append( "relation='5' AND " );
		filter.append( "parentContactId IN (" );
		filter.append( " SELECT contactId FROM " );
		filter.append( "Contact WHERE " );
		filter.append( "userId=? AND orgId=? AND " );
		filter.append( "status NOT IN('0','d')" );
		filter.append( ")" );
		filter.append( ")" );
		String[] args = new String[] { userId, userId, userId, orgId };
		Cursor cursor = query( context, CONTENT_URI,
				PROJECTION_BASIC, filter.toString(), args );
		Contact contact = null;
		if ( moveToFirst( cursor ) ) {
			contact = new Contact();
			readMinimal( cursor, contact );
		}
		closeCursor( cursor );
		return contact;
	}

	// Reads the stored type of a contact, falling back to 1
	public static int getTypeOrDefault( Context context, String contactId, String userId ) {
		Cursor cursor = query( context, CONTENT_URI,
				TYPE_COLUMN, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return getFirstInt(cursor, 1);
	}

	// Reads the stored type of a contact, falling back to -1
	public static int getTypeOrInvalid( Context context, String contactId, String userId ) {
		Cursor cursor = query( context, CONTENT_URI,
				TYPE_COLUMN, "contactId=? AND userId=?", new String[] {contactId, userId} );
		return getFirstInt( cursor, -1 );
	}

	/**
	 * Whether the company screen may take the admin role from the member: he is one of the
	 * user's stored contacts other than the user himself, and the user is an admin.
	 */
	public static boolean isAdmin( Context context, String contactId, String userId ) {
		// The string checks come first, so an empty id, or the user's own id, returns false before
		// the role lookup and the database query.
		return !StringUtils.isEmpty( contactId ) && !contactId.equals( userId )
				&& cn.rallatra.mforce.logic.UserRole.isAdmin( context, userId )
				&& hasContact( context, contactId, userId );
	}

	// The official account that the contact speaks for; no contact of a school's book is one
	private String publicAccountId;

	public final String getPublicAccountId() {
		return publicAccountId;
	}

	// What a picker hands back with the contact; a message's contact items carry it on
	private String extra;

	public final String getExtra() {
		return extra;
	}

	final public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * The contacts that the app's messages name as members (MsgMember rows other than shares and
	 * praises), by name.
	 */
	public static ArrayList<Contact> listAppMembers(Context context, String appId, String userId) {
		// IFNULL turns a NULL memberType into '', so those rows stay in; a bare NOT IN would drop
		// them, because a comparison with NULL is never true.
		String filter = "contactId IN (SELECT memberUserId FROM MsgMember WHERE appId=? AND userId=?"
				+ " AND IFNULL(memberType,'') NOT IN ('share','praise')) AND status NOT IN ('0','d') AND userId=?";
		return readList( query( context, CONTENT_URI, PROJECTION_BASIC, filter,
				new String[]{appId, userId, userId}, "quanPin COLLATE NOCASE  ASC" ) );
	}
}
