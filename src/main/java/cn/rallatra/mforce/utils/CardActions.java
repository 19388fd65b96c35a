package cn.rallatra.mforce.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.widget.adapter.ActionRouter;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.io.File;

/**
 * Opens an attachment of a card (a picture, voice, video or file of a message) for a widget page:
 * the downloaded copy when the whole file is on this device, otherwise the file on the server,
 * each with an app that views its type. The server's copy is opened through the page, so the
 * result comes back to its widgets with the request code.
 */
public final class CardActions {

    private CardActions() {
    }

    /**
     * @param localUri    where the downloaded copy is (a path or file: URI), may be empty
     * @param remoteUri   the file's key or URL on the server, may be empty
     * @param length      the file's size in bytes as the message gives it; a shorter local copy
     *                    is still downloading and isn't opened
     * @param type        the attachment's type (0 picture, 1 voice, 2 video, other: file), for
     *                    a name that gives no MIME type
     * @return true when an app was started for the file
     */
    public static boolean performAction(WidgetContext context, String localUri, String remoteUri,
            String fileName, long length, int type, int requestCode) {
        return open(context, localUri, remoteUri, fileName, getMimeType(fileName, type), length,
                requestCode);
    }

    /** Opens an attachment that has no downloaded copy yet (aId: its id on the server). */
    public static boolean open(WidgetContext context, String aId, String fileName, long length,
            int type, String remoteUri, int requestCode) {
        return performAction(context, null, remoteUri, fileName, length, type, requestCode);
    }

    /** Opens a file attachment (type 3; aId: its id on the server). */
    public static boolean openFile(WidgetContext context, String localUri, String remoteUri,
            String fileName, String aId, long length, int requestCode) {
        return performAction(context, localUri, remoteUri, fileName, length, 3, requestCode);
    }

    /** Opens an attachment whose MIME type is known (the thumbnail isn't opened). */
    public static boolean openAttachment(WidgetContext context, String localPath, String remotePath,
            String thumbnailPath, String mimeType, long size, int requestCode) {
        String name = !StringUtils.isEmpty(localPath) ? localPath : remotePath;
        String mime = !StringUtils.isEmpty(mimeType) ? mimeType : getMimeType(name, -1);
        return open(context, localPath, remotePath, name, mime, size, requestCode);
    }

    private static boolean open(WidgetContext widgetContext, String localUri, String remoteUri,
            String fileName, String mimeType, long length, int requestCode) {
        Context context = widgetContext.getContext();
        if (context == null) {
            return false;
        }
        File file = toFile(localUri);
        if (file != null && file.isFile() && (length <= 0 || file.length() >= length)) {
            return FileOpener.openFileWithType(context, file, mimeType, true);
        }
        if (StringUtils.isEmpty(remoteUri)) {
            ViewUtils.makeText(context, R.string.file_not_found, 1).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(AvatarUrls.toUrl(remoteUri)), mimeType);
        try {
            ActionRouter.startActivityForResult(widgetContext, intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            ViewUtils.makeText(context, R.string.file_can_not_open, 1).show();
            return false;
        }
    }

    private static File toFile(String localUri) {
        if (StringUtils.isEmpty(localUri)) {
            return null;
        }
        String path = localUri.startsWith("file:") ? Uri.parse(localUri).getPath() : localUri;
        return path != null ? new File(path) : null;
    }

    private static String getMimeType(String fileName, int type) {
        String mime = StringUtils.isEmpty(fileName) ? null : FileOpener.getMimeType(fileName);
        if (!StringUtils.isEmpty(mime)) {
            return mime;
        }
        switch (type) {
            case 0:
                return "image/*";
            case 1:
                return "audio/*";
            case 2:
                return "video/*";
            default:
                return "*/*";
        }
    }
}
