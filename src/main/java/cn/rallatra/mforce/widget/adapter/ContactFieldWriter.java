package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes picked contacts into a message's items under one key (the field a form widget fills:
 * "cc", "evaluation", a category id), as the widgets read them back: key, value = contact id,
 * name, type and extra.
 */
final class ContactFieldWriter {

    private ContactFieldWriter() {
    }

    /**
     * Replaces the message's items under the key with one item per contact; items under other
     * keys stay. Null or no contacts clear the key.
     */
    static void write(MqttMessage msg, String key, List<Contact> contacts) {
        List<ContactItem> items = new ArrayList<ContactItem>();
        List<ContactItem> current = msg.getItems();
        if (current != null) {
            for (ContactItem item : current) {
                if (!key.equals(item.getKey())) {
                    items.add(item);
                }
            }
        }
        if (contacts != null) {
            for (Contact contact : contacts) {
                ContactItem item = new ContactItem();
                item.setKey(key);
                item.setValue(contact.getContactId());
                item.setName(contact.getName());
                item.setType(String.valueOf(contact.getType()));
                item.setExtra(contact.getExtra());
                items.add(item);
            }
        }
        msg.setItems(items);
    }
}
