/*
 * Carries one ArchiveRecord as request params. ContactRequester.sendRecord wraps the record in it
 * for command 2050.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.ArchiveHolder;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;

final class DataPayload implements ArchiveHolder {
	private ArchiveRecord mRecord;

	@Override
	public ArchiveRecord getData() {
		return mRecord;
	}

	public void setData(ArchiveRecord v) {
		mRecord = v;
	}
}
