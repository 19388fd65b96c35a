/*
 * Lists the message's file and video attachments in a fully expanded VideoFilesView and opens the
 * tapped one. onMessage loads the list only once per card instance, guarded by loaded, and shows
 * the card only when the view then has items. A tap looks the item up as a stored attachment and
 * starts it with request code 3017; a successful result refreshes the view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.common.videofiles.VideoFilesView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class VideoFilesCard extends Widget implements AdapterView.OnItemClickListener {
    private VideoFilesView videoView;
    /**
     * Set on the first message; later messages never reload the list.
     */
    private boolean loaded;

    @Override
    protected final View loadView(View convertView, LayoutInflater infalter, ViewGroup parent) {
        if (convertView == null) {
            VideoFilesView videoView = (VideoFilesView) infalter.inflate(
                    R.layout.widget_video_grid, parent, false);

            this.videoView = videoView;
            videoView.expandAll();
            videoView.setOnItemClickListener(this);

            convertView = videoView;
        }
        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and other request codes are ignored and are not passed to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3017:
                    videoView.refresh();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,  long rowId) {
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        // Without a network connection the tap does nothing.
        if (ErrorHandler.isNetworkAvailable(context)) {
            AppMessage.Media media = (AppMessage.Media) parent.getItemAtPosition(position);
            String type = media.getType();
            String remoteUri = null;
            // Only file and video items have a remote URI to look up; any other type ends the
            // click here.
            if ("file".equals(type)) {
                remoteUri = media.getFileUri();
            } else if ("video".equals(type)) {
                remoteUri = media.getFileUri();
            } else {
                return;
            }

            UserInfo userInfo = UserInfo.getInstance();
            // The record is looked up by remote URI within this app, message and user; if none is
            // found the tap does nothing.
            AttachmentRecord record = AttachmentRecord.queryByRemoteUri(context,
                    widgetContext.getAppId(), widgetContext.getMsgId(),
                    userInfo.getUserId(), remoteUri);

            if (record != null) {
                CardActions.performAction(widgetContext, record.getLocalUri(),
                        record.getRemoteUri(), record.getFileName(), record.getLength(),
                        record.getType(), 3017);
            }
        }
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        if (!loaded) {
            loaded = true;
            WidgetContext widgetContext = getWidgetContext();
            String appId = widgetContext.getAppId();
            String msgId = widgetContext.getMsgId();
            UserInfo userInfo = UserInfo.getInstance();
            String userId = userInfo.getUserId();
            videoView.loadFiles(appId, msgId, userId);
            // Visibility is decided from the item count right after loadFiles, so an empty list
            // hides the card.
            getView().setVisibility(videoView.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

}
