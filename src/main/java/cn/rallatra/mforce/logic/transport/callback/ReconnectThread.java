package cn.rallatra.mforce.logic.transport.callback;

/**
 * Makes the push connection again after the network came back or the connection was lost: a few
 * tries with growing pauses, while reconnecting stays allowed and the network is up.
 */
final class ReconnectThread extends Thread {
    private static final int TRIES = 5;

    final NetworkChangeReceiver receiver;

    ReconnectThread(NetworkChangeReceiver receiver) {
        super("MqttReconnect");
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        MessageTransport client = receiver.client;
        long pause = 2000L;
        for (int i = 0; i < TRIES; i++) {
            if (client.reconnect() || !client.autoReconnect || !client.isNetworkAvailable()) {
                return;
            }
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                return;
            }
            pause *= 2;
        }
    }
}
