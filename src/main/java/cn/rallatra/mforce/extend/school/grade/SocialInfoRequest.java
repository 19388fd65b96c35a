/*
 * Social request parameters whose setters and SocialParams getters use different names. key is
 * returned as the homepage user id, value as the social id and newKey as the scope.
 * SocialInfoManager relies on this mapping when it fills a request and later reads it back from
 * the response header.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.SocialParams;

final class SocialInfoRequest implements SocialParams {

	private String userId;
	private String key;
	private String value;
	private String newKey;
	final SocialInfoManager manager;

	private SocialInfoRequest(SocialInfoManager manager) {
		this.manager = manager;
	}

	SocialInfoRequest(SocialInfoManager manager, byte marker) {
		this(manager);
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setNewKey(String newKey) {
		this.newKey = newKey;
	}

	@Override
	public final String getHomepageUserId() {
		return this.key;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public final String getSocialId() {
		return this.value;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	@Override
	public final String getScope() {
		return this.newKey;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
