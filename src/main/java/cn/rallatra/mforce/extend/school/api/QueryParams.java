/*
 * Supplies the key, timestamp and v1/v2 switch that AppListRequest action 1 reads.
 */
package cn.rallatra.mforce.extend.school.api;

/**
 * 查询接口
 * 
 */
public interface QueryParams {

	public String getQueryKey();

	public String getTimestamp();

	/**
	 * 是否是老接口查询
	 */
	public boolean isLegacyQuery();

}
