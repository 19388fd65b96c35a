package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.model.MediaResponse;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The albums of an app: its stored root messages with photos, newest first, one album per message,
 * or one per sender when the list is kept per member (userFilter). A contact id keeps the posts
 * about that contact, a pupil or a class (see isAbout); another filter keeps the messages of that
 * content type. The loader loads again when the message store changes.
 */
public final class AlbumListLoader extends BaseLoader<List<AlbumItem>> {

    private final String appId;
    private final String userId;
    private final String contactId;
    private final String filter;
    private final boolean userFilter;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private boolean observing;

    public AlbumListLoader(Context context, String appId, String userId, String contactId,
            String filter, boolean userFilter) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.contactId = contactId;
        this.filter = filter;
        this.userFilter = userFilter;
    }

    @Override
    public List<AlbumItem> loadInBackground() {
        List<AppMessage> messages = AppMessage.listChildren(getContext(), appId, null, userId);
        LinkedHashMap<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            AppMessage msg = messages.get(i);
            MqttMessage sent = MqttMessage.parse(msg.getData());
            if (!StringUtils.isEmpty(contactId) && !isAbout(msg, sent)) {
                continue;
            }
            if (!userFilter && !StringUtils.isEmpty(filter) && !filter.equals(msg.getContentType())) {
                continue;
            }
            List<String> photos = photosOf(msg);
            if (photos.isEmpty()) {
                continue;
            }
            String key = userFilter ? msg.getFromUserId() : msg.getMsgId();
            AlbumItem album = albums.get(key);
            if (album == null) {
                album = new AlbumItem(key, userFilter ? nameOf(msg.getFromUserId()) : msg.getSummary(), photos.get(0));
                albums.put(key, album);
            }
            album.addPhotos(photos.size());
        }
        return new ArrayList<AlbumItem>(albums.values());
    }

    /**
     * Whether the post is about the contact: its groupRule, or the grouping it was sent with (as
     * MessageManager stores it), names him; he is among its receivers (as the growth feed selects
     * them); or he is the class of a post of the Class range (ShareRangeSelector: subType "15",
     * the class as its category).
     */
    private boolean isAbout(AppMessage msg, MqttMessage sent) {
        if (sent != null && (contactId.equals(sent.getGroupRule() != null ? sent.getGroupRule() : sent.getGrouping())
                || "15".equals(sent.getSubType()) && contactId.equals(sent.getCategoryId()))) {
            return true;
        }
        for (ContactItem receiver : MessageQuery.queryToUsers(getContext(), msg.getMsgId(), appId, userId)) {
            if (contactId.equals(receiver.getUserId())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> photosOf(AppMessage msg) {
        List<String> photos = new ArrayList<String>();
        MediaResponse media = MediaResponse.fromData(msg.getData());
        if (media != null && media.getMedias() != null) {
            for (AppMessage.Media item : media.getMedias()) {
                if ("photo".equals(item.getType()) && !StringUtils.isEmpty(item.getFileUri())) {
                    photos.add(item.getFileUri());
                }
            }
        }
        return photos;
    }

    private String nameOf(String memberId) {
        Contact contact = Contact.findById(getContext(), memberId, userId);
        return contact != null ? contact.getName() : memberId;
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            observing = true;
            getContext().getContentResolver().registerContentObserver(MessageUris.uri, true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (observing) {
            observing = false;
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }
}
