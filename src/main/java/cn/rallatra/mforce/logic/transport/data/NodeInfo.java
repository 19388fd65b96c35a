/*
 * Groups the nodes of a reply with the relations between nodes, the app-node relations and the
 * per-node metadata values, each as a list. Getters and setters pass the list reference through
 * without copying, and appNodeRelations has no setter.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class NodeInfo {
    private List<Node> nodes;

    private List<NodeRelation> nodeRelations;

    private List<AppNodeRelation> appNodeRelations;

    private List<MetaData2> nodeMetaDatas;

    public final List<MetaData2> getNodeMetaDatas() {
        return nodeMetaDatas;
    }

    public final void setNodeMetaDatas(List<MetaData2> nodeMetaDatas) {
        this.nodeMetaDatas = nodeMetaDatas;
    }

    public final List<AppNodeRelation> getAppNodeRelations() {
        return this.appNodeRelations;
    }

    public final void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public final List<Node> getNodes() {
        return this.nodes;
    }

    public final void setNodeRelations(List<NodeRelation> nodeRelations) {
        this.nodeRelations = nodeRelations;
    }

    public final List<NodeRelation> getNodeRelations() {
        return this.nodeRelations;
    }
}
