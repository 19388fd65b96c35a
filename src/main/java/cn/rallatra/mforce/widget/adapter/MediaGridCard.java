package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.widget.base.card.CardMediaListener;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sorted grid of a message's attachments. Tapping an item opens it, and a successful return
 * updates that record.
 */
public class MediaGridCard extends Widget implements CardMediaListener {
    private CardMultiMediaView mediaGrid;
    private boolean hideFile;
    private View rootView;

    private MediaComparator comparator;
    private AttachmentRecord selectedMedia;

    @Override
    protected final View loadView(View convertView, LayoutInflater infalter, ViewGroup parent) {
        if (convertView == null) {
            View view =  infalter.inflate(R.layout.widget_card_media_grid, parent, false);

            rootView = view;
            mediaGrid = (CardMultiMediaView) view.findViewById(R.id.widget_grid);
            mediaGrid.setSelectable(true);
            mediaGrid.setListener(this);

            PropertyBag propertyBag = getProperty();
            // Read once when the view is built; later property changes need a new view.
            hideFile = ActionRouter.getBoolean(propertyBag, "isHideFile");

            convertView = view;
        }
        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class. OK results with other request codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // 3017 is the request code onMediaAction passes to CardActions. The last tapped
                // record gets status 100 and the returned local path, or "" when none came back.
                case 3017: {
                    String newPath = null;
                    if (data != null) {
                        newPath = data.getStringExtra("localUri");
                    }
                    AttachmentRecord record = selectedMedia;
                    if (record != null) {
                        record.setStatus(100);
                        if (newPath == null) {
                            newPath = "";
                        }
                        record.setLocalUri(newPath);
                    }
                    mediaGrid.refresh();
                    break;
                }
            }

        }
    }

    @Override
    public final boolean onMediaClick(int type, Object item) {
        boolean result = false;
        WidgetContext widgetContext = getWidgetContext();
        AttachmentRecord media =(AttachmentRecord) item;
        // The item is stored before the type check, so any tap replaces the record that a later
        // result updates.
        selectedMedia = media;
        if (media != null) {
            // Only types 9 and 8 are acted on. Returning true tells the grid the tap was handled.
            if (type == 9
                    || type == 8) {
                CardActions.performAction(widgetContext, media.getLocalUri(), media.getRemoteUri(),
                        media.getFileName(), media.getLength(), media.getType(),
                        3017);
                result = true;
            }
        }
        return result;
    }


    @Override
    protected final void release() {
        super.release();

        if (mediaGrid != null) {
            // After the base recycle, the grid is put back into its shown state.
            mediaGrid.show();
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

        // No matching attachments hides the whole card.
        if (medias == null || medias.isEmpty()) {
            rootView.setVisibility(View.GONE);
        } else {
            // The comparator is created once and reused across refreshes.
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

        if (mediaGrid != null) {
            // The grid is attached only after the base class has attached the card.
            mediaGrid.attach();
        }
    }

}
