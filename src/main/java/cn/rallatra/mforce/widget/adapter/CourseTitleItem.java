/*
 * Shows a course title line by building one text from the grade and course names parsed from the
 * app config's extension plus the config's title, then binding it through bindTexts.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.CourseGrade;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * 课程标题项
 */
public class CourseTitleItem extends BaseContentItem {

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Inflates and caches the title view only for a new row; a recycled view keeps the title
        // view set when it was first inflated.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.vc_course_title_item, parent, false);
            setTitleView((TextView) convertView.findViewById(R.id.title));
        }

        return convertView;
    }

    @Override
    protected final View getFooterView() {
        /* 不需要footer */
        return null;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext wc = getWidgetContext();
        MqttMessage msg = wc.getAppConfig();
        // With no app config, both texts are cleared.
        if (null == msg) {
            bindTexts(null, null);
            return;
        }

        String title = msg.getTitle();
        String ext = msg.getExtension();
        CourseGrade grade = null;
        // The extension is parsed only when non-empty; without a grade, both names stay null.
        if (!StringUtils.isEmpty(ext)) {
            grade = CourseGrade.parse(ext);
        }

        String gradeName = null;
        String courseName = null;
        if (null != grade) {
            gradeName = grade.getGradeName();
            courseName = grade.getCourseName();
        }

        // Grade and course names are joined with no separator, e.g. "G3" and "Math" give "G3Math";
        // missing parts are skipped, and with neither the result is empty.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(gradeName)) {
            sb.append(gradeName);
        }

        if (!StringUtils.isEmpty(courseName)) {
            sb.append(courseName);
        }

        String content = sb.length() > 0 ? sb.toString() : "";

        // A title is merged with the names through the widget_vc_title format; without one, the
        // joined names alone are shown. The same text goes to both bindTexts arguments.
        if (!StringUtils.isEmpty(title)) {
            title = wc.getContext().getString(R.string.widget_vc_title, content, title);
        } else {
            title = content;
        }

        bindTexts(title, title);
    }

}
