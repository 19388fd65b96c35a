/*
 * Shows two kinds of content in one CardMultiMediaView: the message's stored attachments, which
 * onMessage loads and sorts, and the in-memory photos list, which showPhotos turns into local
 * records. loadView builds the grid once, reads the isHideFile and isNeedAddBtn flags and seeds
 * photos from the select_photos argument. onMediaClick and onChildEvent start the picker,
 * onActivityResult handles the opened attachment (3017) and the picked image (3019), and
 * onTaskDone writes photos into the outgoing message. selectedMedia and pickIntent carry state
 * from each start to its result.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.PhotoItem;
import cn.rallatra.mforce.logic.model.PhotoListData;
import cn.rallatra.mforce.logic.store.AppMessage.Media;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.widget.base.card.CardMediaListener;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorted grid of a message's attachments. Tapping an item opens it, and a successful return
 * updates that record. On a new post it holds the pictures picked from the gallery (the page's
 * "Add a photo", event 1039, or the grid's Add cell where isNeedAddBtn offers one) or handed on
 * as select_photos, and they go as the post's photos.
 */
public class MediaGridCard extends Widget implements CardMediaListener {
    private CardMultiMediaView mediaGrid;
    private boolean hideFile;
    private View rootView;

    /**
     * Created on the first non-empty onMessage and reused for later sorts.
     */
    private MediaComparator comparator;
    /**
     * The last tapped item, kept so the 3017 result can update that record; every media click
     * replaces it, with null for the Add cell.
     */
    private AttachmentRecord selectedMedia;
    /**
     * Photos picked or passed in for the new post; the shown code only ever appends to this list.
     */
    private final ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    private boolean addButton;
    /**
     * Kept because ImageUtils.getResultPath needs the same Intent again together with the result
     * data.
     */
    private Intent pickIntent;

