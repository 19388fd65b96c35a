/*
 * An OrgUser that adds the teacher's organisations, positions in them, classes and courses, each
 * held as a single string. All four have setters only, so this class never reads these values
 * back.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class TeacherUser extends OrgUser {
    private String belongsOrgs;

    private String belongsOrgsPositions;

    private String teacherClasses;

    private String teacherCourses;

    public final void setBelongsOrgs(String belongsOrgs) {
        this.belongsOrgs = belongsOrgs;
    }

    public final void setBelongsOrgsPositions(String belongsOrgsPositions) {
        this.belongsOrgsPositions = belongsOrgsPositions;
    }

    public final void setTeacherClasses(String teacherClasses) {
        this.teacherClasses = teacherClasses;
    }

    public final void setTeacherCourses(String teacherCourses) {
        this.teacherCourses = teacherCourses;
    }
}
