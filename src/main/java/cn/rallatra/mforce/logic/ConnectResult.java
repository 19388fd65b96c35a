package cn.rallatra.mforce.logic;

/**
 * The outcome of connecting to the IP camera server (IpCamPlayManager.connectServer2): the
 * connection handle on success, the SDK's error code otherwise.
 */
public final class ConnectResult {
    private final boolean success;
    private final int value;

    /**
     * A failed connection with the SDK's error code.
     */
    public ConnectResult(int errorCode) {
        this.success = false;
        this.value = errorCode;
    }

    /**
     * A connection that gave a handle; the byte only tells this constructor apart.
     */
    public ConnectResult(int handle, byte unused) {
        this.success = true;
        this.value = handle;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The connection handle on success, the SDK error code otherwise.
     */
    public int getValue() {
        return value;
    }
}
