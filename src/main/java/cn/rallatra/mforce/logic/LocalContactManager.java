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
}
