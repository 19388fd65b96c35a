package cn.rallatra.mforce.logic;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One stored message to send (app id, message id, the row id in the database and the user who
 * sends it). Tasks are equal when app, message and user are, whatever the row id: SendMessageProcess
 * keeps one instance per message in cache, so that queued work can be found and removed again.
 */
final class SendTask {
    /** Task to itself, held weakly: an entry goes once the task is no longer used. */
    static final Map<SendTask, WeakReference<SendTask>> cache = new WeakHashMap<SendTask, WeakReference<SendTask>>();

    private String appId;
    private String msgId;
    private long dbId;
    private String userId;

    SendTask(byte unused) {
    }

    String getAppId() {
        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    String getMsgId() {
        return msgId;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    long getDbId() {
        return dbId;
    }

    void setDbId(long dbId) {
        this.dbId = dbId;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SendTask)) {
            return false;
        }
        SendTask task = (SendTask) other;
        return same(appId, task.appId) && same(msgId, task.msgId) && same(userId, task.userId);
    }

    @Override
    public int hashCode() {
        int hash = appId != null ? appId.hashCode() : 0;
        hash = 31 * hash + (msgId != null ? msgId.hashCode() : 0);
        return 31 * hash + (userId != null ? userId.hashCode() : 0);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "SendTask[appId=" + appId + ", msgId=" + msgId + ", dbId=" + dbId + ", userId=" + userId + "]";
    }
}
