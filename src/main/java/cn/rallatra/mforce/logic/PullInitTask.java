package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.UserPreferences;

import java.util.Map;

/**
 * The first pull of a new account's data: the apps of its school ("user_init_app_ids") are shown
 * as being fetched (USER_INIT_ITEM_START with their names), the server is told that the account
 * is set up ("userinit", answered with everything not yet read in one batch), and the apps are no
 * longer pending (USER_INIT_END).
 */
final class PullInitTask extends cn.rallatra.mforce.utils.ParallelAsyncTask<Object, String, Boolean> {
    private final SendMessageProcess owner;
    private final Context context;
    private final SessionInfo2 session;
    private final LoginService service;
    private final String userId;
    private volatile boolean stopped;

    PullInitTask(SendMessageProcess owner, Context context, SessionInfo2 session, LoginService service, String userId,
            byte unused) {
        this.owner = owner;
        this.context = context;
        this.session = session;
        this.service = service;
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }

    boolean isStopped() {
        return stopped;
    }

    AsyncTask.Status getTaskStatus() {
        return getStatus();
    }

    /**
     * {app ids, app names} being fetched, or null.
     */
    String[] getCurrentIds() {
        return session.getCurrentInit();
    }

    /**
     * params: the app ids (String[]) and their names (Map of id to name, may be null).
     */
    void startTask(Object[] params) {
        executeParallel(params);
    }

    void cancelTask() {
        stopped = true;
        cancel(false);
        session.setCurrentInit(null, null);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        String[] appIds = (String[]) params[0];
        Map<?, ?> names = (Map<?, ?>) params[1];
        StringBuilder appNames = new StringBuilder();
        for (String appId : appIds) {
            Object name = names != null ? names.get(appId) : null;
            if (name != null) {
                appNames.append(appNames.length() > 0 ? "; " : "").append(name);
            }
        }
        // one "ids,names" pair for the status views, so no comma inside either
        session.setCurrentInit(TextUtils.join(";", appIds), appNames.toString());
        publishProgress(appNames.toString());
        if (stopped) {
            return Boolean.FALSE;
        }
        boolean connected = owner.transport.isConnected();
        if (connected) {
            owner.sendUserInit();
        }
        return Boolean.valueOf(connected);
    }

    @Override
    protected void onProgressUpdate(String... appNames) {
        Intent intent = new Intent("cn.ixdevan.sxyf.action.USER_INIT_ITEM_START");
        intent.putExtra("app_name", appNames[0]);
        service.broadcast(intent);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        session.setCurrentInit(null, null);
        if (sent.booleanValue()) {
            UserPreferences.commit(UserPreferences.get(context, userId).edit().remove("user_init_app_ids"));
        }
        service.broadcast(new Intent("cn.ixdevan.sxyf.action.USER_INIT_END"));
    }

    @Override
    protected void onCancelled(Boolean result) {
        service.broadcast(new Intent("cn.ixdevan.sxyf.action.USER_INIT_END"));
    }
}
