package cn.rallatra.mforce.logic.transport;

/**
 * Params of a request keyed by one string (an id or a code).
 */
public interface StringHolder {

    String getValue();
}
