package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The push channel: a Moquette MQTT broker in the stand-in's process. A client logs in with its
 * login name and the token of an open session as password; it may read its own topic
 * "user/&lt;userId&gt;" and no other user's. What clients publish ("userinit", "userlogout",
 * "sys/readed/&lt;appId&gt;") goes to {@link ServerStandIn#onPublished}; the stand-in publishes to
 * the users' topics through {@link #publish}.
 */
final class PushBroker {

    /** Topic prefix of the messages pushed to one user. */
    static final String USER_TOPIC = "user/";

    private final ServerStandIn server;
    private final Server broker = new Server();

    PushBroker(ServerStandIn server) {
        this.server = server;
    }

    /** Starts the broker on host:port (0 = a free port) and answers the port it listens on. */
    int start(String host, int port) throws IOException {
        if (port == 0) {
            // a free port, chosen here: the broker's own note of the port it bound (getPort) races
            // with its bind and can keep 0
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(host))) {
                port = free.getLocalPort();
            }
        }
        Properties properties = new Properties();
        properties.setProperty("host", host);
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("netty.mqtt.message_size", String.valueOf(1024 * 1024));
        List<? extends InterceptHandler> handlers = Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                server.onPublished(message.getUsername(), message.getClientID(), message.getTopicName(),
                        message.getPayload().toString(StandardCharsets.UTF_8));
            }
        });
        broker.startServer(new MemoryConfig(properties), handlers, null, new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String loginName, byte[] password) {
                return password != null && server.userIdOf(loginName, new String(password, StandardCharsets.UTF_8)) != null;
            }
        }, new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String loginName, String clientId) {
                return !topic.toString().startsWith(USER_TOPIC);
            }

            @Override
            public boolean canRead(Topic topic, String loginName, String clientId) {
                String name = topic.toString();
                return !name.startsWith(USER_TOPIC) || name.equals(USER_TOPIC + server.userIdOf(loginName, null));
            }
        });
        // it listens a moment after start returns
        for (int wait = 0; ; wait++) {
            try (Socket probe = new Socket(host, port)) {
                return port;
            } catch (IOException e) {
                if (wait == 1500) {
                    throw e;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while the broker starts", e);
            }
        }
    }

    void stop() {
        broker.stopServer();
    }

    /** Publishes a JSON text to a user's topic (QoS 1). */
    void publish(String userId, String json) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(USER_TOPIC + userId)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "standin");
    }

    /** Ends a client's connection (after "userlogout"). */
    void disconnect(String clientId) {
        broker.disconnectClient(clientId);
    }
}
