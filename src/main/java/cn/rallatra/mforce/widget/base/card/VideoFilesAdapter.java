package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.common.videofiles.ItemHolder;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * The videos of a message card, one row each: an icon for the file type, the name and the size.
 */
final class VideoFilesAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<AttachmentRecord> items;

    VideoFilesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    void setItems(List<AttachmentRecord> items) {
        this.items = items;
    }

    List<AttachmentRecord> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.widget_grid_files_item, parent, false);
            holder = new ItemHolder();
            holder.icon = (TextView) view.findViewById(R.id.file_icon);
            holder.title = (TextView) view.findViewById(R.id.file_title);
            holder.content = (TextView) view.findViewById(R.id.file_content);
            holder.container = (RelativeLayout) view.findViewById(R.id.widget_file);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        AttachmentRecord record = items.get(position);
        String name = record.getFileName();
        holder.icon.setBackgroundResource(ErrorHandler.getFileIconRes(CardVideoFilesView.getFileExtension(name)));
        holder.title.setText(name != null ? name : "");
        holder.content.setText(String.format(context.getString(R.string.file_size_format),
                record.getLength() / (1024.0f * 1024.0f)));
        return view;
    }
}
