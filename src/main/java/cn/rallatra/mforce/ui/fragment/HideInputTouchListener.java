package cn.rallatra.mforce.ui.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.util.InputUtils;

/**
 * A touch on the message list puts the keyboard and the footer's panels away; the list still
 * gets the touch.
 */
final class HideInputTouchListener implements View.OnTouchListener {
    private final ChatFragment fragment;
    private final EditText input;

    HideInputTouchListener(ChatFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputUtils.hideSoftInput(v.getContext(), input);
            fragment.hideFooterPanel();
        }
        return false;
    }
}
