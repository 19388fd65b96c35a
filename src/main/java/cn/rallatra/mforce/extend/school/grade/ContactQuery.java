/*
 * Carries the organization and member ids for a contact-info query; only the organization id is
 * exposed, through the OrgIdParams getter.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.OrgIdParams;

public final class ContactQuery implements OrgIdParams {

	private String memberId;
	private String orgId;

	@Override
	public final String getOrgId() {
		return this.orgId;
	}

	public final void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public final void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
