/*
 * Shows a pick-up card for a person: avatar, name, mobile and relation, then either a code row or
 * an authorization block chosen by authorize_type. newInstance copies the known extras from the
 * launching intent into the arguments. onViewCreated finds the views and hides the confirm button,
 * and onActivityCreated, which runs after it, reads the arguments, parses the card and fills the
 * views. When support_server is true the confirm button appears. Tapping it sends a type 3002
 * message through a ListLoader that reports back to onLoadResult, and onDestroyView cancels that
 * loader.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.CardData;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.adapter.ContactFiller;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class PickUpCardFragment extends BaseFragment2 implements View.OnClickListener, ListCallback {
    
    /**
     * Parsed from the data argument. It stays null when the argument is missing or empty, and
     * every use checks for that.
     */
    private CardData contactData;
    /**
     * 0 selects the code row and any other value selects the authorization block. It stays 0 when
     * the argument is absent.
     */
    private int authorizeType;
    
    private Button confirmButton;
    private ContactIcon avatarView;
    private TextView nameView;
    private TextView mobileView;
    private TextView relationView;
    private TextView codeView;
    private LinearLayout codeLayout;
    private LinearLayout authorizeLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView authorizeCodeView;
    private TextView authorizeNameView;
    private AlertDialog progressDialog;
    /**
     * Starts false and becomes true only through the support_server argument. It decides whether
     * the confirm button is shown.
     */
    private boolean supportServer;
    /**
     * Created on the first confirm tap and reused for later taps, then cancelled and cleared in
     * onDestroyView.
     */
    private ListLoader submitTask;
    private String appId;
    private String msgId;
    private String studentId;
    private String personId;
    
    public PickUpCardFragment() {
        this.supportServer = false;
    }
    
    public static PickUpCardFragment newInstance(Intent intent) {
        PickUpCardFragment fragment = new PickUpCardFragment();
        Bundle args = intent.getExtras();
        // A null extras bundle leaves the fragment without arguments, so onActivityCreated fills
        // nothing.
        if(args != null) {
            Bundle newArgs = new Bundle();
            // Only keys present in the intent are copied, so absent keys stay absent and the
            // defaults in onActivityCreated apply.
            if(args.containsKey("data")) {
                newArgs.putString("data", args.getString("data"));
            }
            if(args.containsKey("authorize_type")) {
                newArgs.putInt("authorize_type", args.getInt("authorize_type"));
            }
            if(args.containsKey("support_server")) {
                newArgs.putBoolean("support_server", args.getBoolean("support_server", false));
            }
            if(args.containsKey("app_id")) {
                newArgs.putString("app_id", args.getString("app_id"));
            }
            if(args.containsKey("student_id")) {
                newArgs.putString("student_id", args.getString("student_id"));
            }
            if(args.containsKey("msg_id")) {
                newArgs.putString("msg_id", args.getString("msg_id"));
            }
            
            if(args.containsKey("person_id")) {
                newArgs.putString("person_id", args.getString("person_id"));
            }
            fragment.setArguments(newArgs);
        }
        return fragment;
    }
    
    @Override
    public final void onLoadResult(ListLoader loader, String code, String message) {
        // An empty message counts as failure and keeps the screen open. Any non-empty message
        // counts as success and calls finishSubmit. The code argument is not consulted.
        if(StringUtils.isEmpty(message)) {
            this.showToast(R.string.action_failed);
        } else {
            this.showToast(R.string.action_successful);
            this.finishSubmit();
        }

    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null){
            if(args.containsKey("data")) {
                String data = args.getString("data");
                // CardData.parse is called only for a non-empty string.
                if(!StringUtils.isEmpty(data)) {
                    this.contactData = CardData.parse(data);
                }
            }
            if(args.containsKey("authorize_type")) {
                this.authorizeType = args.getInt("authorize_type", 0);
            }
            if(args.containsKey("support_server")) {
                // confirmButton was found in onViewCreated, which runs first, so it is set here.
                // The button stays hidden unless the flag is true.
                this.supportServer = args.getBoolean("support_server", false);
                if(this.supportServer) {
                    this.confirmButton.setVisibility(View.VISIBLE);
                }
            }
            if(args.containsKey("app_id")) {
                this.appId = args.getString("app_id");
            }
            if(args.containsKey("msg_id")) {
                this.msgId = args.getString("msg_id");
            }
            if(args.containsKey("student_id")) {
                this.studentId = args.getString("student_id");
            }
            
            if(args.containsKey("person_id")) {
                this.personId = args.getString("person_id");
            }
            
            if(this.contactData != null) {
                CardData cardData = this.contactData;
                int type = this.authorizeType;
                // The avatar is loaded only when the card has one. It is passed with contact type
                // 13 and the card's person id.
                if(!StringUtils.isEmpty(cardData.getAvatar())) {
                    this.avatarView.setContact(13, cardData.getPersonId(), cardData.getAvatar());
                }
                String name = cardData.getName();
                // Each nullable card field is shown as empty text instead of null.
                this.nameView.setText(name != null ? name : "");
                String mobile = cardData.getMobile();
                this.mobileView.setText(mobile != null ? mobile : "");
                String relation = cardData.getRelation();
                this.relationView.setText(relation != null ? relation : "");
                // Example: authorize_type 0 shows only the code row with the card's code.
                // Authorize_type 1 hides that row and shows start time, end time, authorizer name
                // and the same code in the authorization block.
                if(type == 0) {
                    this.codeLayout.setVisibility(View.VISIBLE);
                    String code = cardData.getCode();
                    this.codeView.setText(code != null ? code : "");
                    this.authorizeLayout.setVisibility(View.GONE);
                } else {
                    this.codeLayout.setVisibility(View.GONE);
                    this.authorizeLayout.setVisibility(View.VISIBLE);
                    String startTime = cardData.getStartTime();
                    this.startTimeView.setText(startTime != null ? startTime : "");
                    String endTime = cardData.getEndTime();
                    this.endTimeView.setText(endTime != null ? endTime : "");
                    String authorizeName = cardData.getAuthorizeName();
                    this.authorizeNameView.setText(authorizeName != null ? authorizeName : "");
                    String code = cardData.getCode();
                    this.authorizeCodeView.setText(code != null ? code : "");
                }
            }
            
        }

    }
    
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        // Opens a full view of the card's avatar with the person-info enter and exit animations.
        // Nothing happens when no card was parsed.
        case R.id.icon:
            if(this.contactData != null) {
              String avatarData = this.contactData.getAvatar();
              ContactIconDisplay.start(this.getActivity(), ContactIconDisplay.newIntent(this.getActivity(), avatarData, 1), R.anim.avatar_animation_in_from_person_info, R.anim.avatar_animation_out_from_person_info);
            }
            break;
        case R.id.title_left_btn:
            this.getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            //提交请离校申请
            MqttMessage message = new MqttMessage();
            // The message is tied to the msg_id and app_id arguments. ErrorHandler.prepare is
            // applied before content and items are set.
            message.setId(this.msgId);
            message.setAppId(this.appId);
            message.setType("3002");
            ErrorHandler.prepare(message);
            // Uses contactData when it was parsed from the data argument.
            String comment = this.contactData != null ? this.contactData.getPersonId() : null;
            // The person id becomes the content only when it is non-empty; otherwise no content is
            // set.
            if(!StringUtils.isEmpty(comment)) {
                message.setContent(comment);
            }
            // The student is found by the student_id argument for the current user. If found, one
            // ContactItem with the person_id argument as id, filled from the student with cc and
            // 12, becomes the item list. If not found, the message is sent without items.
            Contact student = Contact.findWithDetails(this.getActivity(), this.studentId, UserInfo.getInstance().getUserId());
            if(student != null) {
                List<ContactItem> contacts = new ArrayList<ContactItem>();
                ContactItem contactItem = new ContactItem();
                contactItem.setId(this.personId);
                ContactFiller.fill(student, contactItem, "cc", "12");
                contacts.add(contactItem);
                message.setItems(contacts);
            }
            
            // This fragment receives the loader's result as its ListCallback.
            if(this.submitTask == null) {
                this.submitTask = new ListLoader(this.getActivity(), new LoaderContext(
                        this.getActivity()), this);
            }
            this.submitTask.send(message, true);
            break;
        default:
            break;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pick_up_card, container, false);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.submitTask != null) {
            // The loader is cleared so the next view creates a new one on its first confirm tap.
            this.submitTask.cancel();
            this.submitTask = null;
        }
        if(this.progressDialog != null) {
           if(this.progressDialog.isShowing()) {
               this.progressDialog.dismiss();
           }
           this.progressDialog = null;  
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.pick_up_card);
        TextView backButton = ViewUtils.setLeftButton(view, this);
        backButton.setText(this.getString(R.string.back));
        this.confirmButton = ViewUtils.setRightButton(view, this);
        this.confirmButton.setText(this.getString(R.string.confirm_to_leave_school));
        // Hidden until onActivityCreated finds support_server set to true.
        this.confirmButton.setVisibility(View.GONE);
        
        this.avatarView = (ContactIcon) view.findViewById(R.id.icon);
        this.avatarView.setOnClickListener(this);
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.mobileView = (TextView) view.findViewById(R.id.mobile);
        this.relationView = (TextView) view.findViewById(R.id.relation);
        this.codeLayout = (LinearLayout) view.findViewById(R.id.code_item);
        this.codeView = (TextView) view.findViewById(R.id.code);
        this.authorizeLayout = (LinearLayout) view.findViewById(R.id.authorize_props);
        // The authorization block starts hidden, and onActivityCreated later picks it or the code
        // row according to authorize_type.
        this.authorizeLayout.setVisibility(View.GONE);
        this.startTimeView = (TextView) view.findViewById(R.id.start_time);
        this.endTimeView = (TextView) view.findViewById(R.id.end_time);
        this.authorizeCodeView = (TextView) view.findViewById(R.id.authorize_code);
        this.authorizeNameView = (TextView) view.findViewById(R.id.authorize_name);
    }
}
