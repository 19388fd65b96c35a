package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdevan.sxyf.R;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.ProgressListener;
import cn.rallatra.mforce.logic.DownloadManager;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;

import java.io.File;

/**
 * A new version of the app: its description, and the download of its apk with the progress,
 * then the install. Download states: 0 not started, 1 running, 2 failed (the action button
 * tries again), 3 done (install). The download goes on when the screen closes by "in the
 * background"; a screen opened again for the same version shows it running.
 */
public class UpdateDetail extends MFBaseFragmentActivity {

    private static final String EXTRA_VERSION = "version";

    /** The running download, kept across screens; null while none runs. */
    static Downloader downloader;
    /** The screen on show, which refreshDownloadState updates. */
    private static UpdateDetail shown;

    CheckVersionUpdateResp.VersionInfo updateInfo;
    String apkPath;
    int downloadState;
    TextView statusText;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button actionButton, installButton;
    private final DownloadHandler handler = new DownloadHandler(this);

    public static Intent newIntent(Context context, CheckVersionUpdateResp.VersionInfo info) {
        return new Intent(context, UpdateDetail.class).putExtra(EXTRA_VERSION, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_detail);
        updateInfo = (CheckVersionUpdateResp.VersionInfo) getIntent().getSerializableExtra(EXTRA_VERSION);
        if (updateInfo == null) {
            finish();
            return;
        }
        apkPath = new File(new File(MForceApp.getStorageDir(), "update"),
                "update_" + updateInfo.getBuildCount() + ".apk").getPath();
        ViewUtils.setTitle(this, getString(R.string.update_detail_title_fmt, updateInfo.getCurrentVersion()));
        ((TextView) findViewById(R.id.desc)).setText(updateInfo.getVersionDesc());
        statusText = (TextView) findViewById(R.id.status_text);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionButton = (Button) findViewById(R.id.btn_download);
        actionButton.setOnClickListener(new UpdateDetailActionListener(this));
        installButton = (Button) findViewById(R.id.btn_install);
        installButton.setOnClickListener(new UpdateDetailInstallListener(this));
        findViewById(R.id.btn_close).setOnClickListener(new UpdateDetailCloseListener(this));

        File apk = new File(apkPath);
        if (downloader != null && downloader.path.equals(apkPath)) {
            downloader.handler = handler;
            downloadState = 1;
        } else if (apk.isFile() && apk.length() == updateInfo.getFileSize()) {
            downloadState = 3;
        }
        shown = this;
        refreshDownloadState();
    }

    @Override
    protected void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    /** While the download runs, back asks whether to stop it or let it go on in the background. */
    @Override
    public void onBackPressed() {
        if (downloadState != 1) {
            super.onBackPressed();
            return;
        }
        AlertDialog dialog = ViewUtils.createAlertDialog(this);
        dialog.setMessage(getString(R.string.update_detail_cancel_confirm));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.update_detail_cancel_download),
                new UpdateDetailCancelListener(this));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.update_detail_background),
                new UpdateDetailDismissListener(this));
        dialog.show();
    }

    /** Shows the buttons and progress of the shown screen's download state. */
    static void refreshDownloadState() {
        UpdateDetail detail = shown;
        if (detail == null) {
            return;
        }
        int state = detail.downloadState;
        detail.progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        detail.progressText.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        detail.actionButton.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        detail.actionButton.setText(state == 2 ? R.string.update_detail_retry : R.string.update_detail_download);
        detail.installButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (state != 2) {
            detail.statusText.setVisibility(View.GONE);
        }
    }

    /** Starts (or resumes) the download of the version's apk into apkPath. */
    void startDownload(CheckVersionUpdateResp.VersionInfo info) {
        if (downloader != null) {
            downloader.cancel();
        }
        File apk = new File(apkPath);
        // A whole or longer file can't be resumed: it is fetched anew.
        if (apk.length() >= info.getFileSize()) {
            apk.delete();
        }
        Downloader started = new Downloader(info.getDownloadUri(), apkPath, info.getFileSize(), handler);
        downloader = started;
        setDownloadState(1);
        setProgressValue(0);
        updateProgressText(0);
        if (!DownloadManager.getInstance(getApplicationContext()).startDownload(started.url, apkPath, 0L,
                info.getFileSize(), started.url, started, started)) {
            downloader = null;
            handler.obtainMessage(2).sendToTarget();
        }
        refreshDownloadState();
    }

    /** The running download no longer reports to this screen. */
    void detachDownloadListener() {
        if (downloader != null && downloader.handler == handler) {
            downloader.handler = null;
        }
    }

    void setDownloadState(int state) {
        downloadState = state;
    }

    void setProgressValue(int percent) {
        progressBar.setProgress(percent);
    }

    void updateProgressText(int percent) {
        progressText.setText(getString(R.string.update_detail_progress_fmt, percent));
    }

    void showToast(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    void showMessage(int messageRes) {
        AlertDialog dialog = ViewUtils.createAlertDialog(this);
        dialog.setMessage(getString(messageRes));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (android.content.DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /** Hands the downloaded apk to the system's installer. */
    void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * One apk download: tells the screen's handler the percent done (1), a failure (2) or a
     * file of the wrong size (4); 100 only once the whole file is there.
     */
    static final class Downloader implements ProgressListener, ActionClickListener {
        final String url, path;
        final long size;
        volatile Handler handler;
        private int percent = -1;

        Downloader(String url, String path, long size, Handler handler) {
            this.url = url;
            this.path = path;
            this.size = size;
            this.handler = handler;
        }

        void cancel() {
            if (downloader == this) {
                downloader = null;
            }
            DownloadManager.getInstance(MForceApp.getInstance()).cancel(url);
        }

        private void send(int what, int arg) {
            Handler h = handler;
            if (h != null) {
                h.obtainMessage(what, arg, 0).sendToTarget();
            }
        }

        @Override
        public void onProgress(String taskId, long current, long total) {
            int now = total > 0 ? (int) Math.min(99, current * 100 / total) : 0;
            if (now != percent) {
                percent = now;
                send(1, now);
            }
        }

        @Override
        public void onResponse(Response response) {
            if (downloader != this) {
                return;
            }
            downloader = null;
            File file = new File(path);
            if (response.getStatus() != Response.STATUS_SUCCESS) {
                send(2, 0);
            } else if (file.length() != size) {
                file.delete();
                send(4, 0);
            } else {
                send(1, 100);
            }
        }
    }
}
