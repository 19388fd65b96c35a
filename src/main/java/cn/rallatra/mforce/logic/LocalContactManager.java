package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's own contacts (the system's contacts provider): their groups, which a user picks
 * from when he adds people to the school.
 */
public final class LocalContactManager extends ContextHolder {

    /** One contact of the device: its id, name and phone number. */
    public static final class ContactEntity {
        private final long id;
        private final String name;
        private final String phone;

        public ContactEntity(long id, String name, String phone) {
            this.id = id;
            this.name = name;
            this.phone = phone;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    public LocalContactManager(Context context) {
        super(context);
    }

    /**
     * The visible groups of the device's contacts, by title; an empty list when there are none
     * or the contacts can't be read. The list may be changed by the caller.
     */
    public final List<LocalContact> getContacts() {
        List<LocalContact> groups = new ArrayList<LocalContact>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                    new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                    ContactsContract.Groups.GROUP_VISIBLE + "=? AND " + ContactsContract.Groups.DELETED + "=?",
                    new String[] {"1", "0"}, ContactsContract.Groups.TITLE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                LocalContact group = new LocalContact();
                group.setId(cursor.getLong(0));
                group.setName(cursor.getString(1));
                groups.add(group);
            }
        } catch (RuntimeException e) {
            // without the permission to read contacts there are no groups to offer
            groups.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * The device's contacts that have a phone number, by name: those of one group, or all of
     * them for group -1; one entry (the first number) per contact. Empty when they can't be read.
     */
    public final ArrayList<ContactEntity> getGroupMembers(long groupId) {
        ArrayList<ContactEntity> members = new ArrayList<ContactEntity>();
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] args = null;
            if (groupId != -1L) {
                cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID},
                        ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
                        new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                String.valueOf(groupId)}, null);
                StringBuilder in = new StringBuilder();
                while (cursor != null && cursor.moveToNext()) {
                    in.append(in.length() == 0 ? "?" : ",?");
                    ids.add(cursor.getString(0));
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (ids.isEmpty()) {
                    return members;
                }
                selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + in + ")";
                args = ids.toArray(new String[ids.size()]);
            }
            cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    selection, args, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            ArrayList<Long> seen = new ArrayList<Long>();
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (!seen.contains(id)) {
                    seen.add(id);
                    members.add(new ContactEntity(id, cursor.getString(1), cursor.getString(2)));
                }
            }
        } catch (RuntimeException e) {
            // without the permission to read contacts there is no one to offer
            members.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }
}
