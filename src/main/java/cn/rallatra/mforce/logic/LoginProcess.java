/*
 * login2 and experienceLogin2 each start a thread that hands the request to the UserRole helper
 * along with a LoginResponseListener; on success that listener calls establishPushConnection2
 * directly. The quitting flag, set by quit2, makes each of these steps return early. authFailCount
 * is shared by login2 and the push connect to bound the retries. The static helpers describe the
 * network for logs and read login results back out of broadcast intents.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.CredentialUtil;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.logic.transport.callback.MessageTransport;
import cn.rallatra.mforce.logic.transport.data.UserInfo2;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Runs login requests and keeps up the push connection of the logged-in user.
 * Also logs in again when the push connection fails authentication.
 */
public final class LoginProcess {
	/**
	 * Receives the login and experience login calls made from the worker threads.
	 */
	UserRole helper;
	/**
	 * Reset before a push connect and after a successful login, and used by the listener to
	 * broadcast results.
	 */
	LoginService service;
	private MessageTransport pushClient;
	/**
	 * Set only by quit2 and never cleared in this class, so after a quit every later login or
	 * connect returns early.
	 */
	boolean quitting;
	private Context context;
	/**
	 * Push authentication failures since the last successful connect or caller-started login.
	 */
	private int authFailCount = 0;
	
	public LoginProcess(Context context, UserRole helper, MessageTransport pushClient, LoginService service) {
		this.context = context;
		this.helper = helper;
		this.pushClient = pushClient;
		this.service = service;
    }
	
