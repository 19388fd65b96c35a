package cn.rallatra.mforce.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The products a message records (its Inventory rows) with their counts, in the app "appId" (in
 * every app when none is given).
 */
public class ProductDetailFragment extends ListFragment {

    private Cursor cursor;

    public static ProductDetailFragment newInstance(String appId, String msgId) {
        return fill(new ProductDetailFragment(), appId, msgId);
    }

    static <T extends ProductDetailFragment> T fill(T fragment, String appId, String msgId) {
        Bundle args = new Bundle();
        args.putString("appId", appId);
        args.putString("msgId", msgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_table, container, false);
        ViewUtils.setTitle(view, R.string.product_table_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String appId = getArguments().getString("appId");
        String userId = UserInfo.getInstance().getUserId();
        cursor = BaseDao.query(getActivity(), Uri.withAppendedPath(ProviderUris.CONTENT_URI, "iv"),
                new String[]{"_id", "(SELECT name FROM ProductInfo WHERE infoId=Inventory.productId"
                        + " AND userId=Inventory.userId LIMIT 1) || ': ' || count AS line"},
                appId != null ? "msgId=? AND userId=? AND appId=?" : "msgId=? AND userId=?",
                appId != null ? new String[]{getArguments().getString("msgId"), userId, appId}
                        : new String[]{getArguments().getString("msgId"), userId}, null);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[]{"line"}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
