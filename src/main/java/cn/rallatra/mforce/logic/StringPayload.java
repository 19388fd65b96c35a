/*
 * Holds a single string as request params. In ContactRequester only sendRemove uses it.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.StringHolder;

final class StringPayload implements StringHolder {
	private String mValue;

	@Override
	public String getValue() {
		return mValue;
	}

	public void setValue(String v) {
		mValue = v;
	}
}
