package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.SchoolState.Org;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * Roles in the company (school) of AnswerCache.submit (request 780): body {contactIds, role}
 * gives the people that role ("2": system manager); the answer (a PimInfoDetailResp) lists the
 * school's accounts of the role, {pimInfo: {accounts: [{userId, typeId}]}}.
 */
final class RoleEndpoints implements ServerStandIn.Endpoints {

    /** school id -> role -> user ids, for the life of the server. */
    private final Map<String, Map<String, Set<String>>> roles = new HashMap<String, Map<String, Set<String>>>();

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/company/role/{userId}.json", "role");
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
        JsonObject body = c.json();
        String role = SchoolEndpoints.text(body, "role");
        if (school == null || role == null || !body.has("contactIds")) {
            return fail("No school or role");
        }
        Map<String, Set<String>> schoolRoles = roles.get(school.id);
        if (schoolRoles == null) {
            schoolRoles = new HashMap<String, Set<String>>();
            roles.put(school.id, schoolRoles);
        }
        Set<String> holders = schoolRoles.get(role);
        if (holders == null) {
            holders = new LinkedHashSet<String>();
            schoolRoles.put(role, holders);
        }
        for (JsonElement element : body.getAsJsonArray("contactIds")) {
            String contactId = element.getAsString();
            if (st.person(contactId) == null) {
                return fail("no such person: " + contactId);
            }
            holders.add(contactId);
        }
        List<Object> accounts = new ArrayList<Object>();
        for (String holder : holders) {
            accounts.add(map("userId", Long.parseLong(holder), "typeId", Long.parseLong(role)));
        }
        return ok("pimInfo", map("accounts", accounts));
    }
}
