/*
 * Base for text cards that show a fixed drawable to the left of their text; the subclass chooses
 * it through getIconRes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdevan.sxyf.R;

abstract class IconCard extends BaseTextCard {
    protected abstract int getIconRes();

    @Override
    protected View loadView(final View convertView, final LayoutInflater infalter, ViewGroup parent) {
        View result = convertView;
        // The icon is attached only when the view is first built; a recycled convertView is
        // returned as it is, already carrying its icon.
        if (result == null) {
            result =  super.loadView(convertView, infalter, parent);

            int resId = getIconRes();
            // A resource id of 0 or less means no icon, which is what TextCard returns.
            if (resId > 0) {
                Context context = result.getContext();
                if (textView != null) {
                    Resources resources = context.getResources();
                    Drawable icon = resources.getDrawable(resId);
                    // setCompoundDrawables draws with the bounds set on the drawable, so they are
                    // set to its minimum size first.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    textView.setCompoundDrawables(icon, null, null, null);

                    int padding = resources.getDimensionPixelSize(R.dimen.drawable_padding);
                    textView.setCompoundDrawablePadding(padding);
                }
            }
        }

        return result;
    }
}
