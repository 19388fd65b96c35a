/*
 * Carries a RecordList as request params. FriendRequester.setMemberIds fills it with one batch
 * before submitting command 1029.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.RecordListHolder;
import cn.rallatra.mforce.logic.transport.data.RecordList;

public final class RecordListPayload implements RecordListHolder {
	private RecordList list;

	@Override
	public RecordList getList() {
		return list;
	}

	public void setList(RecordList v) {
		list = v;
	}
	
}
