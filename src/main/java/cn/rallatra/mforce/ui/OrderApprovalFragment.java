package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The approver's answer to an order (OrderApproval's extras "app_id", "msgId", "status" and
 * "options": true agrees, false rejects). The opinion goes as a reply to the order, with the
 * operation and the order's next status: an agreed order goes into operation ("4"), an agreed one
 * in operation is done ("5"), a rejected one is closed ("6"); OrderApprovalWidget hides its button
 * under the last two.
 */
public class OrderApprovalFragment extends BaseFragment implements View.OnClickListener {

    private EditText opinionView;

    public static OrderApprovalFragment newInstance(Intent intent) {
        OrderApprovalFragment fragment = new OrderApprovalFragment();
        Bundle args = new Bundle();
        args.putString("app_id", intent.getStringExtra("app_id"));
        args.putString("msgId", intent.getStringExtra("msgId"));
        args.putString("status", intent.getStringExtra("status"));
        args.putBoolean("options", intent.getBooleanExtra("options", false));
        fragment.setArguments(args);
        return fragment;
    }

    /** The status the order takes when the answer is sent. */
    static String nextStatus(String status, boolean agree) {
        if (!agree) {
            return "6";
        }
        return "4".equals(status) ? "5" : "4";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.approval, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean agree = getArguments().getBoolean("options");
        ViewUtils.setTitle(view, agree ? R.string.order_approval_agree : R.string.order_approval_reject);
        ViewUtils.setTitleButtons(view, this).setText(R.string.submit);
        opinionView = (EditText) view.findViewById(R.id.opinion);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_btn) {
            finish();
            return;
        }
        String opinion = opinionView.getText().toString().trim();
        if (opinion.length() == 0) {
            showToast(R.string.approval_empty);
            return;
        }
        Bundle args = getArguments();
        boolean agree = args.getBoolean("options");
        String appId = args.getString("app_id");
        MqttMessage reply = new MqttMessage();
        reply.setAppId(appId);
        reply.setOperation(agree ? "agree" : "reject");
        reply.setStatus(nextStatus(args.getString("status"), agree));
        reply.setContent(opinion);
        MessageManager manager = MessageManager.getInstance(getActivity().getApplicationContext());
        String msgId = manager.buildMessage(reply, args.getString("msgId"));
        if (msgId == null) {
            showToast(R.string.widget_commit_failed);
            return;
        }
        try {
            ChatSender.send(appId, msgId);
        } catch (IllegalStateException e) {
            // no sender running: the stored reply waits, marked failed, for a resend
            Logger.error("OrderApproval", "send error.", e);
            manager.saveOffline(appId, msgId, UserInfo.getInstance().getUserId());
        }
        finishWithResult(null);
    }
}
