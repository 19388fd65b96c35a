/*
 * SectionedClassLoader that appends the contacts related to one user through relations "1" and "2"
 * for the current role type.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public final class TeacherAndStudentLoader extends SectionedClassLoader {

    private Context context;

    private String userId;

    public TeacherAndStudentLoader(Context context, int direction, String[] arguments, String sectionKey, String shortcut) {
        super(context, 1, direction, arguments, true, sectionKey, shortcut);
        this.context = context;
        // The shortcut argument doubles as that user id.
        userId = shortcut;
    }

    @Override
    protected List<Contact> queryItems() {
        List<Contact> result = super.queryItems();
        // These contacts are added after the role-13 masking in SectionedClassLoader.queryItems
        // has run, so that masking does not apply to them.
        List<Contact> childAndTeachers = Contact.listWithRelation(context, userId,
                new String[] {
                        "1", "2"
                }, UserRole.getRoleType());
        if (null != childAndTeachers && !childAndTeachers.isEmpty()) {
            if (null == result) {
                result = new ArrayList<Contact>();
            }
            result.addAll(childAndTeachers);
        }

        return result;
    }
}
