/*
 * Shows the first attachment of one media type from the current message as a single cropped image;
 * a tap opens an image viewer over every attachment of that type. onMessage picks the record into
 * currentMedia, loadImage draws it, and onClick reads it again. Subclasses change the type through
 * getMediaType and the drawing through loadImage, as VideoShowCard does.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaShowCard extends Widget implements View.OnClickListener {
    protected ImageView mediaImage;
    protected View childContainer;
    private AttachmentRecord currentMedia;

    private void setChildVisibility(int visibility) {
        if (childContainer != null) {
            childContainer.setVisibility(visibility);
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater infalter, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view = infalter.inflate(R.layout.widget_card_multi_media_show, parent, false);
        childContainer = view.findViewById(R.id.widget_child_container);
        mediaImage = (ImageView) view.findViewById(R.id.card_multi);
        mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaImage.setOnClickListener(this);
        return view;
    }

    protected void loadImage(String path) {
        // An empty local path, or one whose file is gone, falls back to the remote URI turned into
        // a URL; currentMedia must already be set, which onMessage does before calling this.
        if (StringUtils.isEmpty(path) || !(new File(path).exists())) {
            path = AvatarUrls.toUrl(currentMedia.getRemoteUri());
        }
        ImageUtils2.loadImageNoDefault(mediaImage, path);
    }

    protected int getMediaType() {
        // Type 0 is the default; subclasses return their own type.
        return 0;
    }

    protected final AttachmentRecord getCurrentMedia() {
        return currentMedia;
    }

    @Override
    public void onClick(View view) {
        if (currentMedia != null) {
            WidgetContext widgetContext = getWidgetContext();
            Context context = widgetContext.getContext();
            // Without a network connection the tap does nothing.
            if (ErrorHandler.isNetworkAvailable(context)) {
                // The viewer lists every record of the current media's type for this message, not
                // just the one shown.
                final List<AttachmentRecord> recordList = ViewImages.queryMedia(context,
                        widgetContext.getAppId(), widgetContext.getMsgId(),
                        currentMedia.getType());

                final ArrayList<AttachmentRecord> photos = ViewImages.wrap(recordList);
                Intent intent = ViewImages.createIntent(photos, 9);
                ActionRouter.startActivity(widgetContext, intent);
            }
        }
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        String appId = widgetContext.getAppId();
        String msgId = widgetContext.getMsgId();
        UserInfo userInfo = UserInfo.getInstance();
        ArrayList<AttachmentRecord> medias = AttachmentRecord.queryByMsg(context, appId, msgId,
                userInfo.getUserId());

        // A missing or empty list hides only the image container; the card itself keeps its
        // visibility.
        if (medias == null || medias.isEmpty()) {
            setChildVisibility(View.GONE);
        } else {
            int mediaType = getMediaType();
            // currentMedia is cleared before the scan, so the first record of the wanted type, or
            // none, replaces the previous pick.
            currentMedia = null;

            for (AttachmentRecord media : medias) {
                if (media.getType() == mediaType) {
                    currentMedia = media;
                    break;
                }
            }

            if (currentMedia == null) {
                setChildVisibility(View.GONE);
                return;
            } else {
                setChildVisibility(View.VISIBLE);
            }

            loadImage(currentMedia.getLocalUri());
        }
    }

}
