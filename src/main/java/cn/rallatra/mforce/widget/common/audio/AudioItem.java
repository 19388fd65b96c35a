package cn.rallatra.mforce.widget.common.audio;

/**
 * A piece of audio: the id the list knows it by and the file that holds it.
 */
public final class AudioItem {
    private final String id;
    private final String path;

    public AudioItem(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
