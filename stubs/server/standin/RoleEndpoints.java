package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Org;
import standin.SchoolState.Relation;

/**
 * New admins of the company (AnswerCache.submit, request 780, from the system manager picker):
 * body {contactIds, role} for the school of the session's user; the school's admins are the
 * holders of its "Principal" positions, so each named person gets one in the school. The answer
 * (a PimInfoDetailResp) lists the admins, {pimInfo: {accounts: [{userId, typeId}]}}.
 */
final class RoleEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/company/role/{userId}.json", "role");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        String userId = c.param("userId");
        if (c.session() == null || !c.session().userId.equals(userId)) {
            return fail("Not logged in as " + userId);
        }
        SchoolState st = c.state;
        JsonObject body = c.json();
        Org school = null;
        for (Relation relation : st.relationsOf(userId, null)) {
            school = st.schoolOf(st.org(relation.groupId));
            if (school != null) {
                break;
            }
        }
        if (school == null || !body.has("contactIds")) {
            return fail("no school or no one named");
        }
        List<String> admins = adminIds(st, school);
        for (JsonElement element : body.getAsJsonArray("contactIds")) {
            String contactId = element.getAsString();
            if (st.person(contactId) == null) {
                return fail("no such person: " + contactId);
            }
            if (!admins.contains(contactId)) {
                Relation relation = new Relation();
                relation.id = st.newId();
                relation.userId = contactId;
                relation.groupId = school.id;
                relation.kind = "position";
                relation.name = "Principal";
                st.relations.add(relation);
                admins.add(contactId);
            }
        }
        List<Object> accounts = new ArrayList<Object>();
        for (String admin : admins) {
            accounts.add(map("userId", Long.valueOf(admin), "typeId", Long.valueOf(1)));
        }
        return ok("pimInfo", map("accounts", accounts));
    }

    /** The holders of "Principal" positions in the school's organisations. */
    private static List<String> adminIds(SchoolState st, Org school) {
        List<String> result = new ArrayList<String>();
        for (Relation relation : st.relations) {
            if ("position".equals(relation.kind) && "Principal".equals(relation.name)
                    && st.schoolOf(st.org(relation.groupId)) == school && !result.contains(relation.userId)) {
                result.add(relation.userId);
            }
        }
        return result;
    }
}
