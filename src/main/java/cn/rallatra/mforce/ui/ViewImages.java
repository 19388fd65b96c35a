package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The image viewer (ViewImagesFragment). Its images come as a list in the intent, or from the
 * attachment store: the images of a chat with a contact, or of one message, starting at one of
 * them. The setters below take the intent and hand it back, so that calls chain.
 */
public class ViewImages extends MFOnlyFragmentActivity {

    /** The images: ArrayList of ViewImagesFragment.Image; also the result's images. */
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_SAVE_BUTTON = "save_button";
    public static final String EXTRA_READ_ONLY = "read_only";
    public static final String EXTRA_RETURN_RESULT = "return_result";
    public static final String EXTRA_MARK_VIEWED = "mark_viewed";
    private static final String EXTRA_CONTACT_ID = "contact_id";
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_MSG_ID = "msg_id";
    private static final String EXTRA_ATTACH_ID = "attach_id";
    private static final String EXTRA_REMOTE_URI = "remote_uri";

    /** Each image has a check box; done hands the checked ones back. */
    public static final int MODE_SELECT = 1;
    /** The images are only shown. */
    public static final int MODE_VIEW = 9;

    /** The attachment type of an image. */
    private static final int TYPE_IMAGE = 0;

    private static final String PACKAGE = R.class.getPackage().getName();

    public static Intent createIntent(Context context, ArrayList<ViewImagesFragment.Image> images, int position) {
        return new Intent(context, ViewImages.class).putParcelableArrayListExtra(EXTRA_IMAGES, images)
                .putExtra(EXTRA_POSITION, position);
    }

    /** The images from the first on, in the mode; no context needed. */
    public static Intent createIntent(ArrayList<ViewImagesFragment.Image> images, int mode) {
        return new Intent().setClassName(PACKAGE, ViewImages.class.getName())
                .putParcelableArrayListExtra(EXTRA_IMAGES, images).putExtra(EXTRA_MODE, mode);
    }

    public static Intent createIntent(List<AttachmentRecord> records, int mode) {
        return createIntent(toImageList(records), mode);
    }

