package cn.rallatra.mforce.extend.school.api;

/**
 * 专有微博接口查询所需的参数接口
 * 
 */
public interface SocialParams {

	/**
	 * @return 微博ID
	 */
	public String getSocialId();

	/**
	 * @return 用户ID
	 */
	public String getHomepageUserId();

	/**
	 * @return 用于区分微博所属类型
	 */
	public String getScope();
	
}
