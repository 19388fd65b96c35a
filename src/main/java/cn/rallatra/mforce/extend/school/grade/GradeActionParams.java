package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.GradeParams;

/**
 * The ids of one GradeManager request: whose report (userId) and which one (school or class,
 * term, grade). GradeManager stores the answer under the key these ids make; the request's path
 * takes the school or class id as its class.
 */
final class GradeActionParams implements GradeParams {

    private String userId;
    private String schoolId;
    private String gradeId;
    private String termId;

    /** Made by the manager whose request it names. */
    GradeActionParams(GradeManager manager) {
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    String getSchoolId() {
        return schoolId;
    }

    void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    void setTermId(String termId) {
        this.termId = termId;
    }

    @Override
    public String getClassId() {
        return schoolId;
    }

    @Override
    public String getGradeId() {
        return gradeId;
    }

    @Override
    public String getTermId() {
        return termId;
    }
}
