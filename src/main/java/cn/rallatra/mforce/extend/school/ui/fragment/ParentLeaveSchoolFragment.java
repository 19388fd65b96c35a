/*
 * Parent variant of the leave-school screen. It reuses TeacherLeaveSchoolFragment's argument
 * loading and title buttons, but supplies its own layout and view binding, shows the current time
 * and the user's name, and on confirm sends a "3002" message like the confirm-to-school screen,
 * passing "12" instead of "11" to the filler. The base onViewCreated calls initViews, and the base
 * onActivityCreated calls onArgumentsLoaded after setting the id fields, so the text views are
 * bound before they are filled. Other buttons fall through to the base onClick, and replies arrive
 * in onLoadResult.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.widget.adapter.ContactFiller;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ParentLeaveSchoolFragment extends TeacherLeaveSchoolFragment implements ListCallback {

    /**
     * These views and the loader belong to this subclass; the base class keeps its own separate
     * code input field.
     */
    private TextView schoolTimeText;
    private TextView nameText;
    private ListLoader submitTask;
    private AlertDialog waitDialog;

    /**
     * Copies the same four extras as the base newInstance but creates this subclass, so the
     * overridden layout and view hooks are the ones that run.
     */
    public static ParentLeaveSchoolFragment newInstance2(Intent intent) {
        Bundle args = new Bundle();
        Bundle extras = intent.getExtras();
        args.putString("student_id", extras.getString("student_id"));
        args.putString("app_id", extras.getString("app_id"));
        args.putString("msg_id", extras.getString("msg_id"));
        args.putString("person_id", extras.getString("person_id"));

        ParentLeaveSchoolFragment fragment = new ParentLeaveSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.leave_school_parent;
    }

    @Override
    protected final void initViews(View root) {
        schoolTimeText = (TextView) root.findViewById(R.id.school_time);
        nameText = (TextView) root.findViewById(R.id.name);
    }

    @Override
    public final void onLoadResult(ListLoader sender, String msgId, String error) {
        if (StringUtils.isEmpty(error)) {
            showToast(R.string.action_failed);
        } else {
            showToast(R.string.action_successful);
            Intent data = new Intent();
            // The result Intent carries no extras; the caller only learns that the screen ended
            // with a result.
            finishWithResult(data);
        }
    }

    @Override
    protected final void onArgumentsLoaded() {
        String schoolTime = DateUtils.formatTime(getActivity(), new Date().getTime());
        schoolTimeText.setText(schoolTime);

        String account = UserInfo.getInstance().getAccount();
        ContactInfo2 info = ContactInfo2.find(getActivity(), account);
        if (info != null) {
            String name = info.getName();
            nameText.setText(name == null ? "" : name);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The ids come through the base getters from the arguments. Unlike
            // ConfirmToSchoolFragment, there is no empty-student check, and a failed contact
            // lookup still sends the message without items.
            case R.id.title_right_btn:
                MqttMessage message = new MqttMessage();
                message.setId(getMsgId());
                message.setAppId(getAppId());
                message.setType("3002");
                ErrorHandler.prepare(message);

                Contact contact = Contact.findWithDetails(getActivity(), getStudentId(), UserInfo.getInstance().getAccount());
                if (contact != null) {
                    List<ContactItem> items = new ArrayList<ContactItem>();
                    ContactItem item = new ContactItem();
                    // The id is set before ContactFiller runs, so any id the filler writes takes
                    // effect over personId.
                    item.setId(getPersonId());
                    ContactFiller.fill(contact, item, "cc", "12");
                    items.add(item);
                    message.setItems(items);
                }

                // Created lazily on first confirm and reused afterwards; onDestroyView releases
                // it.
                if (submitTask == null) {
                    submitTask = new ListLoader(getActivity(), new LoaderContext(getActivity()), this);
                }

                submitTask.send(message, true);
                break;
            default:
                // Every other id, including the left title button, goes to the base handler, which
                // hides the keyboard and goes back.
                super.onClick(v);
        }

    }

    @Override
    public final void onDestroyView() {
        // The base class runs its own teardown first, then this subclass releases its loader and
        // dialog.
        super.onDestroyView();

        if (submitTask != null) {
            submitTask.release();
            submitTask = null;
        }

        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            waitDialog = null;
        }
    }

}
