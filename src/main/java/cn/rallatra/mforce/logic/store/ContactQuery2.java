package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.rallatra.mforce.logic.model.RelationInfo;

/**
 * A relation between two contacts (ContactRelation row): the member in getUserId belongs to the
 * contact in getRelatedId, as a teacher to a class or a parent to a student; getName is the name
 * of the related contact. The static queries read contacts through those relations and through
 * the org a contact sits in (Contact.orgId). Contact types: 1 teacher, 2 department, 7 group, 11
 * class, 12 student, 13 parent.
 */
public final class ContactQuery2 {

    /** ContactRelation joined to the related (parent) contact. */
    private static final Uri RELATED_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "cr/parentUser");

    private static final String ACTIVE_RELATION = "ContactRelation.status NOT IN ('0','d','h')";
    private static final String ACTIVE = "status NOT IN ('0','d','h')";
    private static final String[] RELATION_COLUMNS = {"ContactRelation.contactId", "ContactRelation.parentContactId",
            "Contact.name"};
    private static final String[] CONTACT_COLUMNS = {"contactId", "name", "avatar", "type", "orgId"};

    private String userId;
    private String relatedId;
    private String name;

    /**
     * Every relation of the user's contacts; null when none.
     */
    public static ArrayList<ContactQuery2> list(Context context, String userId) {
        return readRelations(BaseDao.query(context, RELATED_URI, RELATION_COLUMNS,
                "ContactRelation.userId=? AND " + ACTIVE_RELATION, new String[]{userId}));
    }

    /**
     * The relations of a contact, each with the name of the contact it belongs to; null when
     * none.
     */
    public static ArrayList<ContactQuery2> queryContactRelations(Context context, String contactId, String userId) {
        return readRelations(BaseDao.query(context, RELATED_URI, RELATION_COLUMNS,
                "ContactRelation.contactId=? AND ContactRelation.userId=? AND " + ACTIVE_RELATION,
                new String[]{contactId, userId}));
    }

    /**
     * The students of a class, by name; null when none.
     */
    public static ArrayList<ContactQuery2> queryClassMembers(Context context, String classId, String userId) {
        Cursor cursor = BaseDao.query(context, CompanyUri.CONTENT_URI, new String[]{"contactId", "orgId", "name"},
                "orgId=? AND type=12 AND userId=? AND " + ACTIVE, new String[]{classId, userId},
                "quanPin COLLATE NOCASE ASC");
        return readRelations(cursor);
    }

    /**
     * The teacher's roles in the contacts of a type (such as classes): one a class, with the class
     * as group name and its relations' names, but a position's, as course names joined by ",";
     * null when none.
     */
    public static ArrayList<RelationInfo> queryRelations(Context context, String contactId, String userId, int type) {
        Cursor cursor = BaseDao.query(context, RELATED_URI,
                new String[]{"ContactRelation.parentContactId", "Contact.name", "Contact.orgId", "ContactRelation.relation",
                        "ContactRelation.status"},
                "ContactRelation.contactId=? AND ContactRelation.userId=? AND Contact.type=? AND " + ACTIVE_RELATION,
                new String[]{contactId, userId, String.valueOf(type)});
        // one role a contact, its courses joined by ","
        LinkedHashMap<String, String[]> roles = new LinkedHashMap<String, String[]>();
        while (cursor != null && cursor.moveToNext()) {
            String course = "position".equals(cursor.getString(4)) || cursor.getString(3) == null ? "" : cursor.getString(3);
            String[] role = roles.get(cursor.getString(0));
            if (role == null) {
                roles.put(cursor.getString(0), new String[] {cursor.getString(1), cursor.getString(2), course});
            } else if (course.length() > 0) {
                role[2] = role[2].length() > 0 ? role[2] + "," + course : course;
            }
        }
        BaseDao.closeCursor(cursor);
        ArrayList<RelationInfo> list = roles.isEmpty() ? null : new ArrayList<RelationInfo>();
        for (Map.Entry<String, String[]> role : roles.entrySet()) {
            list.add(new RelationInfo(role.getKey(), role.getValue()[0], role.getValue()[1], role.getValue()[0],
                    role.getValue()[2]));
        }
        return list;
    }

    /**
     * Whether the contact belongs to a contact of the type.
     */
    public static boolean hasType(Context context, String contactId, String type, String userId) {
        return BaseDao.exists(BaseDao.query(context, RELATED_URI, new String[]{"ContactRelation._id"},
                "ContactRelation.contactId=? AND Contact.type=? AND ContactRelation.userId=? AND " + ACTIVE_RELATION,
                new String[]{contactId, type, userId}));
    }

    /**
     * Whether the member belongs to the group, and so may write to it.
     */
    public static boolean canSendMessage(Context context, String memberId, String groupId, String userId) {
        return BaseDao.exists(BaseDao.query(context, ContactCheckContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "contactId=? AND parentContactId=? AND userId=? AND " + ACTIVE, new String[]{memberId, groupId, userId}));
    }

    /**
     * The contacts of a type that belong to the contact or that it belongs to, through a relation
     * or as the org they sit in, or the child that a parent's relation names (info); null when none.
     */
    public static ArrayList<Contact> queryContacts(Context context, String contactId, int type, String userId) {
        return readContacts(BaseDao.query(context, CompanyUri.CONTENT_URI, CONTACT_COLUMNS,
                "type=? AND userId=? AND " + ACTIVE + " AND " + related(),
                new String[]{String.valueOf(type), userId, contactId, contactId, userId, contactId, userId, contactId, userId},
                "quanPin COLLATE NOCASE ASC"));
    }

    /**
     * The contact's classes (whose students the class pickers choose), with a name containing text
     * unless text is null; null when none.
     */
    public static ArrayList<Contact> listContacts(Context context, String contactId, String userId, String text) {
        String selection = "type=11 AND userId=? AND " + ACTIVE + " AND " + related();
        String[] args = {userId, contactId, contactId, userId, contactId, userId, contactId, userId};
        if (text != null) {
            selection += " AND name LIKE ?";
            args = new String[]{userId, contactId, contactId, userId, contactId, userId, contactId, userId, BaseDao.likeArg(text)};
        }
        return readContacts(BaseDao.query(context, CompanyUri.CONTENT_URI, CONTACT_COLUMNS, selection, args,
                "quanPin COLLATE NOCASE ASC"));
    }

    /**
     * The user's contacts of a type whose name contains text; null when none.
     */
    public static ArrayList<Contact> searchByName(Context context, String contactId, String userId, String text,
                                                  int type) {
        return readContacts(BaseDao.query(context, CompanyUri.CONTENT_URI, CONTACT_COLUMNS,
                "type=? AND userId=? AND " + ACTIVE + " AND name LIKE ?",
                new String[]{String.valueOf(type), userId, BaseDao.likeArg(text)}, "quanPin COLLATE NOCASE ASC"));
    }

    /**
     * Maps each contact of parentType to the ids of the contacts of childType under it, by org or
     * by relation.
     */
    public static HashMap<String, ArrayList<String>> getChildIdsByParent(Context context, String userId,
                                                                         String parentType, String childType) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        String parents = " IN (SELECT contactId FROM Contact WHERE type=? AND userId=? AND " + ACTIVE + ")";
        collect(map, BaseDao.query(context, CompanyUri.CONTENT_URI, new String[]{"orgId", "contactId"},
                "type=? AND userId=? AND " + ACTIVE + " AND orgId" + parents,
                new String[]{childType, userId, parentType, userId}));
        collect(map, BaseDao.query(context, CompanyUri.CONTACT_WITH_RELATION,
                new String[]{"ContactRelation.parentContactId", "ContactRelation.contactId"},
                "Contact.type=? AND ContactRelation.userId=? AND " + ACTIVE_RELATION
                        + " AND ContactRelation.parentContactId" + parents,
                new String[]{childType, userId, parentType, userId}));
        return map;
    }

    /**
     * Maps each contact of the group types to the ids of its members of memberType.
     */
    public static HashMap<String, ArrayList<String>> loadGroupMembers(Context context, String userId,
                                                                      String memberType, String[] groupTypes) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        if (groupTypes == null || groupTypes.length == 0) {
            return map;
        }
        StringBuilder selection = new StringBuilder("Contact.type=? AND ContactRelation.userId=? AND ")
                .append(ACTIVE_RELATION).append(" AND ContactRelation.parentContactId IN (SELECT contactId FROM Contact WHERE type");
        BaseDao.appendInClause(groupTypes.length, selection);
        selection.append(" AND userId=?)");
        String[] args = new String[groupTypes.length + 3];
        args[0] = memberType;
        args[1] = userId;
        System.arraycopy(groupTypes, 0, args, 2, groupTypes.length);
        args[args.length - 1] = userId;
        collect(map, BaseDao.query(context, CompanyUri.CONTACT_WITH_RELATION,
                new String[]{"ContactRelation.parentContactId", "ContactRelation.contactId"}, selection.toString(), args));
        return map;
    }

    /**
     * The ids of the members of the given types of the orgs, by relation; null when none.
     */
    public static ArrayList<String> queryMemberIds(Context context, String[] orgIds, String userId, int[] types) {
        if (orgIds == null || orgIds.length == 0 || types == null || types.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder("ContactRelation.userId=? AND ").append(ACTIVE_RELATION)
                .append(" AND ContactRelation.parentContactId");
        BaseDao.appendInClause(orgIds.length, selection);
        selection.append(" AND Contact.type");
        BaseDao.appendInClause(types.length, selection);
        String[] args = new String[1 + orgIds.length + types.length];
        args[0] = userId;
        System.arraycopy(orgIds, 0, args, 1, orgIds.length);
        for (int i = 0; i < types.length; i++) {
            args[1 + orgIds.length + i] = String.valueOf(types[i]);
        }
        return BaseDao.toStringList(BaseDao.query(context, CompanyUri.CONTACT_WITH_RELATION,
                new String[]{"DISTINCT ContactRelation.contactId"}, selection.toString(), args), false);
    }

    private static String related() {
        return "(orgId=? OR contactId IN (SELECT parentContactId FROM ContactRelation WHERE contactId=? AND userId=?)"
                + " OR contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=?)"
                + " OR contactId IN (SELECT info FROM ContactRelation WHERE contactId=? AND userId=?))";
    }

    private static void collect(HashMap<String, ArrayList<String>> map, Cursor cursor) {
        while (cursor != null && cursor.moveToNext()) {
            String parentId = cursor.getString(0);
            ArrayList<String> children = map.get(parentId);
            if (children == null) {
                children = new ArrayList<String>();
                map.put(parentId, children);
            }
            String childId = cursor.getString(1);
            if (!children.contains(childId)) {
                children.add(childId);
            }
        }
        BaseDao.closeCursor(cursor);
    }

    private static ArrayList<ContactQuery2> readRelations(Cursor cursor) {
        ArrayList<ContactQuery2> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<ContactQuery2>();
            while (cursor.moveToNext()) {
                ContactQuery2 relation = new ContactQuery2();
                relation.userId = cursor.getString(0);
                relation.relatedId = cursor.getString(1);
                relation.name = cursor.getString(2);
                list.add(relation);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    private static ArrayList<Contact> readContacts(Cursor cursor) {
        ArrayList<Contact> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContactId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setAvatar(cursor.getString(2));
                contact.setType(cursor.getInt(3));
                contact.setOrgId(cursor.getString(4));
                list.add(contact);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public String getUserId() {
        return userId;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public String getName() {
        return name;
    }
}
