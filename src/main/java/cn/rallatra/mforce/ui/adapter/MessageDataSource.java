package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.data.LocationData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a message list loaded besides its rows, for its adapter to show with each message: the
 * attachments and locations of the messages by message id, and the ids of the messages the user
 * liked.
 */
public interface MessageDataSource {

    /** @return attachments by message id; null before the first load */
    HashMap<String, ArrayList<AttachmentRecord>> getAttachmentsMap();

    /** @return locations by message id; null before the first load */
    HashMap<String, ArrayList<LocationData>> getLocationsMap();

    /** @return ids of the messages the user liked; null before the first load */
    ArrayList<String> getLikedIds();

    /** @return the creation time (ms) from which the list shows messages */
    long getTimestamp();
}
