package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of a post in a feed row, three to a row. An expanded grid takes the height of all its
 * rows, as it sits inside a list.
 */
public class FootMediaGridView extends GridView {
    private final ImagesAdapter adapter = new ImagesAdapter();
    private boolean expanded;
    private boolean smallMode;

    public FootMediaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Three columns with the images' spacing.
     */
    public void initGrid() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.foot_grid_spacing);
        setNumColumns(3);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(adapter);
    }

    public void setSmallMode(boolean smallMode) {
        this.smallMode = smallMode;
        adapter.notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    public void setData(List<AttachmentRecord> images) {
        adapter.images = images != null ? images : new ArrayList<AttachmentRecord>();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded || smallMode) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final class ImagesAdapter extends BaseAdapter {
        List<AttachmentRecord> images = new ArrayList<AttachmentRecord>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            int size = getResources().getDimensionPixelSize(smallMode ? R.dimen.foot_grid_small_image
                    : R.dimen.foot_grid_image);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AttachmentRecord record = images.get(position);
            String path = record.getLocalUri();
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                path = AvatarUrls.toUrl(record.getRemoteUri());
            }
            ImageUtils2.loadImage(view, path);
            return view;
        }
    }
}
