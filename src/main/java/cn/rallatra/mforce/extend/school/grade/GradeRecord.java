package cn.rallatra.mforce.extend.school.grade;

/**
 * One grade message of the store as GradeManager reads it (its report preview and the message's
 * columns) and GradeRow shows it: the message's summary names the row; the ranks are shown against
 * their totals (rank of totalCount, class rank of the class's students, grade rank of the grade's
 * students, the students who sat the exam of totalCount).
 */
final class GradeRecord {

    private Integer factCount;
    private Integer classStudentCount;
    private String avgScore;
    private String rank;
    private Integer gradeStudentCount;
    private String score;
    private Integer classCount;
    private Integer totalCount;
    private String type;
    private String gradeRank;
    private String classRank;
    private String msgId;
    private String behaviorId;
    private int localStatus;
    private String summary;
    private String extensionType;

    /** Made by the manager that reads the record. */
    GradeRecord(GradeManager manager) {
    }

    void setFactCount(Integer factCount) {
        this.factCount = factCount;
    }

    void setClassStudentCount(Integer classStudentCount) {
        this.classStudentCount = classStudentCount;
    }

    void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    void setRank(String rank) {
        this.rank = rank;
    }

    void setGradeStudentCount(Integer gradeStudentCount) {
        this.gradeStudentCount = gradeStudentCount;
    }

    void setScore(String score) {
        this.score = score;
    }

    void setClassCount(Integer classCount) {
        this.classCount = classCount;
    }

    void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    void setType(String type) {
        this.type = type;
    }

    void setGradeRank(String gradeRank) {
        this.gradeRank = gradeRank;
    }

    void setClassRank(String classRank) {
        this.classRank = classRank;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    void setSummary(String summary) {
        this.summary = summary;
    }

    void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    String getName() {
        return summary;
    }

    String getSummary() {
        return summary;
    }

    String getAverageScore() {
        return avgScore;
    }

    String getScore() {
        return score;
    }

    /** The rank the report gives (class or grade rank, by the report's type). */
    String getRankName() {
        return rank;
    }

    /** What the rank is out of. */
    Integer getRankNumber() {
        return totalCount;
    }

    Integer getGradeRankNumber() {
        return gradeStudentCount;
    }

    /** How many sat the exam. */
    Integer getExamCount() {
        return factCount;
    }

    String getClassRankName() {
        return classRank;
    }

    Integer getClassTotal() {
        return classStudentCount;
    }

    String getGradeRankName() {
        return gradeRank;
    }

    Integer getGradeTotal() {
        return gradeStudentCount;
    }

    /** The report's type (GradeRow's class column). */
    String getClassName() {
        return type;
    }

    /** The report's type (GradeRow's course column). */
    String getCourseName() {
        return type;
    }

    /** The message's extension type. */
    String getRemark() {
        return extensionType;
    }

    /** The message's local status. */
    int getRowId() {
        return localStatus;
    }
}