    @Override
    protected final View loadView(View convertView, LayoutInflater infalter, ViewGroup parent) {
        // Everything below runs only for a fresh view; a non-null convertView is returned
        // unchanged, so the fields are set once per inflation.
        if (convertView == null) {
            View view =  infalter.inflate(R.layout.widget_card_media_grid, parent, false);

            rootView = view;
            mediaGrid = (CardMultiMediaView) view.findViewById(R.id.widget_grid);
            // The card listens to its own grid, so taps arrive in onMediaClick.
            mediaGrid.setSelectable(true);
            mediaGrid.setListener(this);

            PropertyBag propertyBag = getProperty();
            hideFile = ActionRouter.getBoolean(propertyBag, "isHideFile");
            // the page's Photos button hands on what the Add cell picks
            addButton = ActionRouter.getBoolean(propertyBag, "isNeedAddBtn");
            if (addButton) {
                mediaGrid.setEditable(true);
                mediaGrid.setMode(MemberGridView.MODE_ADD);
            }
            Bundle args = getWidgetContext().getArgs();
            // When the arguments are missing, null is passed to PhotoListData.parse; a null result
            // or null item list adds nothing.
            PhotoListData selected = PhotoListData.parse(args != null ? args.getString("select_photos") : null);
            if (selected != null && selected.getItems() != null) {
                photos.addAll(selected.getItems());
            }
            // The grid is shown at build time when it offers the Add cell or already has photos,
            // so an empty grid with an Add cell still appears.
            if (addButton || !photos.isEmpty()) {
                showPhotos();
            }

            convertView = view;
        }
        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-OK results reach the base class; OK results with other request codes are
        // dropped.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 3017: {
                    String newPath = null;
                    if (data != null) {
                        newPath = data.getStringExtra("localUri");
                    }
                    AttachmentRecord record = selectedMedia;
                    if (record != null) {
                        record.setStatus(100);
                        // A result without a localUri is stored as an empty string, and the
                        // record's status becomes 100 either way; refresh then redraws the grid.
                        if (newPath == null) {
                            newPath = "";
                        }
                        record.setLocalUri(newPath);
                    }
                    mediaGrid.refresh();
                    break;
                }
                case 3019: {
                    WidgetContext widgetContext = getWidgetContext();
                    String path = ImageUtils.getResultPath(widgetContext.getContext(), pickIntent, data);
                    // A path that is empty, or that points at no file, ends in a failure toast and
                    // leaves photos unchanged.
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        PhotoItem item = new PhotoItem();
                        // The grid and the later message use the compressed copy's path, not the
                        // picked file.
                        item.setPath(ImageUtils.compressImage(widgetContext.getContext(), path));
                        photos.add(item);
                        showPhotos();
                        // the count on the page's Photos button
                        widgetContext.sendEvent(this, 1031, String.valueOf(photos.size()));
                    } else {
                        ActionRouter.showToast(widgetContext, R.string.action_failed);
                    }
                    break;
                }
            }

        }
    }

    @Override
    public final boolean onMediaClick(int type, Object item) {
        boolean result = false;
        WidgetContext widgetContext = getWidgetContext();
        // The item is cast without a check, so the grid must pass AttachmentRecord objects or
        // null.
        AttachmentRecord media =(AttachmentRecord) item;
        selectedMedia = media;
        if (media != null) {
            // Only types 9 and 8 open an attachment; any other type returns false, marking the
            // click as not handled here.
            if (type == 9
                    || type == 8) {
                CardActions.performAction(widgetContext, media.getLocalUri(), media.getRemoteUri(),
                        media.getFileName(), media.getLength(), media.getType(),
                        3017);
                result = true;
            }
        } else if (type == MemberGridView.ACTION_ADD) {
            pickPhoto();
            result = true;
        }
        return result;
    }

    @Override
    protected final void onChildEvent(Widget sender, int eventId, Object eventArg) {
        // the title bar's "Add a photo" (CLICK_SELECT_PHOTO)
        if (eventId == 1039) {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        // A new pick Intent is created and stored on each pick, so the 3019 result is resolved
        // against the latest one.
        pickIntent = ImageUtils.createPickIntent();
        ActionRouter.startActivityForResult(getWidgetContext(), pickIntent, 3019);
    }

    /**
     * The picked pictures are the message's photos (once, however often the input is collected);
     * where the grid has its Add cell, their list is also the extension that the Photos button hands on.
     */
    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean checkForm) {
        // With no photos, the message's media list is left as it is.
        if (!photos.isEmpty()) {
            MqttMessage msgData = data.getMsgData();
            List<Media> medias = new ArrayList<Media>();
            if (msgData.getMedias() != null) {
                for (Media media : msgData.getMedias()) {
                    // Existing photo entries are dropped and every non-photo media is kept,
                    // followed by one photo entry per item. For example, a file plus two old
                    // photos, with three picked photos, becomes the file and the three new photos.
                    if (!"photo".equals(media.getType())) {
                        medias.add(media);
                    }
                }
            }
            for (PhotoItem item : photos) {
                File file = new File(item.getPath());
                Media media = new Media();
                media.setType("photo");
                media.setFileUri(item.getPath());
                media.setFileName(file.getName());
                // Name and size are read from the file on disk at this point; File.length gives 0
                // for a missing file.
                media.setSize(file.length());
                media.setStatus("1");
                medias.add(media);
            }
            msgData.setMedias(medias);
            if (addButton) {
                PhotoListData list = new PhotoListData();
                list.setItems(photos);
                msgData.setExtension(list.toJson());
            }
        }
        // Returns true on every path, whether or not photos exist.
        return true;
    }

    /** The picked pictures in the grid (before its Add cell). */
    private void showPhotos() {
        ArrayList<AttachmentRecord> records = new ArrayList<AttachmentRecord>();
        for (PhotoItem item : photos) {
            AttachmentRecord record = new AttachmentRecord();
            // Each photo becomes a new local record of type 0 with only its path set, and the
            // whole list is rebuilt from photos on each call.
            record.setType(0);
            record.setLocalUri(item.getPath());
            records.add(record);
        }
        // rootView is assigned in loadView, so this must not run before the view is built.
        rootView.setVisibility(View.VISIBLE);
        mediaGrid.setData(records, getWidgetContext().getAppId(), getWidgetContext().getMsgId());
    }


    @Override
    protected final void release() {
        super.release();

        if (mediaGrid != null) {
            // The grid that onAttached attached lets go of its cells and adapter.
            mediaGrid.release();
        }
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        String appId = widgetContext.getAppId();
        String msgId = widgetContext.getMsgId();
        UserInfo userInfo = UserInfo.getInstance();
        // media types to list; files and videos are left out when hidden
        int[] types = null;
        if (hideFile) {
            types = new int[]{1, 0};
        } else {
            types = new int[]{1, 0, 3, 2};
        }
        ArrayList<AttachmentRecord> medias = AttachmentRecord.queryByMsgAndTypes(context, appId,
                msgId, types, userInfo.getUserId());

        // With no stored attachments the whole card is hidden, including any picked photos that
        // showPhotos put in the grid.
        if (medias == null || medias.isEmpty()) {
            rootView.setVisibility(View.GONE);
        } else {
            if (comparator == null) {
                comparator = new MediaComparator();
            }
            Collections.sort(medias, comparator);
            rootView.setVisibility(View.VISIBLE);
            mediaGrid.setData(medias, appId, msgId, true);
        }
    }

    @Override
    protected final View getDividerTarget() {
        return getView();
    }

    @Override
    protected final void onAttached() {
        super.onAttached();

        // attach runs only once loadView has created the grid.
        if (mediaGrid != null) {
            mediaGrid.attach();
        }
    }

}
