package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.SchoolState.Account;
import standin.SchoolState.Org;
import standin.SchoolState.Person;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * The session endpoints: the login of UserRole.login, the experience login (to a demo account) of
 * UserRole.experienceLogin, the account's set-up step of UserRole.submitApps, and the update check
 * of QueryFileUploader. A login opens a session whose token the app sends as "Token" header
 * and as the broker password; logging out and the user's set-up go over the broker ("userlogout",
 * "userinit", see LogicEndpoints).
 */
final class SessionEndpoints implements ServerStandIn.Endpoints {

    /** Result code of a login name that stands for several people: pick one (userId). */
    static final int CODE_IDENTITIES = 10012;
    /** Result code of an unknown login name or a wrong password. */
    static final int CODE_WRONG_PASSWORD = 10002;

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/user/login.json", "login");
        s.route(this, "POST", "/rest/user/experienceLogin.json", "experienceLogin");
        s.route(this, "POST", "/rest/user/useStep.json", "useStep");
        s.route(this, "GET", "/rest/version/check.json", "versions");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        switch (name) {
        case "login":
            return login(c);
        case "useStep":
            return useStep(c);
        case "versions":
            return versions(c);
        case "experienceLogin":
            return experienceLogin(c);
        default:
            return fail("unknown " + name);
        }
    }

    /**
     * Body {loginName, password, userId?, deviceId, loginType}. The login name is an account's
     * login name or a person's mobile number; a mobile number of several people with the same
     * password answers CODE_IDENTITIES and the identities (userData.users) until a userId picks
     * one.
     */
    private Object login(ServerStandIn.Call c) {
        JsonObject body = c.json();
        return login(c, SchoolEndpoints.text(body, "loginName"), SchoolEndpoints.text(body, "password"),
                SchoolEndpoints.text(body, "userId"));
    }

    /**
     * Body {account, databaseName, password, expireTime}: a login to a demo account of the data
     * file, answered as any login (the account is its login name); refused once expireTime (ms)
     * has passed.
     */
    private Object experienceLogin(ServerStandIn.Call c) {
        JsonObject body = c.json();
        if (!body.has("expireTime") || body.get("expireTime").getAsLong() <= System.currentTimeMillis()) {
            return fail("The trial has expired");
        }
        return login(c, SchoolEndpoints.text(body, "account"), SchoolEndpoints.text(body, "password"), null);
    }

    private Object login(ServerStandIn.Call c, String loginName, String password, String userId) {
        SchoolState st = c.state;
        List<Account> matches = new ArrayList<Account>();
        for (Account account : st.accounts) {
            Person person = st.person(account.userId);
            boolean named = account.loginName.equals(loginName)
                    || (person != null && loginName != null && loginName.equals(person.mobile));
            if (named && account.password.equals(password)
                    && (userId == null || userId.isEmpty() || userId.equals(account.userId))) {
                matches.add(account);
            }
        }
        if (matches.isEmpty()) {
            return code(CODE_WRONG_PASSWORD, "Wrong login name or password");
        }
        if (matches.size() > 1) {
            List<Object> identities = new ArrayList<Object>();
            for (Account account : matches) {
                identities.add(userInfo(st, account));
            }
            Map<String, Object> answer = code(CODE_IDENTITIES, "Choose an identity");
            answer.put("userData", map("multiUsers", Boolean.TRUE, "users", identities));
            return answer;
        }
        Account account = matches.get(0);
        Session session = st.openSession(account);
        Person person = st.person(account.userId);
        return ok("userData", map(
                "id", account.userId,
                "tokenId", session.token,
                "accountType", person != null ? Integer.valueOf(person.type) : null,
                "userInfo", userInfo(st, account),
                "userApp", map("apps", apps(st, account), "behaviors", behaviors(st, account)),
                "channelServer", map("protocol", "tcp",
                        "uri", "tcp://" + c.server.pushHost() + ":" + c.server.pushPort())));
    }

    /**
     * Body {userId, useStep}: the set-up step of the session's own account.
     */
    private Object useStep(ServerStandIn.Call c) {
        Session session = c.session();
        JsonObject body = c.json();
        String userId = SchoolEndpoints.text(body, "userId");
        if (session == null || !session.userId.equals(userId)) {
            return fail("Not logged in as " + userId);
        }
        Account account = c.state.account(userId);
        account.useStep = SchoolEndpoints.text(body, "useStep");
        return ok("useStep", account.useStep);
    }

    /**
     * ?buildCount=: the versions of the app newer than that build, newest first.
     */
    private Object versions(ServerStandIn.Call c) {
        int build;
        try {
            build = Integer.parseInt(c.query("buildCount"));
        } catch (NumberFormatException e) {
            return fail("buildCount must be a number");
        }
        List<SchoolState.ClientVersion> newer = new ArrayList<SchoolState.ClientVersion>();
        for (SchoolState.ClientVersion version : c.state.clientVersions) {
            if (version.buildCount > build) {
                newer.add(version);
            }
        }
        Collections.sort(newer, new Comparator<SchoolState.ClientVersion>() {
            @Override
            public int compare(SchoolState.ClientVersion a, SchoolState.ClientVersion b) {
                return b.buildCount - a.buildCount;
            }
        });
        return ok("versions", newer);
    }

    /**
     * The apps that the account's school installed, as the app defines them (AppEntry: id, name,
     * type, sort, logo, display mode, show rule, behavior).
     */
    private static List<Object> apps(SchoolState st, Account account) {
        List<Object> apps = new ArrayList<Object>();
        Object schoolId = userInfo(st, account).get("companyId");
        List<String> installed = schoolId != null ? st.installedApps.get(schoolId) : null;
        if (installed != null) {
            for (SchoolState.App app : st.apps) {
                if (installed.contains(app.appId)) {
                    apps.add(map("id", app.appId, "name", app.name, "typeId", app.typeId, "sort", String.valueOf(app.sort),
                            "logo", app.icon, "displayMode", app.displayMode, "showRule", app.showRule,
                            "behaviorId", app.behaviorId, "behaviorIdTo", app.behaviorIdTo));
                }
            }
        }
        return apps;
    }

    /**
     * The pages of the apps that the account's school installed, and those of no app, each with
     * its widget tree as text (Behavior: id, appId, content).
     */
    private static List<Object> behaviors(SchoolState st, Account account) {
        List<Object> behaviors = new ArrayList<Object>();
        Object schoolId = userInfo(st, account).get("companyId");
        List<String> installed = schoolId != null ? st.installedApps.get(schoolId) : null;
        for (SchoolState.Behavior behavior : st.behaviors) {
            if (behavior.appId == null || (installed != null && installed.contains(behavior.appId))) {
                behaviors.add(map("id", behavior.id, "appId", behavior.appId, "content", behavior.content.toString()));
            }
        }
        return behaviors;
    }

    private static Map<String, Object> code(int code, String message) {
        Map<String, Object> answer = fail(message);
        answer.put("resultCode", code);
        return answer;
    }

    /**
     * The logged-in identity as the app's UserInfo2 reads it: ids, name, type, where the person
     * belongs (school, class) and what he may do there.
     */
    static Map<String, Object> userInfo(SchoolState st, Account account) {
        Person person = st.person(account.userId);
        String type = person != null ? person.type : null;
        Org school = null;
        String orgId = null;
        List<String> roles = new ArrayList<String>();
        for (Relation relation : st.relationsOf(account.userId, null)) {
            Org org = st.org(relation.groupId);
            if (school == null) {
                school = st.schoolOf(org);
            }
            if (orgId == null && org != null && "class".equals(org.kind)) {
                orgId = org.id;
            }
            if ("position".equals(relation.kind) && "Principal".equals(relation.name)) {
                roles.add("admin");
                roles.add("sysAdmin");
            }
            if (org != null && account.userId.equals(org.ownerId) && !roles.contains("manager")) {
                roles.add("manager");
            }
        }
        if (person != null && ("teacher".equals(person.kind) || "staff".equals(person.kind))) {
            roles.add("teacher");
        }
        List<Object> children = new ArrayList<Object>();
        for (String childId : st.childrenOf(account.userId)) {
            Person child = st.person(childId);
            Org childClass = st.classOf(childId);
            if (child != null) {
                children.add(map("userId", Long.valueOf(child.id), "name", child.name, "type", child.type,
                        "classId", childClass != null ? Long.valueOf(childClass.id) : null));
            }
        }
        return map(
                "userId", Long.valueOf(account.userId),
                "clientId", account.userId,
                "account", account.userId,
                "loginName", account.loginName,
                "name", person != null ? person.name : account.loginName,
                "avatar", person != null ? person.avatar : null,
                "type", type,
                "companyId", school != null ? school.id : null,
                "companyName", school != null ? school.name : null,
                "orgId", orgId,
                "roles", roles,
                "activated", Boolean.valueOf(account.activated),
                "initialized", Boolean.valueOf(account.initialized),
                "useStep", account.useStep,
                "childUsers", children);
    }
}
