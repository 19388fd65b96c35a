package cn.rallatra.mforce.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.logic.store.UserPreferences;
import cn.rallatra.mforce.logic.transport.data.AppData;
import cn.rallatra.mforce.logic.transport.data.AppEntry;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.Behavior;
import cn.rallatra.mforce.logic.transport.data.LoginResp;
import cn.rallatra.mforce.logic.transport.data.ServerInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * The logged-in user's account: logging in (to an account or a trial account), logging out, and
 * what the identity may do. The identity that a login gives (type, school, class, roles, children,
 * set-up step) is kept per user in the "user_role" preferences, so that the role checks work for
 * any stored user; the ones without a user id are about the logged-in user (UserInfo).
 */
public final class UserRole extends ContextHolder {
    private static final String TAG = "UserRole";
    private static final String PREFS_NAME = "user_role";
    /** The set-up step after which the account is ready (see submitApps). */
    private static final String STEP_DONE = "3";

    /** What the server says of one identity (the userInfo of the login answer). */
    private static final class Identity {
        String userId;
        String clientId;
        String account;
        String loginName;
        String name;
        String avatar;
        String type;
        String companyId;
        String companyName;
        String orgId;
        List<String> roles;
        boolean initialized;
        String useStep;
        /** The step that submitApps sent, until the set-up closes (endSetUp). */
        String sentStep;
        List<Child> childUsers;
    }

    private static final class Child {
        String userId;
        String name;
        String type;
        String classId;
    }

    public UserRole(Context context) {
        super(context);
    }

    // ---- logging in and out

