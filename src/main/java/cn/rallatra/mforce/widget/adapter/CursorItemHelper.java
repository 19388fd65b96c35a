package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * A cursor row helper bound to its widget: the texts of a reply row (title, sender, time).
 */
public class CursorItemHelper extends BaseListHelper {

    private final boolean formattedPreview;

    public CursorItemHelper(WidgetContext context, boolean formattedPreview) {
        bindHost(context);
        this.formattedPreview = formattedPreview;
    }

    protected final WidgetContext getWidgetContext() {
        return getHost();
    }

    /** The row's text: its summary. */
    public String getTitleText(Cursor cursor) {
        return getString(cursor, "summary");
    }

    /** The sender's name, or the sender's id when the sender is not a known contact. */
    public String getNameText(Cursor cursor) {
        String name = getItemSubtitle(cursor);
        return name != null ? name : getString(cursor, "fromUserId");
    }

    /** The row's time, formatted. */
    public String getInfoText(Cursor cursor) {
        long time = getItemTime(cursor);
        return time > 0 ? DateUtils.formatTime(getHost().getContext(), time) : null;
    }

    @Override
    public boolean isFormattedPreview() {
        return formattedPreview;
    }
}
