/*
 * Read access to a message's extra text and user id.
 */
package cn.rallatra.mforce.logic;

public interface MessageInfo {
    public abstract String getExtra();

    public abstract String getUserId();
}
