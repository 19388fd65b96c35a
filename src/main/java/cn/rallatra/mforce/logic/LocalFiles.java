package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.util.HashUtils;
import cn.rallatra.mforce.MForceApp;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Where the files of received messages are kept: under the app's storage folder, "files" for the
 * files and "thumbs" for their thumbnails, each named by the hash of its file key.
 */
final class LocalFiles {

    private LocalFiles() {
    }

    static String pathFor(String fileKey) {
        return path("files", fileKey);
    }

    static String thumbnailPathFor(String fileKey) {
        return path("thumbs", fileKey);
    }

    private static String path(String folder, String fileKey) {
        File dir = new File(MForceApp.getStorageDir(), folder);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        try {
            return new File(dir, HashUtils.hash(String.valueOf(fileKey).getBytes("UTF-8"))).getPath();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
