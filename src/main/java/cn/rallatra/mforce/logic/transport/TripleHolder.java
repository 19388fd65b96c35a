package cn.rallatra.mforce.logic.transport;

/**
 * Params of a request keyed by up to three strings; the unused ones are null.
 */
public interface TripleHolder {

    String getFirst();

    String getSecond();

    String getThird();
}
