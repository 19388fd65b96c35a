/*
 * One device-tree node as IpCamPlayManager.collectNodes fills it: id, type and name for every
 * collected node, URL and online state only for types 1 and 4.
 */
package cn.rallatra.mforce.logic;

public final class NodeInfo {

    private int nodeId;
    /**
     * Raw SDK node type; collectNodes never stores 0 here, nor 2 or 3 while it descends into
     * those.
     */
    private int nodeType;

    private String url;
    private String name;
    /**
     * Not set by collectNodes, so it stays null unless a caller sets it.
     */
    private String path;

    private boolean online;


    public final int getNodeId() {
        return this.nodeId;
    }

    public final void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOnline(boolean online) {
        this.online = online;
    }

    public final int getNodeType() {
        return this.nodeType;
    }

    public final void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getName() {
        return this.name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final boolean isOnline() {
        return this.online;
    }

    public final String getPath() {
        return this.path;
    }


}