    /** The images of a message, starting at its attachment of that row id. */
    public static Intent createIntent(Context context, String appId, String msgId, long attachId) {
        return new Intent(context, ViewImages.class).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_MSG_ID, msgId)
                .putExtra(EXTRA_ATTACH_ID, attachId);
    }

    /** The images of a message, starting at its attachment of that remote uri. */
    public static Intent buildIntent(Context context, String appId, String msgId, String remoteUri) {
        return new Intent(context, ViewImages.class).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_MSG_ID, msgId)
                .putExtra(EXTRA_REMOTE_URI, remoteUri);
    }

    /** The images of the chat with a contact, starting at the attachment of that row id. */
    public static Intent createChatIntent(Context context, String contactId, long fileId) {
        return new Intent(context, ViewImages.class).putExtra(EXTRA_CONTACT_ID, contactId)
                .putExtra(EXTRA_ATTACH_ID, fileId);
    }

    public static Intent setMode(Intent intent, int mode) {
        return intent.putExtra(EXTRA_MODE, mode);
    }

    /** Shows at most that many images, the start image among them. */
    public static Intent setMaxCount(Intent intent, int count) {
        return intent.putExtra(EXTRA_MAX_COUNT, count);
    }

    /** A title button saves the shown image to the pictures folder. */
    public static Intent showSaveButton(Intent intent) {
        return intent.putExtra(EXTRA_SAVE_BUTTON, true);
    }

    /** The viewer shows the remote originals and writes no file and no attachment row. */
    public static Intent setReadOnly(Intent intent) {
        return intent.putExtra(EXTRA_READ_ONLY, true);
    }

    /** Leaving with back also hands the images back (RESULT_OK), with their local paths as they then are. */
    public static Intent returnResult(Intent intent) {
        return intent.putExtra(EXTRA_RETURN_RESULT, true);
    }

    /** Each attachment that the viewer shows is marked as viewed. */
    public static Intent prepare(Intent intent) {
        return intent.putExtra(EXTRA_MARK_VIEWED, true);
    }

    /** The signed-in user's attachments of a message of one type; null when there are none. */
    public static ArrayList<AttachmentRecord> queryMedia(Context context, String appId, String msgId, int type) {
        return AttachmentRecord.queryByMsgAndTypes(context, appId, msgId, new int[]{type},
                UserInfo.getInstance().getUserId());
    }

    /** The images of a message that have that size. */
    public static ArrayList<AttachmentRecord> queryImages(Context context, String appId, String msgId, long size) {
        ArrayList<AttachmentRecord> result = new ArrayList<AttachmentRecord>();
        for (AttachmentRecord record : wrap(queryMedia(context, appId, msgId, TYPE_IMAGE))) {
            if (record.getLength() == size) {
                result.add(record);
            }
        }
        return result;
    }

    /** The records as a list of their own; none gives an empty one. */
    public static ArrayList<AttachmentRecord> wrap(List<AttachmentRecord> records) {
        return records == null ? new ArrayList<AttachmentRecord>() : new ArrayList<AttachmentRecord>(records);
    }

    public static ArrayList<ViewImagesFragment.Image> toImageList(List<AttachmentRecord> records) {
        ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
        for (AttachmentRecord record : wrap(records)) {
            images.add(toImage(record));
        }
        return images;
    }

    private static ViewImagesFragment.Image toImage(AttachmentRecord record) {
        ViewImagesFragment.Image image = new ViewImagesFragment.Image();
        image.setId(record.getId());
        image.setUrl(record.getRemoteUri());
        image.setLocalPath(record.getLocalUri());
        image.setFileName(record.getFileName());
        image.setFileSize(record.getLength());
        return image;
    }

    /**
     * The images that the arguments name, at most the max count of them around the start. The
     * arguments then hold that list and its start position, so that a restart shows the same.
     */
    public static ArrayList<ViewImagesFragment.Image> loadImages(Context context, Bundle args) {
        ArrayList<ViewImagesFragment.Image> images = args.getParcelableArrayList(EXTRA_IMAGES);
        int position = args.getInt(EXTRA_POSITION);
        if (images == null) {
            List<AttachmentRecord> records;
            long attachId = args.getLong(EXTRA_ATTACH_ID, -1L);
            if (args.containsKey(EXTRA_CONTACT_ID)) {
                AttachmentRecord start = AttachmentRecord.queryById(context, attachId);
                records = start == null ? null : AttachmentRecord.queryByContact(context, start.getAppId(),
                        args.getString(EXTRA_CONTACT_ID), UserInfo.getInstance().getUserId());
            } else {
                records = queryMedia(context, args.getString(EXTRA_APP_ID), args.getString(EXTRA_MSG_ID), TYPE_IMAGE);
            }
            images = new ArrayList<ViewImagesFragment.Image>();
            String remoteUri = args.getString(EXTRA_REMOTE_URI);
            for (AttachmentRecord record : wrap(records)) {
                if (record.getType() != TYPE_IMAGE) {
                    continue;
                }
                if (record.getId() == attachId || (remoteUri != null && StringUtils.isEqual(remoteUri, record.getRemoteUri()))) {
                    position = images.size();
                }
                images.add(toImage(record));
            }
        }
        int max = args.getInt(EXTRA_MAX_COUNT, 0);
        position = Math.max(0, Math.min(position, images.size() - 1));
        if (max > 0 && images.size() > max) {
            int from = Math.max(0, Math.min(position - max / 2, images.size() - max));
            images = new ArrayList<ViewImagesFragment.Image>(images.subList(from, from + max));
            position -= from;
        }
        args.putParcelableArrayList(EXTRA_IMAGES, images);
        args.putInt(EXTRA_POSITION, position);
        return images;
    }

    @Override
    protected Fragment createFragment() {
        Bundle args = getIntent().getExtras();
        return ViewImagesFragment.newInstance(args == null ? new Bundle() : args);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
