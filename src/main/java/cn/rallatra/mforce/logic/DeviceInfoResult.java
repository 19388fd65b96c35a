/*
 * Result of IpCamPlayManager.getDeviceInfo: the error constructor sets status 8 and keeps the SDK
 * error code, the device-info constructor sets status 0.
 */
package cn.rallatra.mforce.logic;

import com.huamaitel.api.HMDefines;

public final class DeviceInfoResult {

    private int errorCode;

    private HMDefines.DeviceInfo deviceInfo;

    private int status;

    public DeviceInfoResult(int errorCode) {
        this.status = 8;
        this.errorCode = errorCode;
    }

    public DeviceInfoResult(HMDefines.DeviceInfo deviceInfo) {
        this.status = 0;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Status is the only value exposed, so callers can test only for 0 or 8.
     */
    public final int getStatus() {
        return this.status;
    }
}
