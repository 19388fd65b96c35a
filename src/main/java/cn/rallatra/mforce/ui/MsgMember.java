package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The members (receivers, copies ...) of one app message, as the MsgMember table holds them for
 * the signed-in user, less the member the screen is opened for (the message's sender, whom the
 * opening card shows). Tapping a member opens their contact page.
 */
public class MsgMember extends MFBaseFragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String[] COLUMNS = { "_id", "memberUserId", "userName", "memberType",
            "userAvatar", "userType" };

    private SimpleCursorAdapter adapter;

    public static Intent createIntent(Context context, String appId, String msgId, String memberId) {
        Intent intent = new Intent(context, MsgMember.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("member_id", memberId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_member);
        ViewUtils.setTitle(this, R.string.msg_member_title);

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "userName", "memberType" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Intent intent = getIntent();
        String memberId = intent.getStringExtra("member_id");
        String selection = "appId=? AND msgId=? AND userId=? AND memberUserId!=?";
        String[] selectionArgs = { intent.getStringExtra("app_id"), intent.getStringExtra("msgId"),
                UserInfo.getInstance().getUserId(), memberId != null ? memberId : "" };
        return new CursorLoader(this, MsgMemberUri.CONTENT_URI, COLUMNS, selection, selectionArgs,
                "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        startActivity(ContactInfo.newIntent(this, cursor.getInt(5), cursor.getString(1),
                cursor.getString(2), cursor.getString(4), true));
    }
}
