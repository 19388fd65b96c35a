/*
 * Cancels the static downloader if one exists and finishes the screen, without detaching the
 * listener or showing a toast.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

final class UpdateDetailCloseListener implements View.OnClickListener {

    final UpdateDetail detail;

    UpdateDetailCloseListener(UpdateDetail detail) {
        this.detail = detail;
    }

    public void onClick(View v) {
        if (UpdateDetail.downloader != null) {
            UpdateDetail.downloader.cancel();
        }
        this.detail.finish();
    }
}
