package cn.rallatra.mforce.logic;

import java.util.ArrayList;

/**
 * The read messages of one app that still need a receipt (MessageQuery.queryReadReceipts): the
 * ids of read messages and the extra ids (read replies).
 */
public final class ReadReceiptGroup {
    private final ArrayList<String> ids = new ArrayList<String>();
    private final ArrayList<String> extraIds = new ArrayList<String>();

    public ArrayList<String> getIds() {
        return ids;
    }

    public ArrayList<String> getExtraIds() {
        return extraIds;
    }
}
