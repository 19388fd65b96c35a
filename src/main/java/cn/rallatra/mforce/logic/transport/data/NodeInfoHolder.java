/*
 * Holds one NodeInfo, set through its only method; the class has no getter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NodeInfoHolder {

    private NodeInfo nodeInfo;

    public final void setNodeInfo(NodeInfo info) {
        this.nodeInfo = info;
    }
}
