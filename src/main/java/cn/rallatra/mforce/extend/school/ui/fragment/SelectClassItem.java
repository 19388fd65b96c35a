package cn.rallatra.mforce.extend.school.ui.fragment;

import java.util.ArrayList;

/**
 * One class id and its chosen member ids, converted to and from JSON by Gson through
 * SelectClassInfo.
 */
public final class SelectClassItem {
	private String classId;
	private ArrayList<String> memberIds;

	/**
	 * Get the classId.
	 *
	 * @return The class id.
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * Set the classId.
	 *
	 * @param classId the classId to set
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * Set the memberIds.
	 *
	 * @param memberIds the memberIds to set
	 */
	public void setMemberIds(ArrayList<String> memberIds) {
		this.memberIds = memberIds;
	}

	/**
	 * Get the memberIds.
	 *
	 * @return The member ids.
	 */
	public ArrayList<String> getMemberIds() {
		return memberIds;
	}
}
