package cn.rallatra.mforce.logic.loader;

/**
 * One cell of an album grid: a message's photos, or a member's photos when the album is kept per
 * member. The cover is the newest photo's key.
 */
public final class AlbumItem {

    private String id;
    private String title;
    private String coverKey;
    private int photoCount;

    public AlbumItem(String id, String title, String coverKey) {
        this.id = id;
        this.title = title;
        this.coverKey = coverKey;
    }

    /** The message id, or the member's user id for a per-member album. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverKey() {
        return coverKey;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    void addPhotos(int count) {
        photoCount += count;
    }
}
