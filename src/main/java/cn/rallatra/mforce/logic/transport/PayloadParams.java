package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.SyncData;

/**
 * Params of a request whose body is a sync payload of users, relations and metadata.
 */
public interface PayloadParams {

    SyncData getPayload();
}
