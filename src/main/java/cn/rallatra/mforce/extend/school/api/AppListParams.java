package cn.rallatra.mforce.extend.school.api;

/**
 * Inputs for AppListRequest action 2. The timestamp may be empty to leave it off the URL.
 */
public interface AppListParams {

	/**
	 * @return the companyId
	 */
	public String getCompanyId();

	/**
	 * 时间戳
	 */
	public String getTimestamp();

}
