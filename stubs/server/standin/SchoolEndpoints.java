package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.SchoolState.Account;
import standin.SchoolState.App;
import standin.SchoolState.AppGroup;
import standin.SchoolState.Follow;
import standin.SchoolState.Follower;
import standin.SchoolState.FollowerType;
import standin.SchoolState.Flower;
import standin.SchoolState.Mailbox;
import standin.SchoolState.Message;
import standin.SchoolState.Org;
import standin.SchoolState.Person;
import standin.SchoolState.Relation;
import standin.SchoolState.Report;
import standin.SchoolState.Score;
import standin.SchoolState.Social;

/**
 * The endpoints of the request classes in extend/school/api: AppListRequest (queries and the app
 * list), CommonNumberRequest (followers), FootprintRequest (activation and red flowers),
 * GradeRequest (grade reports), MailboxManagerRequest, OrgRequest and SocialRequest. Each answers
 * in the shape of the response class the request parses into (AppListResp, MsgListResp,
 * AppCatalog, ContactActiveResp, ScoreReport, ManagerListResp, PimInfoResp, SocialResp).
 */
final class SchoolEndpoints implements ServerStandIn.Endpoints {

    private static final int PAGE_SIZE = 20;

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/service/v1/query/{key}.json", "publicQuery");
        s.route(this, "GET", "/service/v2/query/{key}.json", "query");
        s.route(this, "GET", "/service/app/list.json", "appList");
        s.route(this, "POST", "/rest/app/subscribe.json", "subscribe");
        s.route(this, "GET", "/rest/app/user/{userId}.json", "userApps");
        s.route(this, "GET", "/rest/app/range/{userId}.json", "rangeApps");
        s.route(this, "GET", "/rest/commonnumber/{appId}/{ownerId}/{pageNo}.json", "followers");
        s.route(this, "GET", "/rest/commonnumber/query/type/{appId}.json", "followerTypes");
        s.route(this, "GET", "/rest/commonnumber/search/type/{appId}/{ownerId}/{typeId}/{pageNo}.json", "followersOfType");
        s.route(this, "POST", "/rest/commonnumber/search/{appId}/{ownerId}/{pageNo}.json", "searchFollowers");
        s.route(this, "POST", "/rest/commonnumber/relation/add.json", "follow");
        s.route(this, "GET", "/rest/org/active/{companyId}/{targetId}.json", "active");
        s.route(this, "GET", "/rest/org/active/company/{companyId}.json", "activeClasses");
        s.route(this, "GET", "/rest/org/vcard/{targetId}.json", "activePerson");
        s.route(this, "GET", "/rest/footprint/usage/{companyId}/{targetId}.json", "usage");
        s.route(this, "GET", "/rest/footprint/flower/{fromId}/{targetId}.json", "flowers");
        s.route(this, "GET", "/rest/footprint/single/flower/{fromId}/{targetId}.json", "giveFlower");
        s.route(this, "GET", "/rest/footprint/single/encourage/{fromId}/{companyId}/{targetId}.json", "giveEncourage");
        s.route(this, "GET", "/rest/footprint/encourage/{fromId}/{companyId}/{targetId}.json", "encourages");
        s.route(this, "GET", "/rest/grade/{gradeId}/{classId}/{termId}.json", "classReport");
        s.route(this, "GET", "/rest/grade/{gradeId}.json", "gradeReport");
        s.route(this, "GET", "/rest/grade/parent/{gradeId}/{classId}.json", "childReport");
        s.route(this, "GET", "/rest/grade/otherclass/{classId}.json", "otherClasses");
        s.route(this, "GET", "/rest/principal/mailbox/list_managers/{mailboxId}.json", "managers");
        s.route(this, "POST", "/rest/principal/mailbox/add_manager/{mailboxId}.json", "addManagers");
        s.route(this, "POST", "/rest/principal/mailbox/del_manager/{mailboxId}.json", "deleteManagers");
        s.route(this, "GET", "/rest/org/listStudentPositions/{orgId}.json", "studentPositions");
        s.route(this, "GET", "/rest/org/listParentsRelation/{orgId}.json", "parentRelations");
        s.route(this, "GET", "/rest/org/listCourse/{orgId}.json", "courses");
        s.route(this, "GET", "/rest/org/listOrgPositions/{orgId}.json", "positions");
        s.route(this, "GET", "/rest/org/dismissClass/{classId}.json", "dismissClass");
        s.route(this, "POST", "/rest/org/add.json", "addMembers");
        s.route(this, "PUT", "/rest/org/modify.json", "modifyMembers");
        s.route(this, "GET", "/rest/social/homepage/{userId}.json", "homepage");
        s.route(this, "GET", "/rest/social/{socialId}.json", "social");
        s.route(this, "GET", "/rest/vke/{scope}/{socialId}.json", "scopedSocial");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        switch (name) {
        case "publicQuery":
        case "query":
            return query(c, "query".equals(name));
        case "appList":
            return appList(c);
        case "subscribe":
            return subscribe(c);
        case "userApps":
        case "rangeApps":
            return appRows(c, "userApps".equals(name));
        case "followers":
        case "followerTypes":
        case "followersOfType":
        case "searchFollowers":
            return followers(name, c);
        case "follow":
            return follow(c);
        case "active":
            return ok("active", active(st, c.param("targetId")), "usage", usage(st, c.param("targetId")));
        case "activeClasses":
            List<Object> actives = new ArrayList<Object>();
            for (Org org : st.classesBelow(c.param("companyId"))) {
                actives.add(active(st, org.id));
            }
            return ok("actives", actives);
        case "activePerson":
            return st.person(c.param("targetId")) == null ? fail("no such person") : ok("active", active(st, c.param("targetId")));
        case "usage":
            return ok("usage", usage(st, c.param("targetId")));
        case "flowers":
            return ok("rows", flowerRows(st, c.param("fromId"), c.param("targetId"), "flower"));
        case "encourages":
            return ok("rows", flowerRows(st, c.param("fromId"), c.param("targetId"), "encourage"));
        case "giveFlower":
            return giveFlower(st, c.param("fromId"), c.param("targetId"), "flower");
        case "giveEncourage":
            return giveFlower(st, c.param("fromId"), c.param("targetId"), "encourage");
        case "classReport":
        case "gradeReport":
        case "childReport":
        case "otherClasses":
            return report(name, c);
        case "managers":
        case "addManagers":
        case "deleteManagers":
            return managers(name, c);
        case "studentPositions":
            return entries(st, c.param("orgId"), "studentPosition");
        case "parentRelations":
            return entries(st, c.param("orgId"), "relation");
        case "courses":
            return entries(st, c.param("orgId"), "course");
        case "positions":
            return entries(st, c.param("orgId"), "position");
        case "dismissClass":
            return dismissClass(st, c.param("classId"));
        case "addMembers":
        case "modifyMembers":
            return members(c, "addMembers".equals(name));
        default:
            return social(name, c);
        }
    }

    // ---- AppListRequest

    /** MsgListResp: the messages of an app changed after the timestamp (public ones for v1). */
    private static Object query(ServerStandIn.Call c, boolean personal) {
        SchoolState.Session session = c.session();
        if (personal && session == null) {
            return fail("not logged in");
        }
        String userId = personal ? session.userId : null;
        long since = stamp(c.query("timestamp"));
        List<Object> data = new ArrayList<Object>();
        for (Message m : c.state.messages) {
            if (c.param("key").equals(m.appId) && m.modified > since
                    && LogicEndpoints.visible(c.state, m, userId)) {
                data.add(msgInfo(c.state, m, userId));
            }
        }
        return ok("reqTimeStamp", String.valueOf(c.state.stamp()), "data", data);
    }

    private static Map<String, Object> msgInfo(SchoolState st, Message m, String userId) {
        int unread = 0;
        for (Message reply : st.messages) {
            if (m.id.equals(reply.parentId) && userId != null && !userId.equals(reply.fromUserId) && !reply.readBy.contains(userId)) {
                unread++;
            }
        }
        Message parent = m.parentId != null ? st.message(m.parentId) : null;
        return map("msgId", m.id, "bage", unread, "showTime", m.createTime, "sort", 0, "showType", m.showType,
                "top", m.top, "parentId", m.parentId, "content", m.content, "publisher", publisher(st, m.fromUserId),
                "commentUser", parent != null ? publisher(st, parent.fromUserId) : null, "title", m.title,
                "status", m.status);
    }

    private static Map<String, Object> publisher(SchoolState st, String userId) {
        Person p = st.person(userId);
        return p == null ? map("id", userId) : map("id", p.id, "name", p.name, "type", p.type, "avatar", p.avatar);
    }

    /**
     * AppListResp: the app sections, the apps the company installed, the apps changed since. An
     * account without a school yet (no companyId: account set-up picks its apps first) gets the
     * sections and apps with none installed.
     */
    private static Object appList(ServerStandIn.Call c) {
        SchoolState st = c.state;
        String companyId = c.query("companyId");
        if (companyId != null && !companyId.isEmpty() && st.org(companyId) == null) {
            return fail("no such company");
        }
        long since = stamp(c.query("timestamp"));
        List<String> installed = companyId != null && st.installedApps.containsKey(companyId)
                ? st.installedApps.get(companyId) : new ArrayList<String>();
        List<Object> groups = new ArrayList<Object>();
        for (AppGroup group : st.appGroups) {
            int count = 0;
            for (App app : st.apps) {
                if (group.id.equals(app.typeId)) {
                    count++;
                }
            }
            groups.add(map("id", group.id, "name", group.name, "icon", group.icon, "count", count));
        }
        List<Object> installedApps = new ArrayList<Object>();
        List<Object> apps = new ArrayList<Object>();
        for (App app : st.apps) {
            if (installed.contains(app.id)) {
                // the school's own apps: chosen at its set-up ("suggest", BuyAppFragment), unless every school has them
                JsonObject chosen = ServerStandIn.GSON.toJsonTree(app).getAsJsonObject();
                if (!"base".equals(app.type)) {
                    chosen.addProperty("type", "suggest");
                }
                installedApps.add(chosen);
            }
            if (app.modified > since) {
                apps.add(app);
            }
        }
        return ok("ts", st.stamp(), "reqTimeStamp", String.valueOf(st.stamp()), "appTypes", groups,
                "installedApps", installedApps, "apps", apps);
    }

    /**
     * Body [{userId, appId, subscribe}] (AppDataService 2561): subscribe "1" installs the app in
     * the school of the session's user, anything else removes it; all or nothing. A priced app is
     * refused: nothing is paid here.
     */
    private static Object subscribe(ServerStandIn.Call c) {
        SchoolState st = c.state;
        SchoolState.Session session = c.session();
        if (session == null) {
            return fail("Not logged in");
        }
        Object schoolId = SessionEndpoints.userInfo(st, st.account(session.userId)).get("companyId");
        if (schoolId == null) {
            return fail("no school");
        }
        List<String> installed = st.installedApps.get(schoolId);
        if (installed == null) {
            installed = new ArrayList<String>();
            st.installedApps.put((String) schoolId, installed);
        }
        JsonArray items = com.google.gson.JsonParser.parseString(new String(c.body(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonArray();
        for (JsonElement item : items) {
            String appId = text(item.getAsJsonObject(), "appId");
            if (!session.userId.equals(text(item.getAsJsonObject(), "userId"))) {
                return fail("not the session's user");
            }
            for (App app : st.apps) {
                if (app.id.equals(appId) && app.price != null && app.price > 0 && !installed.contains(appId)
                        && "1".equals(text(item.getAsJsonObject(), "subscribe"))) {
                    // an app store that takes no payment: a priced app is not paid for
                    return fail(app.name + " is not paid for");
                }
            }
        }
        for (JsonElement item : items) {
            String appId = text(item.getAsJsonObject(), "appId");
            if ("1".equals(text(item.getAsJsonObject(), "subscribe"))) {
                if (!installed.contains(appId)) {
                    installed.add(appId);
                }
            } else {
                installed.remove(appId);
            }
        }
        return ok("installedApps", installed);
    }

    /**
     * MsgListResp of apps (logic.ListLoader 2308, 2309), a MsgInfo each: msgId the app id, title
     * its name, content its section, bage the messages of it the user hasn't read. The apps of the
     * user are those his school installed; the range is every app on offer. Only the session's own
     * user.
     */
    private static Object appRows(ServerStandIn.Call c, boolean installedOnly) {
        SchoolState st = c.state;
        SchoolState.Session session = c.session();
        if (session == null || !session.userId.equals(c.param("userId"))) {
            return fail("not the session's user");
        }
        Object schoolId = SessionEndpoints.userInfo(st, st.account(session.userId)).get("companyId");
        List<String> installed = schoolId != null && st.installedApps.containsKey(schoolId)
                ? st.installedApps.get(schoolId) : new ArrayList<String>();
        List<Object> data = new ArrayList<Object>();
        for (App app : st.apps) {
            if (installedOnly && !installed.contains(app.id)) {
                continue;
            }
            String section = null;
            for (AppGroup group : st.appGroups) {
                if (group.id.equals(app.typeId)) {
                    section = group.name;
                }
            }
            int unread = 0;
            for (Message m : st.messages) {
                if (app.id.equals(m.appId) && !session.userId.equals(m.fromUserId)
                        && !m.readBy.contains(session.userId) && LogicEndpoints.visible(st, m, session.userId)) {
                    unread++;
                }
            }
            data.add(map("msgId", app.id, "bage", unread, "sort", app.sort, "showType", "TITLE_CONTENT_ITEM",
                    "content", section, "title", app.name));
        }
        return ok("reqTimeStamp", String.valueOf(st.stamp()), "data", data);
    }

    // ---- CommonNumberRequest

    /** AppCatalog: followers (rows) and their categories (types) of an app. */
    private static Object followers(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        String appId = c.param("appId");
        List<Object> types = new ArrayList<Object>();
        for (FollowerType type : st.followerTypes) {
            if (type.appId.equals(appId)) {
                types.add(map("id", type.id, "name", type.name, "sort", type.sort, "status", type.status,
                        "lastModifyTime", type.lastModifyTime));
            }
        }
        if ("followerTypes".equals(name)) {
            return ok("types", types);
        }
        String keyword = "searchFollowers".equals(name) ? c.json().has("name") ? c.json().get("name").getAsString() : "" : null;
        // type "-1": the accounts that the owner follows
        boolean followed = "followersOfType".equals(name) && "-1".equals(c.param("typeId"));
        List<Object> rows = new ArrayList<Object>();
        for (Follower f : st.followers) {
            Follow follow = findFollow(st, c.param("ownerId"), f.appId, f.userId);
            if (f.appId.equals(appId)
                    && (followed ? follow != null && follow.isFollow == 1
                            : "followersOfType".equals(name) ? String.valueOf(f.type).equals(c.param("typeId")) : true)
                    && (keyword == null || contains(f.name, keyword) || contains(f.pinyin, keyword))) {
                Map<String, Object> row = followerRow(st, f, c.param("ownerId"));
                if (keyword != null || followed) {
                    // A search's (or the followed list's) rows carry no type: the app files them
                    // under the list's own (-2, -1).
                    row.remove("type");
                }
                rows.add(row);
            }
        }
        int page = Math.max(1, Integer.parseInt(c.param("pageNo")));
        rows = rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE));
        return ok("types", "followers".equals(name) ? types : null, "rows", rows);
    }

    private static Map<String, Object> followerRow(SchoolState st, Follower f, String ownerId) {
        Follow follow = findFollow(st, ownerId, f.appId, f.userId);
        return map("isFollow", follow != null ? follow.isFollow : 0, "status", "1",
                "lastModifyTime", follow != null ? follow.lastModifyTime : null, "followerId", ownerId,
                "appId", f.appId, "type", f.type, "className", f.className, "name", f.name, "userId", f.userId,
                "schoolName", f.schoolName, "avatar", f.avatar, "pinyin", f.pinyin);
    }

    private static Follow findFollow(SchoolState st, String ownerId, String appId, long userId) {
        for (Follow follow : st.follows) {
            if (follow.ownerId.equals(ownerId) && follow.appId.equals(appId) && follow.userId == userId) {
                return follow;
            }
        }
        return null;
    }

    /** Follows or unfollows (isFollow) the accounts of the rows; answers the changed rows (no type). */
    private static Object follow(ServerStandIn.Call c) {
        SchoolState st = c.state;
        JsonObject body = c.json();
        if (!body.has("rows")) {
            return fail("no rows");
        }
        List<Object> rows = new ArrayList<Object>();
        for (JsonElement element : body.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            String ownerId = text(row, "followerId");
            String appId = text(row, "appId");
            long userId = row.has("userId") ? row.get("userId").getAsLong() : 0;
            Follower followed = null;
            for (Follower f : st.followers) {
                if (f.appId.equals(appId) && f.userId == userId) {
                    followed = f;
                }
            }
            if (ownerId == null || followed == null) {
                return fail("no such account: " + appId + "/" + userId);
            }
            Follow follow = findFollow(st, ownerId, appId, userId);
            if (follow == null) {
                follow = new Follow();
                follow.ownerId = ownerId;
                follow.appId = appId;
                follow.userId = userId;
                st.follows.add(follow);
            }
            follow.isFollow = row.has("isFollow") ? row.get("isFollow").getAsInt() : 1;
            follow.lastModifyTime = SchoolState.now();
            Map<String, Object> changed = followerRow(st, followed, ownerId);
            // no type: the app changes the account in each of its lists (type, search, followed)
            changed.remove("type");
            rows.add(changed);
        }
        return ok("rows", rows);
    }

    // ---- FootprintRequest

    /** ContactActive: how many of the people of an organisation (or a person) have activated. */
    private static Map<String, Object> active(SchoolState st, String id) {
        Set<String> people = st.peopleOf(id);
        Org org = st.org(id);
        Person person = st.person(id);
        return map("id", id, "name", org != null ? org.name : person != null ? person.name : null,
                "activeCount", activated(st, people), "totalCount", people.size());
    }

    private static int activated(SchoolState st, Set<String> people) {
        int count = 0;
        for (String userId : people) {
            Account account = st.account(userId);
            if (account != null && account.activated) {
                count++;
            }
        }
        return count;
    }

    /** UsageStats of a class (or any organisation) against the other classes of its school. */
    private static Map<String, Object> usage(SchoolState st, String id) {
        Set<String> people = st.peopleOf(id);
        Org school = st.schoolOf(st.org(id));
        List<Org> classes = school != null ? st.classesBelow(school.id) : new ArrayList<Org>();
        final Map<String, Double> rates = new LinkedHashMap<String, Double>();
        int dredged = 0;
        for (Org org : classes) {
            Set<String> members = st.peopleOf(org.id);
            int active = activated(st, members);
            rates.put(org.id, members.isEmpty() ? 0 : (double) active / members.size());
            if (active > 0) {
                dredged++;
            }
        }
        int rank = 0;
        if (rates.containsKey(id)) {
            rank = 1;
            for (double rate : rates.values()) {
                if (rate > rates.get(id)) {
                    rank++;
                }
            }
        }
        return map("activeCount", activated(st, people), "totalCount", people.size(), "classCount", classes.size(),
                "rank", rank, "dredgeCount", dredged, "totalDredgeCount", classes.size());
    }

    /** RedFlower rows: what fromId gave each person of the target, in one category. */
    private static List<Object> flowerRows(SchoolState st, String fromId, String targetId, String category) {
        List<Object> rows = new ArrayList<Object>();
        for (String userId : st.peopleOf(targetId)) {
            int count = flowerCount(st, fromId, userId, category);
            if (count > 0) {
                rows.add(map("categoryId", category, "userId", Long.parseLong(userId), "count", count));
            }
        }
        return rows;
    }

    private static int flowerCount(SchoolState st, String fromId, String targetId, String category) {
        for (Flower flower : st.flowers) {
            if (flower.fromId.equals(fromId) && flower.targetId.equals(targetId) && flower.categoryId.equals(category)) {
                return flower.count;
            }
        }
        return 0;
    }

    /** An award: each pupil that the message's entries name under a category of its app gets one encouragement from the sender. */
    static void award(SchoolState st, Message m, JsonObject body) {
        for (JsonElement entry : body.has("toUsers") ? body.getAsJsonArray("toUsers") : new JsonArray()) {
            JsonObject item = entry.getAsJsonObject();
            for (SchoolState.Category category : st.categories) {
                if (category.appId.equals(m.appId) && item.has("key") && category.cgId.equals(item.get("key").getAsString())
                        && item.has("value")) {
                    giveFlower(st, m.fromUserId, item.get("value").getAsString(), "encourage");
                }
            }
        }
    }

    private static Object giveFlower(SchoolState st, String fromId, String targetId, String category) {
        if (st.person(fromId) == null || st.person(targetId) == null) {
            return fail("no such person");
        }
        Flower given = null;
        for (Flower flower : st.flowers) {
            if (flower.fromId.equals(fromId) && flower.targetId.equals(targetId) && flower.categoryId.equals(category)) {
                given = flower;
            }
        }
        if (given == null) {
            given = new Flower();
            given.fromId = fromId;
            given.targetId = targetId;
            given.categoryId = category;
            st.flowers.add(given);
        }
        given.count++;
        return ok("redFlower", map("categoryId", category, "userId", Long.parseLong(targetId), "count", given.count));
    }

    // ---- GradeRequest

    /** ScoreReport of a class, a grade, a parent's child, or the other classes of a grade. */
    private static Object report(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        Org theClass = c.param("classId") != null ? st.org(c.param("classId")) : null;
        Person named = c.param("classId") != null ? st.person(c.param("classId")) : null;
        if (theClass == null && named != null) {
            theClass = st.classOf(named.id);
        }
        // a teacher's id (GradeManager.requestReset sends the user's) names the first class he teaches
        if (theClass == null && named != null) {
            for (Relation relation : st.relationsOf(named.id, null)) {
                Org org = st.org(relation.groupId);
                if (theClass == null && org != null && "class".equals(org.kind)) {
                    theClass = org;
                }
            }
        }
        String gradeId = c.param("gradeId") != null ? c.param("gradeId") : theClass != null ? theClass.parentId : null;
        Report report = null;
        for (Report r : st.reports) {
            if (r.gradeId.equals(gradeId) && (c.param("termId") == null || c.param("termId").equals(r.termId) || c.param("termId").equals(r.id))) {
                report = r;
            }
        }
        if (report == null) {
            return fail("no report");
        }
        Map<String, Double> totals = totals(report);
        List<Org> classes = st.children(report.gradeId, "class");
        Map<String, Object> answer = ok("reportCardName", report.name, "type", report.type, "rankSwitch", report.rankSwitch,
                "classCount", classes.size(), "gradeStudentCount", totals.size());
        Map<String, Object> table = map("gradeAvgScore", format(average(totals.values())), "gradeMaxScore", format(max(totals.values())));
        answer.put("reportCard", table);
        if ("gradeReport".equals(name) || "otherClasses".equals(name)) {
            List<Object> rows = new ArrayList<Object>();
            for (Org org : classes) {
                if (theClass == null || !org.id.equals(theClass.id)) {
                    List<Double> scores = classTotals(st, totals, org.id);
                    rows.add(map("type", "class", "stuId", org.id, "name", org.name, "classStudentCount", scores.size(),
                            "classAvgScore", format(average(scores)), "classMaxScore", format(max(scores)),
                            "classRank", String.valueOf(classRank(st, totals, classes, org.id))));
                }
            }
            table.put("tableTitle", list("Class", "Average", "Rank"));
            table.put("dataMapKey", list("name", "classAvgScore", "classRank"));
            table.put("rows", rows);
            table.put("totalCount", rows.size());
            return answer;
        }
        if (theClass == null) {
            return fail("no such class");
        }
        List<Double> classScores = classTotals(st, totals, theClass.id);
        answer.put("classId", theClass.id);
        answer.put("className", theClass.name);
        answer.put("classStudentCount", st.students(theClass.id).size());
        answer.put("totalCount", st.students(theClass.id).size());
        answer.put("factCount", classScores.size());
        answer.put("avgScore", format(average(classScores)));
        table.put("classAvgScore", format(average(classScores)));
        table.put("classMaxScore", format(max(classScores)));
        table.put("classRank", classRank(st, totals, classes, theClass.id));
        boolean ranked = !"0".equals(report.rankSwitch);
        if ("classReport".equals(name)) {
            List<Object> rows = new ArrayList<Object>();
            for (Person student : st.students(theClass.id)) {
                Double total = totals.get(student.id);
                if (total != null) {
                    rows.add(map("type", "student", "stuId", student.id, "name", student.name, "score", format(total),
                            "rank", ranked ? String.valueOf(rank(total, classScores)) : null,
                            "gradeRank", ranked ? String.valueOf(rank(total, totals.values())) : null));
                }
            }
            table.put("tableTitle", list("Student", "Total", "Rank"));
            table.put("dataMapKey", list("name", "score", "rank"));
            table.put("rows", rows);
            table.put("totalCount", rows.size());
            return answer;
        }
        // childReport: the caller's child in the class (or the student the id names)
        Person child = named;
        SchoolState.Session session = c.session();
        if (child == null && session != null) {
            for (String childId : st.childrenOf(session.userId)) {
                if (theClass.equals(st.classOf(childId))) {
                    child = st.person(childId);
                }
            }
        }
        if (child == null) {
            return fail(session == null ? "not logged in" : "no child in this class");
        }
        Double total = totals.get(child.id);
        answer.put("score", total != null ? format(total) : null);
        answer.put("rank", ranked && total != null ? String.valueOf(rank(total, classScores)) : null);
        List<Object> rows = new ArrayList<Object>();
        for (Score score : report.scores) {
            if (score.studentId.equals(child.id)) {
                List<Double> courseScores = new ArrayList<Double>();
                for (Score other : report.scores) {
                    if (other.course.equals(score.course) && theClass.equals(st.classOf(other.studentId))) {
                        courseScores.add(other.score);
                    }
                }
                rows.add(map("type", "course", "stuId", child.id, "name", child.name, "course", score.course,
                        "score", format(score.score), "classAvgScore", format(average(courseScores)),
                        "classMaxScore", format(max(courseScores)),
                        "rank", ranked ? String.valueOf(rank(score.score, courseScores)) : null));
            }
        }
        table.put("tableTitle", list("Course", "Score", "Class average"));
        table.put("dataMapKey", list("course", "score", "classAvgScore"));
        table.put("rows", rows);
        table.put("totalCount", rows.size());
        return answer;
    }

    /** Each student's total over the courses of a report. */
    private static Map<String, Double> totals(Report report) {
        Map<String, Double> totals = new LinkedHashMap<String, Double>();
        for (Score score : report.scores) {
            Double sum = totals.get(score.studentId);
            totals.put(score.studentId, (sum != null ? sum : 0) + score.score);
        }
        return totals;
    }

    private static List<Double> classTotals(SchoolState st, Map<String, Double> totals, String classId) {
        List<Double> scores = new ArrayList<Double>();
        for (Person student : st.students(classId)) {
            if (totals.containsKey(student.id)) {
                scores.add(totals.get(student.id));
            }
        }
        return scores;
    }

    private static int classRank(SchoolState st, Map<String, Double> totals, List<Org> classes, String classId) {
        List<Double> averages = new ArrayList<Double>();
        for (Org org : classes) {
            averages.add(average(classTotals(st, totals, org.id)));
        }
        return rank(average(classTotals(st, totals, classId)), averages);
    }

    /** 1 + the number of values above the given one. */
    private static int rank(double value, Iterable<Double> values) {
        int rank = 1;
        for (double other : values) {
            if (other > value) {
                rank++;
            }
        }
        return rank;
    }

    private static double average(Iterable<Double> values) {
        double sum = 0;
        int count = 0;
        for (double value : values) {
            sum += value;
            count++;
        }
        return count == 0 ? 0 : sum / count;
    }

    private static double max(Iterable<Double> values) {
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    // ---- MailboxManagerRequest

    /** ManagerListResp: the managers of a mailbox, after adding or deleting those of the body. */
    private static Object managers(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        Mailbox mailbox = st.mailbox(c.param("mailboxId"));
        if (mailbox == null) {
            return fail("no such mailbox");
        }
        if (!"managers".equals(name)) {
            JsonArray given = c.json().has("managers") ? c.json().getAsJsonArray("managers") : new JsonArray();
            for (JsonElement element : given) {
                String userId = text(element.getAsJsonObject(), "userId");
                if (st.person(userId) == null) {
                    return fail("no such person: " + userId);
                }
                mailbox.managerIds.remove(userId);
                if ("addManagers".equals(name)) {
                    mailbox.managerIds.add(userId);
                }
            }
        }
        List<Object> managers = new ArrayList<Object>();
        for (String userId : mailbox.managerIds) {
            Person p = st.person(userId);
            managers.add(map("userId", Long.parseLong(userId), "name", p.name, "avatar", p.avatar));
        }
        return ok("managers", managers);
    }

    // ---- OrgRequest

    /** PimInfoResp with the school's entries of a kind (and those added without a kind). */
    private static Object entries(SchoolState st, String orgId, String kind) {
        Org school = st.schoolOf(st.org(orgId));
        if (school == null) {
            return fail("no such organisation");
        }
        List<Object> relations = new ArrayList<Object>();
        for (Org org : st.children(school.id, null)) {
            if (kind.equals(org.kind) || "custom".equals(org.kind)) {
                relations.add(map("id", org.id, "relationId", org.id, "groupId", school.id, "name", org.name, "type", org.kind));
            }
        }
        return ok("pimInfo", map("relations", relations));
    }

    /** Removes a class and the relations into it. */
    private static Object dismissClass(SchoolState st, String classId) {
        Org theClass = st.org(classId);
        if (theClass == null || !"class".equals(theClass.kind)) {
            return fail("no such class");
        }
        List<Object> removed = new ArrayList<Object>();
        for (Relation relation : st.relationsIn(classId, null)) {
            st.relations.remove(relation);
            removed.add(relationJson(relation, "d"));
        }
        st.orgs.remove(theClass);
        theClass.status = "0";
        return ok("pimInfo", map("users", list(orgJson(st, theClass)), "relations", removed));
    }

    /**
     * PimInfoResp of an add (new people or organisations, new relations) or a modify (changed
     * fields, moves of a class, relations added or removed with operation "d").
     */
    private static Object members(ServerStandIn.Call c, boolean add) {
        SchoolState st = c.state;
        JsonObject pimInfo = c.json().has("pimInfo") ? c.json().getAsJsonObject("pimInfo") : new JsonObject();
        List<Object> relations = new ArrayList<Object>();
        // removals first, then the entries, then the new relations (which may name new entries)
        for (JsonElement element : array(pimInfo, "relations")) {
            JsonObject r = element.getAsJsonObject();
            if ("d".equals(text(r, "operation"))) {
                Relation relation = findRelation(st, r);
                // a teacher hangs on his school (orgIdOf) through his relations below it: leaving it ends them all
                List<Relation> ended = relation != null ? Collections.singletonList(relation)
                        : text(r, "groupId") != null && text(r, "groupId").equals(ContactEndpoints.orgIdOf(st, text(r, "contactId")))
                        ? st.relationsOf(text(r, "contactId"), null) : Collections.<Relation>emptyList();
                if (ended.isEmpty()) {
                    return fail("no such relation");
                }
                for (Relation end : ended) {
                    st.relations.remove(end);
                    relations.add(relationJson(end, "d"));
                }
            }
        }
        List<Object> saved = new ArrayList<Object>();
        for (JsonElement element : array(pimInfo, "users")) {
            JsonObject u = element.getAsJsonObject();
            Object entry = add ? addMember(st, u, relations) : modifyMember(st, u);
            if (entry instanceof String) {
                return fail((String) entry);
            }
            saved.add(entry);
        }
        for (JsonElement element : array(pimInfo, "relations")) {
            JsonObject r = element.getAsJsonObject();
            if ("d".equals(text(r, "operation"))) {
                continue;
            }
            Relation relation = findRelation(st, r);
            if (relation == null) {
                relation = new Relation();
                relation.id = st.newId();
                relation.kind = "member";
                st.relations.add(relation);
            }
            relation.userId = or(text(r, "contactId"), relation.userId);
            relation.groupId = or(text(r, "groupId"), relation.groupId);
            // the app names a plain active membership by its relation status "1"
            relation.kind = "1".equals(text(r, "type")) ? "member" : or(text(r, "type"), relation.kind);
            relation.name = or(text(r, "name"), relation.name);
            relation.targetId = or(text(r, "targetId"), relation.targetId);
            // a relation joins a person to an organisation, or to a pupil (a class's parent delegate)
            if (st.person(relation.userId) == null || (st.org(relation.groupId) == null && st.person(relation.groupId) == null)) {
                st.relations.remove(relation);
                return fail("a relation needs a person and an organisation");
            }
            relations.add(relationJson(relation, null));
            // a pupil's parents hang on his class: they move with him into a new one; the answer
            // names them too, as the phone files a parent's relation under his child only then
            Org pupilClass = st.classOf(relation.userId);
            for (Relation parent : st.relations) {
                if (pupilClass != null && "parent".equals(parent.kind) && relation.userId.equals(parent.targetId)
                        && !pupilClass.id.equals(parent.groupId)) {
                    parent.groupId = pupilClass.id;
                    relations.add(relationJson(parent, null));
                    saved.add(st.person(parent.userId));
                }
            }
        }
        List<Object> users = new ArrayList<Object>();
        for (Object entry : saved) {
            users.add(entry instanceof Org ? orgJson(st, (Org) entry) : personJson(st, (Person) entry));
        }
        // properties (e.g. a company's "o_shortName"): set, or removed with operation "d"
        List<Object> metaDatas = new ArrayList<Object>();
        for (JsonElement element : array(pimInfo, "metaDatas")) {
            JsonObject m = element.getAsJsonObject();
            String owner = text(m, "ownerId");
            // a custom field (a label) is kept under its key and label, "o_custom/Motto"
            String key = text(m, "label") != null ? text(m, "key") + "/" + text(m, "label") : text(m, "key");
            if (owner == null || text(m, "key") == null || (st.org(owner) == null && st.person(owner) == null)) {
                return fail("a property needs a key and a known owner");
            }
            Map<String, String> properties = st.nodeProperties.get(owner);
            if (properties == null) {
                properties = new LinkedHashMap<String, String>();
                st.nodeProperties.put(owner, properties);
            }
            // a change that names an existing property (its id, "p_110_o_custom/Motto") replaces it
            String named = text(m, "id") != null && text(m, "id").startsWith("p_" + owner + "_")
                    ? text(m, "id").substring(("p_" + owner + "_").length()) : null;
            if (named != null && !named.equals(key) && properties.containsKey(named)) {
                metaDatas.add(ContactEndpoints.propertyJson(owner, named, properties.remove(named), true));
            }
            boolean delete = "d".equals(text(m, "operation"));
            if (delete) {
                properties.remove(key);
            } else {
                properties.put(key, text(m, "value"));
            }
            metaDatas.add(ContactEndpoints.propertyJson(owner, key, text(m, "value"), delete));
        }
        return ok("pimInfo", map("users", users, "relations", relations, "metaDatas", metaDatas));
    }

    /** The relation a request names by relationId, or by contactId and groupId. */
    private static Relation findRelation(SchoolState st, JsonObject r) {
        if (text(r, "relationId") != null) {
            return st.relation(text(r, "relationId"));
        }
        for (Relation relation : st.relationsIn(String.valueOf(text(r, "groupId")), null)) {
            if (relation.userId.equals(text(r, "contactId"))) {
                return relation;
            }
        }
        return null;
    }

    /** A new entry; a new person's relation into his organisation (or to his pupil) goes into relations. */
    private static Object addMember(SchoolState st, JsonObject u, List<Object> relations) {
        String type = text(u, "type");
        String kind = personKind(type);
        String parentId = or(id(u, "classId"), or(id(u, "parentId"), or(id(u, "belongId"), id(u, "orgId"))));
        if (text(u, "name") == null || parentId == null || st.org(parentId) == null) {
            return "a new entry needs a name and an organisation";
        }
        if (kind != null) {
            Person p = new Person();
            p.id = st.newId();
            p.kind = kind;
            p.type = type;
            p.name = text(u, "name");
            p.mobile = text(u, "mobile");
            p.position = text(u, "position");
            p.lastModifyTime = SchoolState.now();
            st.people.add(p);
            // a new parent of a student (belongId) hangs on him in the relation it names
            // (relationType), as the school's parents do; the others are members
            boolean parent = "parent".equals(kind) && id(u, "belongId") != null;
            Relation link = new Relation();
            link.id = st.newId();
            link.userId = p.id;
            link.groupId = parentId;
            link.kind = parent ? "parent" : "member";
            link.name = parent ? text(u, "relationType") : null;
            link.targetId = parent ? id(u, "belongId") : null;
            st.relations.add(link);
            relations.add(relationJson(link, null));
            return p;
        }
        Org org = new Org();
        org.id = st.newId();
        org.type = type != null ? type : text(u, "opt");
        org.kind = "11".equals(org.type) ? "class" : "10".equals(org.type) ? "grade" : "custom";
        org.name = text(u, "name");
        org.parentId = parentId;
        org.ownerId = text(u, "ownerId");
        org.status = or(text(u, "state"), "1");
        org.lastModifyTime = SchoolState.now();
        st.orgs.add(org);
        return org;
    }

    private static Object modifyMember(SchoolState st, JsonObject u) {
        // an entry is named by its id, or (as the class screen does) by its userId
        String id = or(id(u, "id"), id(u, "userId"));
        String name = or(text(u, "name"), text(u, "title"));
        if (name != null && name.trim().isEmpty()) {
            return "a name can't be empty";
        }
        if (id == null && text(u, "classId") != null && text(u, "contactId") != null) {
            // a class moved into another organisation (relationType 11)
            id = text(u, "classId");
            u.addProperty("parentId", text(u, "contactId"));
        }
        Org org = id != null ? st.org(id) : null;
        Person p = id != null ? st.person(id) : null;
        if (org != null) {
            if (text(u, "parentId") != null && st.org(text(u, "parentId")) == null) {
                return "no such organisation: " + text(u, "parentId");
            }
            org.name = or(name, org.name);
            org.position = or(text(u, "position"), org.position);
            org.parentId = or(text(u, "parentId"), org.parentId);
            org.ownerId = or(text(u, "ownerId"), org.ownerId);
            org.distribution = or(text(u, "distribution"), org.distribution);
            org.status = or(text(u, "state"), org.status);
            org.lastModifyTime = SchoolState.now();
            if ("0".equals(org.status) || "d".equals(org.status)) {
                st.orgs.remove(org);
            }
            return org;
        }
        if (p != null) {
            p.name = or(name, p.name);
            p.avatar = or(text(u, "avatar"), p.avatar);
            p.mobile = or(text(u, "mobile"), p.mobile);
            p.position = or(text(u, "position"), p.position);
            p.status = or(text(u, "state"), p.status);
            p.lastModifyTime = SchoolState.now();
            if ("d".equals(p.status)) {
                // a deleted person leaves the school with all its relations
                st.people.remove(p);
                st.relations.removeAll(st.relationsOf(p.id, null));
            }
            return p;
        }
        return "no such entry: " + id;
    }

    private static String personKind(String type) {
        return "1".equals(type) ? "teacher" : "12".equals(type) ? "student" : "13".equals(type) ? "parent" : null;
    }

    private static Map<String, Object> orgJson(SchoolState st, Org org) {
        Org school = st.schoolOf(org);
        // as the contact sync has it: an organisation's orgId is the one it belongs to
        return map("id", org.id, "contactId", org.id, "name", org.name, "title", org.name, "position", org.position,
                "type", org.type, "parentId", org.parentId, "ownerId", org.ownerId,
                "orgId", org.parentId, "companyId", school != null ? school.id : null, "distribution", org.distribution,
                "state", org.status != null ? org.status : "1", "lastModifyTime", org.lastModifyTime);
    }

    static Map<String, Object> personJson(SchoolState st, Person p) {
        Org theClass = st.classOf(p.id);
        Org school = ContactEndpoints.schoolOf(st, p.id);
        return map("id", p.id, "userId", p.id, "contactId", p.id, "name", p.name, "type", p.type, "mobile", p.mobile,
                "avatar", p.avatar, "pinyin", p.pinyin, "position", ContactEndpoints.positionOf(st, p),
                "classId", theClass != null ? theClass.id : null, "companyId", school != null ? school.id : null,
                "orgId", ContactEndpoints.orgIdOf(st, p.id), "state", p.status != null ? p.status : "1",
                "lastModifyTime", p.lastModifyTime);
    }

    private static Map<String, Object> relationJson(Relation relation, String operation) {
        return map("id", relation.id, "relationId", relation.id, "contactId", relation.userId, "groupId", relation.groupId,
                "type", relation.kind, "name", relation.name, "targetId", relation.targetId, "operation", operation);
    }

    // ---- SocialRequest

    /**
     * SocialResp: the home page of a person, found by person or social page (and scope); or, for
     * a message's id (and its app as the scope), the author's page with the message's share
     * address and title.
     */
    private static Object social(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        Social page = null;
        String userId = c.param("userId");
        for (Social social : st.socials) {
            if ("homepage".equals(name) ? social.userId.equals(userId)
                    : social.id.equals(c.param("socialId")) && (c.param("scope") == null || c.param("scope").equals(social.scope))) {
                page = social;
            }
        }
        // no page of that id: a message (an article) that the session's user may see, of the scope's app
        Message article = null;
        for (Message m : page == null && !"homepage".equals(name) ? st.messages : new ArrayList<Message>()) {
            if (m.id.equals(c.param("socialId")) && (c.param("scope") == null || c.param("scope").equals(m.appId))
                    && c.session() != null && LogicEndpoints.visible(st, m, c.session().userId)) {
                article = m;
            }
        }
        if (page != null) {
            userId = page.userId;
        } else if (article != null) {
            userId = article.fromUserId;
        }
        Person p = userId != null ? st.person(userId) : null;
        if (p == null) {
            return fail("no such page");
        }
        // a student's class, the class a teacher heads, or the class of a parent's first child
        Org theClass = st.classOf(p.id);
        for (Org org : st.orgs) {
            theClass = theClass == null && p.id.equals(org.ownerId) ? org : theClass;
        }
        if (theClass == null && !st.childrenOf(p.id).isEmpty()) {
            theClass = st.classOf(st.childrenOf(p.id).get(0));
        }
        Org school = null;
        for (Relation relation : st.relationsOf(p.id, null)) {
            school = school != null ? school : st.schoolOf(st.org(relation.groupId));
        }
        return ok("homePage", map("avatar", p.avatar, "className", theClass != null ? theClass.name : null,
                "schoolName", school != null ? school.name : null,
                "shareUrl", page != null ? c.server.baseUrl() + "/rest/social/" + page.id + ".json"
                        : article != null ? c.server.baseUrl() + "/rest/vke/" + article.appId + "/" + article.id + ".json" : null,
                "signature", page != null && page.signature != null ? page.signature
                        : article != null ? article.title : p.signature));
    }

    // ---- helpers

    /** An id of the request; 0, as the app's numeric ids are when unset, is none. */
    private static String id(JsonObject object, String key) {
        String value = text(object, key);
        return "0".equals(value) ? null : value;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String or(String value, String otherwise) {
        return value != null ? value : otherwise;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    static long stamp(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Object> list(Object... values) {
        List<Object> list = new ArrayList<Object>();
        Collections.addAll(list, values);
        return list;
    }
}
