package cn.rallatra.mforce.logic;

/**
 * Content to share (what ShareStore shares): a text text, a link, an image on the server by its URL, and a local file.
 */
public final class ShareItem {
    private String text;
    private String url;
    private String imageUrl;
    private String localPath;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
