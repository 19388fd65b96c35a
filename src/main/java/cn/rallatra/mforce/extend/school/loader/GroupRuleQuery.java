/*
 * TableQuery subclass bound to the "groupRule" table; it passes the school id, user id and record
 * type straight to TableQuery.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

public final class GroupRuleQuery extends TableQuery {

    private static final String[] COLUMNS = new String[] {
        "cgId", "fromUserId",
        "localStatus", "Statictics.unreadCount"
    };

    public GroupRuleQuery(Context context, String schoolId, String userId, String recordType) {
        super(context, schoolId, userId, recordType);
    }

    @Override
    protected String getTableName() {
        return "groupRule";
    }
}
