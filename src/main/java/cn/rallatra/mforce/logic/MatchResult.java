package cn.rallatra.mforce.logic;

import java.util.HashMap;

/**
 * What a query found for each id of a list (MessageQuery.query): a type per id, 0 for an id it
 * did not find.
 */
public final class MatchResult {
    private final HashMap<String, Integer> types = new HashMap<String, Integer>();

    public void put(String id, int type) {
        types.put(id, Integer.valueOf(type));
    }

    public int getType(String id) {
        Integer type = types.get(id);
        return type != null ? type.intValue() : 0;
    }
}
