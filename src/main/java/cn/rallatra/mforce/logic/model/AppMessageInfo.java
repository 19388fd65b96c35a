package cn.rallatra.mforce.logic.model;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactItem;

import java.util.List;

/**
 * What a message of an app tells about itself: its app, its id and the extra it carries (such as
 * a position).
 */
public interface AppMessageInfo {

    String getAppId();

    String getId();

    Object getMessageExtra();

    String getContent();

    List<AppMessage.Media> getMedias();

    /**
     * @return the people and organisations the message names
     */
    List<ContactItem> getItems();
}
