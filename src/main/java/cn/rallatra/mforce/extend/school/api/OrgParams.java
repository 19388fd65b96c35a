/*
 * Supplies the member data that OrgRequest wraps and sends when adding or modifying.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.mforce.extend.school.report.JsonData;

public interface OrgParams {
	
	public JsonData getMember();

}
