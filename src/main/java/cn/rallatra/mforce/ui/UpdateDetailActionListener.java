/*
 * Starts downloading detail.updateInfo only when downloadState is 0 or 2 and updateInfo is not
 * null; clicks in any other state do nothing.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

final class UpdateDetailActionListener implements View.OnClickListener {

    final UpdateDetail detail;

    UpdateDetailActionListener(UpdateDetail detail) {
        this.detail = detail;
    }

    public void onClick(View v) {
        if ((this.detail.downloadState == 2 || this.detail.downloadState == 0) && this.detail.updateInfo != null) {
            this.detail.startDownload(this.detail.updateInfo);
        }
    }
}
