package cn.rallatra.mforce.logic.model;

import java.util.List;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.LocationData;

/**
 * What a message of an app carries: its app and id, its text content, its media, the position it
 * reports and the items (such as receivers) it lists.
 */
public interface AppMessageInfo {

    String getAppId();

    String getId();

    String getContent();

    List<AppMessage.Media> getMedias();

    LocationData getMessageExtra();

    List<ContactItem> getItems();
}
