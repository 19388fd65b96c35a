package cn.rallatra.mforce.widget.common.videofiles;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one file row.
 */
public final class ItemHolder {
    public TextView icon;
    public TextView title;
    public TextView content;
    public RelativeLayout container;
}
