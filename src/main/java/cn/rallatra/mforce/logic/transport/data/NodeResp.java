/*
 * Reads a node reply whose nodes, relations, app-node relations and metadata may sit either at the
 * top level or inside a nested NodeInfo. Both forms are kept and exposed separately, so callers
 * must check which one the reply filled. parse never throws; it logs the failure and returns null.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.List;

public class NodeResp extends BaseResp {
    private static final String TAG = "NodeResp";
    private List<AppNodeRelation> appNodeRelations;
    private List<MetaData2> metaDatas;
    private NodeInfo nodeInfo;
    private List<NodeRelation> nodeRelations;
    private List<Node> nodes;

    /**
     * @param jstr Json String
     * @return NodeResp
     */
    public static NodeResp parse(String jstr) {
        // Also stays null when Gson reads null or empty input, with nothing logged.
        NodeResp resp = null;
        Gson gson = JsonUtils.getGson();
        // Catches any Exception, not only JsonSyntaxException, so every parse failure becomes a
        // logged null.
        try {
            resp = gson.fromJson(jstr, NodeResp.class);
        } catch (Exception e) {
            Logger.error(TAG, "fromJson error", e);
        }
        return resp;
    }

    public final NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public final List<AppNodeRelation> getAppNodeRelations() {
        return appNodeRelations;
    }

    public final List<Node> getNodes() {
        return nodes;
    }

    public final List<NodeRelation> getNodeRelations() {
        return nodeRelations;
    }

    public final List<MetaData2> getMetaDatas() {
        return metaDatas;
    }

}
