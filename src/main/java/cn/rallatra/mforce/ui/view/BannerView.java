package cn.rallatra.mforce.ui.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.utils.ImageUtils2;

/**
 * The banner of the Banner table (its data is the image's uri): shown while a banner that the
 * user has not closed stands there, again whenever the banners are updated (broadcast
 * cn.ixdevan.sxyf.action.BANNER_UPDATED). A tap closes the shown banner for good.
 */
public class BannerView extends ImageView implements View.OnClickListener {
    static final String ACTION_BANNER_UPDATED = "cn.ixdevan.sxyf.action.BANNER_UPDATED";
    private static final Uri BANNER_URI = Uri.parse("content://cn.ixdevan.sxyf/banner");
    private static final String STATUS_CLOSED = "closed";

    private final BannerUpdateReceiver receiver = new BannerUpdateReceiver(this, (byte) 0);
    private String bannerId;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MForceApp.registerLocalReceiver(receiver, ACTION_BANNER_UPDATED);
        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        MForceApp.unregisterLocalReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /** Shows the newest banner not closed; hides the view when there is none. */
    void show() {
        Cursor c = getContext().getContentResolver().query(BANNER_URI, new String[]{"bannerId", "data"},
                "status IS NULL OR status!=?", new String[]{STATUS_CLOSED}, "rowid DESC");
        bannerId = null;
        String data = null;
        if (c != null) {
            if (c.moveToFirst()) {
                bannerId = c.getString(0);
                data = c.getString(1);
            }
            c.close();
        }
        if (bannerId == null) {
            setVisibility(View.GONE);
        } else {
            ImageUtils2.loadImageNoDefault(this, data);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (bannerId != null) {
            ContentValues values = new ContentValues(1);
            values.put("status", STATUS_CLOSED);
            getContext().getContentResolver().update(BANNER_URI, values, "bannerId=?", new String[]{bannerId});
        }
        setVisibility(View.GONE);
    }
}
