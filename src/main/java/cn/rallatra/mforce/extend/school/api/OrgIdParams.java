/*
 * Supplies the organization id used in OrgRequest's listing URLs for actions 0, 1, 4 and 5.
 */
package cn.rallatra.mforce.extend.school.api;

public interface OrgIdParams {
	
	public String getOrgId();

}
