package cn.rallatra.mforce.utils;

/**
 * Gets the answer of a contact query started for a picker.
 */
public interface ContactPickListener {

    void handleQueryResult(String result);
}
