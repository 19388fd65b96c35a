/*
 * Content observer whose onChange only sets the owning fragment's firstStart, so its next onStart
 * reads the role again; it does not reload anything itself.
 */
package cn.rallatra.mforce.ui;

import android.database.ContentObserver;
import android.os.Handler;

  /** 联系人表的监听器 */
  final class ContactObserver extends ContentObserver {

      final ContactListFragment owner;

      public ContactObserver(ContactListFragment fragment, Handler handler) {
          super(handler);
          owner = fragment;
      }

      @Override
      public void onChange(boolean selfChange) {
          owner.firstStart = true;
      }
  }
