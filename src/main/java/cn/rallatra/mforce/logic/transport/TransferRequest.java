package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.mforce.ProgressListener;
import cn.rallatra.request.core.CancellableTask;

/**
 * One file transfer for {@link HttpTransport}: a download from the remote URL into the local
 * path, or an upload of the local path. It follows its own progress: cancelling its task stops
 * it, and its progress listener hears of each chunk under the remote URL.
 */
public class TransferRequest implements HttpCallback {

    private String remoteUrl;
    private String localPath;
    private long totalSize = -1;
    private ProgressListener progressListener;
    private CancellableTask task;

    public final String getRemoteUrl() {
        return remoteUrl;
    }

    public final void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * @return the size the file will have, or -1 when unknown
     */
    public final long getTotalSize() {
        return totalSize;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * @return the task running this transfer, or null when it runs on the caller's thread
     */
    public final CancellableTask getTask() {
        return task;
    }

    public final void setTask(CancellableTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }

    @Override
    public void onProgress(long current, long total) {
        ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(remoteUrl, current, total >= 0 ? total : totalSize);
        }
    }
}
