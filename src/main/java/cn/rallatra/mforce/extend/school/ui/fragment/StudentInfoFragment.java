/*
 * Shows one student contact and lets a teacher edit the name, class, position, mobile number and
 * avatar, or delete the record. The arguments carry only the contact id. onActivityCreated loads
 * the contact and its class from the local store, remembers the original values, and finishes if
 * the contact is missing; non-teachers lose the class picker and the delete button. Each field row
 * opens a child screen with its own request code, and onActivityResult writes the chosen value
 * back and sets dataChanged, which makes back ask before discarding. Saving compares the views
 * with the originals and submits through AnswerCache; onResponse handles both reply types and
 * finishes with a del_success extra.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.ui.view.IconEditListener;
import cn.rallatra.mforce.utils.Selectable;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 查看或编辑学生信息
 *
 */
public final class StudentInfoFragment extends BaseFragment2 implements DialogInterface.OnClickListener,
        View.OnClickListener, IconEditListener, Selectable {

    private static final String ARG_ID = "contact_id";

    /**
     * Set up in onActivityCreated only when the contact exists; its picker results arrive under
     * request codes 4097 to 4099 and are forwarded from onActivityResult.
     */
    private EditIconView iconEditor;

    private ContactIcon contactIcon;
    private TextView nameText;
    private TextView classNameText;
    private TextView positionText;
    private TextView mobileText;

    /**
     * Snapshot of the stored values, compared with the views on save; className also serves as
     * this baseline, while classId is replaced when a new class is picked.
     */
    private String originalName;
    private String originalPosition;
    private String originalMobile;
    private String contactId;
    /**
     * Set only after a successful icon edit; any non-empty value counts as a change when saving.
     */
    private String avatarPath;
    private String classId;
    private String className;
    private AlertDialog deleteDialog;
    private AlertDialog saveDialog;
    private Contact contact;

    /**
     * Set by every OK activity result and cleared when the unsaved-changes dialog reports a click;
     * while it is true, onBackPressed shows that dialog instead of leaving.
     */
    private boolean dataChanged;

    // Submits the request and shows the progress dialog when it was accepted
    void requestDelete(String first, String second, String third, String fourth, String fifth) {
        AnswerCache answerCache = new AnswerCache(getActivity());
        RequestCallback callback = new RequestCallback(this);
        if (answerCache.submitDelete(first, second, third, fourth, fifth, callback)) {
            showProgress(getString(R.string.submitting_data));
        }
    }

    static String currentAccount() {
        return UserInfo.getInstance().getAccount();
    }

    /**
     * Only the contact id is stored; every other value is read from the local store in
     * onActivityCreated.
     */
    public static StudentInfoFragment newInstance(String contactId) {
        StudentInfoFragment fragment = new StudentInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, contactId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onIconSaving() {
        showProgress(getActivity().getString(R.string.user_info_saving_avatar));
    }

    @Override
    public final void onIconEdited(EditIconView editor, String path) {
        if (StringUtils.isEmpty(path)) {
            onIconSaveFailed();
        } else {
            if (isAdded()) {
                avatarPath = path;
                contactIcon.setContact(contact.getType(), contactId, avatarPath);
                dismissProgress();
            }
        }
    }

    @Override
    public final void onIconFileChanged(String text) {

    }

    @Override
    public final void onResponse(Response response) {
        super.onResponse(response);
        if (isAdded()) {
            dismissProgress();

            switch (response.getHeader().getType()) {
                case 770:
                    if (response.getResultCode() == 1) {
                        showToast(R.string.action_successful);
                        finishWithDeleteResult(false);
                    } else {
                        BaseResp resp = (BaseResp) response.getData();
                        if (resp == null) {
                            showToast(R.string.action_failed);
                        } else {
                            String message = resp.getMessage();
                            showToast(StringUtils.isEmpty(message) ? getString(R.string.action_failed) : message);
                        }
                    }
                    break;
                case 779:
                    if (response.getResultCode() == 1) {
                        showToast(R.string.action_successful);
                        finishWithDeleteResult(true);
                    } else {
                        BaseResp resp = (BaseResp) response.getData();
                        if (resp == null) {
                            showToast(R.string.action_failed);
                        } else {
                            String message = resp.getMessage();
                            showToast(StringUtils.isEmpty(message) ? getString(R.string.action_failed) : message);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * The del_success extra tells the caller whether the contact was removed (true) or only
     * updated (false).
     */
    private void finishWithDeleteResult(boolean hasDeleted) {
        Intent data = new Intent();
        data.putExtra("del_success", hasDeleted);
        finishWithResult(data);
    }

    @Override
    public final boolean onBackPressed() {
        boolean result = false;
        if (dataChanged) {
            saveDialog = ViewUtils.createUnsavedDialog(getActivity(), this);
            saveDialog.show();
            result = true;
        }
        return result;
    }

    @Override
    public final void onIconSaveFailed() {
        if (isAdded()) {
            showToast(R.string.user_info_save_avatar_failed);
            dismissProgress();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the arguments put by newInstance; the contact is looked up within the
        // signed-in account.
        Bundle args = getArguments();
        contactId = args.getString(ARG_ID);
        contact = Contact.findWithDetails(getActivity(), contactId, UserInfo.getInstance().getAccount());

        // 已经有了联系人信息_先初始化界面
        if (contact != null) {
            String account = UserInfo.getInstance().getAccount();
            //设置用户图标显示
            iconEditor.setup(account, this, this);
            // 头像
            contactIcon.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());

            // 姓名
            originalName = contact.getName();
            // The mobile baseline is captured here together with the name; it is shown further
            // down.
            originalMobile = contact.getMobile();
            String name = originalName;
            nameText.setText(name == null ? "" : name);

            // 职位
            originalPosition = contact.getPosition();
            String position = originalPosition;
            positionText.setText(position == null ? "" : position);

            // 手机号
            String mobile = originalMobile;
            mobileText.setText(mobile == null ? "" : mobile);

            //班级
            String orgId = contact.getOrgId();
            // If the org id is empty or its record is missing, classId and className stay null and
            // the class view keeps its layout text.
            if (!StringUtils.isEmpty(orgId)) {
                Contact org = Contact.findById(getActivity(), orgId, UserInfo.getInstance().getAccount());
                if (org != null) {
                    classId = org.getContactId();
                    className = org.getName();
                    String text = className;
                    classNameText.setText(text == null ? "" : text);
                }
            }
        }

        // 遇到了错误,Fragment退出
        if (contact == null) {
            finish();
        } else if (!UserRole.isTeacher(getActivity(), UserInfo.getInstance().getAccount())) {
            //非老师不可以更新
            View classItem = getView().findViewById(R.id.class_name_view);
            // Disabling the row and hiding its arrow stops non-teachers from opening the class
            // picker; the name, position and mobile rows stay clickable.
            classItem.setClickable(false);
            classItem.findViewById(R.id.arrow).setVisibility(View.GONE);
            //删除按钮
            View delText = getView().findViewById(R.id.btn_delete);
            delText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result sets dataChanged before dispatch, including icon results. Cases that
        // return skip the super call; code 5 and unknown codes still reach it.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            dataChanged = true;
            switch (requestCode) {
                case 2:
                    String name = data.getStringExtra("text");
                    nameText.setText(name);
                    return;
                case 4:
                    String className = data.getStringExtra("selected_text");
                    String classId = data.getStringExtra("selected_id");
                    classNameText.setText(className);
                    //如果新选的班级和原来的班级不一致,则清空之前的职位
                    if (!StringUtils.isEqual(classId, this.classId)) {
                        positionText.setText("");
                    }
                    // The new pick becomes the id submitted on save, while the className field
                    // stays as the baseline, so the save check compares the new class name against
                    // the original one.
                    this.classId = classId;
                    return;
                case 5:
                    String mobile = data.getStringExtra("text");
                    // A null result is shown as an empty mobile, which then compares against
                    // originalMobile on save.
                    mobileText.setText(mobile == null ? "" : mobile);
                    break;
                case 3:
                    String position = data.getStringExtra("selected_text");
                    positionText.setText(position);
                    return;
                case 4097:
                case 4098:
                case 4099:
                    iconEditor.onResult(requestCode, resultCode, data);
                    return;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The unsaved-changes dialog reports here, and any button that does so clears the flag and
        // re-issues back, which onBackPressed then lets through.
        dataChanged = false;
        getActivity().onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                String nameStr = nameText.getText().toString().trim();
                String classNameStr = classNameText.getText().toString().trim();
                String positionStr = positionText.getText().toString().trim();
                String mobileStr = mobileText.getText().toString().trim();
                // Name, position and mobile are compared with their stored originals, and the
                // class is compared by its displayed name; any avatar edit counts as a change. For
                // example, if only the mobile number is edited, the last check fails and an update
                // is submitted with all current values.
                if (StringUtils.isEqual(nameStr, originalName) && StringUtils.isEqual(classNameStr, className) &&
                        StringUtils.isEqual(positionStr, originalPosition) && StringUtils.isEmpty(avatarPath) &&
                        StringUtils.isEqual(originalMobile, mobileStr)) {
                    //未做任何改变
                    Intent data = null;
                    cancelAndFinish(data);
                } else {
                    AnswerCache answerCache = new AnswerCache(getActivity());
                    RequestCallback callback = new RequestCallback(this);
                    // Every field is sent whether or not it changed; classId may come from a new
                    // pick, and avatarPath is null when the icon was not edited.
                    boolean result = answerCache.submitUpdate(contactId, avatarPath,
                            nameStr, classId, positionStr, mobileStr, callback);
                    if (result) {
                        //记录过,才弹出进度条
                        showProgress(getActivity().getString(R.string.submitting_data));
                    }
                }
                break;
            case R.id.name_view:
                Intent editIntent = SingleTextEditor.createTextIntentWithEmptyToast(getActivity(),
                        getString(R.string.add_student_name), nameText.getText().toString(),
                        getActivity().getString(R.string.hint_input_what,
                                getString(R.string.add_student_name)));
                // Request code 2 is matched in onActivityResult, which writes the returned text
                // into nameText.
                startActivityForResult(editIntent, 2);
                break;
            case R.id.class_name_view:
                startActivityForResult(SelectEntityList.newClassIntent(getActivity(),
                        classId, true), 4);
                break;
            case R.id.mobile_num_item:
                String mobile = this.mobileText.getText().toString();
                startActivityForResult(EditLoginAccount.createIntent(getActivity(), mobile),
                        5);
                break;
            case R.id.position_view:
                // An empty string is passed when no class is known, so the position picker never
                // receives a null id.
                String cid = classId != null ? classId : "";
                startActivityForResult(SelectEntityList.newClassPositionIntent(getActivity(),
                        cid, positionText.getText().toString()), 3);
                break;
            case R.id.btn_delete: {
                String contactId = this.contactId;
                String account = UserInfo.getInstance().getAccount();
                // The class id used for deletion is read again from the store by contact id rather
                // than taken from the field, so a class that was picked but not saved is not used.
                String classId = Contact.getOrgIdById(getActivity(), contactId, account);
                // The dialog is created once and reused; its message and buttons are reset on
                // every tap, so the positive listener always carries the current ids.
                if (deleteDialog == null) {
                    deleteDialog = ViewUtils.createAlertDialog(getActivity());
                    deleteDialog.setCanceledOnTouchOutside(false);
                }
                //提示语
                deleteDialog.setMessage(getString(R.string.person_info_editor_confirm_delete));
                deleteDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                // Confirming passes the fragment and both ids to DeleteConfirmListener; the cancel
                // button has no listener and only closes the dialog.
                deleteDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok), new DeleteConfirmListener(this, contactId, classId));
                deleteDialog.show();
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_info, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Both dialogs are dismissed and dropped so they do not outlive the view, and the icon
        // editor is reset.
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        if (iconEditor != null) {
            iconEditor.reset();
        }
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        ViewUtils.setLeftButton(root, this).setText(R.string.back);
        ViewUtils.setRightButton(root, this, R.drawable.ic_ok);
        ViewUtils.setTitle(root, R.string.person_info_title);

        // Bound here, before onActivityCreated sets it up with the account and listeners.
        iconEditor = (EditIconView) root.findViewById(R.id.user_icon);

        View nameItem = root.findViewById(R.id.name_view);
        nameItem.setOnClickListener(this);
        View classNameItem = root.findViewById(R.id.class_name_view);
        classNameItem.setOnClickListener(this);
        View positionItem = root.findViewById(R.id.position_view);
        positionItem.setOnClickListener(this);
        View delText = root.findViewById(R.id.btn_delete);
        delText.setOnClickListener(this);
        View mobileNumItem = root.findViewById(R.id.mobile_num_item);
        mobileNumItem.setOnClickListener(this);

        contactIcon = (ContactIcon) root.findViewById(R.id.icon);
        nameText = (TextView) root.findViewById(R.id.name);
        classNameText = (TextView) root.findViewById(R.id.class_name);
        positionText = (TextView) root.findViewById(R.id.position);
        mobileText = (TextView) root.findViewById(R.id.mobile_num);
    }
}
