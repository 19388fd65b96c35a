package cn.rallatra.mforce.logic.transport.rest;

/**
 * Params of a request that carries the time of the last state the client has, or null.
 */
public interface TimestampProvider {

    String getTimestamp();
}
