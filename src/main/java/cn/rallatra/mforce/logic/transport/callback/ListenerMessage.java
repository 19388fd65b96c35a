package cn.rallatra.mforce.logic.transport.callback;

import cn.rallatra.mforce.logic.PushMessage;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.lang.ref.WeakReference;

/**
 * 用于包装回调接口（弱引用）和推送消息，用于传递数据时使用
 */
final class ListenerMessage extends MqttMessage {
    private WeakReference<MessageListener> listener;
    private PushMessage message;

    public ListenerMessage() {
    }

    public ListenerMessage(byte[] data) {
        super(data);
    }

    public final PushMessage getMessage() {
        return this.message;
    }

    public final void setListener(MessageListener listener) {
        this.listener = new WeakReference<MessageListener>(listener);
    }

    public final void setMessage(PushMessage message) {
        this.message = message;
    }


    public final MessageListener getListener() {
        return this.listener != null ? this.listener.get() : null;
    }
}
