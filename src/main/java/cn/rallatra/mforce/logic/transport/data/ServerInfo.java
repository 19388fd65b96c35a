/*
 * Describes a server by protocol, numeric type and URI; only protocol and uri have getters.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ServerInfo extends BaseEntity {

    private String protocol;

    private int type;

    private String uri;

    public final String getProtocol() {
        return this.protocol;
    }

    public final String getUri() {
        return this.uri;
    }
}
