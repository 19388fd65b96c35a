/*
 * Supplies the path segments and POST body that CommonNumberRequest reads for its five actions.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.mforce.extend.school.report.AppCatalog;

public interface CommonNumberParams {
	
    public String getType();
    
	public String getOwnerId();

	public int getPageNo();

	public String getKeyword();
	
	public AppCatalog getBody();
	
    
}