    /**
     * Logs in on the calling thread (LoginThread): the response goes to the listener with result
     * code 1 when the user is logged in, 0 otherwise (the server's code is in the LoginResp). A
     * login keeps the user (UserInfo), the identity and the account for logging in again
     * (SavedAccount). loginType is the login step the response reports.
     */
    public final void login(String userId, final String loginName, final String password, int loginType,
            final String deviceId, String extra, final ActionClickListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("loginName", loginName);
        body.addProperty("password", password);
        if (!StringUtils.isEmpty(userId)) {
            body.addProperty("userId", userId);
        }
        body.addProperty("loginType", Integer.valueOf(loginType));
        body.addProperty("deviceId", deviceId);
        body.addProperty("extra", extra);
        final AccountRequest request = new AccountRequest(body);
        ResponseHeader header = new ResponseHeader();
        header.setType(AccountRequest.TYPE_LOGIN);
        header.setParams(new LoginResult(UUID.randomUUID().toString(), loginType));
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                onLoginResponse(request, response, loginName, password, deviceId);
                listener.onResponse(response);
            }
        });
        request.execute(header);
    }

    /**
     * Logs in to a trial account on the calling thread; the response goes to the listener as for
     * login.
     */
    public final void experienceLogin(String account, String databaseName, String password, long expireTime,
            String extra, final ActionClickListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("databaseName", databaseName);
        body.addProperty("password", password);
        body.addProperty("expireTime", Long.valueOf(expireTime));
        body.addProperty("extra", extra);
        final AccountRequest request = new AccountRequest(body);
        ResponseHeader header = new ResponseHeader();
        header.setType(AccountRequest.TYPE_EXPERIENCE_LOGIN);
        header.setParams(new ExperienceLoginData(UUID.randomUUID().toString(), account, databaseName,
                password, expireTime, extra));
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                onLoginResponse(request, response, null, null, null);
                listener.onResponse(response);
            }
        });
        request.execute(header);
    }

    /**
     * Keeps the session of a successful answer and sets the response's result code.
     */
    private void onLoginResponse(AccountRequest request, Response response, String loginName, String password,
            String deviceId) {
        response.setResultCode(0);
        if (response.getStatus() != Response.STATUS_SUCCESS || !(response.getData() instanceof LoginResp)) {
            return;
        }
        LoginResp resp = (LoginResp) response.getData();
        JsonObject userInfoJson = request.getUserInfoJson();
        if (resp.getResultCode() != BaseResp.RESULT_SUCCESS || userInfoJson == null || resp.getUserId() == null) {
            return;
        }
        Identity identity = JsonUtils.getGson().fromJson(userInfoJson, Identity.class);
        String userId = resp.getUserId();
        String token = resp.getTokenId();
        UserInfo user = UserInfo.getInstance();
        synchronized (user) {
            user.setUserId(userId);
            user.setAccountId(resp.getId() != null ? resp.getId() : userId);
            user.setAccount(identity.account != null ? identity.account : userId);
            user.setClientId(identity.clientId != null ? identity.clientId : userId);
            user.setSession(token);
            user.setAvatar(identity.avatar);
            user.setLoginName(identity.loginName != null ? identity.loginName : loginName);
            user.setAuthKey(token);
            setPushServer(user, resp);
            user.save();
        }
        prefs(getContext()).edit().putString(userId, userInfoJson.toString()).commit();
        storeUser(userId, identity);
        storeApps(userId, resp);
        if (!identity.initialized || !"1".equals(KeyValueStore.getString(getContext(), "is_user_init", userId))) {
            // A first login on this phone ("userinit" not sent yet, SendMessageProcess keeps
            // "is_user_init") pulls the messages of the school's apps (SendMessageProcess.sendPullInit).
            rememberInitApps(userId, resp);
        }
        if (loginName != null) {
            SavedAccount.save(getContext(), userId, loginName, identity.name, password, deviceId);
        }
        response.setResultCode(1);
        Logger.info(TAG, "logged in as " + userId);
    }

    /**
     * Puts the user's own entry (User table, read by ContactInfo2: the page "Me", the settings) in
     * place of the stored one, as the login answer gives it.
     */
    private void storeUser(String userId, Identity identity) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("name", identity.name);
        values.put("contactName", identity.name);
        values.put("avatar", identity.avatar);
        values.put("companyId", identity.companyId);
        values.put("companyName", identity.companyName);
        values.put("orgId", identity.orgId);
        values.put("userType", identity.type);
        ContentResolver resolver = getContext().getContentResolver();
        resolver.delete(ContactInfo2.CONTENT_URI, "userId=?", new String[] {userId});
        resolver.insert(ContactInfo2.CONTENT_URI, values);
    }

    /**
     * Puts the apps that the answer defines for the user (name, type, display mode, show rule,
     * behavior ...: what the main tabs show) and their behaviors (the pages that WidgetFragment
     * builds) in place of the stored ones; AppListSync keeps these definitions when it brings the
     * list of installed apps up to date.
     */
    private void storeApps(String userId, LoginResp resp) {
        AppData userApp = resp.getUserApp();
        List<AppEntry> apps = userApp != null ? userApp.getApps() : null;
        ContentResolver resolver = getContext().getContentResolver();
        if (userApp != null && userApp.getBehaviors() != null) {
            resolver.delete(AppBehavior.CONTENT_URI, "userId=?", new String[] {userId});
            for (Behavior behavior : userApp.getBehaviors()) {
                ContentValues values = new ContentValues();
                values.put("behaviorId", behavior.getId());
                values.put("data", behavior.getContent());
                values.put("userId", userId);
                values.put("status", "1");
                resolver.insert(AppBehavior.CONTENT_URI, values);
            }
        }
        if (apps == null) {
            return;
        }
        resolver.delete(AppContract.CONTENT_URI, "userId=?", new String[] {userId});
        for (AppEntry app : apps) {
            cn.rallatra.mforce.logic.store.AppEntry entry = new cn.rallatra.mforce.logic.store.AppEntry();
            entry.setAppId(app.getId());
            entry.setName(app.getName());
            entry.setType(app.getTypeId());
            entry.setBehaviorId(app.getBehaviorId());
            entry.setBehaviorIdTo(app.getBehaviorIdTo());
            entry.setDisplayMode(app.getDisplayMode());
            entry.setShowRule(app.getShowRule());
            entry.setTodoShowRule(app.getToDoShowRule());
            entry.setLogo(app.getLogo());
            entry.setLogoV1(app.getLogoV1());
            entry.setLogoV1Im(app.getLogoV1IM());
            entry.setInfo(app.getInfo());
            entry.setClientFlags(app.getHide());
            entry.setModifyTime(app.getLastModifyTime());
            if (app.getSort() != null && app.getSort().matches("\\d+")) {
                entry.setSort(Integer.parseInt(app.getSort()));
            }
            entry.setUserId(userId);
            resolver.insert(AppContract.CONTENT_URI, entry.toValues());
        }
    }

    /**
     * Keeps the ids of the apps the answer names as the ones to pull at the set-up
     * ("user_init_app_ids" of the user's preferences, comma separated).
     */
    private void rememberInitApps(String userId, LoginResp resp) {
        AppData userApp = resp.getUserApp();
        List<AppEntry> apps = userApp != null ? userApp.getApps() : null;
        if (apps == null || apps.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (AppEntry app : apps) {
            if (!StringUtils.isEmpty(app.getId())) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(app.getId());
            }
        }
        UserPreferences.commit(UserPreferences.get(getContext(), userId).edit()
                .putString("user_init_app_ids", ids.toString()));
    }

    /**
     * The broker that the answer names (channelServer, tcp://host:port), else the one of the
     * settings.
     */
    private static void setPushServer(UserInfo user, LoginResp resp) {
        ServerInfo channel = resp.getChannelServer();
        String uri = channel != null && !StringUtils.isEmpty(channel.getUri()) ? channel.getUri() : AppConfig.getBrokerUrl();
        URI parsed = URI.create(uri);
        user.setPushServer(parsed.getHost(), parsed.getPort() > 0 ? parsed.getPort() : 1883);
    }

    /**
     * Forgets the logged-in user, his stored password and his push credentials.
     */
    public final void logout() {
        String userId = UserInfo.getInstance().getUserId();
        Logger.info(TAG, "logout " + userId);
        UserInfo.getInstance().clear();
        SavedAccount.clear(getContext());
    }

    /**
     * Sends the account's set-up step (3: apps chosen, the set-up is done). Returns false when the
     * request could not be started; the callback gets the answer (BaseResp).
     */
    public final boolean submitApps(final String userId, final String useStep, final ActionClickListener callback) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("useStep", useStep);
        final Context context = getContext().getApplicationContext();
        ResponseHeader header = new ResponseHeader();
        header.setType(AccountRequest.TYPE_USE_STEP);
        header.setParams(body);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof BaseResp
                        && ((BaseResp) response.getData()).getResultCode() == BaseResp.RESULT_SUCCESS) {
                    // takes effect when the set-up closes: SchoolSetupFragment, opened on this
                    // answer, still goes on to the pupil's details (isAccountInitDone)
                    setUseStep(context, userId, "sentStep", useStep);
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
        return new AccountRequest(body).submit(header) >= 0;
    }

    private static synchronized void setUseStep(Context context, String userId, String key, String useStep) {
        SharedPreferences prefs = prefs(context);
        String json = prefs.getString(userId, null);
        JsonObject object = json != null ? JsonUtils.getGson().fromJson(json, JsonObject.class) : new JsonObject();
        object.addProperty(key, useStep);
        prefs.edit().putString(userId, object.toString()).commit();
    }

    /**
     * The account's set-up closes (AccountInitialization): the step that submitApps sent takes
     * effect.
     */
    public static void endSetUp(Context context, String userId) {
        Identity identity = identity(context, userId);
        if (identity != null && identity.sentStep != null) {
            setUseStep(context, userId, "useStep", identity.sentStep);
        }
    }

    /**
     * Keeps an account that is being set up before anyone logged in (BuyAppFragment).
     */
    public static void saveAccount(Context context, String account) {
        prefs(context).edit().putString("init_account", account).commit();
    }

    // ---- the stored identities

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Identity identity(Context context, String userId) {
        if (context == null || userId == null) {
            return null;
        }
        String json = prefs(context).getString(userId, null);
        return json != null ? JsonUtils.getGson().fromJson(json, Identity.class) : null;
    }

    private static Identity current() {
        MForceApp app = MForceApp.getInstance();
        return identity(app, UserInfo.getInstance().getUserId());
    }

    private static boolean hasRole(Identity identity, String role) {
        return identity != null && identity.roles != null && identity.roles.contains(role);
    }

    private static int toInt(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether someone is logged in (a user and a session are kept).
     */
    public static boolean isLoggedIn(Context context) {
        UserInfo user = UserInfo.getInstance();
        return !StringUtils.isEmpty(user.getUserId()) && !StringUtils.isEmpty(user.getSession());
    }

    /**
     * The type of the logged-in identity (the contact type the school gives the person); 0 when
     * nobody is logged in.
     */
    public static int getUserType() {
        Identity identity = current();
        return identity != null ? toInt(identity.type) : 0;
    }

    /** The role of the logged-in identity: its type (see getUserType). */
    public static int getRoleType() {
        return getUserType();
    }

    /** The role of the logged-in identity: its type (see getUserType). */
    public static int getCurrentRole() {
        return getUserType();
    }

    /** The role of the logged-in identity: its type (see getUserType). */
    public static int getRole() {
        return getUserType();
    }

    /** The role id of the logged-in identity: its type (see getUserType). */
    public static int getRoleId() {
        return getUserType();
    }

    /**
     * The role of a stored identity as text (its type); null when unknown.
     */
    public static String getRole(Context context, String userId) {
        Identity identity = identity(context, userId);
        return identity != null ? identity.type : null;
    }

    public static String getRoleId(Context context, String userId) {
        return getRole(context, userId);
    }

    public static String getRoleCode(Context context, String userId) {
        return getRole(context, userId);
    }

    /**
     * The school (company) the identity belongs to; null when unknown.
     */
    public static String getCompanyId(Context context, String userId) {
        Identity identity = identity(context, userId);
        return identity != null ? identity.companyId : null;
    }

    public static String getSchoolId(Context context, String userId) {
        return getCompanyId(context, userId);
    }

    /**
     * The school of a client (contact) id of a stored identity (kept under its user id, whose
     * client id is the login answer's, else the user id); null when unknown.
     */
    public static String getCompanyClientId(Context context, String clientId) {
        for (String userId : prefs(context).getAll().keySet()) {
            Identity identity = "init_account".equals(userId) ? null : identity(context, userId);
            if (identity != null && clientId != null
                    && clientId.equals(identity.clientId != null ? identity.clientId : userId)) {
                return identity.companyId;
            }
        }
        return null;
    }

    /**
     * The organisation (class) the identity belongs to; null when unknown.
     */
    public static String getOrgId(Context context, String userId) {
        Identity identity = identity(context, userId);
        return identity != null ? identity.orgId : null;
    }

    public static String getOrganizationId(Context context, String userId) {
        return getOrgId(context, userId);
    }

    public static String getCgIdForUser(Context context, String userId) {
        return getOrgId(context, userId);
    }

    /**
     * The client of a stored identity as the company-wide apps read it ("bt_client_id" with
     * "bt_is_company_id", as CompanyInfoFragment passes the company id): its school; null when
     * unknown.
     */
    public static String getClientId(Context context, String userId) {
        return getCompanyId(context, userId);
    }

    /**
     * The identity's first child (a parent's student) as stored in the contacts, or null.
     */
    public static Contact getStudent(Context context, String userId) {
        Identity identity = identity(context, userId);
        if (identity == null || identity.childUsers == null || identity.childUsers.isEmpty()) {
            return null;
        }
        return Contact.findById(context, identity.childUsers.get(0).userId, userId);
    }

    public static boolean isAdmin(Context context, String userId) {
        return hasRole(identity(context, userId), "admin");
    }

    public static boolean isSysAdmin(Activity activity, String userId) {
        return hasRole(identity(activity, userId), "sysAdmin");
    }

    /**
     * Whether the identity manages an organisation (a class's head teacher) or the school.
     */
    public static boolean isManager(Context context, String userId) {
        Identity identity = identity(context, userId);
        return hasRole(identity, "manager") || hasRole(identity, "admin");
    }

    /**
     * Whether the identity may change what the school publishes (teachers and the school's admins).
     */
    public static boolean canEdit(Context context, String userId) {
        Identity identity = identity(context, userId);
        return hasRole(identity, "teacher") || hasRole(identity, "admin");
    }

    public static boolean canManageEvent(Context context, String userId) {
        return canEdit(context, userId);
    }

    public static boolean hasRole(Context context, String userId) {
        return canEdit(context, userId);
    }

    /**
     * Whether the logged-in user may edit the organisation orgId: the school's admins, and the
     * managers of the organisation itself.
     */
    public static boolean hasEditPermission(Context context, String orgId) {
        Identity identity = current();
        return hasRole(identity, "admin")
                || (hasRole(identity, "manager") && orgId != null && orgId.equals(identity.orgId));
    }

    /**
     * Whether the identity pays for the school's apps (the school's admins).
     */
    public static boolean canRecharge(Context context, String userId) {
        return isAdmin(context, userId);
    }

    /**
     * Whether deleting a chat message deletes it for the other side too.
     */
    public static boolean isSyncDeleteEnabled(Context context, String userId) {
        return hasRole(identity(context, userId), "syncDelete");
    }

    public static boolean isDataExportEnabled(Context context, String userId) {
        return hasRole(identity(context, userId), "dataExport");
    }

    /**
     * Whether the account whose login name or id is given is a teacher's.
     */
    public static boolean isTeacher(Context context, String account) {
        Identity identity = identity(context, account);
        if (identity == null && context != null && account != null) {
            for (String userId : prefs(context).getAll().keySet()) {
                Identity other = "init_account".equals(userId) ? null : identity(context, userId);
                if (other != null && (account.equals(other.account) || account.equals(other.loginName))) {
                    identity = other;
                }
            }
        }
        return hasRole(identity, "teacher");
    }

    /**
     * Whether the account's set-up is done: the server says so, or its set-up step is done.
     */
    public static boolean isAccountInitDone(Context context, String userId) {
        Identity identity = identity(context, userId);
        return identity != null && (identity.initialized || STEP_DONE.equals(identity.useStep));
    }
}
