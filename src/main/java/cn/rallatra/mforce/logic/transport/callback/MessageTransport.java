package cn.rallatra.mforce.logic.transport.callback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.PushMessage;
import cn.rallatra.mforce.logic.SendListener;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.MqttTraceLogger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The push channel: one Paho MQTT client for the logged-in user. It subscribes to the user's topic
 * ("user/" + user id), on which the server pushes messages (MqttMessage JSON). Each is written to
 * the user's cache file first; on the "MqttLoop" thread the listener gets it
 * (MessageListener.onMessage, a PushMessage naming it, with the message's JSON as its extra), and
 * it is taken from the cache. Messages are published to their own topic, and their sender hears of
 * each once the broker took it (SendListener.onMessageSent). Lost connections are made again when
 * the network comes back.
 */
public final class MessageTransport implements MqttCallback {
    private static final String TAG = "MqttEvent";
    /** Topic of a message that names none. */
    private static final String DEFAULT_TOPIC = "message";

    /** The topic being received; MessageLoopHandler stops when it changes. */
    volatile String activeTopic;
    /** Whether a lost connection is made again (see NetworkChangeReceiver). */
    volatile boolean autoReconnect;
    volatile MqttClient mqttClient;

    private final Context context;
    private volatile MessageListener listener;
    /** Told when a reconnect is refused (code 4): the session ended, a login must make a new one. */
    private volatile Runnable refusedListener;
    private volatile boolean connectEnabled = true;
    private volatile boolean connecting;
    private String host;
    private int port;
    private String loginName;
    private String authKey;
    private String userId;
    private final HandlerThread loopThread;
    private final MessageLoopHandler loopHandler;
    private NetworkChangeReceiver networkReceiver;
    private final LinkedList<ListenerMessage> received = new LinkedList<ListenerMessage>();
    private boolean receiving;

    public MessageTransport(Context context) {
        this.context = context.getApplicationContext();
        LoggerFactory.setLogger(MqttTraceLogger.class.getName());
        this.loopThread = new HandlerThread("MqttLoop");
        this.loopThread.start();
        this.loopHandler = new MessageLoopHandler(this, loopThread.getLooper());
    }

    /**
     * The name, under the app's files folder, of the file that keeps the messages pushed to the
     * user and not yet stored.
     */
    public static String getCacheFileName(String userId) {
        return "mqtt_cache_" + userId;
    }

    /**
     * The topic on which the server pushes to the user.
     */
    public static String getUserTopic(String userId) {
        return "user/" + userId;
    }

    public final void setRefusedListener(Runnable refusedListener) {
        this.refusedListener = refusedListener;
    }

    public final void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to tcp://host:port as the user and subscribes to the user's topic. Answers 100 when
     * connected, 4 when the server refused the login name or auth key, -1 when there is no network
     * or the server can't be reached, -2 for any other failure (connecting disabled, no address,
     * a protocol error).
     */
    public final synchronized int connect(String host, int port, String loginName, String authKey, String userId) {
        if (!connectEnabled) {
            Logger.warn(TAG, "connect while disabled");
            return -2;
        }
        if (StringUtils.isEmpty(host) || port <= 0 || StringUtils.isEmpty(userId)) {
            Logger.warn(TAG, "connect without server or user");
            return -2;
        }
        if (!isNetworkAvailable()) {
            return -1;
        }
        this.host = host;
        this.port = port;
        this.loginName = loginName;
        this.authKey = authKey;
        this.userId = userId;
        closeClient();
        connecting = true;
        // Set first: with a kept session the broker may deliver as soon as the connection stands.
        activeTopic = getUserTopic(userId);
        broadcast("cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
        int result;
        MqttClient client = null;
        try {
            client = new MqttClient("tcp://" + host + ":" + port, "mf_" + userId, new MemoryPersistence());
            client.setTimeToWait(20000L);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false);
            options.setKeepAliveInterval(60);
            options.setConnectionTimeout(15);
            if (!StringUtils.isEmpty(loginName)) {
                options.setUserName(loginName);
            }
            if (authKey != null) {
                options.setPassword(authKey.toCharArray());
            }
            client.setCallback(this);
            // Taken up before connecting: a kept session may deliver at once, into the same cache.
            loadCache(userId);
            client.connect(options);
            client.subscribe(activeTopic, 1);
            if (!connectEnabled) {
                // Disabled while connecting: the connection is not kept.
                client.disconnectForcibly(0L, 1000L);
                client.close();
                activeTopic = null;
                result = -2;
            } else {
                mqttClient = client;
                autoReconnect = true;
                registerNetworkReceiver();
                result = 100;
            }
        } catch (MqttException e) {
            Logger.warn(TAG, "connect failed: " + e.getReasonCode(), e);
            activeTopic = null;
            int reason = e.getReasonCode();
            if (reason == MqttException.REASON_CODE_FAILED_AUTHENTICATION
                    || reason == MqttException.REASON_CODE_NOT_AUTHORIZED) {
                // A refused login is not retried by this transport.
                autoReconnect = false;
                result = 4;
            } else if (reason == MqttException.REASON_CODE_SERVER_CONNECT_ERROR
                    || reason == MqttException.REASON_CODE_CLIENT_TIMEOUT
                    || reason == MqttException.REASON_CODE_CONNECTION_LOST) {
                result = -1;
            } else {
                result = -2;
            }
            if (client != null) {
                try {
                    if (client.isConnected()) {
                        // connected, but the subscription failed
                        client.disconnectForcibly(0L, 1000L);
                    }
                    client.close();
                } catch (MqttException ignored) {
                    // nothing more to release
                }
            }
        } finally {
            connecting = false;
        }
        Logger.info(TAG, "connect(" + host + ":" + port + ", " + userId + "): " + result);
        broadcast("cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
        return result;
    }

    /**
     * With false, closes the connection and makes no new one until enabled again.
     */
    public final void setConnectEnabled(boolean enabled) {
        connectEnabled = enabled;
        if (!enabled) {
            autoReconnect = false;
            synchronized (this) {
                activeTopic = null;
                closeClient();
                unregisterNetworkReceiver();
            }
            broadcast("cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
        }
    }

    public final boolean isConnected() {
        MqttClient client = mqttClient;
        return client != null && client.isConnected();
    }

    /**
     * 2 when connected, 1 while connecting, 0 otherwise.
     */
    public final int getConnectStatus() {
        if (isConnected()) {
            return 2;
        }
        return connecting ? 1 : 0;
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Connects again with the last server and user, if a connection was made before and may be
     * made again. Called on the caller's thread.
     */
    public final void ensureConnected() {
        if (!isConnected()) {
            reconnect();
        }
    }

    final synchronized boolean reconnect() {
        if (isConnected()) {
            return true;
        }
        if (!connectEnabled || !autoReconnect || userId == null) {
            return false;
        }
        int result = connect(host, port, loginName, authKey, userId);
        Runnable refused = refusedListener;
        if (result == 4 && refused != null) {
            refused.run();
        }
        return result == 100;
    }

    /**
     * Publishes the message (JSON, QoS 1) to its topic. Returns false when not connected or when
     * the broker did not take it; otherwise the listener's onMessageSent follows, on the calling
     * thread's looper when it has one.
     */
    public final boolean send(final MqttMessage message, final SendListener sendListener) {
        MqttClient client = mqttClient;
        if (client == null || !client.isConnected()) {
            return false;
        }
        byte[] payload = message.toUtf8Bytes();
        if (payload == null) {
            return false;
        }
        String topic = message.getTopic();
        if (StringUtils.isEmpty(topic)) {
            topic = DEFAULT_TOPIC;
        }
        try {
            client.publish(topic, payload, 1, false);
        } catch (MqttException e) {
            Logger.warn(TAG, "publish to " + topic + " failed", e);
            return false;
        }
        if (sendListener != null) {
            Looper looper = Looper.myLooper();
            Runnable sent = new Runnable() {
                @Override
                public void run() {
                    sendListener.onMessageSent(message);
                }
            };
            // Posted, so that it comes after the caller has finished with the message.
            if (looper != null) {
                new Handler(looper).post(sent);
            } else {
                sent.run();
            }
        }
        return true;
    }

    /**
     * Sends a broadcast of the app's own (LocalBroadcastManager).
     */
    public final void broadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Hands the oldest pushed message to the listener and drops it from the cache. Returns whether
     * more are waiting.
     */
    final boolean processTopic(String topic) {
        ListenerMessage message;
        synchronized (received) {
            message = received.peek();
            if (message == null) {
                if (receiving) {
                    receiving = false;
                    broadcast("cn.ixdevan.sxyf.action.RECV_MQTT_MSG_END");
                }
                return false;
            }
        }
        String user = userId;
        PushMessage notice = message.getMessage();
        MessageListener target = message.getListener();
        if (target != null) {
            try {
                notice.setUserId(user);
                target.onMessage(notice);
            } catch (RuntimeException e) {
                Logger.error(TAG, "pushed message " + notice.getMsgId() + " not handled", e);
            }
        }
        synchronized (received) {
            received.poll();
            writeCache(user);
            if (received.isEmpty()) {
                receiving = false;
                broadcast("cn.ixdevan.sxyf.action.RECV_MQTT_MSG_END");
                return false;
            }
            return true;
        }
    }

    @Override
    public final void connectionLost(Throwable cause) {
        Logger.warn(TAG, "connection lost", cause);
        broadcast("cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
        NetworkChangeReceiver receiver = networkReceiver;
        if (autoReconnect && connectEnabled && receiver != null && isNetworkAvailable()) {
            new ReconnectThread(receiver).start();
        }
    }

    @Override
    public final void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        if (!StringUtils.isEqual(topic, activeTopic)) {
            Logger.warn(TAG, "message for inactive topic " + topic);
            return;
        }
        ListenerMessage item = toListenerMessage(message.getPayload());
        if (item == null) {
            return;
        }
        synchronized (received) {
            received.add(item);
            writeCache(userId);
            if (!receiving) {
                receiving = true;
                broadcast("cn.ixdevan.sxyf.action.RECV_MQTT_MSG_START");
            }
        }
        loopHandler.obtainMessage(0, topic).sendToTarget();
    }

    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {
        // send() waits for the broker's acknowledgement itself.
    }

    /**
     * The pushed message with the notice that names it (app, message id, type as label, the JSON
     * as extra), or null when the payload is no message.
     */
    private ListenerMessage toListenerMessage(byte[] payload) {
        try {
            String json = new String(payload, "UTF-8");
            MqttMessage pushed = MqttMessage.parse(json);
            if (pushed == null) {
                return null;
            }
            PushMessage notice = new PushMessage();
            notice.setAppId(pushed.getAppId());
            notice.setMsgId(pushed.getId());
            notice.setLabel(pushed.getType());
            notice.setTimestamp(pushed.getLastModifyTime());
            notice.setExtra(json);
            ListenerMessage item = new ListenerMessage(payload);
            item.setMessage(notice);
            item.setListener(listener);
            return item;
        } catch (Exception e) {
            Logger.warn(TAG, "unreadable push dropped", e);
            return null;
        }
    }

    /**
     * Takes up the notices that an earlier run left in the user's cache.
     */
    private void loadCache(String user) {
        File file = new File(context.getFilesDir(), getCacheFileName(user));
        if (!file.exists()) {
            return;
        }
        List<ListenerMessage> items = new ArrayList<ListenerMessage>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                ListenerMessage item = toListenerMessage(line.getBytes("UTF-8"));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "read cache failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
        synchronized (received) {
            received.clear();
            received.addAll(items);
            if (!received.isEmpty()) {
                receiving = true;
                broadcast("cn.ixdevan.sxyf.action.RECV_MQTT_MSG_START");
                loopHandler.obtainMessage(0, activeTopic).sendToTarget();
            }
        }
    }

    /** Called holding the lock on received. */
    private void writeCache(String user) {
        if (user == null) {
            return;
        }
        File file = new File(context.getFilesDir(), getCacheFileName(user));
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (ListenerMessage item : received) {
                writer.write(new String(item.getPayload(), "UTF-8").replace('\n', ' '));
                writer.write('\n');
            }
        } catch (IOException e) {
            Logger.warn(TAG, "write cache failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // already reported
                }
            }
        }
    }

    private void closeClient() {
        MqttClient client = mqttClient;
        mqttClient = null;
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect(1000L);
                }
            } catch (MqttException e) {
                Logger.warn(TAG, "disconnect failed", e);
            }
            try {
                client.close(true);
            } catch (MqttException e) {
                Logger.warn(TAG, "close failed", e);
            }
        }
    }

    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver(this, (byte) 0);
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Ends the loop thread; the transport is not used again.
     */
    public final void release() {
        setConnectEnabled(false);
        loopHandler.stop();
        loopThread.quit();
    }
}
