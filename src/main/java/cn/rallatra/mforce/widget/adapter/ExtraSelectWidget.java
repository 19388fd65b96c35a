/*
 * Container for a class selector and a school-entity selector that writes their selections into
 * the outgoing message when the task completes. The class selector's id becomes the course name,
 * and the entity selector's id and text become the grade id and name. Non-empty values are packed
 * into a CourseGrade that is stored as the message's JSON extension, and the grade id also becomes
 * the category id. When all three values are empty, the extension is set to null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.CourseGrade;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.ContainerWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class ExtraSelectWidget extends ContainerWidget {

    private SchoolEntitySelector subjectSelector;
    private ClassSelectFragment classSelector;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        final View view;
        // A reused view keeps the container registered when it was first inflated.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.widget_view_list, parent, false);
            setContainer((ViewGroup) view.findViewById(R.id.widget_container));
        }
        return view;
    }

    @Override
    protected final void onChildAdded(Widget widget) {
        super.onChildAdded(widget);

        // The ClassSelectFragment test comes first, so a widget matching both types is stored only
        // as the class selector.
        if (widget instanceof ClassSelectFragment) {
            classSelector = (ClassSelectFragment) widget;
        } else if (widget instanceof SchoolEntitySelector) {
            subjectSelector = (SchoolEntitySelector) widget;
        }
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean validationOnly) {
        final String subjectName;
        final String gradeId;
        final String gradeName;
        // A missing child counts as an empty value, just like an empty selection.
        if (classSelector != null) {
            subjectName = classSelector.getSelectedId();
        } else {
            subjectName = null;
        }
        if (subjectSelector != null) {
            gradeId = subjectSelector.getSelectedId();
            gradeName = subjectSelector.getSelectedText();
        } else {
            gradeId = null;
            gradeName = null;
        }
        final CourseGrade cg;
        // No CourseGrade is built only when all three are empty; e.g. a class id with no entity
        // selection gives a CourseGrade holding just the course name.
        if (StringUtils.isEmpty(subjectName) && StringUtils.isEmpty(gradeId) && StringUtils.isEmpty(gradeName)) {
            cg = null;
        } else {
            cg = new CourseGrade();
            if (!StringUtils.isEmpty(subjectName)) {
                cg.setCourseName(subjectName);
            }
            if (!StringUtils.isEmpty(gradeId)) {
                cg.setGradeId(gradeId);
            }
            if (!StringUtils.isEmpty(gradeName)) {
                cg.setGradeName(gradeName);
            }
        }

        MqttMessage msg = data.getMsgData();
        // An empty grade id leaves the message's existing category id as it was.
        if (!StringUtils.isEmpty(gradeId)) {
            msg.setCategoryId(gradeId);
        }

        // The extension is always overwritten, so an earlier extension is removed when nothing is
        // selected.
        if (cg != null) {
            msg.setExtension(cg.toJsonString());
        } else {
            msg.setExtension(null);
        }

        // Completion is never blocked, validation pass or not.
        return true;
    }
}
