package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

/**
 * A card with an icon, the property's title and a text. The text keeps a few lines unless the card
 * grows with its content; an expandable card shows all of it on a tap.
 */
public abstract class BaseTextCard extends Widget {

    private static final int COLLAPSED_LINES = 3;

    protected TextView textView;
    private TextView titleView;
    private ImageView iconView;
    private boolean expanded;

    /**
     * A card that grows with its text.
     */
    protected boolean isAutoHeight() {
        return false;
    }

    protected boolean isExpandable() {
        return false;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_card_text, container, false);
            iconView = (ImageView) view.findViewById(R.id.widget_card_icon);
            titleView = (TextView) view.findViewById(R.id.widget_card_title);
            textView = (TextView) view.findViewById(R.id.widget_card_text);
            String title = ActionRouter.getTitle(getProperty());
            titleView.setText(title != null ? title : "");
            titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
            if (!isAutoHeight()) {
                textView.setMaxLines(COLLAPSED_LINES);
                if (isExpandable()) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expanded = !expanded;
                            textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                        }
                    });
                }
            }
        }
        return view;
    }

    protected final void setText(CharSequence text) {
        textView.setText(text);
    }

    protected final void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected final ImageView getIconView() {
        return iconView;
    }

    protected final void setVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    /**
     * Puts the icon into an image view, or to the left of a text.
     */
    public static void setIcon(Context context, View view, int iconRes) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(iconRes);
            view.setVisibility(View.VISIBLE);
        } else if (view instanceof TextView) {
            Drawable icon = context.getResources().getDrawable(iconRes);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(icon, null, null, null);
            ((TextView) view).setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
        }
    }
}
