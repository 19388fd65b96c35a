package cn.rallatra.mforce.utils;

import android.os.Bundle;

import cn.rallatra.mforce.logic.SendMessageProcess;
import cn.rallatra.mforce.logic.services.LoginService;

/**
 * What the screens hand to the sender of the running LoginService (SendMessageProcess). Each call
 * throws IllegalStateException while the service does not run; the callers then keep the message
 * for later.
 */
public final class ChatSender {

    private ChatSender() {
    }

    private static LoginService service() {
        LoginService service = LoginService.getRunning();
        if (service == null) {
            throw new IllegalStateException("LoginService is not running");
        }
        return service;
    }

    private static SendMessageProcess sender() {
        return service().getSendProcess();
    }

    /**
     * Sends the stored message msgId of the app (MessageManager.buildMessage, IMManager).
     */
    public static boolean send(String appId, String msgId) {
        return sender().sendMessage(appId, msgId);
    }

    /**
     * Sends the stored chat message msgId whose row is localId.
     */
    public static boolean send(String appId, String msgId, long localId) {
        return sender().sendMessageWithId(appId, msgId, localId);
    }

    /**
     * Sends a message (its JSON) straight away, without storing it.
     */
    public static boolean send(String json) {
        return sender().sendDirectlyJson(json);
    }

    /**
     * Sends an HTTP request of the given type (see HttpMqttManager.createRequest); callback names
     * who waits for the answer.
     */
    public static boolean send(int type, Bundle params, String callback) {
        return sender().sendHttpRequest(type, params, null, callback);
    }

    /**
     * Publishes a message (its JSON) on the push channel.
     */
    public static boolean publish(String json) {
        return sender().sendDirectlyJson(json);
    }

    /**
     * Tells the server (after a second) which messages of the apps were read.
     */
    public static boolean syncRead(String[] appIds) {
        return sender().scheduleReadReceipts(appIds);
    }

    public static boolean sendReadReceipt(String[] appIds) {
        return sender().scheduleReadReceipts(appIds);
    }

    /**
     * The apps' notices were marked read here: the server hears of it.
     */
    public static boolean notifyApps(String[] appIds) {
        return sender().scheduleReadReceipts(appIds);
    }

    /**
     * 2 connected, 1 connecting, 0 otherwise (also while the service does not run).
     */
    public static int getConnectStatus() {
        LoginService service = LoginService.getRunning();
        return service != null ? service.getTransport().getConnectStatus() : 0;
    }
}
