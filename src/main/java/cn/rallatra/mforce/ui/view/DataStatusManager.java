/*
 * Drives a progress indicator and status text shared by every registered DataStatusView from
 * ChatSender's connection status, network changes, MQTT receive broadcasts and user-initialization
 * broadcasts. Receivers are registered on the first registerView and removed by release. State
 * changes become Handler messages: MSG_UPDATE shows progress and arms a delayed MSG_RESET,
 * MSG_RESET hides progress and clears the text, and MSG_CONNECTING only clears the text. The
 * handler uses the constructing thread's looper, so handleMessage and all view updates run there.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;

final class DataStatusManager
        implements Handler.Callback
{
    /**
     * handleMessage switches on the literal values 0, 1 and 2, so these constants and its cases
     * must stay in step.
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_CONNECTING = 2;
    private static final int MSG_RESET = 0;

    private Context appContext;
    /**
     * True from registerView until release; a reset that runs while active sets pendingRefresh.
     */
    private boolean active = false;
    private boolean initialized;
    private NetworkStatusReceiver networkReceiver;
    private MqttStatusReceiver mqttReceiver;
    private UserInitStatusReceiver userInitReceiver;
    /**
     * Guarded by this object's lock in the synchronized methods.
     */
    private final ArrayList<DataStatusView> views = new ArrayList();
    private final Handler handler = new Handler(this);
    private long lastUpdateTime = 0L;

    /**
     * Once set by a reset, later MSG_UPDATE messages only hide progress, until refreshConnectState
     * reads status 2 or release clears it.
     */
    private boolean pendingRefresh;

    /**
     * Last status read by refreshConnectState, starting at 2; only 2 and 0 have their own
     * branches.
     */
    private int connectStatus = 2;

    /**
     * True while a user-initialization item runs; it stretches the reset delay to 120000 ms and
     * makes scheduleTimeout return early.
     */
    private boolean userInitializing;

    DataStatusManager()
    {
    }

    DataStatusManager(byte unused)
    {
        this();
    }

    /**
     * Copies the first view's text so a new view starts in step, and adds each view only once.
     * With status 2 it queues a plain update if the manager was inactive, plus an update carrying
     * the view, which only shows that view's progress.
     */
    synchronized void registerView(Context context, DataStatusView view)
    {
        if (!this.views.isEmpty())
        {
            view.progressText.setText(
                    this.views.get(0).progressText.getText());
        }

        if (!this.views.contains(view))
        {
            this.views.add(view);
        }

        int connectStatus = getConnectStatus();
        if ((!this.active) && (connectStatus == 2))
        {
            this.handler.sendEmptyMessage(MSG_UPDATE);
        }
        if (connectStatus == 2)
        {
            this.handler.obtainMessage(MSG_UPDATE, view).sendToTarget();
        }

        // Runs once until release clears initialized. The receivers are registered with the
        // application context, which is also stored, so the caller's context is not kept.
        if (!this.initialized)
        {
            this.initialized = true;
            this.userInitializing = false;

            this.appContext = context.getApplicationContext();

            this.networkReceiver = new NetworkStatusReceiver(this, (byte) 0);

            ErrorHandler.registerNetworkReceiver(context.getApplicationContext(), this.networkReceiver);

            this.mqttReceiver = new MqttStatusReceiver(this, (byte) 0);

            MForceApp.registerLocalReceiver(this.mqttReceiver,
                    "cn.ixdevan.sxyf.action.RECV_MQTT_MSG_START");

            MForceApp.registerLocalReceiver(this.mqttReceiver,
                    "cn.ixdevan.sxyf.action.RECV_MQTT_MSG_END");

            this.userInitReceiver = new UserInitStatusReceiver(this, (byte) 0);

            MForceApp.registerLocalReceiver(this.userInitReceiver,
                    "cn.ixdevan.sxyf.action.USER_INIT_ITEM_START");

            MForceApp.registerLocalReceiver(this.userInitReceiver,
                    "cn.ixdevan.sxyf.action.USER_INIT_END");

            refreshConnectState();
        }

        this.active = true;

        // With status 2 and no known initialization, asks the init manager for its current item.
        // Any non-empty value marks initialization as running. A value with exactly two
        // comma-separated parts supplies the app name, so "a,b" gives "b" and "a" gives null. A
        // failed lookup is logged and treated as none.
        boolean userInitializing = this.userInitializing;
        if ((connectStatus == 2) && (!userInitializing))
        {
            String currentInitAppInfo = null;
            try {
                currentInitAppInfo = MForceApp.getUserInitManager().getCurrentInitAppInfo();
            } catch (Exception ex) {
                Logger.error("DataStatusView", "addInstance getCurrentInitAppInfo error");
            }
            if ((currentInitAppInfo != null) &&
                    (currentInitAppInfo.length() > 0)) {
                String[] parts = currentInitAppInfo.split(",");

                String appName = null;
                if (parts.length == 2) {
                    appName = parts[1];
                }
                onInitStatusChanged(true, appName);
            }
        }
    }

    synchronized void unregisterView(DataStatusView view)
    {
        this.views.remove(view);
    }

    // Accessors for DataStatusView and the status receivers
    static void access$1600(DataStatusManager manager, Context context, DataStatusView view)
    {
        manager.registerView(context, view);
    }

    static void access$1700(DataStatusManager manager, DataStatusView view)
    {
        manager.unregisterView(view);
    }

    static void access$1900(DataStatusManager manager, boolean initializing, String text)
    {
        manager.onInitStatusChanged(initializing, text);
    }

    private synchronized void updateStatusText(String text)
    {
        for (DataStatusView view : this.views)
            view.updateReceivingText(text);
    }

    /**
     * Shows every view's progress for true and hides it for false, under the lock.
     */
    private synchronized void setSyncing(boolean syncing)
    {
        for (DataStatusView view : this.views)
            if (syncing)
                view.showProgress();
            else
                view.hideProgress();
    }

    /**
     * Records whether initialization is running. Without status 2, only the text is posted, with
     * arg1 0, so nothing shows progress or arms a reset. With status 2, queued updates and resets
     * are dropped: an end shows progress with a reset after 3001 ms, and MSG_CONNECTING then
     * clears the text. A start shows the text and arms a reset after 120000 ms. A null text
     * becomes "" so the message still takes the String branch.
     */
    private synchronized void onInitStatusChanged(boolean initializing, String text)
    {
        this.userInitializing = initializing;

        if (this.connectStatus != 2)
        {
            if (text == null) text = "";
            this.handler.obtainMessage(MSG_UPDATE, 0, 0, text).sendToTarget();
        }
        else
        {
            this.handler.removeMessages(MSG_RESET);
            this.handler.removeMessages(MSG_UPDATE);

            if (!initializing)
            {
                this.handler.obtainMessage(MSG_UPDATE, 3001, 0).sendToTarget();

                this.handler.sendEmptyMessage(MSG_CONNECTING);
            }
            else
            {
                if (text == null) text = "";

                this.handler.obtainMessage(MSG_UPDATE, 120000, 0, text).sendToTarget();
            }
        }
    }

    /**
     * Stores the status. Status 2 clears pendingRefresh, drops queued messages and shows progress,
     * with a reset after 120000 ms during initialization or the default 3000 ms otherwise. Status
     * 0 ends initialization and queues an immediate reset. Any other value changes nothing
     * further.
     */
    final synchronized void refreshConnectState()
    {
        int status = getConnectStatus();
        this.connectStatus = status;
        if (status == 2)
        {
            this.pendingRefresh = false;

            this.handler.removeMessages(MSG_RESET);
            this.handler.removeMessages(MSG_UPDATE);
            if (this.userInitializing)
            {
                this.handler.obtainMessage(MSG_UPDATE, 120000, 0).sendToTarget();
            }
            else
            {
                this.handler.sendEmptyMessage(MSG_UPDATE);
            }
        }
        else if (status == 0)
        {
            this.userInitializing = false;

            this.handler.removeMessages(MSG_RESET);
            this.handler.removeMessages(MSG_UPDATE);
            this.handler.sendEmptyMessage(MSG_RESET);
        }
    }

    /**
     * Does nothing during initialization or unless status is 2. Otherwise it replaces queued
     * messages with an update whose reset comes after 30000 ms for true or 3000 ms for false.
     */
    final synchronized void scheduleTimeout(boolean arg)
    {
        if (this.userInitializing) return;

        if (this.connectStatus == 2)
        {
            this.handler.removeMessages(MSG_RESET);
            this.handler.removeMessages(MSG_UPDATE);

            if (!arg)
            {
                this.handler.obtainMessage(MSG_UPDATE, 3000, 0).sendToTarget();
            }
            else
            {
                this.handler.obtainMessage(MSG_UPDATE, 30000, 0).sendToTarget();
            }
        }
    }

    /**
     * Any exception from ChatSender is logged and reported as 0, which refreshConnectState answers
     * with a reset.
     */
    private static int getConnectStatus()
    {
        try
        {
            return ChatSender.getConnectStatus();
        }
        catch (Exception e)
        {
            Logger.error("DataStatusView", "getConnectStatus error.", e);
        }

        return 0;
    }

    /**
     * Unregisters only the receivers still held, drops all three message codes and clears the
     * flags, so the next registerView sets everything up again.
     */
    public final void release()
    {
        if (this.appContext != null)
        {
            Context appContext = this.appContext;
            if (this.networkReceiver != null)
            {
                ErrorHandler.unregisterNetworkReceiver(appContext.getApplicationContext(), this.networkReceiver);

                this.networkReceiver = null;
            }
            if (this.mqttReceiver != null)
            {
                MForceApp.unregisterLocalReceiver(this.mqttReceiver);

                this.mqttReceiver = null;
            }
            if (this.userInitReceiver != null)
            {
                MForceApp.unregisterLocalReceiver(this.userInitReceiver);

                this.userInitReceiver = null;
            }
        }
        if (this.handler != null)
        {
            this.handler.removeMessages(MSG_UPDATE);
            this.handler.removeMessages(MSG_RESET);
            this.handler.removeMessages(MSG_CONNECTING);
        }

        this.active = false;
        this.lastUpdateTime = 0;

        this.pendingRefresh = false;

        this.userInitializing = false;
        this.initialized = false;
    }

    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Hides progress and clears the text; while active, it also sets pendingRefresh.
            case 0:
                setSyncing(false);
                updateStatusText(null);
                if (this.active)
                    this.pendingRefresh = true;
                break;
            // While pendingRefresh is set, any update only hides progress. A view object only
            // shows that view's progress. A String updates the text and stops when arg1 is 0 or
            // less.
            case 1:
                if (this.pendingRefresh) {
                    setSyncing(false);
                    return true;
                }
                if ((msg.obj instanceof DataStatusView)) {
                    ((DataStatusView) msg.obj).showProgress();
                    return true;
                }
                if ((msg.obj instanceof String)) {
                    updateStatusText((String) msg.obj);
                    if (msg.arg1 <= 0) {
                        return true;
                    }
                }
                // Otherwise progress is shown and the reset is rearmed after arg1 ms, or 3000 ms
                // when arg1 is 0. During initialization only arg1 120000 or 3001 rearm it: arg1 0
                // then leaves the earlier timer in place, while 30000 with no initialization
                // resets 30 seconds later.
                this.lastUpdateTime = SystemClock.uptimeMillis();
                setSyncing(true);
                if ((msg.arg1 == 120000) || (msg.arg1 == 3001) || (!this.userInitializing)) {
                    this.handler.removeMessages(0);
                    this.handler.sendEmptyMessageDelayed(0, msg.arg1 > 0 ? msg.arg1 : 3000L);
                }
                break;
            // Clears the text and leaves progress unchanged.
            case 2:
                updateStatusText(null);
                break;
        }
        return true;
    }
}
