/*
 * Score table response extending BaseResp with student rows, column titles and data keys, the
 * class rank, and class and grade average and maximum scores. setRows can replace the rows.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

public final class ScoreTable extends BaseResp {
    /**
     * Has no getter, unlike the other fields.
     */
    private Integer totalCount;
    private Integer classRank;
    private List<StudentRankItem> rows;
    private List<String> tableTitle;
    /**
     * The maximum and average scores are Strings, passed through as the JSON gives them without
     * numeric parsing.
     */
    private String gradeMaxScore;
    private List<String> dataMapKey;
    private String classAvgScore;
    private String gradeAvgScore;
    private String classMaxScore;

    public final List<StudentRankItem> getRows() {
        return rows;
    }

    public final List<String> getTableTitle() {
        return tableTitle;
    }

    public final List<String> getDataMapKey() {
        return dataMapKey;
    }

    public final Integer getClassRank() {
        return classRank;
    }

    public final String getClassAvgScore() {
        return classAvgScore;
    }

    public final String getGradeAvgScore() {
        return gradeAvgScore;
    }

    public final String getGradeMaxScore() {
        return gradeMaxScore;
    }

    public final String getClassMaxScore() {
        return classMaxScore;
    }

    public final void setRows(List<StudentRankItem> rows) {
        this.rows = rows;
    }
}
