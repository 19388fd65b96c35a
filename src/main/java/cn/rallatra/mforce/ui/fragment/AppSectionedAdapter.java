package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The app selection's list: each app row also says whether the app comes with every school (a
 * base app), is chosen, or can be added. The code lists are the fragment's own and change with
 * its choices.
 */
final class AppSectionedAdapter extends SectionedListAdapter {
    private final ArrayList<String> baseCodes;
    private final ArrayList<String> selectedCodes;

    AppSectionedAdapter(Context context, ArrayList<String> baseCodes, ArrayList<String> selectedCodes) {
        super(context);
        this.baseCodes = baseCodes;
        this.selectedCodes = selectedCodes;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.app_select_item;
    }

    @Override
    protected void bindItem(int position, Object item, ItemViewHolder holder, View view) {
        super.bindItem(position, item, holder, view);
        String id = ((AppInfo) item).getId();
        int state = baseCodes.contains(id) ? R.string.app_state_base
                : selectedCodes.contains(id) ? R.string.app_state_selected : R.string.app_state_add;
        ((TextView) view.findViewById(R.id.state)).setText(state);
    }
}
