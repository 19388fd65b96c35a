/*
 * Installs the apk only if the file at apkPath exists and its length equals
 * updateInfo.getFileSize(). Otherwise it logs both sizes and the build count, shows the damaged
 * message and starts the download again. updateInfo must not be null here.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.R;

import java.io.File;

final class UpdateDetailInstallListener implements View.OnClickListener {

    final UpdateDetail detail;

    UpdateDetailInstallListener(UpdateDetail detail) {
        this.detail = detail;
    }

    public void onClick(View v) {
        // 校验 apk 文件大小，不一致时重新下载
        final File file = new File(this.detail.apkPath);
        if (file.exists() && file.length() == this.detail.updateInfo.getFileSize()) {
            this.detail.installApk();
            return;
        }
        // For example, expected 5000 and a 4096-byte file logs "info: 5000, actual: 4096"; a
        // missing file is logged as actual 0.
        final String template = "download update size mismatch. info: %d, actual: %d, versionCode: %s";
        final Object[] array = new Object[3];
        array[0] = this.detail.updateInfo.getFileSize();
        long n2;
        if (file.exists()) {
            n2 = file.length();
        }
        else {
            n2 = 0L;
        }
        array[1] = n2;
        array[2] = String.valueOf(this.detail.updateInfo.getBuildCount());
        Logger.warn("UpdateDetail", String.format(template, array));
        this.detail.showMessage(R.string.update_detail_err_damaged_redownloading);
        this.detail.startDownload(this.detail.updateInfo);
        // Called after startDownload so the screen reflects the restarted download.
        UpdateDetail.refreshDownloadState();
    }
}
