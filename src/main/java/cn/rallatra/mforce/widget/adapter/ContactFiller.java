package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.List;

/**
 * Copies a contact into a message's recipient entry, and reads recipients back.
 */
public final class ContactFiller {

    private ContactFiller() {
    }

    /**
     * The contact's type, name and avatar, and its id when the entry has none yet.
     */
    public static void fill(Contact contact, ContactItem item) {
        if (item.getId() == null) {
            item.setId(contact.getContactId());
        }
        item.setType(String.valueOf(contact.getType()));
        item.setName(contact.getName());
        item.setAvatar(contact.getAvatar());
    }

    /**
     * As fill, with the recipient type ("to", "cc") and the entry's status.
     */
    public static void fill(Contact contact, ContactItem item, String recipientType, String status) {
        fill(contact, item);
        item.setRecipientType(recipientType);
        item.setStatus(status);
    }

    /**
     * The id of the page message's first recipient of that type; null when there is none.
     */
    public static String getFieldValue(WidgetContext context, String recipientType) {
        MqttMessage message = context.getAppConfig();
        List<ContactItem> items = message != null ? message.getItems() : null;
        if (items != null) {
            for (ContactItem item : items) {
                if (recipientType.equals(item.getRecipientType())) {
                    return item.getId();
                }
            }
        }
        return null;
    }
}
