package cn.rallatra.mforce.widget.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.Widget;

/**
 * An item of a content page: a title line, and a footer view (a divider unless a subclass gives
 * another or none) placed right after the item in its container.
 */
public abstract class BaseContentItem extends Widget {

    private TextView titleView;

    private View footerView;

    protected final void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Shows the title, or hides the title line when it is empty; the description is what
     * accessibility reads for it.
     */
    protected final void bindTexts(CharSequence title, CharSequence description) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setContentDescription(description);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    protected View getFooterView() {
        View divider = new View(getWidgetContext().getContext());
        divider.setBackgroundResource(R.color.pref_item_divider);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getWidgetContext().getContext().getResources().getDimensionPixelSize(R.dimen.divider_height)));
        return divider;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        View view = getView();
        if (footerView != null || view == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        footerView = getFooterView();
        if (footerView != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.addView(footerView, parent.indexOfChild(view) + 1);
        }
    }

    @Override
    protected void onDetached() {
        if (footerView != null && footerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
        footerView = null;
        super.onDetached();
    }
}
