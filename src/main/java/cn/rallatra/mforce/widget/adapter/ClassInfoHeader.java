/*
 * Builds the header of a class page. It loads the class contact for the current user's role, shows
 * its avatar and name, and offers a popup grid menu of share and reward actions configured through
 * the widget's PropertyBag. Taps on the icon, the name or a menu entry start class detail, member
 * list, behavior or chooser screens through ActionRouter; file and person choosers return to
 * onActivityResult, which starts the matching behavior. ClassInfoHandler drives the add-button
 * animation and the contact refresh, and ClassInfoObserver posts to it when company data changes
 * until release unregisters the observer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.ClassDetail;
import cn.rallatra.mforce.extend.school.ui.ClassMember;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.PopGridView;
import cn.rallatra.mforce.ui.view.PopItemClickListener;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class ClassInfoHeader extends Widget implements View.OnClickListener, PopupWindow.OnDismissListener, PopItemClickListener {
    private boolean needAddButton = false;
    private boolean hasReturnButton = false;
    /**
     * Created only when the "isNeedAddBtn" property is true; ClassInfoHandler rotates it when the
     * menu opens and closes.
     */
    ImageButton addButton;
    TextView titleTextView;
    private View titleBar;
    /**
     * Tracks which of the title bar and the info view onChildEvent showed last.
     */
    private boolean titleBarHidden = false;
    private View infoView;
    ContactIcon headerIcon;
    ContactIcon editIcon;
    TextView nameView;
    private TextView companyNameView;

    /**
     * Popup menu entries, filled in loadView in the order picture, link, file, reward; the grid is
     * built from this list once, the first time the menu opens.
     */
    private ArrayList<AppEntry> menuItems = null;
    private String classAvatarBehaviorId;
    private String memberBehaviorId;

    PopupWindow menuPopup;
    private ClassInfoObserver contentObserver;
    /**
     * Behavior ids of the menu actions, stored only when configured as non-empty; onItemClicked
     * and onActivityResult route by comparing against them.
     */
    private String picBehaviorId;
    private String hrefBehaviorId;
    private String fileBehaviorId;
    private String rewardBehaviorId;
    private PopGridView menuGrid;
    /**
     * Created together with the header, so its messages run on the thread that built the widget.
     */
    private Handler handler = new ClassInfoHandler(this);
    /**
     * Id of the class contact shown in the header; it is used for class detail, the member list,
     * the reward person chooser and the refresh on data change.
     */
    String targetUserId;
    /**
     * Starts as the "contact_id" argument, but loadView may replace it depending on role; it is
     * sent as "contact_id" with every started behavior and used for the permission check.
     */
    private String contactId;

    Animation rotateOpenAnim;
    Animation rotateCloseAnim;

    /**
     * Role read once in loadView; ClassInfoHandler also reads it when handling message 1.
     */
    int userRole;


    @Override
    protected final View loadView(View view, LayoutInflater inflater, final ViewGroup parent) {
        // All setup runs only when the view is first inflated; a reused view is returned
        // unchanged.
        if (view == null) {
            PropertyBag pb = getProperty();
            view = inflater.inflate(R.layout.foot_header, parent, false);
            headerIcon = (ContactIcon) view.findViewById(R.id.icon);
            headerIcon.setOnClickListener(this);
            editIcon = (ContactIcon) view.findViewById(R.id.edit_icon);
            editIcon.setOnClickListener(this);
            nameView = (TextView) view.findViewById(R.id.name);
            nameView.setOnClickListener(this);
            companyNameView = (TextView) view.findViewById(R.id.company_name);
            view.findViewById(R.id.class_info).setOnClickListener(this);

            hasReturnButton = ActionRouter.getBoolean(pb, "isHaveReturnButton");
            if (hasReturnButton)
                ViewUtils.setLeftButton(view, this).setText(R.string.back);
            titleTextView = ViewUtils.getTitleText(view);

            titleBar = view.findViewById(R.id.title_bar);
            // The background is cleared so the bar starts transparent; child event 1044 gives it a
            // background and 1045 clears it again.
            titleBar.setBackgroundDrawable(null);

            needAddButton = ActionRouter.getBoolean(pb, "isNeedAddBtn");
            if (needAddButton)
                addButton = ViewUtils.setRightImageButton(view, this, R.drawable.ic_add);

            infoView = view.findViewById(R.id.info_view);
            WidgetContext wc = this.getWidgetContext();


            contactId = wc.getArgs().getString("contact_id");
            userRole = UserRole.getCurrentRole();
            Contact contact = null;
            // For role 13 the class comes from the first contact returned by ContactQuery2 with 12
            // for the current user: its org id becomes the target, and its contact id replaces
            // contactId.
            if (13 == userRole) {
                Context c = this.getWidgetContext().getContext();
                String userId = UserInfo.getInstance().getUserId();
                ArrayList<Contact> list = ContactQuery2.queryContacts(c, userId, 12, UserInfo.getInstance().getUserId());
                if(list !=null){
                    Contact tempContact = list.get(0);
                    targetUserId = tempContact.getOrgId();
                    contactId = tempContact.getContactId();
                    contact = Contact.findWithDetails(wc.getContext(), targetUserId, UserInfo.getInstance().getUserId());
                }
            } else if (12 == userRole) {
                // For role 12 the target is the argument contact id, and contactId becomes the
                // current user's own contact id.
                Contact admin = Contact.findWithDetails(wc.getContext(), UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                targetUserId = contactId;
                contactId = admin.getContactId();
                contact = Contact.findWithDetails(wc.getContext(), targetUserId, UserInfo.getInstance().getUserId());
            } else {
                // Any other role looks up the argument contact id directly and leaves contactId as
                // given.
                contact = Contact.findWithDetails(wc.getContext(), contactId, UserInfo.getInstance().getUserId());
            }
            // When a contact is found, its own id overrides targetUserId; the title text gets the
            // same name but stays hidden until child event 1044 shows it.
            if (contact != null) {
                targetUserId = contact.getContactId();

                headerIcon.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
                nameView.setText(contact.getName() == null ? "" : contact.getName());
                titleTextView.setText(contact.getName() == null ? "" : contact.getName());
                titleTextView.setVisibility(View.GONE);
            } else {
                headerIcon.setVisibility(View.GONE);
                nameView.setText("");
                titleTextView.setText("");
            }

            // A null contactId is checked as an empty string. A non-zero permission picks the edit
            // background and zero picks the class-info background; the icon is shown in both
            // cases.
            boolean isCurrentRole = AnswerCache.getPermission(wc.getContext(), contactId == null ? "" : contactId,
                    UserInfo.getInstance().getUserId(), false) != 0;
            if (isCurrentRole) {
                editIcon.setBackgroundResource(R.drawable.ic_header_edit);
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.VISIBLE);
                editIcon.setBackgroundResource(R.drawable.bg_class_info);
            }
            String memberTitle = null;
            if (pb.has("memberTitle")) {
                memberTitle = pb.getString("memberTitle");
            }
            companyNameView.setText(memberTitle == null ? "" : memberTitle);
            view.findViewById(R.id.class_info).setVisibility(View.GONE);

            menuItems = new ArrayList<AppEntry>();

            // 读取分享图片的菜单项
            String title = null;
            String sharePicBehaviorId = null;
            // The id is stored only when non-empty. onItemClicked compares against it to route a
            // tap.
            if (pb.has("sharePicBehaviorId")) {
                sharePicBehaviorId = pb.getString("sharePicBehaviorId");
                if (!StringUtils.isEmpty(sharePicBehaviorId)) {
                    picBehaviorId = sharePicBehaviorId;
                }
            }
            if (pb.has("sharePicTitle")) {
                title = pb.getString("sharePicTitle");
            }
            // An entry is added only when both its title and its behavior id are non-empty. If the
            // id is set but the title is not, the id is still stored and matched, but no menu
            // entry shows it. Example: sharePicBehaviorId "x" without sharePicTitle leaves
            // picBehaviorId as "x" and adds nothing.
            if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(sharePicBehaviorId)) {
                AppEntry entry = new AppEntry();
                entry.setNotifyName(title);
                entry.setBehaviorId(sharePicBehaviorId);
                entry.setNotifySort(R.drawable.ic_new_share_picture);
                menuItems.add(entry);
            }

            // 读取分享网页的菜单项
            String shareHrefBehaviorId = null;
            if (pb.has("shareHrefBehaviorId")) {
                shareHrefBehaviorId = pb.getString("shareHrefBehaviorId");
                if (!StringUtils.isEmpty(shareHrefBehaviorId)) {
                    hrefBehaviorId = shareHrefBehaviorId;
                }
            }
            title = null;
            if (pb.has("shareHrefTitle")) {
                title = pb.getString("shareHrefTitle");
            }
            if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(shareHrefBehaviorId)) {
                AppEntry entry = new AppEntry();
                entry.setNotifyName(title);
                entry.setBehaviorId(shareHrefBehaviorId);
                entry.setNotifySort(R.drawable.ic_new_share_link);
                menuItems.add(entry);
            }

            // 读取分享文件的菜单项
            String shareFileBehaviorId = null;
            if (pb.has("shareFileBehaviorId")) {
                shareFileBehaviorId = pb.getString("shareFileBehaviorId");
                if (!StringUtils.isEmpty(shareFileBehaviorId)) {
                    fileBehaviorId = shareFileBehaviorId;
                }
            }
            title = null;
            if (pb.has("shareFileTitle")) {
                title = pb.getString("shareFileTitle");
            }
            if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(shareFileBehaviorId)) {
                AppEntry entry = new AppEntry();
                entry.setNotifyName(title);
                entry.setBehaviorId(shareFileBehaviorId);
                entry.setNotifySort(R.drawable.ic_new_share_files);
                menuItems.add(entry);
            }

            // The reward id is stored for every role, including role 12 where no entry is shown,
            // so a 4006 result can still find it.
            String rewardBehaviorIdTemp = null;
            if (pb.has("rewardBehaviorId")) {
                rewardBehaviorIdTemp = pb.getString("rewardBehaviorId");
                if (!StringUtils.isEmpty(rewardBehaviorIdTemp)) {
                    rewardBehaviorId = rewardBehaviorIdTemp;
                }
            }
            // Teachers do not get the reward entry
            if (12 != UserRole.getCurrentRole()) {
                String rewardTitle = null;
                if (pb.has("rewardSafflower")) {
                    rewardTitle = pb.getString("rewardSafflower");
                }
                if (!StringUtils.isEmpty(rewardTitle) && !StringUtils.isEmpty(rewardBehaviorIdTemp)) {
                    AppEntry entry = new AppEntry();
                    entry.setNotifyName(rewardTitle);
                    entry.setBehaviorId(rewardBehaviorIdTemp);
                    entry.setNotifySort(R.drawable.ic_new_flower);
                    menuItems.add(entry);
                }
            }


            // Passed to ClassDetail when an icon is tapped; it stays null if the property is
            // missing.
            if (pb.has("classAvatarBehaviorId")) {
                classAvatarBehaviorId = pb.getString("classAvatarBehaviorId");
            }


            // Passed to ClassMember when the name is tapped.
            if (pb.has("memberBehaviorId")) {
                memberBehaviorId = pb.getString("memberBehaviorId");
            }

            // Registered once per header with descendant notification on, so a change under any
            // CompanyUri child path triggers a refresh through message 3.
            if (contentObserver == null) {
                contentObserver = new ClassInfoObserver(handler);
                this.getWidgetContext().getContext().getContentResolver().
                        registerContentObserver(CompanyUri.CONTENT_URI, true, contentObserver);
            }

            // Child widgets for the switch buttons and the popup menu
            if (pb.hasChildren()) {
                // Children named "classPageSwitchButtons" are attached to the whole view, and
                // those named "addEncourageButton" or "popuMenu" to the title bar's right
                // container; children with other names are ignored.
                for (PropertyBag eve : pb.getChildren()) {
                    String eventId = eve.getName();
                    if ("classPageSwitchButtons".equals(eventId)) {
                        addChildForView(eve, view);
                    } else if ("addEncourageButton".equals(eventId)
                            || "popuMenu".equals(eventId)) {
                        addChildForView(eve, ViewUtils.getRightContainer(view));
                    }
                }
            }
        }

        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, go to the superclass untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String[] ids;
        WidgetContext wc = this.getWidgetContext();
        switch (requestCode) {
            // Result of the file chooser opened from onItemClicked. An empty path is logged and
            // dropped; otherwise the file behavior runs with the path.
            case 3021:
                String filePath = data.getStringExtra("file_path");
                if (StringUtils.isEmpty(filePath)) {
                    Logger.warn("ClassCardBannerShow", " path is null");
                    break;
                }
                Bundle args = new Bundle();
                args.putString("contact_id", contactId);
                args.putString("file_path", filePath);
                ActionRouter.startBehavior(wc, wc.getAppId(), null, fileBehaviorId, args);
                break;
            // Person chooser result from the reward action. The selected ids are forwarded as
            // "selected_ids_in", with filter type "teacher", to the reward behavior; a missing
            // extra is passed on as null.
            case 4006:
                ids = data.getStringArrayExtra("selected_ids_out");
                args = new Bundle();
                args.putString("contact_id", contactId);
                args.putStringArray("selected_ids_in", ids);
                args.putString("filter_type", "teacher");
                ActionRouter.startBehavior(wc, wc.getAppId(), null, rewardBehaviorId, args);
                break;
            // Any other request code is handled by the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onItemClicked(AppEntry sl) {
        // Dismissing fires onDismiss, which posts message 1 to rotate the add button back.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        String behaviorId = sl.getBehaviorId();
        WidgetContext wc = this.getWidgetContext();
        Context c = wc.getContext();
        Bundle extras = new Bundle();
        // An entry without a behavior id does nothing beyond closing the menu.
        if (StringUtils.isEmpty(behaviorId)) {
            return;
        }
        extras.putString("contact_id", contactId);
        // The stored ids are compared in the order picture, link, file, reward, so the first match
        // wins if two ids coincide, and an id that matches none is ignored. Picture and link start
        // their behavior directly, with the app id as "grouping"; file and reward open a chooser
        // whose result comes back to onActivityResult.
        if (StringUtils.isEqual(behaviorId, picBehaviorId)) {
            extras.putString("grouping", wc.getAppId());
            ActionRouter.startBehavior(wc, wc.getAppId(), null, behaviorId, extras);
        } else if (StringUtils.isEqual(behaviorId, hrefBehaviorId)) {
            extras.putString("grouping", wc.getAppId());
            ActionRouter.startBehavior(wc, wc.getAppId(), null, behaviorId, extras);
        } else if (StringUtils.isEqual(behaviorId, fileBehaviorId)) {
            // The file chooser returns under request code 3021.
            ActionRouter.startActivityForResult(wc, FileChooser.createIntent(this.getWidgetContext().getContext()),
                    3021);
        } else if (StringUtils.isEqual(behaviorId, rewardBehaviorId)) {
            // Opens the person chooser scoped to the target class, with 12 passed as the type; it
            // returns under request code 4006.
            ActionRouter.startActivityForResult(wc, SelectOrgPerson.newSelectIntentByType(
                    c, null, null, targetUserId, c.getString(R.string.school_award_title),
                    12, c.getString(R.string.please_selected_award_person)), 4006);
        }
    }

    @Override
    protected final void onChildEvent(Widget sender, int eventId, Object tag) {
        super.onChildEvent(sender, eventId, tag);
        Context c = this.getWidgetContext().getContext();
        switch (eventId) {
            case 1044:
                // Event 1044 shows the title bar with its title and hides the info view, and 1045
                // reverses that. The flag check turns repeated events into no-ops, so the
                // animations play only on a real state change.
                if (!titleBarHidden) {
                    titleBar.setBackgroundResource(R.drawable.bg_title_no_shadow);
                    titleBarHidden = !titleBarHidden;
                    titleBar.startAnimation(AnimationUtils.loadAnimation(c, R.anim.show_title_bar));
                    titleTextView.setVisibility(View.VISIBLE);
                    infoView.startAnimation(AnimationUtils.loadAnimation(c, R.anim.hide_title_bar));
                    infoView.setVisibility(View.GONE);
                }
                break;
            case 1045:
                if (titleBarHidden) {
                    titleBar.setBackgroundDrawable(null);
                    infoView.startAnimation(AnimationUtils.loadAnimation(c, R.anim.show_title_bar));
                    infoView.setVisibility(View.VISIBLE);
                    titleBar.startAnimation(AnimationUtils.loadAnimation(c, R.anim.hide_title_bar));
                    titleTextView.setVisibility(View.GONE);
                    titleBarHidden = !titleBarHidden;
                }
                break;
        }
    }

    @Override
    protected final void release() {
        super.release();
        // Unregistering stops message 3 from arriving after release; nulling the field lets a
        // later loadView register again.
        if (contentObserver != null) {
            this.getWidgetContext().getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public void onClick(View v) {
        WidgetContext wc = this.getWidgetContext();
        Context c = wc.getContext();
        switch (v.getId()) {
            // The back button exists only when "isHaveReturnButton" was true.
            case R.id.title_left_btn:
                ActionRouter.closeContext(wc);
                break;
            case R.id.edit_icon:
            // Both icons open class detail for the target class with the configured avatar
            // behavior id.
            case R.id.icon:
                c.startActivity(ClassDetail.newIntent(this.getWidgetContext().getContext(), this.getWidgetContext().getAppId(),
                        classAvatarBehaviorId, targetUserId));
                break;
            case R.id.title_right_btn:
                toggleMenu();
                break;
            // Tap on the popup's full-screen background: message 1 dismisses the popup and rotates
            // the add button back.
            case R.id.pop_layout:
                handler.sendEmptyMessage(1);
                break;
            case R.id.class_info:
            case R.id.name:
                c.startActivity(ClassMember.newIntent(c, targetUserId, wc.getAppId(),
                        memberBehaviorId));
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Runs whenever the popup closes, so the add button is rotated back to its closed state.
        handler.sendEmptyMessage(1);
    }

    /**
     * Synchronized on the header; it builds the popup on the first call and toggles it after that.
     */
    private synchronized void toggleMenu() {
        // Null only before loadView has run.
        if (menuItems == null) return;
        if (menuPopup == null) {
            // The grid takes menuItems when the popup is first built, so every entry must be added
            // before the first toggle.
            View menuLayout = LayoutInflater.from(this.getWidgetContext().getContext()).inflate(R.layout.pop_menu_gridview, null);
            menuGrid = (PopGridView) menuLayout.findViewById(R.id.list);
            menuGrid.setData(menuItems, this);
            // The popup is full-screen and focusable, so the pop_layout background catches taps
            // around the grid. A background drawable is set so that PopupWindow can be dismissed
            // by outside touches and the back key on older Android versions.
            menuPopup = new PopupWindow(menuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPopup.setAnimationStyle(R.style.popup_menu_anim);
            menuLayout.findViewById(R.id.pop_layout).setOnClickListener(this);
            menuPopup.setOnDismissListener(this);
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Closing sends message 1 and opening sends message 0, so the add button rotates along
        // with the menu.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
            handler.sendEmptyMessage(1);
        } else {
            menuPopup.setFocusable(true);
            menuPopup.showAsDropDown(titleBar);
            handler.sendEmptyMessage(0);
        }
    }

}
