package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.report.ContactActive;
import cn.rallatra.mforce.extend.school.ui.adapter.ActivatedRankAdapter;
import cn.ixdevan.sxyf.R;

/**
 * A row of the activation rank: its place and the class's name, and its activated accounts of all.
 */
final class ActivatedRankItemHandler implements ActivatedRankAdapter.RowBinder {

    private final Context context;

    ActivatedRankItemHandler(Context context) {
        this.context = context;
    }

    @Override
    public View bind(int position, ContactActive active, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_pref_item, parent, false);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        String name = active.getName();
        ((TextView) view.findViewById(R.id.key)).setText((position + 1) + ". " + (name != null ? name : ""));
        ((TextView) view.findViewById(R.id.value)).setText(context.getString(R.string.widget_grade_rank_fmt,
                String.valueOf(active.getActiveCount()), String.valueOf(active.getTotalCount())));
        return view;
    }
}
