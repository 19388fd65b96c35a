/*
 * Holds up to three strings as request params for FriendRequester. The single-id requests fill
 * only the first, while updatePair fills the second and third and leaves the first null.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TripleHolder;

public final class TriplePayload implements TripleHolder {
	private String mFirst;
	private String mSecond;
	private String mThird;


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

	@Override
	public String getThird() {
		return mThird;
	}

	public void setThird(String v) {
		mThird = v;
	}
	
}
