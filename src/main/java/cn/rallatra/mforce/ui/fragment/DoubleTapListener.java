/*
 * Counts double taps on the settings title and, from the fourth one on, makes the owning
 * SettingsFragment back up its data silently. The counter lives in the owner as doubleTapCount and
 * is never reset here. It goes 0, 1, 2, 3 over the first three double taps, so the fourth and
 * every later one each trigger another backup.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final SettingsFragment owner;

    DoubleTapListener(SettingsFragment _owner) {
        owner = _owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean handled = false;
        if (owner.doubleTapCount > 2) {
            handled = true;
            owner.backupData(true);
        } else {
            owner.doubleTapCount++;
        }
        if (!handled) {
            handled = super.onDoubleTap(e);
        }

        return handled;
    }
}
