package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import standin.SchoolState.Account;
import standin.SchoolState.Message;
import standin.SchoolState.Org;
import standin.SchoolState.Session;

/**
 * The rankings of the ranking widget (RankQuery): the classes below a company (a school) or a
 * group (a grade or a class), best first. "activated": activated accounts against all people of
 * each class; "dynamic": the messages the people of each class sent, as text. Status 1 marks the
 * caller's own classes.
 */
final class RankEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/rank/activated/{scope}/{orgId}.json", "activated");
        s.route(this, "GET", "/rest/rank/dynamic/{scope}/{orgId}.json", "dynamic");
        s.route(this, "GET", "/rest/client/{scope}/{orgId}.json", "client");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        SchoolState st = c.state;
        Session session = c.session();
        Org org = st.org(c.param("orgId"));
        String scope = c.param("scope");
        if (session == null) {
            return fail("Not logged in");
        }
        if (org == null || !("company".equals(scope) ? "school".equals(org.kind) : "group".equals(scope))) {
            return fail("No " + scope + " " + c.param("orgId"));
        }
        if ("client".equals(name)) {
            return client(st, org);
        }
        List<Object[]> ranked = new ArrayList<Object[]>();
        for (Org schoolClass : st.classesBelow(org.id)) {
            Set<String> people = st.peopleOf(schoolClass.id);
            int count = 0;
            if ("activated".equals(name)) {
                for (String userId : people) {
                    Account account = st.account(userId);
                    if (account != null && account.activated) {
                        count++;
                    }
                }
            } else {
                for (Message message : st.messages) {
                    if (people.contains(message.fromUserId)) {
                        count++;
                    }
                }
            }
            double score = "activated".equals(name) ? (people.isEmpty() ? 0 : (double) count / people.size()) : count;
            ranked.add(new Object[] {score, map("name", schoolClass.name,
                    "activatedCount", "activated".equals(name) ? count : null,
                    "totalCount", "activated".equals(name) ? people.size() : null,
                    "displayText", "activated".equals(name) ? null : count + " messages",
                    "status", people.contains(session.userId) ? 1 : 0)});
        }
        Collections.sort(ranked, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare((Double) b[0], (Double) a[0]);
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Object[] row : ranked) {
            rows.add(row[1]);
        }
        return ok("rows", rows);
    }

    /**
     * ClientDataLoader: one row with the figures of the org: its name, classes, people, activated
     * accounts and the messages its people sent.
     */
    private static Object client(SchoolState st, Org org) {
        Set<String> people = new java.util.HashSet<String>();
        List<Org> classes = st.classesBelow(org.id);
        for (Org schoolClass : classes) {
            people.addAll(st.peopleOf(schoolClass.id));
        }
        int activated = 0;
        for (String userId : people) {
            Account account = st.account(userId);
            if (account != null && account.activated) {
                activated++;
            }
        }
        int messages = 0;
        for (Message message : st.messages) {
            if (people.contains(message.fromUserId)) {
                messages++;
            }
        }
        return ok("rows", Collections.singletonList(map("name", org.name, "classCount", classes.size(),
                "totalCount", people.size(), "activatedCount", activated, "messageCount", messages)));
    }
}
