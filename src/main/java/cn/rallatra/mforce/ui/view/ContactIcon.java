package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.ImageUtils2;

/**
 * A contact's avatar. Groups (types 2, 7 and 11) show their group picture, everyone else a
 * person picture; without an avatar the type's default drawable shows.
 */
public class ContactIcon extends ImageView {

    private int contactType;
    private String contactId;
    private String avatar;

    public ContactIcon(Context context) {
        super(context);
    }

    public ContactIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the avatar of the contact of this type and id. */
    public void setContact(int type, String id, String avatar) {
        this.contactType = type;
        this.contactId = id;
        this.avatar = avatar;
        if (isGroupType(type)) {
            ImageUtils2.loadGroupAvatar(this, type, avatar);
        } else {
            ImageUtils2.loadPersonIcon(this, avatar, 1);
        }
    }

    /** Shows the default picture of a person without an avatar. */
    public void setDefault() {
        setContact(0, null, null);
    }

    /** Marks the icon with a read status; this icon shows none, ReadFlagContactIcon does. */
    public void setReadStatus(String status) {
    }

    public final int getContactType() {
        return contactType;
    }

    public final String getContactId() {
        return contactId;
    }

    public final String getAvatar() {
        return avatar;
    }

    static boolean isGroupType(int type) {
        return type == 2 || type == 7 || type == 11;
    }
}
