/*
 * Supplies the class id that OrgRequest action 6 places in the dismissClass URL.
 */
package cn.rallatra.mforce.extend.school.api;

public interface DismissClassParams {
	
	public String getClassId();

}
