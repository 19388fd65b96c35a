package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils2;

import java.io.File;

/**
 * Images (item type 6) and attachments (item type 9) of an answer, shown by their thumbnails.
 */
public class MediaGridAdapter extends GridAdapter<MediaGridItem> {

    private static final int TYPE_IMAGE = 6;
    private static final int TYPE_ATTACHMENT = 9;

    /**
     * The context is not kept; cells take theirs from the grid.
     */
    public MediaGridAdapter(Context context) {
    }

    public void addImageItem(String localPath, String mimeType, long size, String thumbnailPath, String id,
                             String remotePath) {
        getDataList().add(new MediaGridItem(true, localPath, mimeType, String.valueOf(size), thumbnailPath, id,
                remotePath));
        notifyDataSetChanged();
    }

    public void addAttachmentItem(String thumbnailPath, String localPath, String id, String remotePath) {
        getDataList().add(new MediaGridItem(false, localPath, null, null, thumbnailPath, id, remotePath));
        notifyDataSetChanged();
    }

    @Override
    public int getItemType(int position) {
        return getData(position).image ? TYPE_IMAGE : TYPE_ATTACHMENT;
    }

    @Override
    public int[] getItemTypes() {
        return new int[]{TYPE_IMAGE, TYPE_ATTACHMENT};
    }

    @Override
    protected void bindView(GridItemHolder holder, int position) {
        MediaGridItem item = getData(position);
        holder.progressView.setVisibility(View.GONE);
        if (item.image) {
            String local = item.getLocalPath();
            if (!StringUtils.isEmpty(local) && new File(local).exists()) {
                ImageUtils2.loadImage(holder.iconView, local);
            } else {
                ImageUtils2.loadPictureImage(holder.iconView, item.getThumbnailPath());
            }
            holder.textView.setVisibility(View.GONE);
        } else {
            String path = !StringUtils.isEmpty(item.getLocalPath()) ? item.getLocalPath() : item.getRemotePath();
            String name = path != null ? new File(path).getName() : "";
            holder.iconView.setImageResource(ErrorHandler.getFileIconRes(ErrorHandler.getFileType(name)));
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(name);
        }
    }
}
