/*
 * Video variant of MediaShowCard: it picks the first attachment of type 2 and shows a fixed
 * placeholder instead of loading an image. A tap starts that attachment with request code 3017
 * rather than opening the image viewer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class VideoShowCard extends MediaShowCard {
    @Override
    protected final void loadImage(String path) {
        // The path is ignored; the placeholder is set as the background on every message.
        mediaImage.setBackgroundResource(R.drawable.card_video_default);
    }

    @Override
    protected final int getMediaType() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        AttachmentRecord currentMedia = getCurrentMedia();
        if (currentMedia != null) {
            if (currentMedia.getType() == 2) {
                WidgetContext widgetContext = getWidgetContext();

                CardActions.performAction(widgetContext, currentMedia.getLocalUri(),
                        currentMedia.getRemoteUri(), currentMedia.getFileName(),
                        currentMedia.getLength(), currentMedia.getType(),
                        3017);
            }
        }
    }
}
