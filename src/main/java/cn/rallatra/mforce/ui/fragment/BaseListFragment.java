/*
 * Base for selection screens built around one list. The header view from the layout is moved into
 * the list as a non-selectable header, and an optional footer with an add action is appended below
 * the rows. Subclasses supply the titles and handle item clicks, the add click and server
 * responses. onResponse passes status 2 to onSuccess and every other status to onFailure, and
 * drops responses once the fragment is no longer added.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

public abstract class BaseListFragment<T> extends BaseFragment2 implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;

    private View headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selector_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);

        setupListView(getLayoutInflater(savedInstanceState), view);
    }

    /**
     * The header's parent is detached from its place in the layout and re-added as a list header
     * with list layout params, so it scrolls with the rows. The header therefore needs a parent
     * and a ViewGroup grandparent.
     */
    protected void setupListView(LayoutInflater inflater, View view) {
        final ListView listView = this.listView = (ListView) view
                .findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View header = view.findViewById(R.id.header);
        headerView = header;
        View headerParent = (View) header.getParent();
        ViewGroup topParent = (ViewGroup) headerParent.getParent();
        topParent.removeView(headerParent);

        bindHeader(header);
        headerParent.setLayoutParams(itemParams);
        listView.addHeaderView(headerParent, null, false);

        // The footer is added only when shouldShowAdd is true, which by default means "show_add"
        // is absent or true.
        if (shouldShowAdd()) {
            View footerView = inflater.inflate(R.layout.selector_list_footer, listView, false);
            setupFooter(footerView);
            listView.addFooterView(footerView, null, false);
            footerView.findViewById(R.id.add).setOnClickListener(this);
        }
    }

    protected String getTitle() {
        return "";
    }

    protected String getAddTitle() {
        return "";
    }

    /**
     * An empty title or add title hides that text view instead of showing blank text.
     */
    protected void setupFooter(View footerView) {
        String title = getTitle();
        String addTitle = getAddTitle();
        TextView titleView = (TextView) footerView.findViewById(R.id.title);
        TextView addView = (TextView) footerView.findViewById(R.id.add_title);

        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(addTitle)) {
            addView.setText(addTitle);
        } else {
            addView.setVisibility(View.GONE);
        }
    }

    protected boolean shouldShowAdd() {
        return readShowAddArg();
    }

    protected void bindHeader(View headerView) {
        String headerTitle = getHeaderTitle();
        TextView titleView = (TextView) headerView.findViewById(R.id.header_title);
        titleView.setText(headerTitle);
    }

    protected String getHeaderTitle() {
        return "";
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.add: {
                onAddClicked();
                break;
            }
        }
    }

    protected void onAddClicked() {

    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);

        // A response may arrive after the fragment has left its activity; it is ignored then.
        if (!isAdded()) {
            return;
        }

        if (response.getStatus() == 2) {
            onSuccess(response);
        } else {
            onFailure();
        }
    }

    protected void onFailure() {
    }

    protected void onSuccess(Response response) {
    }

    /**
     * No arguments, or no "show_add" key, means the add footer is shown.
     */
    protected boolean readShowAddArg() {
        Bundle args = getArguments();
        return args == null || args.getBoolean("show_add", true);
    }

    protected final ListView getListView() {
        return listView;
    }

    protected final View getHeaderView() {
        return headerView;
    }
}
