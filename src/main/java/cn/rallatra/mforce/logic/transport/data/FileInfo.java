package cn.rallatra.mforce.logic.transport.data;

public final class FileInfo {
    private String id;
    private String url;

    public final String getId() {
        return this.id;
    }

    /**
     * @return where the stored file can be fetched
     */
    public final String getUrl() {
        return this.url;
    }
}
