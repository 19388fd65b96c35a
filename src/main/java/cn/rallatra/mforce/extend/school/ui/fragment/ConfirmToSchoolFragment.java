/*
 * Shows a confirmation screen with the current time and the signed-in user's name, and on confirm
 * sends a type "3002" message tied to a student contact. newInstance copies four string extras
 * from the launching Intent into the arguments. onViewCreated reads them into fields and binds the
 * title buttons and text views. onActivityCreated then fills those views, so it depends on
 * onViewCreated having run first. The confirm button builds the message and hands it to a
 * ListLoader that is created on first use and reports back through onLoadResult; onDestroyView
 * releases the loader.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.adapter.ContactFiller;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ConfirmToSchoolFragment extends BaseFragment2 implements View.OnClickListener, ListCallback {

    /**
     * Filled from the arguments in onViewCreated; each stays null until then, or if its key was
     * never put.
     */
    private String studentId;
    private String msgId;
    private String appId;
    private String personId;

    private TextView schoolTimeText;
    private TextView nameText;

    /**
     * Created on the first confirm tap and reused for later taps, so repeated taps share one
     * loader; released and cleared when the view is destroyed.
     */
    private ListLoader submitTask;
    private AlertDialog progressDialog;

    /**
     * Every extra is copied even when the Intent lacks it, so the key exists with a null value and
     * onViewCreated will assign that null to the field.
     */
    public static ConfirmToSchoolFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        Bundle extras = intent.getExtras();
        args.putString("student_id", extras.getString("student_id"));
        args.putString("msg_id", extras.getString("msg_id"));
        args.putString("app_id", extras.getString("app_id"));
        args.putString("person_id", extras.getString("person_id"));

        ConfirmToSchoolFragment fragment = new ConfirmToSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onLoadResult(ListLoader sender, String msgId, String error) {
        if (StringUtils.isEmpty(error)) {
            showToast(R.string.action_failed);
        } else {
            showToast(R.string.action_successful);
            finish();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The time shown is the moment the view is built, taken from the system clock rather than
        // from the arguments.
        String schoolTime = DateUtils.formatTime(getActivity(), new Date().getTime());
        schoolTimeText.setText(schoolTime);

        String account = UserInfo.getInstance().getAccount();
        // Looks up the signed-in account's own record, so the name shown is the user's, not the
        // student's; if no record is found the view keeps its layout text, and a null name is
        // shown as empty.
        ContactInfo2 info = ContactInfo2.find(getActivity(), account);
        if (info != null) {
            String name = info.getName();
            nameText.setText(name == null ? "" : name);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Without a student id there is no contact to attach, so the tap is ignored and
                // nothing is sent.
                if (StringUtils.isEmpty(studentId)) {
                    return;
                }

                MqttMessage message = new MqttMessage();
                message.setId(msgId);
                message.setAppId(appId);
                message.setType("3002");

                ErrorHandler.prepare(message);

                // The student is looked up within the signed-in account's contacts; if no contact
                // is found the message is still sent, just without any items.
                Contact contact = Contact.findWithDetails(getActivity(), studentId, UserInfo.getInstance().getAccount());
                if (contact != null) {
                    List<ContactItem> items = new ArrayList<ContactItem>();
                    ContactItem item = new ContactItem();
                    // The filler runs before the id is set, so personId replaces any id the filler
                    // wrote on the item.
                    ContactFiller.fill(contact, item, "cc", "11");
                    item.setId(personId);
                    items.add(item);
                    message.setItems(items);
                }

                if (submitTask == null) {
                    submitTask = new ListLoader(getActivity(), new LoaderContext(getActivity()), this);
                }

                // The same loader instance is reused across taps; its result comes back through
                // onLoadResult with this fragment as the callback.
                submitTask.send(message, true);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_to_school, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Releasing and nulling the loader means a recreated view builds a fresh one on its next
        // confirm tap.
        if (submitTask != null) {
            submitTask.release();
            submitTask = null;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("student_id")) {
                studentId = args.getString("student_id");
            }

            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }

            if (args.containsKey("app_id")) {
                appId = args.getString("app_id");
            }

            if (args.containsKey("person_id")) {
                personId = args.getString("person_id");
            }
        }

        ViewUtils.setTitle(root, R.string.confirm_to_school);
        ViewUtils.setLeftButton(root, this).setText(R.string.back);
        ViewUtils.setRightButton(root, this).setText(R.string.confirm);

        schoolTimeText = (TextView) root.findViewById(R.id.school_time);
        nameText = (TextView) root.findViewById(R.id.name);
    }
}
