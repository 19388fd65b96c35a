package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.transport.data.ResponseItem;

import java.util.List;

/**
 * Reads the values of a list answer (ResponseItem).
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * The first item with the key, or null (also for a null list).
     */
    public static ResponseItem findByKey(List<ResponseItem> items, String key) {
        if (items != null) {
            for (ResponseItem item : items) {
                if (item != null && key.equals(item.getKey())) {
                    return item;
                }
            }
        }
        return null;
    }
}
