package cn.rallatra.mforce.logic;

/**
 * What MessageManager.send hands on to another app: a preview text, a link, and a file (a local
 * path, or a remote URL when the file is not at hand).
 */
public final class OutgoingMessage {
    private String preview;
    private String url;
    private String localPath;
    private String remoteUrl;

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
