package cn.rallatra.mforce.logic.transport;

/**
 * Params of a request keyed by two strings; either may be null when the request needs only one.
 */
public interface StringPairHolder {

    String getFirst();

    String getSecond();
}
