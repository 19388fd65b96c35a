package cn.rallatra.mforce.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.ixdevan.sxyf.R;

import java.io.File;

/**
 * Opens a file attachment of a message for a screen: the downloaded copy when all of it is on
 * this device, otherwise the file on the server, each with an app that views the file's type.
 */
public final class AttachmentOpener {

    private AttachmentOpener() {
    }

    /**
     * @param localPath   where the downloaded copy is (or would be), may be empty
     * @param remoteUrl   the file's key or URL on the server, may be empty
     * @param fileName    the file's name, whose extension gives its MIME type
     * @param fileSize    the file's size in bytes, as the message gives it
     * @param fileId      the attachment's record id
     * @param requestCode the request code the viewer of a remote file is started with
     * @return true when an app was started for the file
     */
    public static boolean open(Fragment fragment, String localPath, String remoteUrl,
            String fileName, long fileSize, long fileId, int requestCode) {
        Context context = fragment.getActivity();
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.isFile() && (fileSize <= 0 || file.length() >= fileSize)) {
                return FileOpener.openFileWithType(context, file, FileOpener.getMimeType(
                        StringUtils.isEmpty(fileName) ? file.getName() : fileName), true);
            }
        }
        if (StringUtils.isEmpty(remoteUrl)) {
            ViewUtils.makeText(context, R.string.file_not_found, 1).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(AvatarUrls.toUrl(remoteUrl)),
                FileOpener.getMimeType(fileName));
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            ViewUtils.makeText(context, R.string.file_can_not_open, 1).show();
            return false;
        }
    }
}
