package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.rallatra.mforce.extend.school.report.AppListResp;
import cn.rallatra.mforce.extend.school.report.SchoolAppGroup;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list (R.id.list) of the school's apps in sections, one for each app group. The subclass loads
 * the app list (loadData) and hands the answer to bindResponse; its labeler, formatter and
 * adapter draw the groups and the apps.
 */
public abstract class BaseSectionFragment extends BaseFragment2 {

    private ListView listView;
    private SectionedListAdapter adapter;
    private SectionLabeler labeler;
    private ItemFormatter formatter;

    /** Starts loading the app list. */
    protected abstract void loadData();

    /** The labels of the group headers. */
    protected abstract SectionLabeler createAppsAdapter();

    /** The text and icon of the app rows. */
    protected abstract ItemFormatter createHeaderAdapter();

    protected abstract SectionedListAdapter createListAdapter();

    protected final ListView getListView() {
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        labeler = createAppsAdapter();
        formatter = createHeaderAdapter();
        adapter = createListAdapter();
        adapter.setHeaderClass(SchoolAppGroup.class);
        adapter.setItemClass(AppInfo.class);
        listView.setAdapter(adapter);
        if (this instanceof AdapterView.OnItemClickListener) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        }
        loadData();
    }

    /**
     * One section for each group that holds apps (by the apps' typeId), in the groups' order.
     */
    protected ArrayList<SectionGroup> buildList(List<SchoolAppGroup> headers, List<AppInfo> subs) {
        ArrayList<SectionGroup> sections = new ArrayList<SectionGroup>();
        if (headers == null || subs == null) {
            return sections;
        }
        for (SchoolAppGroup header : headers) {
            ArrayList<AppInfo> items = new ArrayList<AppInfo>();
            for (AppInfo app : subs) {
                if (header.getId() != null && header.getId().equals(app.getTypeId())) {
                    items.add(app);
                }
            }
            if (!items.isEmpty()) {
                Section section = new Section();
                section.setHeader(header);
                section.setItems(items);
                sections.add(section);
            }
        }
        return sections;
    }

    /** Shows the sections of the app list answer; a failed answer shows none. */
    protected final void bindResponse(Response response) {
        AppListResp resp = response.getStatus() == Response.STATUS_SUCCESS
                && response.getData() instanceof AppListResp ? (AppListResp) response.getData() : null;
        setSections(resp != null && resp.getResultCode() == AppListResp.RESULT_SUCCESS
                ? buildList(resp.getAppTypes(), resp.getApps()) : null);
    }

    protected final void setSections(ArrayList<SectionGroup> sections) {
        SectionDataSource source = new SectionDataSource();
        source.setSections(sections);
        source.setLabeler(labeler);
        source.setFormatter(formatter);
        bindItems(source);
    }

    protected void bindItems(SectionProvider provider) {
        adapter.setSections(provider);
        adapter.notifyDataSetChanged();
    }
}
