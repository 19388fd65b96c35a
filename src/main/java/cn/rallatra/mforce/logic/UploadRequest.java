package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TransferRequest;

import java.io.File;

/**
 * One file upload (type 256 of HttpTransport): the local file, and whether it is a temporary copy
 * made for the upload.
 */
public class UploadRequest extends TransferRequest {

    private boolean temporary;

    public final void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Ends the upload once the server stored the file: a temporary copy is deleted.
     */
    public final void finish() {
        if (temporary && getLocalPath() != null) {
            new File(getLocalPath()).delete();
        }
    }
}
