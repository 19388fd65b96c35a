package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Takes the reason for a message (the message's JSON, already in the fill-reason format "7") and
 * sends it, the reason as its content, as a reply under the message (format "7"), which the server
 * hands to the message's author.
 */
public class FillReason extends MFBaseFragmentActivity implements View.OnClickListener {

    private MqttMessage message;
    private EditText reasonView;

    public static Intent createIntent(Context context, String messageJson, String title) {
        Intent intent = new Intent(context, FillReason.class);
        intent.putExtra("message", messageJson);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_reason);
        String title = getIntent().getStringExtra("title");
        ViewUtils.setTitle(this, !TextUtils.isEmpty(title) ? title : getString(R.string.fill_reason_title));
        View root = findViewById(R.id.title_bar);
        ViewUtils.setTitleButtons(root, this).setText(R.string.submit);
        reasonView = (EditText) findViewById(R.id.reason);
        message = MqttMessage.parse(getIntent().getStringExtra("message"));
        if (message == null) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_btn) {
            finish();
            return;
        }
        String reason = reasonView.getText().toString().trim();
        if (reason.length() == 0) {
            Toast.makeText(this, R.string.fill_reason_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        message.setContent(reason);
        // the reason answers the message: a reply of its own under it, which reaches its author
        String parentId = message.getId();
        message.setId(null);
        message.setItems(null);
        MessageManager manager = MessageManager.getInstance(getApplicationContext());
        String msgId = manager.buildMessage(message, parentId);
        if (msgId == null) {
            Toast.makeText(this, R.string.widget_commit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ChatSender.send(message.getAppId(), msgId);
        } catch (IllegalStateException e) {
            // no sender running: the stored message waits, marked failed, for a resend
            Logger.error("FillReason", "send error.", e);
            manager.saveOffline(message.getAppId(), msgId, UserInfo.getInstance().getUserId());
        }
        finish();
    }
}
