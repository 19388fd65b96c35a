package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.store.Contact;

/**
 * Opens the only contact of a contact list at once, instead of showing a list of one.
 */
final class SingleContactTask implements Runnable {

    final ContactListWidget owner;

    private final Contact contact;

    SingleContactTask(ContactListWidget owner, Contact contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void run() {
        if (!ActionRouter.isInvalid(owner.getWidgetContext())) {
            owner.openContact(contact);
        }
    }
}
