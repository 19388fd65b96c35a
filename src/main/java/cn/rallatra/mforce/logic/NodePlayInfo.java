/*
 * Result of IpCamPlayManager.getNodePlayInfo2: the node to play and its channel index, which stays
 * 0 unless the input was a type-4 channel.
 */
package cn.rallatra.mforce.logic;

public final class NodePlayInfo {
    private int nodeId;
    private int channelIndex;

    public final int getNodeId() {
        return this.nodeId;
    }

    public final void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public final int getChannelIndex() {
        return this.channelIndex;
    }

    public final void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }
}
