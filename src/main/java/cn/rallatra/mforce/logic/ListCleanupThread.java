/*
 * Background thread that hands the list to MessageUris.process and then empties it; process is
 * called even when the list is null.
 */
package cn.rallatra.mforce.logic;

import java.util.ArrayList;

final class ListCleanupThread extends Thread {

    final IMManager owner;

    final ArrayList items;

    ListCleanupThread(IMManager owner, ArrayList items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        MessageUris.process(items);
        if (items != null) {
            items.clear();
        }
    }
}
