package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Org;
import standin.SchoolState.Person;
import standin.SchoolState.Relation;

/**
 * The company screen's requests (AnswerCache's CompanyRequest): the school's admins (the holders
 * of its "Principal" positions) as PimInfoDetailResp accounts, taking the admin role from some of
 * them, and a contact's icon (a person's avatar, or the school's).
 */
final class CompanyEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/company/admins/{companyId}.json", "admins");
        s.route(this, "POST", "/rest/company/admins/remove.json", "removeAdmins");
        s.route(this, "POST", "/rest/contact/avatar.json", "avatar");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        if (c.session() == null) {
            return fail("not logged in");
        }
        if ("avatar".equals(name)) {
            return avatar(st, c.json());
        }
        String companyId = "admins".equals(name) ? c.param("companyId") : text(c.json(), "companyId");
        Org school = st.org(companyId);
        if (school == null || !"school".equals(school.kind)) {
            return fail("no such company");
        }
        if ("removeAdmins".equals(name)) {
            List<String> ids = new ArrayList<String>();
            if (c.json().has("contactIds")) {
                for (JsonElement id : c.json().getAsJsonArray("contactIds")) {
                    ids.add(id.getAsString());
                }
            }
            if (ids.contains(c.session().userId)) {
                return fail("an admin can't remove himself");
            }
            List<Relation> removed = new ArrayList<Relation>();
            for (Relation relation : adminRelations(st, school)) {
                if (ids.contains(relation.userId)) {
                    removed.add(relation);
                }
            }
            if (removed.isEmpty()) {
                return fail("not an admin");
            }
            st.relations.removeAll(removed);
        }
        List<Object> accounts = new ArrayList<Object>();
        List<String> seen = new ArrayList<String>();
        for (Relation relation : adminRelations(st, school)) {
            if (!seen.contains(relation.userId)) {
                seen.add(relation.userId);
                accounts.add(map("userId", Long.valueOf(relation.userId), "typeId", Long.valueOf(1)));
            }
        }
        return ok("pimInfo", map("accounts", accounts));
    }

    /** The "Principal" position relations in the school's organisations. */
    private static List<Relation> adminRelations(SchoolState st, Org school) {
        List<Relation> result = new ArrayList<Relation>();
        for (Relation relation : st.relations) {
            if ("position".equals(relation.kind) && "Principal".equals(relation.name)
                    && st.schoolOf(st.org(relation.groupId)) == school) {
                result.add(relation);
            }
        }
        return result;
    }

    private static Object avatar(SchoolState st, JsonObject body) {
        String contactId = text(body, "contactId");
        String avatar = text(body, "avatar");
        if (contactId == null || avatar == null) {
            return fail("contactId and avatar are needed");
        }
        Person person = st.person(contactId);
        Org org = st.org(contactId);
        if (person != null) {
            person.avatar = avatar;
        } else if (org != null) {
            org.avatar = avatar;
        } else {
            return fail("no such contact");
        }
        return ok();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
