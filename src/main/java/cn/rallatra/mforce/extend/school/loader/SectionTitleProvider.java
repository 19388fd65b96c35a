/*
 * Section-title provider, implementing the framework interface of the same name, that turns a
 * numeric key into a title taken from a supplied list.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class SectionTitleProvider implements cn.rallatra.android.framework.ui.section.SectionTitleProvider {

    private Context context;

    private ArrayList<String> titles;

    public SectionTitleProvider(Context context, ArrayList<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    /* (non-Javadoc)
     * @see cn.rallatra.android.framework.ui.section.SectionTitleProvider#getSectionTitle(java.lang.Object, java.lang.String, java.lang.String)
     */
    @Override
    public String getSectionTitle(Object data, String keyCode, String pinyinKey) {
        // pinyinKey must parse as an integer: 9999 maps to the "other class" string and any other
        // value indexes titles, so "2" gives titles.get(2).
        int tmp = Integer.parseInt(pinyinKey);
        return tmp == 9999 ? context.getString(R.string.school_contact_list_other_class) : titles.get(tmp);
    }

}
