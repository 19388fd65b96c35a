package cn.rallatra.mforce.widget.common.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list of menu rows that drops down below its anchor; a tapped row closes it and goes to the
 * listener.
 */
public class MenuPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private final View anchor;
    private final ListView list;
    private final OnMenuItemClickListener listener;

    public MenuPopup(Context context, ListAdapter adapter, View anchor, OnMenuItemClickListener listener,
                     Drawable background) {
        super(context);
        this.anchor = anchor;
        this.listener = listener;
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(background);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show() {
        if (!isShowing()) {
            showAsDropDown(anchor);
        }
    }

    /**
     * Scrolls the list back to its first row.
     */
    public void reset() {
        list.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onMenuItemClick(position);
        }
    }
}
