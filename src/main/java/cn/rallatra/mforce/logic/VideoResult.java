package cn.rallatra.mforce.logic;

/**
 * The outcome of opening a video stream on the IP camera SDK (IpCamPlayManager): the play handle on success; on failure the
 * step that failed and the SDK's error code.
 */
public final class VideoResult {
    private final boolean success;
    private final int value;
    private final int step;

    public VideoResult(int value) {
        this.success = true;
        this.value = value;
        this.step = 0;
    }

    public VideoResult(int step, int errorCode) {
        this.success = false;
        this.value = errorCode;
        this.step = step;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * the play handle on success, the SDK error code otherwise.
     */
    public int getValue() {
        return value;
    }

    public int getStep() {
        return step;
    }
}
