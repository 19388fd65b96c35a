package cn.rallatra.mforce.ui.adapter;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touches on a feed row's liked-person names (FootListAdapter): a touch on a name goes on to the
 * name's link; one between or after the names is taken here and does nothing.
 */
final class ItemTouchHandler implements View.OnTouchListener {
    final FootListAdapter adapter;

    private ItemTouchHandler(FootListAdapter adapter) {
        this.adapter = adapter;
    }

    ItemTouchHandler(FootListAdapter adapter, byte unused) {
        this(adapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView view = (TextView) v;
        Layout layout = view.getLayout();
        if (layout == null || !(view.getText() instanceof Spanned)) {
            return true;
        }
        int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
        int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        boolean onName = x <= layout.getLineRight(line)
                && ((Spanned) view.getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
        return !onName;
    }
}
