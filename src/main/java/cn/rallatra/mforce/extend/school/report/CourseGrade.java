/*
 * Holds a course name with a grade id and grade name. Setters fill it, toJsonString serializes it
 * and parse rebuilds it from that JSON.
 */
package cn.rallatra.mforce.extend.school.report;

import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.JsonUtils;

public class CourseGrade {
    private String courseName;
    private String gradeId;
    private String gradeName;

    /**
     * The argument is the whole JSON text, whatever its parameter name says. Only
     * JsonSyntaxException is caught, which prints the stack trace and returns null; any other
     * exception from Gson reaches the caller.
     */
    public static CourseGrade parse(String courseName) {
        CourseGrade resp = null;
        try {
            resp = JsonUtils.getGson().fromJson(courseName, CourseGrade.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return resp;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, CourseGrade.class);
    }

    public final void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public final void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public final void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public final String getCourseName() {
        return courseName;
    }

    public final String getGradeName() {
        return gradeName;
    }

    public final String getGradeId() {
        return gradeId;
    }
}
