package cn.rallatra.mforce.extend.school.api;

/**
 * Ids for GradeRequest paths. Action 2 uses only gradeId and action 4 only classId.
 */
public interface GradeParams {

	/**
	 * @return the classId
	 */
	public String getClassId();

	/**
	 * @return the gradeId
	 */
	public String getGradeId();

	/**
	 * @return the termId
	 */
	public String getTermId();

}
