/*
 * Holds two strings as request params for ContactRequester. sendContact fills only the first,
 * sendQuery only the second and sendContactPair both.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.StringPairHolder;

final class TwoStringPayload implements StringPairHolder {
	private String mFirst;
	private String mSecond;

	@Override
	public String getFirst() {
		return mFirst;
	}

	public void setFirst(String v) {
		mFirst = v;
	}

	@Override
	public String getSecond() {
		return mSecond;
	}

	public void setSecond(String v) {
		mSecond = v;
	}
	
}
