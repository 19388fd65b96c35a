package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A member of a group: the contact and its relation (ContactRelation row) to the group.
 */
public final class GroupMember {

    private static final String[] COLUMNS = {"Contact.contactId", "Contact.name", "Contact.avatar", "Contact.type",
            "ContactRelation.relationId"};
    private static final String SELECTION = "ContactRelation.parentContactId=? AND ContactRelation.userId=?"
            + " AND ContactRelation.status NOT IN ('0','d','h') AND Contact.contactId IS NOT NULL";

    private String contactId;
    private String name;
    private String avatar;
    private int typeCode;
    private String relationId;

    /**
     * The members of a group by name; null when none.
     */
    public static ArrayList<GroupMember> queryMembers(Context context, String groupId, String userId) {
        return readList(BaseDao.query(context, CompanyUri.CONTACT_WITH_RELATION, COLUMNS, SELECTION,
                new String[]{groupId, userId}, "Contact.quanPin COLLATE NOCASE ASC"));
    }

    /**
     * The contact as a member of the group, or null.
     */
    public static GroupMember query(Context context, String contactId, String groupId, String userId) {
        ArrayList<GroupMember> members = readList(BaseDao.query(context, CompanyUri.CONTACT_WITH_RELATION, COLUMNS,
                SELECTION + " AND ContactRelation.contactId=?", new String[]{groupId, userId, contactId}));
        return members != null ? members.get(0) : null;
    }

    private static ArrayList<GroupMember> readList(Cursor cursor) {
        ArrayList<GroupMember> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<GroupMember>();
            while (cursor.moveToNext()) {
                GroupMember member = new GroupMember();
                member.contactId = cursor.getString(0);
                member.name = cursor.getString(1);
                member.avatar = cursor.getString(2);
                member.typeCode = cursor.getInt(3);
                member.relationId = cursor.getString(4);
                list.add(member);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getRelationId() {
        return relationId;
    }
}
