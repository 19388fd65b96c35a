/*
 * Parameter holder that exposes its setters' values under the CommonNumberParams getter names.
 * className is returned as the type, teacherName as the owner id, count as the page number, title
 * as the keyword and role as the body.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.CommonNumberParams;
import cn.rallatra.mforce.extend.school.report.AppCatalog;

final class SchoolContactItem implements CommonNumberParams {

	private String className;
	private String teacherName;
	private int count;
	private String title;
	private AppCatalog role;
	/**
	 * Manager passed in at construction; this class only stores it.
	 */
	final FollowerManager manager;

	private SchoolContactItem(FollowerManager manager) {
		this.manager = manager;
	}

	/**
	 * The byte argument is unused and only selects this package-visible constructor.
	 */
	SchoolContactItem(FollowerManager manager, byte marker) {
		this(manager);
	}

	@Override
	public final String getType() {
		return this.className;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setRole(AppCatalog role) {
		this.role = role;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	@Override
	public final String getOwnerId() {
		return this.teacherName;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	@Override
	public final int getPageNo() {
		return this.count;
	}

	public final void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	@Override
	public final String getKeyword() {
		return this.title;
	}

	@Override
	public final AppCatalog getBody() {
		return this.role;
	}
}
