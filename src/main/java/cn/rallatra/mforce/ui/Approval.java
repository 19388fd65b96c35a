package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * Takes the approver's opinion on an app message and sends it as a reply to that message, with
 * the approval button's action as the reply's operation and the message type given.
 */
public class Approval extends MFBaseFragmentActivity implements View.OnClickListener {

    private EditText opinionView;

    public static Intent create(Context context, String appId, String msgId, String action,
            String msgType) {
        Intent intent = new Intent(context, Approval.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("action", action);
        intent.putExtra("msg_type", msgType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval);
        ViewUtils.setTitle(this, R.string.approval_title);
        ViewUtils.setTitleButtons(findViewById(R.id.title_bar), this).setText(R.string.submit);
        opinionView = (EditText) findViewById(R.id.opinion);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_btn) {
            finish();
            return;
        }
        String opinion = opinionView.getText().toString().trim();
        if (opinion.length() == 0) {
            Toast.makeText(this, R.string.approval_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getIntent();
        String appId = intent.getStringExtra("app_id");
        MqttMessage reply = new MqttMessage();
        reply.setAppId(appId);
        reply.setMsgType(intent.getStringExtra("msg_type"));
        reply.setOperation(intent.getStringExtra("action"));
        reply.setContent(opinion);
        MessageManager manager = MessageManager.getInstance(getApplicationContext());
        String msgId = manager.buildMessage(reply, intent.getStringExtra("msgId"));
        if (msgId == null) {
            Toast.makeText(this, R.string.widget_commit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ChatSender.send(appId, msgId);
        } catch (IllegalStateException e) {
            // no sender running: the stored reply waits, marked failed, for a resend
            Logger.error("Approval", "send error.", e);
            manager.saveOffline(appId, msgId, UserInfo.getInstance().getUserId());
        }
        finish();
    }
}
