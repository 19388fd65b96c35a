package cn.rallatra.mforce.ui.fragment;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the settings title's touches to its gesture detector (DoubleTapListener counts the
 * double taps that back up the data).
 */
final class DoubleTapTouchListener implements View.OnTouchListener {

    final SettingsFragment owner;
    private final GestureDetectorCompat detector;

    DoubleTapTouchListener(SettingsFragment owner, GestureDetectorCompat detector) {
        this.owner = owner;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
