package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a media cell.
 */
public final class GridItemHolder {
    public ImageView iconView;
    public View progressView;
    public TextView textView;
}
