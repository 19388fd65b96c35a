/*
 * Dialog button that detaches the download listener and finishes the screen, leaving any download
 * in UpdateDetail.downloader running.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class UpdateDetailDismissListener implements DialogInterface.OnClickListener {

    final UpdateDetail detail;

    UpdateDetailDismissListener(UpdateDetail detail) {
        this.detail = detail;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.detail.detachDownloadListener();
        this.detail.finish();
    }
}
