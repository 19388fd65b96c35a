package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.GradeRequest;

/**
 * Sends GradeManager's requests: 4608 a class's report of a term, 4609 a grade's latest report,
 * 4610 a child's report, 4611 the reports of the other classes (GradeRequest's actions 1 to 4).
 */
final class GradeManagerDispatcher extends GradeRequest {

    /** Made by the manager that gets the answers (through each request's callback). */
    GradeManagerDispatcher(GradeManager manager) {
    }

    @Override
    protected final int getActionIndex(int action, ResponseHeader header) {
        switch (action) {
            case 4608:
                return 1;
            case 4609:
                return 2;
            case 4610:
                return 3;
            case 4611:
                return 4;
        }
        return super.getActionIndex(action, header);
    }
}
