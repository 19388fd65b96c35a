/*
 * Forwards every change on the observed URI to its loader's scheduleReload; with a null handler,
 * onChange runs on the notifying thread.
 */
package cn.rallatra.mforce.ui;

import android.database.ContentObserver;

final class ContactObserver2 extends ContentObserver {
    final ContactLoader owner;

    public ContactObserver2(ContactLoader owner) {
        super(null);
        this.owner = owner;
    }
    
    @Override
    public final void onChange(boolean selfChange) {
        owner.scheduleReload();
    }
}
