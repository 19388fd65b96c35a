/*
 * Runs a background job that marks an app's messages read for a user: WidgetFragment passes
 * {appId, userId}, and doInBackground casts its arguments to String[] before calling
 * MessageManager.markRead.
 */
package cn.rallatra.mforce.widget.core;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.utils.ParallelAsyncTask;

final class MarkReadTask extends ParallelAsyncTask {

    final WidgetFragment fragment;

    MarkReadTask(WidgetFragment fragment) {
        super();
        this.fragment = fragment;

    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String[] params = (String[]) args;
        MessageManager.getInstance(MForceApp.getInstance()).markRead(params[0], params[1]);
        return null;
    }
}
