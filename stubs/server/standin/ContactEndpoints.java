package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.SchoolState.Org;
import standin.SchoolState.Person;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * The contact sync of AnswerCache.refresh: the people and organisations of the session's school,
 * with their relations and properties (a PimInfoResp); and the discussion groups that
 * RequestManager makes (request 784).
 */
final class ContactEndpoints implements ServerStandIn.Endpoints {

    /** The kinds of the school's entries that name things rather than hold people. */
    private static final List<String> NAME_LISTS = Arrays.asList("course", "position", "studentPosition", "relation");

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/contact/sync/{userId}.json", "sync");
        s.route(this, "POST", "/rest/chat/group.json", "group");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        return "group".equals(name) ? group(c) : sync(c);
    }

    /**
     * Body {userId, pimInfo: {users: [{name, type: 7}, {userId} ...]}}: a discussion group of the
     * session's user and the given people, in his school; items [{key "4_1", value: its id}].
     */
    private Object group(ServerStandIn.Call c) {
        Session session = c.session();
        JsonObject body = c.json();
        if (session == null || !session.userId.equals(SchoolEndpoints.text(body, "userId"))) {
            return fail("Not logged in");
        }
        SchoolState st = c.state;
        Org school = schoolOf(st, session.userId);
        JsonArray users = body.has("pimInfo") ? body.getAsJsonObject("pimInfo").getAsJsonArray("users") : null;
        if (school == null || users == null) {
            return fail("No group");
        }
        Org group = new Org();
        group.id = st.newId();
        group.kind = "group";
        group.type = "7";
        group.parentId = school.id;
        group.ownerId = session.userId;
        List<String> members = new ArrayList<String>();
        members.add(session.userId);
        for (JsonElement user : users) {
            JsonObject entry = user.getAsJsonObject();
            if ("7".equals(SchoolEndpoints.text(entry, "type"))) {
                group.name = SchoolEndpoints.text(entry, "name");
            } else if (entry.has("userId") && st.person(entry.get("userId").getAsString()) != null
                    && !members.contains(entry.get("userId").getAsString())) {
                members.add(entry.get("userId").getAsString());
            }
        }
        st.orgs.add(group);
        for (String member : members) {
            Relation relation = new Relation();
            relation.id = st.newId();
            relation.userId = member;
            relation.groupId = group.id;
            relation.kind = "member";
            st.relations.add(relation);
        }
        return ok("items", Collections.singletonList(map("key", "4_1", "value", group.id)));
    }

    static Org schoolOf(SchoolState st, String userId) {
        for (Relation relation : st.relationsOf(userId, null)) {
            Org school = st.schoolOf(st.org(relation.groupId));
            if (school != null) {
                return school;
            }
        }
        return null;
    }

    private Object sync(ServerStandIn.Call c) {
        Session session = c.session();
        String userId = c.param("userId");
        if (session == null || !session.userId.equals(userId)) {
            return fail("Not logged in as " + userId);
        }
        SchoolState st = c.state;
        Org school = schoolOf(st, userId);
        if (school == null) {
            return fail("No school for " + userId);
        }
        List<Object> users = new ArrayList<Object>();
        List<Object> relations = new ArrayList<Object>();
        List<Object> metaDatas = new ArrayList<Object>();
        List<String> orgIds = new ArrayList<String>();
        for (Org org : st.orgs) {
            // the school's lists of names (courses, positions, relations) are no contacts
            if (school.equals(st.schoolOf(org)) && !NAME_LISTS.contains(org.kind)) {
                orgIds.add(org.id);
                users.add(map("contactId", Long.valueOf(org.id), "name", org.name, "type", org.type,
                        "position", org.position, "companyId", Long.valueOf(school.id),
                        "orgId", org.parentId != null ? Long.valueOf(org.parentId) : null, "state", org.status));
            }
        }
        for (String personId : st.peopleOf(school.id)) {
            Person person = st.person(personId);
            if (person == null) {
                continue;
            }
            String orgId = orgIdOf(st, personId);
            users.add(map("contactId", Long.valueOf(person.id), "userId", Long.valueOf(person.id), "name", person.name,
                    "avatar", person.avatar, "type", person.type, "mobile", person.mobile, "position", positionOf(st, person), "companyId", Long.valueOf(school.id),
                    "orgId", orgId != null ? Long.valueOf(orgId) : null, "state", person.status));
            if (person.mobile != null) {
                metaDatas.add(map("id", "mobile_" + person.id, "ownerId", person.id, "key", "mobile", "value", person.mobile));
            }
            // an activated account holds the main card ("1"); the app reads it as opened
            if (st.account(personId) != null && st.account(personId).activated) {
                metaDatas.add(propertyJson(personId, "o_vcard", "1", false));
            }
        }
        // the help desk (type 0, in no school) is in everyone's book: the Me tab's questions go to it
        for (Person person : st.people) {
            if ("0".equals(person.type)) {
                users.add(map("contactId", Long.valueOf(person.id), "userId", Long.valueOf(person.id),
                        "name", person.name, "type", person.type, "state", person.status));
            }
        }
        // the properties of the contacts and of the apps' areas (a course, as Maths, is an area but no contact)
        List<String> areaIds = new ArrayList<String>();
        for (SchoolState.Node area : st.nodes) {
            areaIds.add(area.id);
        }
        for (Map.Entry<String, Map<String, String>> node : st.nodeProperties.entrySet()) {
            if (orgIds.contains(node.getKey()) || st.peopleOf(school.id).contains(node.getKey()) || areaIds.contains(node.getKey())) {
                for (Map.Entry<String, String> property : node.getValue().entrySet()) {
                    metaDatas.add(propertyJson(node.getKey(), property.getKey(), property.getValue(), false));
                }
            }
        }
        Set<String> people = st.peopleOf(school.id);
        for (Relation relation : st.relations) {
            if (orgIds.contains(relation.groupId) || people.contains(relation.groupId)) {
                // a parent's relation targets his child, a teacher's course relation the course
                relations.add(map("relationId", relation.id, "contactId", relation.userId, "groupId", relation.groupId,
                        "name", relation.name, "type", relation.kind,
                        "targetId", "course".equals(relation.kind) ? relation.name : relation.targetId));
            }
        }
        return ok("pimInfo", map("users", users, "relations", relations, "metaDatas", metaDatas));
    }

    /** The contact a person hangs on: a parent's first child, a student's class, else his school (a teacher's, a staff member's). */
    static String orgIdOf(SchoolState st, String personId) {
        List<String> children = st.childrenOf(personId);
        Org personClass = st.classOf(personId);
        Org school = schoolOf(st, personId);
        return !children.isEmpty() ? children.get(0) : personClass != null ? personClass.id : school != null ? school.id : null;
    }

    /** The title a person holds; a parent's names him by his first child and his relation ("Chen Xiao's Mother"). */
    static String positionOf(SchoolState st, Person person) {
        for (Relation relation : st.relationsOf(person.id, "parent")) {
            Person child = st.person(relation.targetId);
            if (child != null && relation.name != null) {
                return child.name + "'s " + relation.name;
            }
        }
        return person.position;
    }

    /**
     * A property as the app's ItemMetaData reads it; its id is the owner's and key's. A key
     * "o_custom/Motto" is a custom field's key and label.
     */
    static Map<String, Object> propertyJson(String ownerId, String key, String value, boolean deleted) {
        String[] keyAndLabel = key.split("/", 2);
        return map("id", "p_" + ownerId + "_" + key, "ownerId", ownerId, "key", keyAndLabel[0],
                "label", keyAndLabel.length > 1 ? keyAndLabel[1] : null, "value", value, "operation", deleted ? "d" : null);
    }
}
