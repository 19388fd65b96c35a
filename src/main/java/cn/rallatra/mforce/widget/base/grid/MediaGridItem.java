package cn.rallatra.mforce.widget.base.grid;

/**
 * An image or attachment cell of a media grid.
 */
public final class MediaGridItem {
    final boolean image;
    private final String localPath;
    private final String mimeType;
    private final String size;
    private final String thumbnailPath;
    private final String id;
    private final String remotePath;

    MediaGridItem(boolean image, String localPath, String mimeType, String size, String thumbnailPath, String id,
                  String remotePath) {
        this.image = image;
        this.localPath = localPath;
        this.mimeType = mimeType;
        this.size = size;
        this.thumbnailPath = thumbnailPath;
        this.id = id;
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getId() {
        return id;
    }

    public String getRemotePath() {
        return remotePath;
    }
}
