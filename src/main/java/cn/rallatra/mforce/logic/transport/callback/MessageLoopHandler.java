package cn.rallatra.mforce.logic.transport.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.rallatra.android.framework.util.StringUtils;

/**
 * 自定义Handler，在未停止且主题仍匹配时反复调用客户端的处理方法
 */
final class MessageLoopHandler extends Handler {

    private boolean stopRequested;

    final MessageTransport client;

    public MessageLoopHandler(MessageTransport client, Looper looper) {
        super(looper);
        this.client = client;

    }

    public final void stop() {
        stopRequested = true;
    }

    @Override
    public final void handleMessage(Message msg) {
        String topic = (String) msg.obj;
        try {
            do {
                if (stopRequested) {
                    break;
                }

                if (!StringUtils.isEqual(topic, client.activeTopic))
                    break;

            } while (client.processTopic(topic) && !stopRequested);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
