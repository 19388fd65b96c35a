package com.huamaitel.api;

/**
 * Stand-in for the IP-camera SDK's native interface (com.huamaitel.api.HMJniInterface, a device
 * SDK that no registry serves): only the members the app calls, written from its callers. It
 * answers as the SDK does with no camera or camera server reachable: init and uninit work,
 * connecting fails, every handle and node is invalid, trees are empty, and each failure leaves its
 * code for getLastSDKError.
 */
public class HMJniInterface {

    /** The SDK is not initialised. */
    private static final int ERROR_NOT_INITIALIZED = 1;
    /** No server or device answered at the given address. */
    private static final int ERROR_CONNECT_FAILED = 2;
    /** The handle or node id names nothing that is open. */
    private static final int ERROR_INVALID_HANDLE = 3;

    /** The handle that failed logins and connections return. */
    private static final int INVALID_HANDLE = 0;
    private static final int FAILED = -1;

    private boolean initialized;
    private int lastError;

    public synchronized int init() {
        initialized = true;
        lastError = 0;
        return 0;
    }

    public synchronized int uninit() {
        if (!initialized) {
            return fail(ERROR_NOT_INITIALIZED);
        }
        initialized = false;
        return 0;
    }

    public synchronized int getLastSDKError() {
        return lastError;
    }

    /** Returns a connection handle; none can be made, so the handle is invalid. */
    public synchronized int connectServer(HMDefines.LoginServerInfo info) {
        fail(initialized ? ERROR_CONNECT_FAILED : ERROR_NOT_INITIALIZED);
        return INVALID_HANDLE;
    }

    public synchronized int disconnectServer(int handle) {
        return failHandle();
    }

    /** Returns a login handle for a user; no user is connected, so the handle is invalid. */
    public synchronized int loginEx(int userId) {
        failHandle();
        return INVALID_HANDLE;
    }

    public synchronized int logout(int handle) {
        return failHandle();
    }

    public synchronized int getDeviceList(int userId) {
        return failHandle();
    }

    public synchronized HMDefines.UserInfo getUserInfo(int userId) {
        failHandle();
        return null;
    }

    public synchronized int getTransferInfo(int userId) {
        return failHandle();
    }

    /** Returns the tree id of a user's devices; no tree was fetched. */
    public synchronized int getTree(int userId) {
        return failHandle();
    }

    /** Returns the root node of a tree; an invalid tree has none. */
    public synchronized int getRoot(int treeId) {
        return failHandle();
    }

    /** No node exists, so none has children. */
    public synchronized int getChildrenCount(int nodeId) {
        failHandle();
        return 0;
    }

    public synchronized int getChildAt(int nodeId, int index) {
        return failHandle();
    }

    public synchronized int getParentId(int nodeId) {
        return failHandle();
    }

    public synchronized int getNodeType(int nodeId) {
        failHandle();
        return 0;
    }

    public synchronized String getNodeName(int nodeId) {
        failHandle();
        return null;
    }

    public synchronized String getNodeUrl(int nodeId) {
        failHandle();
        return null;
    }

    public synchronized HMDefines.ChannelInfo getChannelInfo(int nodeId) {
        failHandle();
        return null;
    }

    /** Whether a user or node is online: nothing is. */
    public synchronized boolean isOnline(int id) {
        failHandle();
        return false;
    }

    public synchronized HMDefines.DeviceInfo getDeviceInfo(int handle) {
        failHandle();
        return null;
    }

    public synchronized int startVideo(int handle, HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res) {
        return failHandle();
    }

    public synchronized int switchHDSD(int playHandle, int handle, HMDefines.OpenVideoParam param,
            HMDefines.OpenVideoRes res) {
        return failHandle();
    }

    public synchronized int stopVideo(int playHandle) {
        return failHandle();
    }

    private int failHandle() {
        return fail(initialized ? ERROR_INVALID_HANDLE : ERROR_NOT_INITIALIZED);
    }

    private int fail(int error) {
        lastError = error;
        return FAILED;
    }
}
