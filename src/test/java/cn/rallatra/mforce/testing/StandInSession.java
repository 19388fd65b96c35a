package cn.rallatra.mforce.testing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import standin.ServerStandIn;

/**
 * The server stand-in with its broker on free ports and the app pointed at them; logIn logs the
 * school's "liming" (or another account) in through UserRole, as the tests of a logged-in user's
 * jobs begin.
 */
public final class StandInSession {

    private StandInSession() {
    }

    public static ServerStandIn start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start("stubs/server/school.json", 0, 0);
        System.setProperty(AppConfig.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(AppConfig.BROKER_PROPERTY, "tcp://" + server.pushHost() + ":" + server.pushPort());
        return server;
    }

    public static void logIn(Application app) {
        logIn(app, "liming");
    }

    /** Logs the account in (the data file's password). */
    public static void logIn(Application app, String loginName) {
        final Response[] heard = new Response[1];
        new UserRole(app).login(null, loginName, "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
        assertEquals(1, heard[0].getResultCode());
    }

    /** Runs the logged-in user's contact sync (AnswerCache.refresh) and waits until it is stored. */
    public static void syncContacts(Application app) throws InterruptedException {
        final java.util.concurrent.CountDownLatch synced = new java.util.concurrent.CountDownLatch(1);
        final Response[] heard = new Response[1];
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
                synced.countDown();
            }
        }, UserInfo.getInstance().getUserId());
        synced.await(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, heard[0].getResultCode());
    }

    /** Stops the stand-in, clears the setting and closes the store's databases. */
    public static void stop(Application app, ServerStandIn server) {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
        System.clearProperty(AppConfig.BROKER_PROPERTY);
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
        // the app's singletons keep the Application they were made with, which the next test replaces
        for (String name : new String[] {"IMManager", "MessageManager", "MessageSender", "UploadQueue", "DownloadManager", "UploadManager",
                "AttachmentDownloader", "ContactCache", "HttpMqttManager", "SchoolSyncHelper", "OrderLogic"}) {
            try {
                java.lang.reflect.Field instance = Class.forName("cn.rallatra.mforce.logic." + name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A second user's client (e.g. chenhua beside the app's liming): his own session on the
     * stand-in, the pushes to his topic as they come, and his requests.
     */
    public static final class Client implements MqttCallback {
        public final String userId;
        public final List<String> pushes = new CopyOnWriteArrayList<String>();
        private final ServerStandIn server;
        private final String token;
        private final MqttClient mqtt;

        public Client(ServerStandIn server, String loginName) throws Exception {
            this.server = server;
            synchronized (server.state()) {
                standin.SchoolState.Session session = server.state().openSession(server.state().accountByLogin(loginName));
                userId = session.userId;
                token = session.token;
            }
            mqtt = new MqttClient("tcp://" + server.pushHost() + ":" + server.pushPort(), "client-" + loginName,
                    new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(loginName);
            options.setPassword(token.toCharArray());
            mqtt.setCallback(this);
            mqtt.connect(options);
            mqtt.subscribe("user/" + userId, 1);
        }

        /** POSTs the JSON to the stand-in's path in this user's session; the answer's text. */
        public String post(String path, String json) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("Token", token);
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = http.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                answer.write(b);
            }
            in.close();
            return answer.toString("UTF-8");
        }

        /** Publishes to the broker as this client (e.g. a read receipt to "sys/readed/&lt;appId&gt;"). */
        public void publish(String topic, String json) throws Exception {
            mqtt.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
        }

        public void close() throws Exception {
            mqtt.disconnect();
            mqtt.close();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            pushes.add(new String(message.getPayload(), StandardCharsets.UTF_8));
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
