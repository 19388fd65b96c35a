package cn.rallatra.mforce.extend.school.api;

/**
 * Path ids for FootprintRequest. Which of them are used depends on the action.
 */
public interface FootprintParams {

	/**
	 * @return the fromId
	 */
	public String getFromId();

	/**
	 * @return the companyId
	 */
	public String getCompanyId();

	/**
	 * @return the targetId
	 */
	public String getTargetId();

}
