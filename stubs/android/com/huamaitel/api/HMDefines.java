package com.huamaitel.api;

/**
 * Stand-in for the IP-camera SDK's parameter types (com.huamaitel.api.HMDefines, a device SDK that
 * no registry serves): only the nested types and fields the app uses, written from its callers.
 */
public final class HMDefines {

    private HMDefines() {
    }

    /** Where and as whom connectServer logs in. */
    public static class LoginServerInfo {
        public String ip;
        public short port;
        public String user;
        public String password;
        public String model;
        public String version;
    }

    /** Which channel startVideo and switchHDSD open, in which stream and video type. */
    public static class OpenVideoParam {
        public int channel;
        public int codeStream;
        public int videoType;
    }

    /** Filled by a video open that succeeds. */
    public static class OpenVideoRes {
    }

    /** A logged-in user; a non-zero useTransferService asks for getTransferInfo before getTree. */
    public static class UserInfo {
        public int useTransferService;
    }

    /** A channel node's place among its device's channels. */
    public static class ChannelInfo {
        public int index;
    }

    /** A device's description, answered by getDeviceInfo. */
    public static class DeviceInfo {
    }
}
