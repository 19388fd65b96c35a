package cn.rallatra.mforce.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The user's finished orders, newest first: the stored app messages in status "5" (done) or "6"
 * (closed), the statuses under which OrderApprovalWidget offers no more answers.
 */
public class OrderHistoryListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] COLUMNS = {"_id", "summary", "createTimestamp"};

    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.order_history_title);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] {"summary", "createTimestamp"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (columnIndex != 2) {
                    return false;
                }
                ((TextView) view).setText(DateUtils.format(new Date(cursor.getLong(2))));
                return true;
            }
        });
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MessageContract.CONTENT_URI, COLUMNS,
                "userId=? AND parentMsgId IS NULL AND status IN ('5','6')",
                new String[] {UserInfo.getInstance().getUserId()}, "createTimestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
