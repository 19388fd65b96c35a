package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.mforce.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue of MessageSender's file transfers: one after the other on one worker thread. A
 * transfer queued for a user who is no longer logged in is dropped.
 */
final class UploadQueue extends ContextHolder {
    private static UploadQueue instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private UploadQueue(Context context) {
        super(context);
    }

    static synchronized UploadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new UploadQueue(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues MessageSender.sendMessage with these arguments for the user.
     */
    void enqueue(final String name, final String path, final long length, final int status, final String fileKey,
            final String userId, final boolean flag, final ActionClickListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (userId == null || !userId.equals(UserInfo.getInstance().getUserId())) {
                    Logger.warn("UploadQueue", "transfer of " + fileKey + " dropped: user changed");
                    return;
                }
                MessageSender.getInstance(getContext()).sendMessage(name, path, length, status, fileKey, null, flag, listener);
            }
        });
    }
}
