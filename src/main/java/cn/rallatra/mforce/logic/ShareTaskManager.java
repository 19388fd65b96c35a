package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtils;

import java.io.File;

/**
 * Hands content on to another app (the system's share chooser): a preview text and link as text,
 * a local file as stream, an image that is only on the server by its URL in the text.
 */
public final class ShareTaskManager extends ContextHolder {

    public ShareTaskManager(Context context) {
        super(context);
    }

    public static void submit(Context context, ShareRequest request) {
        share(context, request.getPreview(), request.getUrl(), request.getImageUrl(), request.getLocalPath());
    }

    static void share(Context context, String text, String url, String imageUrl, String localPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder body = new StringBuilder();
        for (String part : new String[] {text, url, imageUrl}) {
            if (!StringUtils.isEmpty(part)) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        if (!StringUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
