package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A read receipt (type 1000): the ids of the messages of an app that the user has read, and the
 * extra ids read with them (for instance those of their conversations). It goes to the push
 * broker's topic {@code sys/readed/<appId>}, and comes back to the user's other clients.
 */
public class ReadReceiptMessage extends MqttMessage {

    private ArrayList<Long> ids;
    private ArrayList<Long> extraIds;

    @SuppressWarnings("rawtypes")
    public final List getIds() {
        return ids;
    }

    public final void setIds(ArrayList<Long> ids) {
        this.ids = ids;
    }

    @SuppressWarnings("rawtypes")
    public final List getExtraIds() {
        return extraIds;
    }

    public final void setExtraIds(ArrayList<Long> extraIds) {
        this.extraIds = extraIds;
    }
}
