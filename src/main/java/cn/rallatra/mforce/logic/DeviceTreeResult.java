package cn.rallatra.mforce.logic;

/**
 * The outcome of reading the device tree on the IP camera SDK (IpCamPlayManager): the tree id on success; on failure the
 * step that failed and the SDK's error code.
 */
public final class DeviceTreeResult {
    private final boolean success;
    private final int value;
    private final int step;

    public DeviceTreeResult(int value) {
        this.success = true;
        this.value = value;
        this.step = 0;
    }

    public DeviceTreeResult(int step, int errorCode) {
        this.success = false;
        this.value = errorCode;
        this.step = step;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * the tree id on success, the SDK error code otherwise.
     */
    public int getValue() {
        return value;
    }

    public int getStep() {
        return step;
    }
}
