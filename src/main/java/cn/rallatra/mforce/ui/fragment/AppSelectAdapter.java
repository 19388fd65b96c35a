package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.extend.school.report.SchoolAppGroup;

/**
 * The header of an app group in the app selection: its name and how many apps it shows.
 */
final class AppSelectAdapter implements SectionLabeler<SchoolAppGroup> {

    @Override
    public String getLabel(SchoolAppGroup group) {
        String name = group.getName() != null ? group.getName() : "";
        return group.getCount() > 0 ? name + " (" + group.getCount() + ")" : name;
    }
}
