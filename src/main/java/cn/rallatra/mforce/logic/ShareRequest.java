package cn.rallatra.mforce.logic;

/**
 * Content to share (a share of ShareTaskManager): a preview text, a link, an image on the server by its URL, and a local file.
 */
public final class ShareRequest {
    private String preview;
    private String url;
    private String imageUrl;
    private String localPath;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