	/**
	 * Used in the login log lines; gives inactive when there is no active network.
	 */
	public static String describeActiveNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return describeNetwork(networkInfo);
	}
	
	/**
	 * Joins type, type name, subtype, subtype name and extra info with commas, writing empty text
	 * for nulls. For example, type 1 named WIFI with subtype 0, no subtype name and no extra gives
	 * 1,WIFI,0,, while a null info gives inactive.
	 */
	public static String describeNetwork(NetworkInfo info) {
		if (info != null) {
			StringBuilder ret = new StringBuilder();
			ret.append(info.getType()).append(",");
			String typeName = info.getTypeName();
			ret.append(typeName != null ? typeName : "").append(",");
			ret.append(info.getSubtype()).append(",");
			String subTypeName = info.getSubtypeName();
			ret.append(subTypeName != null ? subTypeName : "").append(",");
			String extra = info.getExtraInfo();
			ret.append(extra != null ? extra : "");
			return ret.toString();
		} else {
			return "inactive";
		}
	}
	
	/**
	 * Reads back the identity list the response listener writes for server code 10012. Returns
	 * null when the extra is absent, empty or fails to parse, so callers must check.
	 */
	public static List<UserInfo2> getIdentities(Intent intent) {
		if (intent.hasExtra("identities")) {
			String identities = intent.getStringExtra("identities");
			if (!StringUtils.isEmpty(identities)) {
				Type type = new IdentityListToken().getType();
				try {
					return JsonUtils.getGson().fromJson(identities, type);
				} catch (Exception e) {
					Logger.warn("LoginProcess", "getIdentities fromJson error", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads back the user_info JSON the listener writes for result codes 1 and 2, with the same
	 * null cases as getIdentities.
	 */
	public static UserInfo2 getUserInfo(Intent intent) {
		if (intent.hasExtra("user_info")) {
			String user = intent.getStringExtra("user_info");
			if (!StringUtils.isEmpty(user)) {
				try {
					return JsonUtils.getGson().fromJson(user, UserInfo2.class);
				} catch (Exception e) {
					Logger.warn("LoginProcess", "getUserInfo fromJson error", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Connects the push client for the current user and logs in again when
	 * authentication fails.
	 */
	 final void establishPushConnection2() {
	        if (this.quitting) {
	            Logger.warn("LoginProcess", "establishPushConnection return cause quit.");
	            return;
	        }
	        Logger.info("LoginProcess", "establishPushConnection()");
	        UserInfo user = UserInfo.getInstance();
	        String userId = user.getUserId();
	        // Blocks until connect returns. Only codes 100 and 4 change any state below; every
	        // other code is ignored.
	        int result_code = pushClient.connect(user.getPushHost(), user.getPushPort(), user.getLoginName(), user.getAuthKey(), userId);
	        switch (result_code) {
		        case 100: 
		        	// quit2 may have run while connect ran; the connection is then not kept. A
		        	// change of user is left to the new user's own connect.
		        	if (quitting) {
			        	Logger.warn("LoginProcess", "disableConnect in establishPushConnection cause quit.");
		        		pushClient.setConnectEnabled(false);
		        	}
		        	// Starting the count again means a later auth failure again gets its two
		        	// retries.
		        	authFailCount = 0;
		        	break;
		        case -1:
		        case -2:
		        	break;
		        case 4:
			        // The check reads the count before raising it. With 0 and then 1 it passes,
			        // giving two re-logins; the third failure sees 2 and stops. The count still
			        // rises when no account is saved.
			        if (authFailCount++ < 2) {
			        	//重试两次
				        Logger.info("LoginProcess", "reLogin cause REASON_CODE_FAILED_AUTHENTICATION");
				        SavedAccount account = SavedAccount.load(context);
				        if (account != null) {
				        	String userId2 = account.getUserId();
				        	String loginName = account.getLoginName();
				        	// Re-logs in with the stored account. Passing a null callback means no
				        	// caller is notified of the result. The count of retries goes on across it.
				        	int failures = authFailCount;
				        	// The stored password is decrypted first, and the re-login uses login
				        	// type 0 with no extra. If it succeeds, the listener calls this method
				        	// again.
				        	login2(userId2, loginName, CredentialUtil.decrypt(account.getPassword()), 0, account.getDeviceId(), null, null);
				        	// login2 sets the count to 0, so without restoring it every failure
				        	// would look like the first and the retries would not stop.
				        	authFailCount = failures;
				        }
			        }
		        	break;
	        }

	}

	/**
	 * Starts a connect on a new thread only when UserRole reports a login, resetting the service
	 * first. The return value says whether a connect was started.
	 */
	public final boolean startPushConnection() {
        boolean toBeContinued = UserRole.isLoggedIn(context);
        if (toBeContinued) {
            service.reset();
            new PushConnectThread(this).start();
        }
        return toBeContinued;
    }

	/**
	 * Returns false once quit2 has run. Otherwise it returns true at once, and the outcome arrives
	 * later by broadcast and, if a callback is given, through that callback.
	 */
	public final boolean login2(String userId, String loginName, String password, int loginType, String deviceId, String extra, LoginCallback callback) {
		if (this.quitting) {
			Logger.warn("LoginProcess", "login return false cause quit.");
			return false;
		}
		Logger.info("LoginProcess", "login(" + loginName + ") " + describeActiveNetwork(this.context));
		authFailCount = 0;
		new LoginThread(this, userId, loginName, password, loginType, deviceId, extra, callback).start();
		return true;
	}
	
	/**
	 * Follows the same rules as login2, but the caller gets no callback, and databaseName is
	 * handed to the thread in its deviceId slot.
	 */
	public final boolean experienceLogin2(String account, String databaseName, String password, long expireTime, String extra) {
		if (this.quitting) {
			Logger.warn("LoginProcess", "experienceLogin return false cause quit.");
			return false;
		}
		Logger.info("LoginProcess", "experienceLogin(" + account + ") " + describeActiveNetwork(this.context));
		authFailCount = 0;
		new ExperienceLoginThread(this, account, databaseName, password, expireTime, extra).start();
		return true;
	}

	/**
	 * Besides setting the flag, this turns off connecting on the push client so it does not
	 * connect again.
	 */
	public final void quit2() {
        Logger.info("LoginProcess", "quit()");
        this.quitting = true;
        if (this.pushClient != null) {
        	this.pushClient.setConnectEnabled(false);
        }
    }
}
