/*
 * Loads contacts from Contact.listFromTable, filtered by grade ids and an optional class keyword,
 * always with appended set to true; the setters only store the filter, which queryItems reads on
 * each load.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ContactBaseLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.List;

public final class ClassFilterLoader extends ContactBaseLoader {

    public String classKeyword;

    public int[] gradeIds;

    public ClassFilterLoader(Context context, int direction, int orderType, String[] arguments, String sectionKey,
            String shortcut) {
        super(context, direction, orderType, arguments, true, sectionKey, shortcut);
    }

    public final void setClassKeyword(String key) {
        classKeyword = key;
    }

    public final void setGradeIds(int[] ids) {
        gradeIds = ids;
    }

    @Override
    protected List<Contact> queryItems() {
        // Without grade ids the query uses the single id 1, and that default stays in gradeIds for
        // later loads.
        if (gradeIds == null) {
            gradeIds = new int[] {
                1
            };
        }
        return Contact.listFromTable(getContext(), gradeIds, classKeyword, getUserId());
    }
}
