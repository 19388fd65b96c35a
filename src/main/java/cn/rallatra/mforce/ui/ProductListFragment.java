package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.ProductManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.ProductInfoUris;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Picks products of an app (its AppInfoProductRelation rows, renewed from the server on open), the
 * products in "datas" checked at first; OK returns the picked product ids as "datas" and their number as "total_count".
 */
public class ProductListFragment extends ListFragment implements View.OnClickListener {

    private Cursor cursor;

    public static ProductListFragment newInstance(String appId, ArrayList<String> datas) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("appId", appId);
        args.putStringArrayList("datas", datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_table, container, false);
        ViewUtils.setTitle(view, R.string.product_table_title);
        ViewUtils.setTitleButtons(view, this).setText(R.string.ok);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                null, new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        showProducts();
        // The app's products come with the answer of an album add (3072), stored by ProductManager.
        new ProductManager(getActivity()).addProduct(UserInfo.getInstance().getUserId(),
                getArguments().getString("appId"), new ItemResp(), new RequestCallback(new ActionClickListener() {
                    @Override
                    public void onResponse(Response response) {
                        if (isAdded()) {
                            showProducts();
                        }
                    }
                }));
    }

    /** Lists the stored products of the app, those of "datas" checked. */
    private void showProducts() {
        String userId = UserInfo.getInstance().getUserId();
        cursor = BaseDao.query(getActivity(), ProductInfoUris.uri, new String[]{"_id", "infoId", "name"},
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND infoId IN (SELECT productId"
                        + " FROM AppInfoProductRelation WHERE appId=? AND userId=? AND (status NOT IN ('0','d')"
                        + " OR status IS NULL))",
                new String[]{userId, getArguments().getString("appId"), userId}, "createTime ASC");
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(cursor);
        ArrayList<String> datas = getArguments().getStringArrayList("datas");
        for (int i = 0; datas != null && cursor != null && cursor.moveToPosition(i); i++) {
            getListView().setItemChecked(i, datas.contains(cursor.getString(1)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_btn) {
            getActivity().finish();
            return;
        }
        ArrayList<String> picked = new ArrayList<String>();
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                picked.add(cursor.getString(1));
            }
        }
        Intent data = new Intent().putExtra("datas", picked).putExtra("total_count", (long) picked.size());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
}
