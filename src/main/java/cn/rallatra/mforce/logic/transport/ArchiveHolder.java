package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;

/**
 * Params of a request whose body is an archive record.
 */
public interface ArchiveHolder {

    ArchiveRecord getData();
}
