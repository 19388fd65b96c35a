package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.SchoolState.Org;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * The course lists of an app (CourseRequestHelper): the top-level list (type "1": the grades of
 * the school) and the sub-list of a grade (the school's courses that its classes are taught).
 * Each list carries the stamp of its last change; a request whose updateTime is that stamp or
 * later gets no items (its list is current).
 */
final class CourseEndpoints implements ServerStandIn.Endpoints {

    /** A list (by path) to the JSON of its items when last asked, and the stamp it changed at. */
    private final Map<String, String> lastItems = new HashMap<String, String>();
    private final Map<String, Long> changed = new HashMap<String, Long>();

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/course/list/{appId}/{schoolId}/{type}.json", "list");
        s.route(this, "GET", "/rest/course/sub/{appId}/{schoolId}/{parentId}.json", "sub");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        Session session = c.session();
        Org school = st.org(c.param("schoolId"));
        if (session == null) {
            return fail("Not logged in");
        }
        if (school == null || !"school".equals(school.kind) || !st.peopleOf(school.id).contains(session.userId)) {
            return fail("Not a school of " + session.userId);
        }
        List<String> installed = st.installedApps.get(school.id);
        if (installed == null || !installed.contains(c.param("appId"))) {
            return fail("App " + c.param("appId") + " is not installed");
        }
        List<Object> items = new ArrayList<Object>();
        if ("list".equals(name)) {
            if (!"1".equals(c.param("type"))) {
                return fail("No course list of type " + c.param("type"));
            }
            for (Org grade : st.children(school.id, "grade")) {
                items.add(map("id", Long.valueOf(grade.id), "name", grade.name));
            }
        } else {
            Org grade = st.org(c.param("parentId"));
            if (grade == null || !"grade".equals(grade.kind) || st.schoolOf(grade) != school) {
                return fail("No grade " + c.param("parentId"));
            }
            Set<String> taught = new HashSet<String>();
            for (Org schoolClass : st.classesBelow(grade.id)) {
                for (Relation relation : st.relationsIn(schoolClass.id, "course")) {
                    taught.add(relation.name);
                }
            }
            for (Org course : st.children(school.id, "course")) {
                if (taught.contains(course.name)) {
                    items.add(map("id", Long.valueOf(course.id), "name", course.name));
                }
            }
        }
        String list = name + "/" + c.param("appId") + "/" + school.id + "/"
                + ("list".equals(name) ? c.param("type") : c.param("parentId"));
        String json = ServerStandIn.GSON.toJson(items);
        if (!json.equals(lastItems.get(list))) {
            lastItems.put(list, json);
            changed.put(list, st.stamp());
        }
        long updateTime = changed.get(list);
        String since = c.query("updateTime");
        boolean current = since != null && !since.isEmpty() && Long.parseLong(since) >= updateTime;
        return ok("updateTime", updateTime, "items", current ? Collections.emptyList() : items);
    }
}
