/*
 * Binds AttachmentRecords to grid cells for CardMultiMediaView. getItemType maps each record type
 * to one of four view types, and getLayoutId gives the audio view type its own layout. bindView
 * fills each cell by record type: images from a cached local file, then a remote URI, then a
 * placeholder drawable. Files get an icon chosen from their name. Audio cells get a progress
 * placeholder while the record has status 1, otherwise a playing or paused icon and a length
 * label. Whether an audio cell shows as playing depends on the controller passed to
 * setMenuListener.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.base.grid.GridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridItemHolder;
import cn.rallatra.mforce.widget.common.audio.AudioItem;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.ixdevan.sxyf.R;

import java.io.File;

final class MediaGridAdapter extends GridAdapter<AttachmentRecord> {
    private Context context;
    
    private AudioPlayerController menuListener;

    public MediaGridAdapter(Context context) {
        // Keeps the application context instead of the one passed in, so the adapter does not hold
        // the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected final void bindView(GridItemHolder holder, int position) {
        AttachmentRecord item = getData(position);
        int type = item.getType();

        if (type == 0 || type == 5) {
            String pendingUri = item.getRemoteUri();
            String v = item.getLocalUri();
            // The local URI is converted to a cache path before the existence check; the image
            // loads from disk only if that file exists.
            v = ImageUtils2.getCachePath(v);
            
            if (!StringUtils.isEmpty(v) && new File(v).exists()) {
                ImageUtils2.loadImage(holder.iconView, v);
                
            } else if (!StringUtils.isEmpty(pendingUri)) {
                ImageUtils2.loadPictureImage(holder.iconView, pendingUri);
                
            } else {
                holder.iconView.setImageResource(R.drawable.picture);
            }
            
        } else if (type == 3 || type == 6 ||
                type == 2 || type == 8) {

            String name = item.getFileName();
            String path = item.getLocalUri();
            // Without a stored file name, the name is taken from the last part of the local path,
            // so the icon can still be chosen by file type.
            if (StringUtils.isEmpty(name) && !StringUtils.isEmpty(path)) {
                name = new File(path).getName();
            }
            int resId = ErrorHandler.getFileIconRes(ErrorHandler.getFileType(name));
            holder.iconView.setImageResource(resId);
            
        } else if (type == 1 ||
                type == 7) {
            
            if (item.getStatus() == 1) {
                // Posted to the progress view's message queue, so the visibility change runs after
                // the current binding returns.
                holder.progressView.post(new MediaPlaceholderRunnable(this, holder));
                
            } else {
                holder.progressView.post(new MediaVisibilityRunnable(this, holder));
                
                // Stays null when no controller is set or nothing is playing.
                String audioId = null;
                if (menuListener != null) {
                    AudioItem activeAudio = menuListener.getCurrentAudio();
                    if (activeAudio != null) {
                        audioId = activeAudio.getId();
                    }
                }
                // A cell shows as playing only when its record id, as a string, equals the active
                // audio's id.
                if (StringUtils.isEqual(audioId, String.valueOf(item.getId()))) {
                    holder.iconView.setImageResource(R.drawable.ic_audio_playing);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_audio_paused);
                }
                holder.textView.setText(context.getString(R.string.audio_length_format,
                        ErrorHandler.getLengthInSeconds(item.getLength())));
            }
        }
    }

    public final void setMenuListener(AudioPlayerController audioMenuView) {
        this.menuListener = audioMenuView;
    }

    @Override
    protected final int getLayoutId(int position) {
        // Only view type 7, which covers record types 1 and 7, uses the audio layout.
        return getItemType(position) == 7 ?
                R.layout.grid_audio_without_delete_item : R.layout.widget_grid_item;
    }

    @Override
    public final int getItemType(int position) {
        AttachmentRecord item = getData(position);
        int type = item.getType();
        // Example: record type 1 or 7 gives 7, 2 or 8 gives 8, 3 or 6 gives 9, and any other type,
        // such as 0 or 5, gives 6.
        switch (type) {
            case 1:
            case 7:
                return 7;

            case 2:
            case 8:
                return 8;

            case 3:
            case 6:
                return 9;

            default:
                return 6;
        }
    }

    @Override
    public final int[] getItemTypes() {
        // Lists exactly the four values getItemType can return.
        return new int[] {
                6, 7, 8, 9
        };
    }
}
