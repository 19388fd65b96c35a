/*
 * Message with an optional timestamp; createRequest sets it only when the bundle has a timestamp
 * key, otherwise it stays null.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.rest.TimestampProvider;

public final class PushMessage extends MessageBase implements TimestampProvider {

    private String timestamp;

    @Override
    public final String getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
