package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;

/**
 * Told when the send button is tapped.
 */
public interface OnSendListener {

    void onSendClick(View view);
}
