/*
 * Turns a login or experience login response into an Intent and broadcasts it through the
 * LoginService. Unless the login step is 2, it also hands the Intent's extras to the caller's
 * callback. The extra keys match those LoginProcess.getIdentities and getUserInfo read back. When
 * the result code is 1 and the step is not 2, it resets the service and runs the owner's push
 * connect inside this same call.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.data.LoginResp;
import cn.rallatra.mforce.logic.transport.data.UserInfo2;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import android.content.Intent;

import java.util.List;

final class LoginResponseListener implements ActionClickListener {
	private LoginProcess owner;
	private LoginCallback callback;

	LoginResponseListener(LoginProcess loginProcess, LoginCallback callback) {
		this.owner = loginProcess;
		this.callback = callback;
	}

	@Override
	public final void onResponse(Response response) {
		// Responses that arrive after quit2 are dropped with no broadcast or callback.
		if (this.owner.quitting) {
			Logger.warn("LoginProcess", "handleResponse return cause quit.");
			return;
		}
		Logger.info("LoginProcess", "handleResponse()");
		ResponseHeader header = response.getHeader();

        // Only header types 0 (login) and 11 (experience login) are handled; any other type does
        // nothing.
        switch (header.getType()) {
            case 11:
            case 0:
                Intent intent;
                int loginStep;
                if (header.getType() == 11) {
                	//体验登录
                    intent = new Intent("cn.ixdevan.sxyf.action.EXPERIENCE_LOGIN");
                    ExperienceLoginData data = (ExperienceLoginData) header.getParams();
                    intent.putExtra("action_unique_id", data.getActionUniqueId());
                    // Experience logins carry no step, so they count as step 0 and pass the step
                    // checks below.
                    loginStep = 0;
                } else {
                	//普通登录
                    intent = new Intent("cn.ixdevan.sxyf.action.LOGIN");
                    LoginResult loginResult = (LoginResult) header.getParams();
                    intent.putExtra("action_unique_id", loginResult.getActionUniqueId());
                    loginStep = loginResult.getLoginStep();
                }
                int resultCode = response.getResultCode();
                intent.putExtra("result_code", resultCode);
                int transportCode = response.getStatus();
                intent.putExtra("transport_code", transportCode);
                // Server fields exist only when the transport status is 2; for any other status
                // the intent carries just the result and transport codes.
                if (transportCode == 2) {
                	//网络通信成功
                    LoginResp loginResp = (LoginResp) response.getData();
                    int serverCode = loginResp.getResultCode();
                    intent.putExtra("server_code", serverCode);
                    intent.putExtra("server_token", loginResp.getTokenId());
                    intent.putExtra("result_msg", loginResp.getMessage());
                    	
                    // Result codes 1 and 2 carry the logged-in user. Other codes carry an identity
                    // list only for server code 10012 with a non-empty list.
                    if (resultCode != 1 && resultCode != 2) {
                        if (10012 == serverCode) {
                        	//多个身份选择界面
                            List<UserInfo2> _identities = loginResp.getUsers();
                            if (_identities != null && !_identities.isEmpty()) {
                                intent.putExtra("identities", JsonUtils.getGson().toJson(_identities));
                            }
                        }
                    } else {
                        //已用一个用户登录
                        intent.putExtra("login_user_id", loginResp.getUserId());
                        intent.putExtra("user_info", JsonUtils.getGson().toJson(loginResp.getUserInfo()));
                    }
                }
                // For example, result code 1 at step 1 resets, broadcasts, calls back and connects
                // push. Result code 1 at step 2 only broadcasts. Result code 2 at step 1
                // broadcasts and calls back, but neither resets nor connects.
                if (loginStep != 2 && resultCode == 1) {
                	//登录成功
                    this.owner.service.reset();
                }
                // login_user_id is present only for result codes 1 and 2 when the transport status
                // is 2.
                if (intent.hasExtra("login_user_id")) {
                    MForceApp.onUserLoggedIn();
                    Logger.onUserLoggedIn();
                }
                // The broadcast goes out for every handled response, before the callback and the
                // push connect.
                this.owner.service.broadcast(intent);
                if (loginStep != 2) {
                    if (this.callback != null) {
                        header.getParams();
                        this.callback.onResult(intent.getExtras());
                    }
                    if (resultCode == 1) {
                        Logger.info("LoginProcess", "Login succeed. UserId: " + UserInfo.getInstance().getUserId());
                        // An auth failure in this connect can start another login whose response
                        // comes back here, bounded by the owner's retry count.
                        this.owner.establishPushConnection2();
                    }
                }
            default:
        }
	}
}
