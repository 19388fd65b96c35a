package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Org;
import standin.SchoolState.Person;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * The contact sync of AnswerCache.refresh: the people and organisations of the session's school,
 * with their relations and properties (a PimInfoResp).
 */
final class ContactEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/contact/sync/{userId}.json", "sync");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        Session session = c.session();
        String userId = c.param("userId");
        if (session == null || !session.userId.equals(userId)) {
            return fail("Not logged in as " + userId);
        }
        SchoolState st = c.state;
        Org school = null;
        for (Relation relation : st.relationsOf(userId, null)) {
            school = st.schoolOf(st.org(relation.groupId));
            if (school != null) {
                break;
            }
        }
        if (school == null) {
            return fail("No school for " + userId);
        }
        List<Object> users = new ArrayList<Object>();
        List<Object> relations = new ArrayList<Object>();
        List<Object> metaDatas = new ArrayList<Object>();
        List<String> orgIds = new ArrayList<String>();
        for (Org org : st.orgs) {
            if (school.equals(st.schoolOf(org))) {
                orgIds.add(org.id);
                users.add(map("contactId", Long.valueOf(org.id), "name", org.name, "type", org.type,
                        "companyId", Long.valueOf(school.id),
                        "orgId", org.parentId != null ? Long.valueOf(org.parentId) : null, "state", org.status));
            }
        }
        for (String personId : st.peopleOf(school.id)) {
            Person person = st.person(personId);
            if (person == null) {
                continue;
            }
            Org personClass = st.classOf(personId);
            users.add(map("contactId", Long.valueOf(person.id), "userId", Long.valueOf(person.id), "name", person.name,
                    "type", person.type, "position", person.position, "companyId", Long.valueOf(school.id),
                    "orgId", personClass != null ? Long.valueOf(personClass.id) : null, "state", person.status));
            if (person.mobile != null) {
                metaDatas.add(map("id", "mobile_" + person.id, "ownerId", person.id, "key", "mobile", "value", person.mobile));
            }
        }
        for (Relation relation : st.relations) {
            if (orgIds.contains(relation.groupId)) {
                relations.add(map("relationId", relation.id, "contactId", relation.userId, "groupId", relation.groupId,
                        "name", relation.name, "type", relation.kind, "targetId", relation.targetId));
            }
        }
        return ok("pimInfo", map("users", users, "relations", relations, "metaDatas", metaDatas));
    }
}
