package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.RecordList;

/**
 * Params of a request whose body is a batch of records.
 */
public interface RecordListHolder {

    RecordList getList();
}
