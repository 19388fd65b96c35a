/*
 * Supplies the mailbox id for URLs and the manager list that the add and delete calls post.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.mforce.extend.school.report.ManagerListResp;

/**
 * 信箱管理接口查询数据
 * 
 */
public interface MailboxManagerParams {

	/**
	 * @return 信箱ｉｄ
	 */
	public String getMailboxId();

	public ManagerListResp getBody();
	


}
