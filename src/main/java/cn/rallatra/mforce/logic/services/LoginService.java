package cn.rallatra.mforce.logic.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.LoginProcess;
import cn.rallatra.mforce.logic.LogoutListener;
import cn.rallatra.mforce.logic.SendMessageProcess;
import cn.rallatra.mforce.logic.SessionInfo2;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.callback.MessageTransport;
import cn.rallatra.mforce.utils.Logger;

/**
 * The service that keeps the session while the app runs: it owns the push channel
 * (MessageTransport), the login (LoginProcess) and the sending and receiving of messages
 * (SendMessageProcess), and broadcasts their results. Started by MForceApp; the screens ask it to
 * log in or out through {@link #login}, {@link #experienceLogin} and {@link #logout}, and reach
 * the sender through ChatSender while it runs.
 */
public class LoginService extends Service implements UserInitManager, LogoutListener {
    private static final String TAG = "LoginService";
    private static final String EXTRA_COMMAND = "command";
    private static final String COMMAND_LOGIN = "login";
    private static final String COMMAND_EXPERIENCE_LOGIN = "experience_login";
    private static final String COMMAND_LOGOUT = "logout";

    private static volatile LoginService running;

    private MessageTransport transport;
    private UserRole userRole;
    private LoginProcess loginProcess;
    private SendMessageProcess sendProcess;
    private BroadcastReceiver connectReceiver;

    /**
     * Logs in (LoginProcess.login2); the result comes as the LOGIN broadcast of the app.
     */
    public static void login(Context context, String userId, String loginName, String password, int loginType,
            String deviceId, String extra) {
        context.startService(command(context, COMMAND_LOGIN).putExtra("user_id", userId)
                .putExtra("login_name", loginName).putExtra("password", password)
                .putExtra("login_type", loginType).putExtra("device_id", deviceId).putExtra("extra", extra));
    }

    /**
     * Logs in to a trial account; the result comes as the EXPERIENCE_LOGIN broadcast.
     */
    public static void experienceLogin(Context context, String account, String databaseName, String password,
            long expireTime, String extra) {
        context.startService(command(context, COMMAND_EXPERIENCE_LOGIN).putExtra("account", account)
                .putExtra("database_name", databaseName).putExtra("password", password)
                .putExtra("expire_time", expireTime).putExtra("extra", extra));
    }

    /**
     * Logs out: the server is told over the push channel (USER_LOGOUT_SENT follows), then the user
     * is forgotten.
     */
    public static void logout(Context context) {
        context.startService(command(context, COMMAND_LOGOUT));
    }

    private static Intent command(Context context, String command) {
        return new Intent(context, LoginService.class).putExtra(EXTRA_COMMAND, command);
    }

    /**
     * The running service, or null.
     */
    public static LoginService getRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        transport = new MessageTransport(this);
        userRole = new UserRole(this);
        loginProcess = new LoginProcess(this, userRole, transport, this);
        sendProcess = new SendMessageProcess(this, transport, this, new SessionInfo2(), this);
        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (transport.isConnected()) {
                    // a first login pulls the school's apps; drafts left unsent go out now, and
                    // the messages missed while away come (the catch-up pull, every 5 minutes)
                    sendProcess.sendPullInit();
                    sendProcess.resendDrafts();
                    sendProcess.setGetMessagesEnabled(true);
                }
            }
        };
        transport.setRefusedListener(new Runnable() {
            @Override
            public void run() {
                // the server ended the session: log in again (LoginProcess does on code 4)
                loginProcess.startPushConnection();
            }
        });
        MForceApp.registerLocalReceiver(connectReceiver, "cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
        MForceApp.setUserInitManager(this);
        running = this;
        loginProcess.startPushConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent != null ? intent.getStringExtra(EXTRA_COMMAND) : null;
        if (COMMAND_LOGIN.equals(command)) {
            transport.setConnectEnabled(true);
            loginProcess.login2(intent.getStringExtra("user_id"), intent.getStringExtra("login_name"),
                    intent.getStringExtra("password"), intent.getIntExtra("login_type", 0),
                    intent.getStringExtra("device_id"), intent.getStringExtra("extra"), null);
        } else if (COMMAND_EXPERIENCE_LOGIN.equals(command)) {
            transport.setConnectEnabled(true);
            loginProcess.experienceLogin2(intent.getStringExtra("account"), intent.getStringExtra("database_name"),
                    intent.getStringExtra("password"), intent.getLongExtra("expire_time", 0L),
                    intent.getStringExtra("extra"));
        } else if (COMMAND_LOGOUT.equals(command)) {
            if (!sendProcess.sendLogout()) {
                // no push channel: the server's session ends by itself, the user goes at once
                sendBroadcast(new Intent("cn.ixdevan.sxyf.action.USER_LOGOUT_SENT"));
                onLogoutSent();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = null;
        MForceApp.setUserInitManager(null);
        MForceApp.unregisterLocalReceiver(connectReceiver);
        loginProcess.quit2();
        sendProcess.release();
        transport.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public SendMessageProcess getSendProcess() {
        return sendProcess;
    }

    public MessageTransport getTransport() {
        return transport;
    }

    /**
     * A new session: the work queued for the one before is dropped.
     */
    public void reset() {
        sendProcess.reset();
    }

    /**
     * Sends a broadcast of the app's own (see MForceApp.registerLocalReceiver).
     */
    public void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * How far the upload of attachment refId of message msgId has got (MForceApp's progress
     * listeners, the attachment's id as task id).
     */
    public void notifyProgress(String appId, String msgId, long refId, long sentTotal, long totalSize) {
        MForceApp.notifyProgress(String.valueOf(refId), sentTotal, totalSize);
    }

    @Override
    public String getCurrentInitAppInfo() {
        return sendProcess.getPullInitProgress();
    }

    /**
     * The logout went out: the push channel closes and the user is forgotten.
     */
    @Override
    public void onLogoutSent() {
        Logger.info(TAG, "logged out");
        transport.setConnectEnabled(false);
        sendProcess.reset();
        userRole.logout();
    }
}
