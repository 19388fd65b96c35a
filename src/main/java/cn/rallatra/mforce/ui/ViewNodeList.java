package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoader2;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.view.PropertyView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the nodes of an app level by level: a node's properties, as the form (a
 * MetaDataContainer's JSON) lists them, above its sub-nodes. Mode 3 edits the properties, other
 * modes only show them.
 */
public class ViewNodeList extends MFOnlyFragmentActivity {

    /**
     * @param nodeId the node shown; null lists the app's top nodes
     */
    public static Intent createIntent(Context context, String nodeId, String title, String appId,
            int mode, String form) {
        return new Intent(context, ViewNodeList.class)
                .putExtra("node_id", nodeId)
                .putExtra("title", title)
                .putExtra("app_id", appId)
                .putExtra("mode", mode)
                .putExtra("form", form);
    }

    @Override
    protected Fragment createFragment() {
        NodeListFragment fragment = new NodeListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /** The screen of ViewNodeList; its arguments are the intent's extras. */
    public static class NodeListFragment extends BaseFragment
            implements LoaderManager.LoaderCallbacks<List<Contact>>, AdapterView.OnItemClickListener {

        private PropertyView propertyView;
        private ListView listView;
        private final List<Contact> nodes = new ArrayList<Contact>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.view_node_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String title = getArguments().getString("title");
            ViewUtils.setTitle(view, StringUtils.isEmpty(title) ? getString(R.string.view_node_list_title) : title);
            propertyView = (PropertyView) view.findViewById(R.id.property_view);
            listView = (ListView) view.findViewById(R.id.list);
            listView.setOnItemClickListener(this);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getLoaderManager().initLoader(0, null, this);
        }

        /** The properties are read again each time, so that an edit shows on return. */
        @Override
        public void onResume() {
            super.onResume();
            Bundle args = getArguments();
            String nodeId = args.getString("node_id");
            if (!StringUtils.isEmpty(nodeId)) {
                propertyView.setData(args.getString("form"), args.getInt("mode") == 3, null, nodeId, this);
            }
        }

        @Override
        public Loader<List<Contact>> onCreateLoader(int id, Bundle bundle) {
            Bundle args = getArguments();
            return new ContactLoader2(getActivity(), args.getString("app_id"),
                    UserInfo.getInstance().getUserId(), 3, 0, args.getString("node_id"));
        }

        @Override
        public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> data) {
            nodes.clear();
            nodes.addAll(data);
            List<String> names = new ArrayList<String>();
            for (Contact node : nodes) {
                names.add(node.getName() != null ? node.getName() : "");
            }
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        }

        @Override
        public void onLoaderReset(Loader<List<Contact>> loader) {
            nodes.clear();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Contact node = nodes.get(position);
            Bundle args = getArguments();
            startActivity(ViewNodeList.createIntent(getActivity(), node.getContactId(), node.getName(),
                    args.getString("app_id"), args.getInt("mode"), args.getString("form")));
        }
    }
}
