package cn.rallatra.mforce.logic.transport.data;

/**
 * One attached file of a message: its type, the stored file's URI and, after an upload, the local
 * URI it came from.
 */
public class Media extends BaseEntity {

    private String extendUri;
    private String fileUri;
    private String type;

    public final String getExtendUri() {
        return extendUri;
    }

    public final void setExtendUri(String extendUri) {
        this.extendUri = extendUri;
    }

    public final String getFileUri() {
        return fileUri;
    }

    public final void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public final String getType() {
        return type;
    }
}
