package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.store.AppMessage;

/**
 * The replies under a post's option bar, one row each, top to bottom. It keeps the adapter's
 * listener for them and stays hidden while it shows none.
 */
public class ReplyListView extends LinearLayout {

    private MessageListener<AppMessage> messageListener;

    public ReplyListView(Context context) {
        super(context);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the rows out top to bottom; hidden until a row is added. */
    public final void init() {
        setOrientation(VERTICAL);
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void setMessageListener(MessageListener<AppMessage> listener) {
        this.messageListener = listener;
    }
}
