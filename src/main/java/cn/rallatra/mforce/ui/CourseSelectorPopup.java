package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.extend.school.api.model.course.CourseItem;
import cn.rallatra.mforce.widget.base.popup.PopupMenuAdapter;
import cn.rallatra.mforce.widget.base.popup.PopupMenuItemHolder;
import cn.rallatra.mforce.widget.base.popup.PopupMenuListener;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;

/**
 * VCTabCourseMain's drop-down of the top-level courses under the title, by name.
 */
final class CourseSelectorPopup extends PopupMenuWidget<CourseItem> {

    CourseSelectorPopup(Context context, View anchorView, PopupMenuListener listener) {
        super(context, anchorView, listener);
    }

    @Override
    protected PopupMenuAdapter<CourseItem> createAdapter(Context context) {
        return new PopupMenuAdapter<CourseItem>(context) {
            @Override
            protected void bindView(PopupMenuItemHolder holder, int position) {
                String name = getItem(position).getName();
                holder.title.setText(name != null ? name : "");
            }
        };
    }

    /** Empties the list before the current items are set again. */
    void prepare() {
        clearItems(false);
    }

    /** Closes the drop-down after a pick. */
    void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
