package cn.rallatra.mforce.logic.transport.data;

public final class FileInfo {
    private String id;

    public final String getId() {
        return this.id;
    }
}
