/*
 * Holds score summary figures: an id, ranks, averages, student and class counts, a score and a
 * list of ScoreReport entries, all parsed from JSON. Getters expose every field except id, name
 * and reportCards.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.List;

public class GradeSummary {
    private static final String TAG = "GradeSummary";
    private Long id;
    /**
     * Ranks and scores are Strings, so they come back without numeric conversion. The count fields
     * are boxed Integers that stay null when the JSON omits them.
     */
    private String rank;
    private Integer totalCount;
    private String avgScore;
    private Integer gradeStudentCount;
    private String classRank;
    private String gradeRank;
    private Integer classStudentCount;
    private Integer classCount;
    private Integer factCount;
    private String type;
    private String name;
    private String score;
    private List<ScoreReport> reportCards;

    /**
     * Logs under TAG and returns null when Gson throws, so callers must check the result.
     */
    public static GradeSummary parse(String gradeSummary) {
        GradeSummary resp = null;
        try {
            resp = JsonUtils.getGson().fromJson(gradeSummary, GradeSummary.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return resp;
    }

    public final Integer getTotalCount() {
        return totalCount;
    }

    public final Integer getClassStudentCount() {
        return classStudentCount;
    }

    public final String getAvgScore() {
        return avgScore;
    }

    public final String getRank() {
        return rank;
    }

    public final Integer getGradeStudentCount() {
        return gradeStudentCount;
    }

    public final String getClassRank() {
        return classRank;
    }

    public final String getGradeRank() {
        return gradeRank;
    }

    public final String getScore() {
        return score;
    }

    public final Integer getClassCount() {
        return classCount;
    }

    public final Integer getFactCount() {
        return factCount;
    }

    public final String getType() {
        return type;
    }
}
