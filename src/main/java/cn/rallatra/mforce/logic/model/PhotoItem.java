package cn.rallatra.mforce.logic.model;

/**
 * A picked photo, by its file path.
 */
public final class PhotoItem {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
