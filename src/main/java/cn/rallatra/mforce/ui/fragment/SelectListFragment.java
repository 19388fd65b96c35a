package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * A choice list of entities (contacts ...) loaded by the subclass. Each item has a title (its id,
 * matched against the "selected_id" argument) and a subtitle (the text its row shows). The
 * "select_type" argument sets the mode: "2_..." picks several items, which the OK button returns
 * as buildResult's JSON under "selected_text"; otherwise OK returns the checked item's
 * "selected_id" and "selected_text". The list's header and add footer take the "existing" and
 * "add" titles; the footer, shown when there is an add action, calls onAddClicked.
 */
public abstract class SelectListFragment<T> extends ChoiceListFragment<T> {

    /** True when several items may be picked ("select_type" starting with "2"). */
    protected boolean multiChoice;
    /** The "select_type" argument, e.g. "1_1" (one item, returned on tap) or "2_1". */
    protected String selectType;

    protected abstract String getItemTitle(Object item);

    public abstract String getItemSubtitle(Object item);

    protected abstract ArrayList<T> loadItems();

    protected abstract String getExistingTabTitle();

    protected abstract String getAddTabTitle();

    protected abstract String getAddActionTitle();

    /** The JSON of the checked items, returned in multiple choice. */
    protected abstract String buildResult();

    protected void loadData() {
        setItems(loadItems());
    }

    protected boolean isMultiSelect() {
        return multiChoice;
    }

    /** The rows show check boxes in multiple choice, radio buttons otherwise. */
    @Override
    protected boolean isShowAdd() {
        return isMultiSelect();
    }

    @Override
    protected String getItemKey(Object item) {
        return getItemTitle(item);
    }

    @Override
    public String getItemText(Object item) {
        return getItemSubtitle(item);
    }

    @Override
    protected String getHeaderTitle() {
        return getExistingTabTitle();
    }

    @Override
    protected String getTitle() {
        return getAddTabTitle();
    }

    @Override
    protected String getAddTitle() {
        return getAddActionTitle();
    }

    /** No add footer where the list has no add action. */
    @Override
    protected boolean shouldShowAdd() {
        return super.shouldShowAdd() && !StringUtils.isEmpty(getAddActionTitle());
    }

    @Override
    protected void onDataReady() {
        loadData();
    }

    /** Returns the picked items; does nothing while no item is checked in single choice. */
    protected void onConfirm() {
        Intent data = new Intent();
        if (isMultiSelect()) {
            data.putExtra("selected_text", buildResult());
        } else {
            ListView listView = getListView();
            int position = listView.getCheckedItemPosition();
            if (position == ListView.INVALID_POSITION) {
                return;
            }
            Object item = listView.getItemAtPosition(position);
            data.putExtra("selected_id", getItemTitle(item));
            data.putExtra("selected_text", getItemSubtitle(item));
        }
        finishWithResult(data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_right_btn) {
            onConfirm();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectType = args.getString("select_type");
            multiChoice = selectType != null && selectType.startsWith("2");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setRightButton(view, this).setText(R.string.ok);
        if (isMultiSelect()) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }
}
