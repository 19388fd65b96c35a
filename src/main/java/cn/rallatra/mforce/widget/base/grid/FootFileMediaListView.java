package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.util.List;

/**
 * The files and links of a post in a feed row, one per line; a tap opens one.
 */
public class FootFileMediaListView extends LinearLayout implements View.OnClickListener {

    /** Who takes a tap on a row (its id file_view, its record the tag tag_obj), this list if none. */
    private View.OnClickListener rowListener = this;

    public FootFileMediaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRowClickListener(View.OnClickListener listener) {
        rowListener = listener != null ? listener : this;
    }

    public void setData(WidgetContext host, List<AttachmentRecord> records) {
        setData(host.getContext(), records);
    }

    public void setData(Context context, List<AttachmentRecord> records) {
        removeAllViews();
        if (records == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (AttachmentRecord record : records) {
            View row = inflater.inflate(R.layout.foot_file_item, this, false);
            String name = !StringUtils.isEmpty(record.getFileName()) ? record.getFileName()
                    : (!StringUtils.isEmpty(record.getUrl()) ? record.getUrl() : record.getRemoteUri());
            ((TextView) row.findViewById(R.id.title)).setText(name != null ? name : "");
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(
                    ErrorHandler.getFileIconRes(ErrorHandler.getFileType(name != null ? name : "")));
            row.setTag(record);
            row.setId(R.id.file_view);
            row.setTag(R.id.tag_obj, record);
            row.setOnClickListener(rowListener);
            addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        AttachmentRecord record = (AttachmentRecord) v.getTag();
        String local = record.getLocalUri();
        Uri uri;
        if (!StringUtils.isEmpty(local) && new File(local).exists()) {
            uri = Uri.fromFile(new File(local));
        } else if (!StringUtils.isEmpty(record.getUrl())) {
            uri = Uri.parse(record.getUrl());
        } else {
            uri = Uri.parse(AvatarUrls.toUrl(record.getRemoteUri()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }
}
