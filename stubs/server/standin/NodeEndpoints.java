package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SchoolState.Org;
import standin.SchoolState.Relation;
import standin.SchoolState.Session;

/**
 * DataSubmitter's node requests: loadAreas gets the areas of an app (areas below); request 1537
 * changes the organisation tree by the session's user. Body
 * {nodeInfo: {nodes: [{id, parentId}], nodeRelations: [{id?, aid, bid, role, kind}],
 * nodeMetaDatas: [{nodeId, key, obj (the value)}]}}: an organisation node moves under its new parent, a
 * person node becomes a member of it, a relation puts aid into bid (kind, role = its name) or, without aid, moves relation id to bid, a
 * property is set on the node. Either all changes apply or none (BaseResp).
 */
final class NodeEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/node/submit/{userId}.json", "submit");
        s.route(this, "GET", "/rest/node/app/{appId}.json", "areas");
    }

    /**
     * DataSubmitter.loadAreas: NodeResp of the app's areas, its nodes (id, name, type, parentId),
     * their relations to their parents (aid the node, bid the parent) and the app's links to them
     * (aid the node, bid the app, role: "1" the user may submit, "2" he may edit).
     */
    private static Object areas(ServerStandIn.Call c) {
        List<Object> nodes = new ArrayList<Object>();
        List<Object> nodeRelations = new ArrayList<Object>();
        List<Object> appNodeRelations = new ArrayList<Object>();
        for (SchoolState.Node node : c.state.nodes) {
            if (node.appId.equals(c.param("appId"))) {
                nodes.add(ServerStandIn.map("id", Long.valueOf(node.id), "name", node.name, "type", node.type,
                        "parentId", node.parentId != null ? Long.valueOf(node.parentId) : null));
                if (node.parentId != null) {
                    nodeRelations.add(ServerStandIn.map("id", "nr_" + node.id, "aid", node.id, "bid", node.parentId));
                }
                appNodeRelations.add(ServerStandIn.map("id", "anr_" + node.id, "aid", node.id, "bid", node.appId, "role", node.role != null ? node.role : "1"));
            }
        }
        return ok("nodes", nodes, "nodeRelations", nodeRelations, "appNodeRelations", appNodeRelations);
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        Session session = c.session();
        if (session != null && "areas".equals(name)) {
            return areas(c);
        }
        if (session == null || !session.userId.equals(c.param("userId"))) {
            return fail("Not logged in");
        }
        SchoolState st = c.state;
        JsonObject info = c.json().has("nodeInfo") ? c.json().getAsJsonObject("nodeInfo") : new JsonObject();
        List<Runnable> changes = new ArrayList<Runnable>();
        for (JsonElement element : array(info, "nodes")) {
            final JsonObject node = element.getAsJsonObject();
            final String id = SchoolEndpoints.text(node, "id");
            final String parentId = SchoolEndpoints.text(node, "parentId");
            if (st.org(parentId) == null || (st.org(id) == null && st.person(id) == null)) {
                return fail("no such node");
            }
            final Org org = st.org(id);
            changes.add(org != null ? new Runnable() {
                public void run() {
                    org.parentId = parentId;
                }
            } : relation(st, id, parentId, "member", null));
        }
        for (JsonElement element : array(info, "nodeRelations")) {
            JsonObject r = element.getAsJsonObject();
            String aid = SchoolEndpoints.text(r, "aid");
            final String bid = SchoolEndpoints.text(r, "bid");
            if (aid == null && st.org(bid) != null) {
                // a moved node's link (StationSelectFragment): its relation of that id, if any, ends at bid
                String id = SchoolEndpoints.text(r, "id");
                for (final Relation old : st.relations) {
                    if (old.id.equals(id)) {
                        changes.add(new Runnable() {
                            public void run() {
                                old.groupId = bid;
                            }
                        });
                    }
                }
                continue;
            }
            if (st.org(bid) == null || (st.person(aid) == null && st.org(aid) == null)) {
                return fail("no such node");
            }
            String kind = SchoolEndpoints.text(r, "kind");
            changes.add(relation(st, aid, bid, kind != null ? kind : "member", SchoolEndpoints.text(r, "role")));
        }
        for (JsonElement element : array(info, "nodeMetaDatas")) {
            JsonObject meta = element.getAsJsonObject();
            final String nodeId = SchoolEndpoints.text(meta, "nodeId");
            final String key = SchoolEndpoints.text(meta, "key");
            final String value = SchoolEndpoints.text(meta, "obj");
            if (key == null || (st.org(nodeId) == null && st.person(nodeId) == null)) {
                return fail("no such node");
            }
            final Map<String, Map<String, String>> properties = st.nodeProperties;
            changes.add(new Runnable() {
                public void run() {
                    if (!properties.containsKey(nodeId)) {
                        properties.put(nodeId, new HashMap<String, String>());
                    }
                    properties.get(nodeId).put(key, value);
                }
            });
        }
        for (Runnable change : changes) {
            change.run();
        }
        return ok();
    }

    private static Runnable relation(final SchoolState st, final String userId, final String groupId,
            final String kind, final String name) {
        return new Runnable() {
            public void run() {
                Relation relation = new Relation();
                relation.id = st.newId();
                relation.userId = userId;
                relation.groupId = groupId;
                relation.kind = kind;
                relation.name = name;
                st.relations.add(relation);
            }
        };
    }

    private static Iterable<JsonElement> array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key)
                : new ArrayList<JsonElement>();
    }
}
