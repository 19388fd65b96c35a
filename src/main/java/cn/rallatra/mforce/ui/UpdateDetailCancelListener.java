/*
 * Dialog button that detaches the download listener, cancels the static downloader with a toast if
 * one exists, then finishes the screen.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

import cn.ixdevan.sxyf.R;

final class UpdateDetailCancelListener implements DialogInterface.OnClickListener {

    final UpdateDetail detail;

    UpdateDetailCancelListener(UpdateDetail detail) {
        this.detail = detail;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.detail.detachDownloadListener();
        if (UpdateDetail.downloader != null) {
            UpdateDetail.downloader.cancel();
            this.detail.showToast(R.string.download_apk_cancelled);
        }
        this.detail.finish();
    }
}
