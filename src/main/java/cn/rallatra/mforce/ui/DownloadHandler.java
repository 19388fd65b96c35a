/*
 * Applies download messages to an UpdateDetail screen on the handler's thread. Code 1 carries a
 * percentage in arg1, 2 signals failure and 4 a damaged file; other codes are ignored. Each state
 * change is followed by the static UpdateDetail.refreshDownloadState.
 */
package cn.rallatra.mforce.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.ixdevan.sxyf.R;

final class DownloadHandler extends Handler {

    final UpdateDetail detail;

    DownloadHandler(UpdateDetail detail) {
        this.detail = detail;
    }

    public void handleMessage(final Message message) {
        super.handleMessage(message);
        
        switch (message.what) {
            // For example, arg1 40 sets the progress, refreshes and updates the text. arg1 100
            // also moves the state to 3 with a second refresh before the text update.
            case 1: {
                this.detail.setProgressValue(message.arg1);
                UpdateDetail.refreshDownloadState();
                if (message.arg1 == 100) {
                    this.detail.setDownloadState(3);
                    UpdateDetail.refreshDownloadState();
                }
                this.detail.updateProgressText(message.arg1);
                return;
            }
            case 2: {
                this.detail.statusText.setVisibility(View.VISIBLE);
                this.detail.statusText.setText(R.string.update_detail_download_failed);
                this.detail.statusText.setTextColor(-2096124);
                // State 2 is one of the states in which UpdateDetailActionListener lets the user
                // start the download again.
                this.detail.setDownloadState(2);
                UpdateDetail.refreshDownloadState();
                
                return;
            }
            case 4: {
                this.detail.showMessage(R.string.update_detail_err_damaged);
                this.detail.setDownloadState(2);
                UpdateDetail.refreshDownloadState();
                return;
            }
            default: {
                return;
            }
        }
    }
}
