/*
 * Supplies grid cells for a list of media items, each showing an icon picked from the file
 * extension, the file name and the size in megabytes. setMedia swaps the list and asks the
 * attached view to redraw; getView inflates one layout for both view types and keeps its subviews
 * in an ItemHolder stored in the view's tag. selectedIds is assigned directly by the owning view
 * and picks each cell's background at bind time, so a change to it only shows after
 * notifyDataSetChanged.
 */
package cn.rallatra.mforce.widget.common.videofiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.ixdevan.sxyf.R;

import java.util.List;

final class FilesAdapter extends BaseAdapter {
    private List<AppMessage.Media> media;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Ids of media already recorded; when null no cell is highlighted. It is package-private so
     * VideoFilesView can assign it without a setter.
     */
    List<String> selectedIds;
    public FilesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Throws if the list is null or the position is out of range; getCount returning 0 for a null
     * list keeps the list from asking for any position in that case.
     */
    private AppMessage.Media getMediaAt(final int position) {
        return media.get(position);
    }

    public final void setMedia(final List<AppMessage.Media> media) {
        this.media = media;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return media != null ? media.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return getMediaAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Only the exact type "video" maps to 0; every other type, including null, maps to 1, and
        // getView binds both the same way.
        return "video".equals(getMediaAt(position).getType()) ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so recycled views
        // are reused only within one type.
        return 2;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        final int type = getItemViewType(position);
        ItemHolder holder = null;
        if (view == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.widget_grid_files_item, viewGroup, false);
            holder.icon = (TextView) view.findViewById(R.id.file_icon);
            holder.title = (TextView) view.findViewById(R.id.file_title);
            holder.content = (TextView) view.findViewById(R.id.file_content);
            holder.container = (RelativeLayout) view.findViewById(R.id.widget_file);
            view.setTag(holder);
        } else {
            // A recycled view came from this adapter's own inflate branch, so its tag is always an
            // ItemHolder.
            holder = (ItemHolder) view.getTag();
        }

        AppMessage.Media media = getMediaAt(position);
        switch (type) {
            case 0:
            case 1:
                if (media != null) {
                    final String fid = media.getId();
                    // Selected items get the solid background and all others the dashed one, so
                    // each rebind resets whatever a recycled cell showed before.
                    if (selectedIds != null && selectedIds.contains(fid)) {
                        holder.container.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.bg_dashed_rect);
                    }

                    // file extension picks the icon; names without one are passed as they are
                    String ext = media.getFileName();
                    if (ext != null && ext.length() > 0) {
                        final int dotPos = ext.lastIndexOf('.');
                        // Example: "clip.mp4" has its dot at 4, giving "mp4"; ".mp4" gives "mp4";
                        // "clip." ends in the dot, so the whole name is passed on unchanged.
                        if (0 <= dotPos && dotPos < ext.length() - 1) {
                            ext = ext.substring(dotPos + 1);
                        }
                    }
                    holder.icon.setBackgroundResource(ErrorHandler.getFileIconRes(ext));
                    holder.title.setText(media.getFileName() != null ? media.getFileName() : "");
                    // The size is divided by 1048576, so a size of 3145728 is formatted as 3.0
                    // with the file_size_format string.
                    final String sizeStr = String.format(context.getString(R.string.file_size_format), media.getSize() / (1024.0f * 1024.0f));
                    holder.content.setText(sizeStr);
                }
                break;
            default:
                break;
        }
        return view;
    }
}
