package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * The files or links picked for a message, one per line, each with a delete button that carries
 * its Media as tag and goes to the media listener.
 */
public class FileMediaSelectorListView extends LinearLayout {
    private View.OnClickListener mediaListener;

    public FileMediaSelectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMediaListener(View.OnClickListener listener) {
        this.mediaListener = listener;
    }

    public void setMedias(WidgetContext context, List<AppMessage.Media> medias) {
        removeAllViews();
        if (medias == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AppMessage.Media media : medias) {
            View row = inflater.inflate(R.layout.file_media_selector_item, this, false);
            String title = !StringUtils.isEmpty(media.getFileName()) ? media.getFileName()
                    : (!StringUtils.isEmpty(media.getUrl()) ? media.getUrl() : media.getFileUri());
            ((TextView) row.findViewById(R.id.title)).setText(title != null ? title : "");
            View delete = row.findViewById(R.id.delete);
            delete.setTag(media);
            delete.setOnClickListener(mediaListener);
            addView(row);
        }
    }
}
