package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Told how sending goes: a message the push channel has delivered (MessageTransport.send), and the
 * progress of a file upload (UploadManager).
 */
public interface SendListener {
    void onMessageSent(MqttMessage message);

    void onProgress(String appId, String msgId, long refId, long sentTotal, long totalSize);
}
