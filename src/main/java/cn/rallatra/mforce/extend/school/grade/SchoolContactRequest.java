/*
 * Parameters for school-contact save and update requests. The contact JSON is exposed as the
 * OrgParams member, and SchoolContactManager reads the class id back when it stores the reply.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.OrgParams;
import cn.rallatra.mforce.extend.school.report.JsonData;

public final class SchoolContactRequest implements OrgParams {

	private JsonData contactInfo;
	private String classId;

	@Override
	public final JsonData getMember() {
		return this.contactInfo;
	}

	public final void setContactInfo(JsonData contactInfo) {
		this.contactInfo = contactInfo;
	}

	public final void setClassId(String classId) {
		this.classId = classId;
	}

	public final String getClassId() {
		return this.classId;
	}
}
