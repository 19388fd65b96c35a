package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

/**
 * The finished messages of an app that a person takes part in as creator or receiver ("filter"),
 * the ones the workbench's close row counts; a tap opens a message's page.
 */
public class MessageList extends MFBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String[] COLUMNS = {"_id", "summary", "msgId", "behaviorId"};

    private Cursor cursor;

    /**
     * other tells that ownerId is not the signed-in user.
     */
    public static Intent createIntent(Context context, String appId, String ownerId, String filter, boolean other) {
        return new Intent(context, MessageList.class).putExtra("appId", appId).putExtra("owner_id", ownerId)
                .putExtra("filter", filter).putExtra("other", other);
    }

    public static Intent withTitle(Intent intent, String title) {
        return intent.putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ViewUtils.setTitle(this, title != null ? title : "");
        cursor = MessageQuery.queryFinished(this, COLUMNS, intent.getStringExtra("appId"),
                intent.getStringExtra("owner_id"), intent.getStringExtra("filter"),
                UserInfo.getInstance().getUserId());
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{"summary"}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor row = (Cursor) parent.getItemAtPosition(position);
        startActivity(WidgetActivity.newIntent(this, getIntent().getStringExtra("appId"), row.getString(2),
                row.getString(3)));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
