/*
 * Wraps the HMJniInterface camera SDK in static calls that log each request and its outcome and
 * turn native return codes plus getLastSDKError into result objects or booleans. Every static call
 * shares one interface object created by init, so init must run first; until then the interface is
 * null and the other calls throw. Failures are told apart by fixed codes in the result objects: 3
 * to 6 for the device-tree steps, 9 for starting video and 10 for switching streams. Node
 * collection walks the SDK tree recursively into a shared list. The instance side is separate:
 * requestAccountInfo sends an HTTP request through a lazily built MonitorRequestHandler.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.Build;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.util.HashUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.utils.Logger;

import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;

import java.io.File;
import java.util.ArrayList;

public final class IpCamPlayManager extends ContextHolder {

    /**
     * Created on this instance's first requestAccountInfo call and reused afterwards; each
     * instance has its own handler.
     */
    private MonitorRequestHandler requestHandler;

    /**
     * Set true only by a successful init and false by every uninit; read through isInitialized
     * under the same class lock.
     */
    private static boolean initialized = false;
    /**
     * Shared by all static methods; null until the first init, and not cleared by uninit, so a
     * later init reuses the same object.
     */
    private static HMJniInterface jniInterface = null;

    /**
     * Sent as command 4353. The handler is created on first use and reused, and any non-negative
     * submit result counts as sent.
     */
    public final boolean requestAccountInfo(String accountId, ActionClickListener listener) {
        AccountInfoRequest request = new AccountInfoRequest();
        request.setAccountId(accountId);
        ResponseHeader header = new ResponseHeader();
        header.setType(4353);
        header.setParams(request);
        header.setCallback(listener);
        if (this.requestHandler == null)
            this.requestHandler = new MonitorRequestHandler();
        return this.requestHandler.submit(header) >= 0;
    }

    public IpCamPlayManager(Context context) {
        super(context);
    }

    /***
     * 连接设备
     */
    public static ConnectResult connectServer2(String user, String password, String ip, int port) {
        HMDefines.LoginServerInfo loginServerInfo;
        int hashKey;
        // The password is not among the logged arguments.
        Logger.info("IPCamPlayMgr",
                String.format("connectServer(%s,%d,%s,%s)", ip, Integer.valueOf(port), user, ""));
        loginServerInfo = new HMDefines.LoginServerInfo();
        loginServerInfo.ip = ip;
        // The cast keeps only the low 16 bits, so ports above 32767 become negative, e.g. 40000
        // becomes -25536.
        loginServerInfo.port = (short) port;
        loginServerInfo.user = user;
        loginServerInfo.password = password;
        // The phone model and OS release are sent along with the credentials.
        loginServerInfo.model = Build.MODEL;
        loginServerInfo.version = Build.VERSION.RELEASE;

        // The returned key doubles as the connection handle on success and as the failure marker
        // when it is 0 or -1.
        hashKey = jniInterface.connectServer(loginServerInfo);

        Logger.info("IPCamPlayMgr", String.format("connectServer(%s,%d,%s):%d,%d,%s", ip, Integer.valueOf(port), user, Integer.valueOf(hashKey), Integer.valueOf(0 == hashKey || -1 == hashKey ? jniInterface.getLastSDKError() : hashKey), ""));

        // Both 0 and -1 count as failure and carry the SDK error; any other value is kept as the
        // handle with a zero flag byte.
        if (0 == hashKey || -1 == hashKey) {
            return new ConnectResult(jniInterface.getLastSDKError());

        } else {
            return new ConnectResult(hashKey, (byte) 0);
        }
    }

    public static VideoResult startVideo2(int hashKey, int channelId, int videoQuality) {
        // The video type is fixed at 1, and videoQuality is passed as the code stream.
        int videoType = 1;

        Logger.info("IPCamPlayMgr", String.format("startVideo(%d,%d,%d,%d)", Integer.valueOf(hashKey), Integer.valueOf(channelId), Integer.valueOf(videoQuality), Integer.valueOf(videoType)));

        HMDefines.OpenVideoParam videoParam = new HMDefines.OpenVideoParam();
        videoParam.channel = channelId;
        videoParam.codeStream = videoQuality;
        videoParam.videoType = videoType;
        HMDefines.OpenVideoRes videoRes = new HMDefines.OpenVideoRes();

        int retVal = jniInterface.startVideo(hashKey, videoParam, videoRes);
        int ret = retVal;
        // Only -1 is failure; ret exists just for the log, where it shows the SDK error instead of
        // -1.
        if (retVal == -1) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("startVideo[%d,%d,%d,%d]:%d,%d", Integer.valueOf(hashKey), Integer.valueOf(channelId), Integer.valueOf(videoQuality), Integer.valueOf(videoType), Integer.valueOf(retVal), Integer.valueOf(ret)));

        // Failure maps to VideoResult code 9 with the SDK error; success wraps the native return
        // value unchanged.
        return retVal != -1 ? new VideoResult(retVal) : new VideoResult(9, jniInterface.getLastSDKError());
    }

    public static VideoResult switchHdSd(int plyChel, int hashKey, int channelId, int semanCode) {
        // Same flow as startVideo2 with plyChel as an extra leading argument and semanCode as the
        // code stream; failure maps to code 10.
        int iHD_MODE = 1;

        Logger.info("IPCamPlayMgr", String.format("switchHDSD[%d,%d,%d,%d,%d]", Integer.valueOf(plyChel), Integer.valueOf(hashKey), Integer.valueOf(channelId), Integer.valueOf(semanCode), Integer.valueOf(iHD_MODE)));

        HMDefines.OpenVideoParam videoParam = new HMDefines.OpenVideoParam();
        videoParam.channel = channelId;
        videoParam.codeStream = semanCode;
        videoParam.videoType = iHD_MODE;
        HMDefines.OpenVideoRes videoRes = new HMDefines.OpenVideoRes();

        int retVal = jniInterface.switchHDSD(plyChel, hashKey, videoParam, videoRes);
        int ret = retVal;
        if (retVal == -1) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("switchHDSD[%d,%d,%d,%d,%d]:%d,%d", Integer.valueOf(plyChel), Integer.valueOf(hashKey), Integer.valueOf(channelId), Integer.valueOf(semanCode), Integer.valueOf(iHD_MODE), Integer.valueOf(retVal), Integer.valueOf(ret)));

        return retVal != -1 ? new VideoResult(retVal) : new VideoResult(10, jniInterface.getLastSDKError());
    }

    public static File getCaptureImageFile(String devId, String chnDesc, boolean createDir) {

        File file = null;
        StringBuilder filename;
        File dir;
        // A null or empty channel description yields null and creates no directory.
        if (chnDesc != null && chnDesc.length() > 0) {
            filename = new StringBuilder();
            // The description is hashed from its bytes in the platform default charset, so devId
            // D1 gives CamCapImg/D1/<hash> under the app storage directory.
            filename.append("CamCapImg/").append(devId).append("/").append(HashUtils.hash(chnDesc.getBytes()));
            file = new File(MForceApp.getStorageDir(), filename.toString());
            // Only the parent directory is created; the file itself is not.
            if (createDir) {
                dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
        return file;
    }

    /**
     * treeId selects the root, and userId is only passed along through the recursion. The result
     * is null when no node is collected.
     */
    public static ArrayList<NodeInfo> getNodeTree(int userId, int treeId) {
        return collectNodes(userId, jniInterface.getRoot(treeId), true, null);
    }



    // Node types 2 and 3 are descended into when flag is set; type 0 is skipped
    private static ArrayList<NodeInfo> collectNodes(int userId, int parId, boolean flag, ArrayList<NodeInfo> nodes) {
        int childCount;
        int type;

        // The list is threaded through every recursive call, so all levels append to one list.
        childCount = jniInterface.getChildrenCount(parId);
        // A zero or negative child count adds nothing and returns nodes as passed in, possibly
        // null.
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                int childId = jniInterface.getChildAt(parId, i);
                type = jniInterface.getNodeType(childId);
                if (type != 0) {
                    // With flag false every non-zero child is collected and no recursion happens;
                    // getNodeTree always passes true.
                    if (!flag || !(2 == type || 3 == type)) {
                        NodeInfo nodeInfo = new NodeInfo();
                        nodeInfo.setNodeId(childId);
                        nodeInfo.setNodeType(type);

                        String name = jniInterface.getNodeName(childId);
                        nodeInfo.setName(name);

                        // Only types 4 and 1 get a URL and online state; other collected nodes
                        // keep null and false.
                        if (nodeInfo.getNodeType() == 4 || nodeInfo.getNodeType() == 1) {
                            nodeInfo.setUrl(jniInterface.getNodeUrl(childId));
                            nodeInfo.setOnline(jniInterface.isOnline(childId));
                        }

                        // The list is created on the first collected node, which is why the result
                        // can still be null.
                        if (nodes == null) {
                            nodes = new ArrayList<NodeInfo>();
                        }

                        nodes.add(nodeInfo);
                    } else {
                        // The recursive call may create the list, so its return value must be
                        // reassigned. Order is depth-first: a type-2 child holding type-4 node C,
                        // followed by type-4 node B, yields [C, B].
                        nodes = collectNodes(userId, childId, flag, nodes);
                    }

                }

            }
        }


        return nodes;
    }

    public static synchronized boolean init() {

        boolean flag = false;
        Logger.info("IPCamPlayMgr", "init");
        // The interface object is created once and reused by later init calls, including after
        // uninit.
        if (jniInterface == null) {
            jniInterface = new HMJniInterface();
        }

        int ret = jniInterface.init();

        Logger.info("IPCamPlayMgr", String.format("init:%d", Integer.valueOf(ret)));

        // Only return code 0 marks the SDK initialized; a failing call leaves the flag as it was.
        if (ret == 0) {
            initialized = true;
            flag = true;
        } else {
            flag = false;
        }

        return flag;

    }

    public static boolean disconnectServer(int loginHandle) {

        Logger.info("IPCamPlayMgr", String.format("disconnectServer[%d]", Integer.valueOf(loginHandle)));

        int retVal = jniInterface.disconnectServer(loginHandle);
        int ret = retVal;
        // A non-zero code is turned into the SDK error only for the log; the caller just sees
        // false.
        if (retVal != 0) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("disconnectServer[%d]:%d,%d", Integer.valueOf(loginHandle), Integer.valueOf(retVal), Integer.valueOf(ret)));
        return retVal == 0;
    }

    /**
     * Runs the native getDeviceList, getUserInfo, an optional getTransferInfo and getTree in that
     * order, stopping at the first failure with DeviceTreeResult codes 3, 4, 5 and 6 respectively.
     */
    public static DeviceTreeResult getDeviceList(int userId) {
        Logger.info("IPCamPlayMgr", String.format("getTreeId[%d]", Integer.valueOf(userId)));

        int iGetTreeResult = jniInterface.getDeviceList(userId);
        int ret = iGetTreeResult;
        if (iGetTreeResult != 0) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("getDeviceList[%d]:%d,%d", Integer.valueOf(userId), Integer.valueOf(iGetTreeResult), Integer.valueOf(ret)));

        if (0 != iGetTreeResult) {
            return new DeviceTreeResult(3, jniInterface.getLastSDKError());
        } else {
            HMDefines.UserInfo userInfo = jniInterface.getUserInfo(userId);
            boolean bNeedTransServer = false;
            if (userInfo != null) {
                // Any non-zero useTransferService value forces the transfer-info step before the
                // tree is fetched.
                bNeedTransServer = userInfo.useTransferService != 0;
            }
            Logger.info("IPCamPlayMgr", String.format("getUserInfo[%d]:%s,%d,%d", Integer.valueOf(userId), Boolean.valueOf(userInfo != null), Integer.valueOf(userInfo == null ? -1 : userInfo.useTransferService), Integer.valueOf(jniInterface.getLastSDKError())));

            if (userInfo == null) {
                return new DeviceTreeResult(4, jniInterface.getLastSDKError());
            }

            if (bNeedTransServer) {
                int iGetTransferInfoResult = jniInterface.getTransferInfo(userId);
                ret = iGetTransferInfoResult;
                if (iGetTransferInfoResult != 0) {
                    ret = jniInterface.getLastSDKError();
                }

                Logger.info("IPCamPlayMgr", String.format("getTransferInfo[%d]:%d,%d", Integer.valueOf(userId), Integer.valueOf(iGetTransferInfoResult), Integer.valueOf(ret)));

                if (0 != iGetTransferInfoResult) {
                    return new DeviceTreeResult(5, jniInterface.getLastSDKError());
                }
            }

            iGetTreeResult = jniInterface.getTree(userId);
            Logger.info("IPCamPlayMgr", String.format("getTree[%d]:%d,%d", Integer.valueOf(userId), Integer.valueOf(iGetTreeResult), Integer.valueOf(jniInterface.getLastSDKError())));


            // Only -1 fails here; any other value, including 0, is handed to DeviceTreeResult as
            // the tree result.
            if (iGetTreeResult == -1) {
                return new DeviceTreeResult(6, jniInterface.getLastSDKError());
            } else {
                return new DeviceTreeResult(iGetTreeResult);
            }
        }
    }

    /**
     * 通道节点(类型4)通过channelId 转换对应 父nodeId和通道 index
      * @param channelId
      * @param nodeType
     * @return NodePlayInfo
     */
    public static NodePlayInfo getNodePlayInfo2(int channelId, int nodeType) {
        // Stays 0 for every node type except 4.
        int channelIndex =0;

        Logger.info("IPCamPlayMgr", String.format("getNodePlayInfo(%d,%d)", Integer.valueOf(channelId), Integer.valueOf(nodeType)));

        // For any other type the id is returned unchanged. Example: channel 12 with parent 7 at
        // index 2 gives nodeId 7 and channelIndex 2.
        if(nodeType == 4){
            int nodeId = jniInterface.getParentId(channelId);
            channelIndex = jniInterface.getChannelInfo(channelId).index;
            channelId = nodeId;
        }
        NodePlayInfo nodePlayInfo = new NodePlayInfo();
        nodePlayInfo.setNodeId(channelId);
        nodePlayInfo.setChannelIndex(channelIndex);
        return nodePlayInfo;
    }

    /**
     * 回收引擎资源释放
     */
    public static synchronized boolean uninit() {
        Logger.info("IPCamPlayMgr", "uninit");

        boolean ret = false;
        // Without an interface nothing is released and the result is false.
        if (jniInterface == null) {

            initialized = false;

        } else {
            int retVal = jniInterface.uninit();
            Logger.info("IPCamPlayMgr", String.format("uninit:%d", Integer.valueOf(retVal)));

            // The flag is cleared even when the native uninit fails, so isInitialized turns false
            // while this returns false.
            initialized = false;
            if (retVal == 0) ret = true;
        }
        return ret;
    }

    /**
     * Synchronized on the class like init and uninit, so it sees the flag they last wrote.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static boolean isOnline(int userId) {
        Logger.info("IPCamPlayMgr", String.format("isOnline[%d]", Integer.valueOf(userId)));

        // The same native isOnline call that collectNodes applies to node ids.
        boolean bIsOnlineRes = jniInterface.isOnline(userId);

        Logger.info("IPCamPlayMgr", String.format("isOnline[%d]:%s", Integer.valueOf(userId), Boolean.valueOf(bIsOnlineRes)));

        return bIsOnlineRes;
    }

    /***
     * 登录设备
     * @param userId
     * @return LoginResult
     */
    public static LoginResult loginEx(int userId) {

        Logger.info("IPCamPlayMgr", String.format("loginEx[%d]", Integer.valueOf(userId)));

        int loginHandle = jniInterface.loginEx(userId);
        int ret = loginHandle;
        // The log substitutes the SDK error only for 0, so a -1 handle is logged as -1.
        if (loginHandle == 0) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("loginEx[%d]:%d,%d", Integer.valueOf(userId), Integer.valueOf(loginHandle), Integer.valueOf(ret)));

        // As in connectServer2, both 0 and -1 mean failure and the SDK error goes into the result.
        if (0 != loginHandle && -1 != loginHandle) {
            return new LoginResult(loginHandle, (byte) 0);
        } else {
            return new LoginResult(jniInterface.getLastSDKError());
        }
    }

    /**
     * Null before the first init.
     */
    public static HMJniInterface getJniInterface() {
        return jniInterface;
    }

    public static DeviceInfoResult getDeviceInfo(int jniHandle) {
        Logger.info("IPCamPlayMgr", String.format("getDeviceInfo[%d]", Integer.valueOf(jniHandle)));

        HMDefines.DeviceInfo deviceInfo = jniInterface.getDeviceInfo(jniHandle);

        Logger.info("IPCamPlayMgr", String.format("getDeviceInfo[%d]:%s,%d", Integer.valueOf(jniHandle), Boolean.valueOf(deviceInfo != null), Integer.valueOf(jniInterface.getLastSDKError())));

        // A null device info means failure; the SDK error becomes the error code with status 8.
        if (deviceInfo != null) {
            return new DeviceInfoResult(deviceInfo);
        } else {
            return new DeviceInfoResult(jniInterface.getLastSDKError());
        }
    }

    public static boolean stopVideo(int i) {
        Logger.info("IPCamPlayMgr", String.format("stopVideo[%d]", Integer.valueOf(i)));

        int iStopVideoRes = jniInterface.stopVideo(i);
        int ret  = iStopVideoRes;

        // Success is exactly 0; any other code is logged together with the SDK error.
        if(iStopVideoRes != 0) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("stopVideo[%d]:%d,%d", Integer.valueOf(i), Integer.valueOf(iStopVideoRes), Integer.valueOf(ret)));

        return iStopVideoRes == 0;
    }

    /***
     *  释放登录设备资源
     * @param handle
     * @return boolean
     */
    public static boolean logout(int handle) {

        Logger.info("IPCamPlayMgr", String.format("logout[%d]", Integer.valueOf(handle)));

        int logoutstatu = jniInterface.logout(handle);
        int ret = logoutstatu;
        // Same convention as stopVideo: only 0 returns true.
        if (logoutstatu != 0) {
            ret = jniInterface.getLastSDKError();
        }

        Logger.info("IPCamPlayMgr", String.format("logout[%d]:%d,%d", Integer.valueOf(handle), Integer.valueOf(logoutstatu), Integer.valueOf(ret)));

        return logoutstatu == 0;
    }

}
