/*
 * Plain data holder for one student's row in a ranking, carrying class and grade statistics beside
 * the student's own score and rank. It has no logic, and only stuId, name, score and rank have
 * setters, so nothing in this class writes the other fields.
 */
package cn.rallatra.mforce.extend.school.report;

public final class StudentRankItem {

	private String type;
	private String stuId;
	private String name;
	private String score;
	private String rank;
	private String course;
	
	/**
	 * Counts are Integer, so an unset count is null rather than 0 and must be checked before
	 * unboxing.
	 */
	private Integer classCount;
	private String classRank;
	/**
	 * Scores, averages and ranks are held as strings, so comparing or summing them needs an
	 * explicit numeric parse first.
	 */
	private String avgScore;
	private String classAvgScore;
	private String classMaxScore;
	private String gradeRank;
	private String gradeAvgScore;
	private Integer gradeStudentCount;
	private Integer classStudentCount;
    
	public final String getClassMaxScore() {
		return classMaxScore;
	}

	public final void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public final String getType() {
		return type;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getClassRank() {
		return classRank;
	}

	public final void setScore(String score) {
		this.score = score;
	}

	public final String getGradeAvgScore() {
		return gradeAvgScore;
	}

	public final void setRank(String rank) {
		this.rank = rank;
	}

	public final String getClassAvgScore() {
		return classAvgScore;
	}

	public final String getAvgScore() {
		return avgScore;
	}

	public final String getGradeRank() {
		return gradeRank;
	}

	public final Integer getClassStudentCount() {
		return classStudentCount;
	}

	public final Integer getGradeStudentCount() {
		return gradeStudentCount;
	}

	public final Integer getClassCount() {
		return classCount;
	}

	public final String getCourse() {
		return course;
	}

	public final String getStuId() {
		return stuId;
	}

	public final String getName() {
		return name;
	}

	public final String getScore() {
		return score;
	}

	public final String getRank() {
		return rank;
	}
}
