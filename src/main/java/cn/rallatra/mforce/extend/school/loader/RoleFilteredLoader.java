/*
 * Filterable contact loader that, when the current role type is 13, blanks the names and mobiles
 * of type-13 contacts and the mobiles of type-1 contacts, and changes how the shortcut matches
 * those two types. For any other role, loading and matching are left to the base loader.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.FilterableContactLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.List;

public final class RoleFilteredLoader extends FilterableContactLoader {

    private final int role;

    public RoleFilteredLoader(Context context, int direction, String[] arguments, boolean appended, String sectionKey,
            String shortcut) {
        super(context, direction, arguments, appended, sectionKey, shortcut);
        // The role is read once here, so a role change after construction does not affect this
        // loader.
        role = UserRole.getRoleType();
    }

    @Override
    protected List<Contact> queryItems() {
        List<Contact> original = super.queryItems();
        if (role == 13) {
            if (null != original && !original.isEmpty()) {
                int type;
                for (Contact item : original) {
                    type = item.getType();
                    // Contacts are changed in place on the list the base query returned.
                    if (13 == type) {
                        item.setName(null);
                        item.setMobile(null);
                    } else if (1 == type) {
                        item.setMobile(null);
                    }
                }
            }
        }

        return original;
    }

    @Override
    protected boolean matches(Contact data, String shortcut) {
        boolean isMatch = true;
        // Example for role 13: a type-13 contact matches only by position, so shortcut "ab"
        // matches position "lab"; a type-1 contact matches by name or by lower-cased quanPin.
        // shortcut must not be null on these paths, because String.contains and toLowerCase throw
        // on null.
        if (role == 13 && null != data) {
            int type = data.getType();
            if (13 == type) {
                String position = data.getPosition();
                isMatch = position != null && position.contains(shortcut);
            } else if (1 == type) {
                String name = data.getName();
                if (name != null && name.contains(shortcut)) {
                    isMatch = true;
                } else {
                    String pinyin = data.getQuanPin();
                    if (null != pinyin) {
                        pinyin = pinyin.toLowerCase();
                    }
                    // shortcut is lower-cased as well, so case does not affect the pinyin match.
                    isMatch = pinyin != null && pinyin.contains(shortcut.toLowerCase());
                }
            } else {
                isMatch = super.matches(data, shortcut);
            }
        } else
            isMatch = super.matches(data, shortcut);

        return isMatch;
    }

}
