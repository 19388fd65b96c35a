package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;

/**
 * Told which button of the footer's action panel was tapped (picture, camera, location, file, call).
 */
public interface OnFooterActionListener {

    void onFooterActionClick(View view);
}
