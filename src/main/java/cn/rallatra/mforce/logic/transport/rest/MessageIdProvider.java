package cn.rallatra.mforce.logic.transport.rest;

/**
 * Params of a request about one message.
 */
public interface MessageIdProvider {

    String getMsgId();
}
