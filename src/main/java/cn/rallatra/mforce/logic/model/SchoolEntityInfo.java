package cn.rallatra.mforce.logic.model;

import cn.rallatra.mforce.extend.school.report.ActionInfo;
import cn.rallatra.mforce.extend.school.report.Publisher;

/**
 * An entry of a school list, such as a message: shown with its icon, title and summary, filtered
 * by its code, and opened through its action.
 */
public interface SchoolEntityInfo {

    String getCode();

    int getCount();

    ActionInfo getSchoolClass();

    String getName();

    String getSummary();

    String getTitle();

    int getSize();

    String getDescription();

    Publisher getTerm();

    String getOwner();

    String getUrl();

    Publisher getCurrentTerm();

    String getIcon();
}
