/*
 * Builds a page's title bar from the widget's property bag and handles its buttons. loadView picks
 * a layout and works out the caption from the arguments, the property title, a cached message
 * summary or the school short name. Each configured child button is either handed to ActionRouter
 * or routed back to onClick, which goes to handleButtonClick. For "addButton", handleButtonClick
 * runs a chain of checks and confirm, photo or question dialogs before calling submitData.
 * submitData, trySend and submitMessage turn the container's copied MqttMessage into a send
 * through a lazily started ListLoader. finishMessage sends drafts through a second loader whose
 * results return to onLoadResult. The submitting flag blocks repeat sends, onShow releases both
 * loaders, the media map and most cached dialogs, and child events update the caption, the refresh
 * count and the connection state shown in the title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.extend.school.report.ScoreTable;
import cn.rallatra.mforce.extend.school.report.StudentRankItem;
import cn.rallatra.mforce.extend.school.ui.AddPickUpCard;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.AddressDate;
import cn.rallatra.mforce.logic.store.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.TabIndex;
import cn.rallatra.mforce.ui.fragment.ActionFragment;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContainer;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title bar widget: shows the caption and the configured title buttons and
 * handles their actions.
 */
public class TitleBarWidget extends Widget implements View.OnClickListener, DialogActionListener,
        ListCallback {

    /**
     * Caption shown in the title. loadView computes it, event 1005 replaces it, and refreshTitle
     * and the connection-state handler format it together with refreshCount or a state word.
     */
    private String captionTitle;
    /**
     * Count carried by event 1004. When it is above zero the title is formatted with refresh_title
     * as caption plus count; at zero or below only the bare caption is shown.
     */
    private int refreshCount;
    /**
     * Set false for connection states 0 and 1 and true for states 2 and 100 in onChildEvent.
     */
    private boolean connected = true;
    /**
     * When true and the widget context is active, isStateful shows the retry dialog and reports
     * the widget as stateful. A configured returnButton and event 1042 set it; finishAndNavigate,
     * exit option 0 and the empty-draft close clear it.
     */
    private boolean returnPending;
    /**
     * View returned by loadView. refreshTitle and the connection-state handler write the title
     * into it, so they rely on loadView having run first.
     */
    private View titleBarView;
    /**
     * Loader behind sendMessage. It is created and started on the first send, reused for later
     * sends, and released and dropped by onShow.
     */
    private ListLoader newMeetingTask;
    /**
     * Loader behind finishMessage. It reports back to onLoadResult because this widget is passed
     * as its ListCallback.
     */
    private ListLoader finishTask;
    /**
     * Maps a media item's local extend URI to its uploaded file URI. It stays null until
     * collectMediaUris first sees media, submitMessage reads it to swap file URIs, and onShow
     * clears it.
     */
    HashMap<String, String> mediaUriMap;
    /**
     * Read from the "question_action" argument when a createConfirm button is configured and
     * passed to AnswerBuilder.build. It stays 0 unless that argument is present, and only a value
     * of -1 stops the answer from being built.
     */
    private int questionAction;
    /**
     * Read from the "question_id" argument and set as the id of the copied message before the
     * answer intent is built.
     */
    private String questionId;
    /**
     * Text from addButton's "addConfirm" key. When it is non-empty, an add click shows it in the
     * tip dialog instead of submitting directly.
     */
    private String addConfirmText;
    /**
     * Text from addButton's "modifyConfirm" key. It is shown in the tip dialog only when the
     * stored message's local status is -15 and classIdToCategory is off.
     */
    private String modifyConfirmText;
    /**
     * Property bag captured on the first loadView. Event 1038 searches its children for addButton,
     * so that event needs the view to have been built.
     */
    private PropertyBag rootProperty;

    /**
     * Read from the "edit_app_msg" argument. When true, the caption becomes editTitle, overriding
     * every earlier caption source; only showSchoolName is applied after it.
     */
    private boolean editAppMsg = false;
    /**
     * Value of the property's "editTitle" key. It is read only when editAppMsg is true.
     */
    private String editTitle;
    /**
     * Read from the argument under SelectItemAdapter.KEY_SHARE. After a successful "3001" send it
     * shows the exit options dialog instead of navigating or finishing.
     */
    private boolean showShareSuccess = false;

    /**
     * When true, the school short name replaces the caption as the last step of the caption
     * computation.
     */
    private boolean showSchoolName = false;
    /**
     * The parent message ID passed in the widget arguments; set on the message
     * data when a task is done.
     */
    private String parentMsgId;

    /**
     * Set from addButton's "classIdToCategoryId" key. An add click then shows the question dialog
     * first. submitData and the draft path take the category id from the "contact_id" argument and
     * the subtype "1" or "19". It also keeps an otherwise empty draft from closing the page.
     */
    private boolean classIdToCategory = false;
    /**
     * Chosen in the question dialog. Index 0 leaves it false, which gives subtype "1"; index 1
     * sets it true, which gives subtype "19".
     */
    private boolean altQuestionOption = false;
    /**
     * Set from addButton's "submitUsers" key. It makes submitData replace the item list with cc
     * entries built from the "contact_id" and "parent_contact_id" contacts.
     */
    private boolean hasSubmitUsers = false;
    /**
     * Set by child event 1000.
     */
    private boolean recordShown;

    /**
     * Guard against repeated sends. submitData and trySend do nothing while it is true, and the
     * add-click path checks it before anything else. It is set before the "3001" send, the "3002"
     * draft path and trySend, and cleared through clearSubmitting.
     */
    boolean submitting;
    /**
     * Set from addButton's "isPlan" key. It gives subtype "13" to sends typed "3001" in
     * submitData.
     */
    private boolean mIsHomeMode;
    /**
     * Set from addButton's "isLog" key. It gives subtype "14" and adds the current user as a "to"
     * recipient in submitData.
     */
    private boolean mIsApply;

    /**
     * Set from addButton's "isReport" key. Together with writeLog it sends submitData down its
     * first branch.
     */
    private boolean mIsWElectronic;
    /**
     * Set from addButton's "isClassPicture" key. It makes submitData copy contact_id and
     * extension_type from the arguments and set subtype "15".
     */
    private boolean mIsReport;
    /**
     * Starts from the "is_write_log" argument; a writeLogButton's "isWriteLog" key overrides it
     * during loadView. It is forwarded to the write-log action and selects the same submitData
     * branch as mIsWElectronic.
     */
    private boolean writeLog;
    /**
     * Set from addButton's "isHavePlacard" key. An add click then submits only if the message has
     * media and otherwise opens the photo dialog.
     */
    private boolean havePlacard;
    /**
     * Set from addButton's "isReportEmpty" key. An add click then compares the score report's rows
     * against the class's students before submitting.
     */
    private boolean reportEmpty;
    /**
     * Set from addButton's "hasInput" key. It requires text or media before submitting, and photo
     * option 1 requires text.
     */
    private boolean hasInput;
    /**
     * Ref id generated by createDraft. onLoadResult compares each loader result id against it.
     */
    private String draftId;
    /**
     * Copy of draftId taken when a finish or cancel-finish draft is sent, so onLoadResult still
     * handles that draft's result.
     */
    private String lastSubmitId;
    /**
     * Ref id of the message built for newMeetingBtn; onMeetingCreated clears it.
     */
    String newMeetingId;
    /**
     * Ref id given to the most recent message sent by submitMessage; each call generates a new
     * one.
     */
    String sendMsgId;
    /**
     * Progress dialog created lazily by showProgress. dismissProgress hides it without dropping
     * it, and onShow drops it.
     */
    ProgressDialog progressDialog;

    /**
     * Each dialog below is built on its first show and reused afterwards. onShow dismisses and
     * drops all of them except exitDialog and exitOptionsDialog.
     */
    private AlertDialog retryDialog;
    private Dialog photoDialog;
    private Dialog exitDialog;
    private Dialog questionDialog;
    private AlertDialog tipDialog;

    /**
     * Builders for the photo, exit and question choices. onOptionSelected tells them apart by
     * identity, so each field must keep the instance that built the dialog currently shown.
     */
    private OptionsDialog photoOptionsDialog;
    private OptionsDialog exitOptionsDialog;
    private OptionsDialog questionOptionsDialog;

    /**
     * Builds the view only when parent is null. When a parent view is passed in, it is returned as
     * is and only stored as titleBarView, so none of the configuration fields are read again.
     */
    @Override
    protected final View loadView(final View parent, final LayoutInflater inflater,
                                  final ViewGroup container) {
        View view = parent;
        if (view == null) {
            rootProperty = getProperty();

            // A first pass over the children looks only for "switchButtons", because that choice
            // decides which layout is inflated before any button can be bound.
            PropertyBag switchBtnGroup = null;
            if (rootProperty.hasChildren()) {
                for (PropertyBag child : rootProperty.getChildren()) {
                    String name = child.getName();
                    if ("switchButtons".equals(name)) {
                        switchBtnGroup = child;
                        break;
                    }
                }
            }

            showSchoolName = ActionRouter.getBoolean(rootProperty, "showSchoolName");

            if (switchBtnGroup != null) {
                view = inflater.inflate(cn.ixdevan.sxyf.R.layout.switch_title_bar, container, false);
            } else {
                view = inflater.inflate(cn.ixdevan.sxyf.R.layout.title_bar, container, false);
            }

            // If a custom title was set, use that instead of the widget's caption.
            WidgetContext widgetContext = getWidgetContext();
            // The arguments may be null, in which case the caption comes only from the property
            // title, the cached summary or the school name. Example: with no "caption_title", a
            // property title "Notice" and a "caption_title_before" of "New ", the caption becomes
            // "New Notice".
            Bundle args = widgetContext.getArgs();
            if (args != null) {
                captionTitle = args.getString("caption_title");
                writeLog = args.getBoolean("is_write_log", false);
                parentMsgId = args.getString("parent_msg_id");

                editAppMsg = args.getBoolean("edit_app_msg", false);
                showShareSuccess = args
                        .getBoolean(
                                SelectItemAdapter.KEY_SHARE, false);
            }
            if (StringUtils.isEmpty(captionTitle)) {
                captionTitle = ActionRouter.getTitle(rootProperty);
            }

            if (rootProperty.has("editTitle")) {
                editTitle = rootProperty.getString("editTitle");
            }

            // A cached summary is looked up only when no other caption was found and the context
            // has a non-empty message id.
            if (StringUtils.isEmpty(captionTitle)) {
                // Check if there is a cached caption.
                String msgId = widgetContext.getMsgId();
                AppMessage appMessage = null;
                if (!StringUtils.isEmpty(msgId)) {
                    appMessage = AppMessage.findByMsgId(widgetContext.getContext(),
                            widgetContext.getAppId(),
                            msgId, UserInfo.getInstance().getUserId());
                }
                if (appMessage != null) {
                    captionTitle = appMessage.getSummary();
                }
            }
            // Null becomes an empty string, so the prefix concatenation and the title formatting
            // below always get a string.
            if (captionTitle == null) {
                captionTitle = "";
            }

            // The prefix is added after all the fallbacks, so it also prefixes a cached summary or
            // an empty caption.
            String captionBefore = args != null ? args.getString("caption_title_before") : null;
            if (captionBefore != null) {
                captionTitle = StringUtils.concat(new String[]{captionBefore, captionTitle});
            }

            if (editAppMsg) {
                captionTitle = editTitle;
            }

            // The school name replaces the caption entirely. It is empty when the user has no
            // school id or the school has no "o_shortName" value.
            if (showSchoolName) {
                Context context = getWidgetContext().getContext();
                String schoolId = UserRole.getSchoolId(context,
                        UserInfo.getInstance().getUserId());
                String schoolName;
                if (StringUtils.isEmpty(schoolId)) {
                    schoolName = "";
                } else {
                    String shortName = CompanyProperties.getValue(context,
                            schoolId != null ? schoolId : "", "o_shortName",
                            UserInfo.getInstance().getUserId());
                    schoolName = "";
                    if (shortName != null) {
                        schoolName = shortName;
                    }
                }
                captionTitle = schoolName;
            }

            ViewUtils.setTitle(view, captionTitle);

            // A second pass binds every child by its name. Names not matched by any branch are
            // ignored.
            if (rootProperty.hasChildren()) {
                for (PropertyBag child : rootProperty.getChildren()) {
                    String name = child.getName();

                    // Buttons this widget handles itself. Some of them also carry configuration
                    // that is read before binding.
                    if ("returnButton".equals(name) || "addButton".equals(name)
                            || "rightButton".equals(name) || "finishButton".equals(name)
                            || "cancelFinishButton".equals(name)
                            || "newMeetingBtn".equals(name)
                            || "createConfirm".equals(name)
                            || "editableSubmitBtn".equals(name) ||

                            "switchButton".equals(name)

                            || "shuttleAddBtn".equals(name)

                            || "writeReportButton".equals(name)
                            || "writeLogButton".equals(name)
                            || "historyReportButton".equals(name)
                            ) {
                        // The button stays null for returnButton, addButton and newMeetingBtn, so
                        // bindButton does nothing for them; they get this widget as listener
                        // directly below.
                        Button button = null;
                        if ("addButton".equals(name)) {
                            if (child.has("submitUsers")) {
                                hasSubmitUsers = ActionRouter.getBoolean(child,
                                        "submitUsers");
                            }

                            if (child.has("addConfirm")) {
                                addConfirmText = child.getString("addConfirm");
                            }

                            if (child.has("modifyConfirm")) {
                                modifyConfirmText = child.getString("modifyConfirm");
                            }

                            if (child.has("isPlan")) {
                                mIsHomeMode = ActionRouter.getBoolean(child,
                                        "isPlan");
                            }

                            if (child.has("isLog")) {
                                mIsApply = ActionRouter.getBoolean(child,
                                        "isLog");
                            }

                            if (child.has("isReport")) {
                                mIsWElectronic = ActionRouter.getBoolean(child,
                                        "isReport");
                            }

                            if (child.has("isClassPicture")) {
                                mIsReport = ActionRouter.getBoolean(child,
                                        "isClassPicture");
                            }

                            if (child.has("isHavePlacard")) {
                                havePlacard = ActionRouter.getBoolean(child,
                                        "isHavePlacard");
                            }

                            if (child.has("isReportEmpty")) {
                                reportEmpty = ActionRouter.getBoolean(child,
                                        "isReportEmpty");
                            }

                            if (child.has("hasInput")) {
                                hasInput = ActionRouter.getBoolean(child,
                                        "hasInput");
                            }

                            if (child.has("classIdToCategoryId")) {
                                classIdToCategory = ActionRouter.getBoolean(child,
                                        "classIdToCategoryId");
                            }
                        } else if ("writeLogButton".equals(name)) {
                            if (child.has("isWriteLog")) {
                                writeLog = ActionRouter.getBoolean(child,
                                        "isWriteLog");
                            }
                        }
                        // Setting returnPending while building makes isStateful show the retry
                        // dialog once the page is active, even before any edit.
                        if ("returnButton".equals(name)) {
                            returnPending = true;
                            View returnButton = ViewUtils.setLeftButton(
                                    view, this);
                            // The tag carries the property bag; onClick casts it back to read the
                            // button's name.
                            returnButton.setTag(child);
                        } else if ("createConfirm".equals(name)) {
                            // createConfirm uses the right button and also reads the question
                            // action and id from the arguments for the answer built on click.
                            button = ViewUtils.getRightButton(view);
                            if (args != null) {
                                if (args.containsKey("question_action")) {
                                    questionAction = args
                                            .getInt("question_action");
                                }
                                if (args.containsKey("question_id")) {
                                    questionId = args.getString("question_id");
                                }
                            }
                        } else if ("addButton".equals(name) || "newMeetingBtn".equals(name)) {
                            // addButton and newMeetingBtn become a right button with the ic_ok
                            // drawable and this widget as listener.
                            View addButton = ViewUtils.setRightButton(view, this,
                                    cn.ixdevan.sxyf.R.drawable.ic_ok);
                            addButton.setTag(child);
                        } else {
                            button = ViewUtils.getRightButton(view);
                        }

                        // bindButton skips a null button, so only the branches that fetched the
                        // right button are bound here.
                        bindButton(button, child);

                    } else if ("sumButton".equals(name) || "popuMenu".equals(name)
                            || "configMeetingBtn".equals(name) || "editButton".equals(name)
                            || "createConfirm".equals(name) || "detailConfirm".equals(name)
                            || "addDetailButton".equals(name)
                            || "directSubmissionButton".equals(name)
                            || "editFinishButton".equals(name)

                            || "editSubmitButton".equals(name) || "addGroupSMSButton".equals(name)
                            || "approvalButton".equals(name) || "reqCloseButton".equals(name)
                            || "comfitCloseButton".equals(name)
                            || "signCloseButton".equals(name)
                            || "inspectReqCloseButton".equals(name)
                            || "rightPostDataButton".equals(name)
                            || "relateColleagueButton".equals(name)

                            || "submitBtn".equals(name)

                            || "collectionButton".equals(name)

                            || "newCheckButton".equals(name)

                            || "checkConfirmButton".equals(name)

                            || "dealBtn".equals(name)
                            || "summarizingButton".equals(name)

                            || "stageSetting".equals(name)

                            || "submitFoodButton".equals(name)
                            || "addMenuButton".equals(name)

                            || "reportReplyButton".equals(name)
                            || "replySubmitButton".equals(name)

                            || "nextButton".equals(name)

                            || "themeEventPopButton".equals(name)
                            || "eventEDButton".equals(name)

                            || "newShareButton".equals(name)
                            || "eventPopButton".equals(name)

                            || "unionAnalyzeButton".equals(name)
                            || "analyzeButton".equals(name)

                            || "urlSubmitButton".equals(name)

                            || "reviewBtn".equals(name)

                            || "newVkeButton".equals(name)
                            || "hrefButton".equals(name)
                            || "cancelFollowButton".equals(name)
                            || "principleMailboxChooseButton".equals(name)
                            || "myFollowButton".equals(name)
                            || "foundCourseButton".equals(name)

                    ) {
                        // Names in this group only bind the right button; whether they act through
                        // ActionRouter or host a child widget depends on the property's type.
                        Button button = ViewUtils.getRightButton(view);
                        bindButton(button, child);

                    } else if ("showPieButton".equals(name)) {
                        Button button = ViewUtils.getRightButton(view);
                        // The background drawable is set before binding, so a typed child hosted
                        // in the button keeps it too.
                        button.setBackgroundResource(cn.ixdevan.sxyf.R.drawable.btn_pies);
                        bindButton(button, child);

                    } else if ("showTableButton".equals(name)) {
                        Button button = ViewUtils.getRightButton(view);
                        button.setBackgroundResource(cn.ixdevan.sxyf.R.drawable.btn_detail);
                        bindButton(button, child);
                    } else if ("switchButtons".equals(name)) {
                        // switchButtons and the footprints and circle buttons are added as child
                        // widgets inside the whole title bar view.
                        addChildForView(child, view);
                    } else if ("footprintsMenuButton".equals(name)
                            || "newCircleButton".equals(name) ||
                            "footprintsMenuParentButton".equals(name)) {
                        addChildForView(child, view);
                    } else if ("myFollowButton".equals(name)) {
                        View v = ViewUtils.getRightContainer(view);
                        addChildForView(child, v);
                    }
                }
            }
        }

        // When the view was passed in, it is stored here without any of the setup above.
        titleBarView = view;
        return view;
    }

    /**
     * A child with a widget type becomes a child widget hosted in the button. Otherwise the button
     * is made visible, configured by ActionRouter, and its clicks come back to onClick with the
     * property as tag. A null button leaves everything unchanged.
     */
    private void bindButton(final Button button, final PropertyBag item) {
        if (button != null && item.getType() != null) {
            // a child with a widget type is an action widget (approval, follow ...): the button hosts it
            addChildForView(item, button);
        } else if (button != null) {
            button.setVisibility(View.VISIBLE);
            ActionRouter.bindToButton(item, button);
            button.setOnClickListener(this);
            button.setTag(item);
        }

    }

    /**
     * Each time the widget is shown, both loaders are released, the media map is cleared and most
     * dialogs are dismissed and dropped, so later actions rebuild them from scratch.
     */
    @Override
    protected final void onShow() {
        super.onShow();

        if (finishTask != null) {
            finishTask.release();
            finishTask = null;
        }

        if (newMeetingTask != null) {
            newMeetingTask.release();
            newMeetingTask = null;
        }

        if (mediaUriMap != null) {
            mediaUriMap.clear();
            mediaUriMap = null;
        }

        if (retryDialog != null) {
            if (retryDialog.isShowing()) {
                retryDialog.dismiss();
            }
            retryDialog = null;
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }

        if (photoOptionsDialog != null) {
            photoOptionsDialog.release();
            photoOptionsDialog = null;
        }

        if (photoDialog != null) {
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
            photoDialog = null;
        }

        if (questionDialog != null) {
            if (questionDialog.isShowing()) {
                questionDialog.dismiss();
            }
            questionDialog = null;
        }

        if (questionOptionsDialog != null) {
            questionOptionsDialog.release();
            questionOptionsDialog = null;
        }
    }

    /**
     * Always false, whatever the state of the widget.
     */
    @Override
    protected final boolean canShow() {
        return false;
    }

    /**
     * Every view registered with this listener carries its property bag as tag, which
     * handleButtonClick needs to read the button name.
     */
    @Override
    public void onClick(final View v) {
        handleButtonClick(v.getId(), (PropertyBag) v.getTag());
    }

    /**
     * Only the left and right title button ids act; any other id falls through to the empty
     * default. It is synchronized with the other synchronized methods on this widget, so a click
     * cannot interleave with a submit or a dialog build.
     */
    private synchronized void handleButtonClick(final int id, final PropertyBag property) {
        switch (id) {
            case cn.ixdevan.sxyf.R.id.title_left_btn:
            case cn.ixdevan.sxyf.R.id.title_right_btn: {
                String name = property.getName();

                WidgetContext widgetContext = getWidgetContext();
                Context context = widgetContext.getContext();
                // The keyboard is hidden first for every name except those listed; the add, sum,
                // report, log and colleague buttons either hide it later themselves or keep it
                // open.
                if (!"addButton".equals(name) &&
                        !"editableSubmitBtn".equals(name)
                        && !"sumButton".equals(name)
                        && !"writeReportButton".equals(name)
                        && !"writeLogButton".equals(name)
                        && !"relateColleagueButton".equals(name)) {
                    InputUtils.hideSoftInput(context, getView());
                }

                // These buttons pass a fresh bundle with only the caption, time info, contact id
                // and sales extension, each defaulting to an empty string, plus the real-time key
                // and value when present. With no arguments the bundle stays null.
                if ("showPieButton".equals(name)
                        || "showTableButton".equals(name) || "switchButton".equals(name)) {
                    Bundle args = widgetContext.getArgs();
                    Bundle newArgs = null;
                    if (args != null) {
                        String caption = "";

                        if (args.containsKey("caption_title")) {
                            caption = args.getString("caption_title");
                        }

                        String timeInfo = "";

                        if (args.containsKey("time_info_text")) {
                            timeInfo = args.getString("time_info_text");
                        }
                        String classId = "";

                        if (args.containsKey("contact_id")) {
                            classId = args.getString("contact_id");
                        }

                        String salesId = "";
                        if (args.containsKey("sales_extension")) {
                            salesId = args.getString("sales_extension");
                        }

                        newArgs = new Bundle();
                        newArgs.putString("caption_title", caption);
                        newArgs.putString("time_info_text", timeInfo);
                        newArgs.putString("contact_id", classId);
                        newArgs.putString("sales_extension", salesId);

                        if (args.containsKey("real_time_data_key")) {
                            newArgs
                                    .putString(
                                            "real_time_data_key",
                                            args
                                                    .getString("real_time_data_key"));
                        }
                        if (args.containsKey("real_time_data_value")) {
                            newArgs.putString("real_time_data_value",
                                    args.getString("real_time_data_value"));
                        }
                    }
                    ActionRouter.runAction(property, widgetContext, newArgs);
                } else if ("shuttleAddBtn".equals(name)) {
                    // The class id defaults to an empty string when no arguments or no
                    // "contact_id" is present; the request code 3029 identifies the returned
                    // result.
                    final Bundle args = widgetContext.getArgs();
                    String classId = "";
                    if (args != null && args.containsKey("contact_id")) {
                        classId = args.getString("contact_id");
                    }
                    ActionRouter.startActivityForResult(widgetContext, AddPickUpCard
                            .newIntent(context, classId), 3029);
                } else if ("writeReportButton".equals(name)) {
                    // The write-report action gets only the current message id; the write-log
                    // action below also gets the writeLog flag.
                    String msgId = widgetContext.getMsgId();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_id", msgId);
                    ActionRouter.runAction(property, widgetContext, bundle);
                } else if ("writeLogButton".equals(name)) {
                    String msgId = widgetContext.getMsgId();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_id", msgId);
                    bundle.putBoolean("is_write_log", writeLog);
                    ActionRouter.runAction(property, widgetContext, bundle);
                } else if (!ActionRouter.runAction(property, widgetContext, null)) {
                    name = property.getName();
                    if ("returnButton".equals(name)) {
                        returnPending = true;
                        ActionRouter.closeContext(widgetContext);
                    } else if ("addButton".equals(name)) {
                        // The add flow needs no send in progress and applyFlag(true) to succeed.
                        // The checks run in this order: local status -15, reportEmpty,
                        // addConfirmText, havePlacard, classIdToCategory, hasInput, then a plain
                        // submit. Example: with status other than -15, reportEmpty off and
                        // addConfirmText "Send?", only the tip dialog is shown.
                        if (!submitting && widgetContext.applyFlag(true)) {
                            AppMessage appMessage = widgetContext.getAppInfo();
                            if (appMessage != null
                                    && -15 == appMessage
                                    .getLocalStatus()) {
                                if (classIdToCategory) {
                                    showQuestionDialog(context.getString(cn.ixdevan.sxyf.R
                                            .string.please_select));
                                } else {
                                    if (!StringUtils.isEmpty(modifyConfirmText)) {
                                        showTipDialog(modifyConfirmText);
                                    } else {
                                        submitData();
                                    }
                                }
                            } else if (reportEmpty) {
                                // The report branch submits only when every level parses:
                                // non-empty content, a ScoreReport, a report card and at least one
                                // row. Example: 30 students of type 12 under the class and 28 rows
                                // shows the incomplete tip; 30 and 30 confirms or submits. If any
                                // level is missing or no students are found, nothing happens.
                                if (widgetContext.applyFlag(true)) {
                                    InputUtils.hideSoftInput(context, getView());
                                    MqttMessage msgData = widgetContext.getCallback().copyMsgData();
                                    String content = msgData.getContent();
                                    if (!StringUtils.isEmpty(content)) {
                                        ScoreReport report = ScoreReport.parse(content);
                                        if (report != null) {
                                            ScoreTable table = report.getReportCard();
                                            if (table != null) {
                                                List<StudentRankItem> rankItems = table.getRows();
                                                if (rankItems != null && !rankItems.isEmpty()) {
                                                    List<Contact> students = Contact
                                                            .listByParentAndType(
                                                                    context, report.getClassId(),
                                                                    UserInfo.getInstance()
                                                                            .getUserId(),
                                                                    12);
                                                    if (students != null && !students.isEmpty()) {
                                                        if (students.size() == rankItems.size()) {
                                                            if (!StringUtils.isEmpty
                                                                    (addConfirmText)) {
                                                                showTipDialog(addConfirmText);
                                                            } else {
                                                                submitData();
                                                            }
                                                        } else {
                                                            showTipDialog(context.getString(
                                                                    cn.ixdevan.sxyf.R.string
                                                                            .widget_report_card_table_table_commit_incomplete_toast));

                                                        }

                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            } else if (!StringUtils.isEmpty(addConfirmText)) {
                                showTipDialog(addConfirmText);
                            } else if (havePlacard) {
                                if (widgetContext.applyFlag(true)) {
                                    InputUtils.hideSoftInput(context, getView());
                                    MqttMessage msgData = widgetContext.getCallback().copyMsgData();
                                    List<Media> medias = msgData.getMedias();

                                    if (medias != null && !medias.isEmpty()) {
                                        submitData();
                                    } else {
                                        showPhotoDialog(context.getString(cn.ixdevan.sxyf.R.string
                                                .widget_photo_select_title));
                                    }

                                }
                            } else if (classIdToCategory) {
                                if (widgetContext.applyFlag(true)) {
                                    InputUtils.hideSoftInput(context, getView());
                                    showQuestionDialog(context.getString(cn.ixdevan.sxyf.R
                                            .string.please_select));
                                }
                            } else {
                                // With hasInput, a message with neither text nor media only shows
                                // a toast; either one is enough to submit.
                                if (hasInput) {
                                    if (widgetContext.applyFlag(true)) {
                                        InputUtils.hideSoftInput(context, getView());
                                        MqttMessage msgData = widgetContext.getCallback().copyMsgData();
                                        String content = msgData.getContent();
                                        List<Media> medias = msgData.getMedias();
                                        if (StringUtils.isEmpty(content) && (medias == null
                                                || medias.isEmpty())) {
                                            ActionRouter.showToast(widgetContext,
                                                    cn.ixdevan.sxyf.R.string
                                                            .widget_input_text_toast);
                                        } else {
                                            submitData();
                                        }
                                    }
                                } else {
                                    submitData();
                                }
                            }

                        }
                    } else if ("newMeetingBtn".equals(name)) {
                        // At local status -15 the current data is saved as a draft through
                        // trySend(true). Otherwise a new message typed "3007" is built that
                        // carries only the app id, a fresh ref id and the current address dates,
                        // and it is sent through the same loader.
                        AppMessage appMessage = widgetContext.getAppInfo();
                        if (appMessage != null
                                && -15 == appMessage
                                .getLocalStatus()) {
                            trySend(true);
                        } else {
                            WidgetContext widgetContext2 = getWidgetContext();
                            if (widgetContext2.applyFlag(true)) {
                                MqttMessage data = widgetContext2.getCallback().copyMsgData();
                                if (data != null) {
                                    String appId = widgetContext2.getAppId();
                                    newMeetingId = MessageUris.generateId();
                                    MqttMessage msgData = new MqttMessage();
                                    msgData.setRefId(newMeetingId);
                                    msgData.setType("3007");
                                    msgData.setAppId(appId);
                                    msgData.setAddressDates(data.getAddressDates());
                                    ErrorHandler.prepare(msgData);
                                    sendMessage(msgData);
                                }
                            }
                        }
                    } else if ("editableSubmitBtn".equals(name)) {
                        submitData();
                    } else if ("rightButton".equals(name)) {
                        // rightButton runs the action of the widget's own root property, not the
                        // child's.
                        ActionRouter.runAction(getProperty(), widgetContext, null);
                    } else if ("finishButton".equals(name)) {
                        // Finish sends a draft with subtype "7" and cancel-finish one with subtype
                        // "1". Copying draftId into lastSubmitId lets onLoadResult handle that
                        // draft's result.
                        MqttMessage msgData = createDraft("7");
                        lastSubmitId = draftId;

                        finishMessage(msgData, true);
                    } else if ("cancelFinishButton".equals(name)) {
                        MqttMessage msgData = createDraft("1");
                        lastSubmitId = draftId;
                        finishMessage(msgData, false);
                    } else if ("createConfirm".equals(name)) {
                        // The answer is built only if applyFlag(true) succeeds and questionAction
                        // is not -1; the copied message takes questionId as its id.
                        MqttMessage msgData = null;
                        if (widgetContext.applyFlag(true)) {
                            msgData = widgetContext.getCallback().copyMsgData();
                        }
                        if (msgData != null && questionAction != -1) {
                            msgData.setId(questionId);
                            Intent intent = AnswerBuilder.build(msgData, questionAction);
                            ActionRouter.finishWithResult(widgetContext, intent);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A result is handled when its id differs from draftId or equals lastSubmitId. Example:
     * draftId "a" and lastSubmitId "a" with result id "a" passes the second test. The error is not
     * inspected. If finishAndNavigate opens nothing, the progress is hidden and the context state
     * reset.
     */
    @Override
    public final void onLoadResult(final ListLoader loader, final String id,
                                   final String error) {
        WidgetContext widgetContext = getWidgetContext();

        if (!StringUtils.isEqual(draftId, id) || StringUtils.isEqual(lastSubmitId, id)) {
            if (!finishAndNavigate()) {
                dismissProgress();
                ActionRouter.resetState(widgetContext);
            }
        }
    }

    /**
     * Every finished task's message data gets parentMsgId as its parent id, even when that
     * argument was absent and the value is null, and the call always returns true.
     */
    @Override
    protected final boolean onTaskDone(final WidgetDataHolder data, final boolean started) {
        MqttMessage msgData = data.getMsgData();
        msgData.setParentId(parentMsgId);
        return true;
    }

    /**
     * Reports the widget as stateful, and shows the retry dialog, only while a return is pending
     * and the context is active.
     */
    @Override
    protected final boolean isStateful() {
        if (returnPending) {
            WidgetContext widgetContext = getWidgetContext();
            if (widgetContext.isActive()) {
                showRetryDialog();
                return true;
            }
        }

        return false;
    }

    @Override
    protected final void onChildEvent(final Widget sender, final int event, final Object param) {
        // Events 1004, 1006 and 1042 expect a non-null Integer or Boolean param, since it is
        // unboxed directly; event 1005 expects a String and ignores null.
        if (1004 == event) {
            refreshCount = (Integer) param;
            refreshTitle();
        } else if (1006 == event) {
            WidgetContext widgetContext = getWidgetContext();
            Context context = widgetContext.getContext();
            WidgetContainer container = widgetContext.getContainer();
            // Connection state is shown only when the widget lives in an ActionFragment.
            if (container.getType() == WidgetContainer.ContainerType.FRAGMENT
                    && container.getOwner() instanceof ActionFragment) {
                // States 0 and 1 show the caption with the disconnected or connecting word. States
                // 2 and 100 restore the same title refreshTitle would show; other states leave the
                // title as it is.
                int state = (Integer) param;
                switch (state) {
                    case 0:
                        connected = false;
                        ViewUtils.setTitle(titleBarView, context
                                .getString(cn.ixdevan.sxyf.R.string.refresh_title_connect_state,
                                        captionTitle,
                                        context.getString(cn.ixdevan.sxyf.R.string.disconnected)));
                        break;
                    case 1:
                        connected = false;
                        ViewUtils
                                .setTitle(
                                        titleBarView,
                                        context
                                                .getString(
                                                        cn.ixdevan.sxyf.R.string.refresh_title_connect_state,
                                                        captionTitle,
                                                        context.getString(cn.ixdevan.sxyf.R.string.connecting)));
                        break;
                    case 2:
                    case 100:
                        connected = true;
                        if (refreshCount > 0) {
                            ViewUtils.setTitle(titleBarView, context
                                    .getString(cn.ixdevan.sxyf.R.string.refresh_title, captionTitle,
                                            refreshCount));
                        } else {
                            ViewUtils.setTitle(titleBarView, captionTitle);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (1005 == event) {
            String caption = (String) param;
            if (caption != null) {
                captionTitle = caption;
                refreshTitle();
            }
        } else if (1000 == event) {
            recordShown = true;
        } else if (1038 == event) {
            // Event 1038 replays an add click by finding addButton among the root children and
            // passing it as a right-button click. Without an addButton it does nothing.
            PropertyBag property = null;
            if (rootProperty.hasChildren()) {
                for (PropertyBag child : rootProperty.getChildren()) {
                    String name = child.getName();
                    if ("addButton".equals(name)) {
                        property = child;
                        break;
                    }
                }
            }
            if (property != null) {
                handleButtonClick(cn.ixdevan.sxyf.R.id.title_right_btn, property);
            }
        } else if (1042 == event) {
            returnPending = (Boolean) param;
        }
    }

    /**
     * Each call generates a new draftId, so results of earlier drafts stop matching it. The draft
     * is typed "3002", targets the current message id and carries the given state as its subtype.
     */
    private MqttMessage createDraft(final String state) {
        WidgetContext widgetContext = getWidgetContext();
        String appId = widgetContext.getAppId();
        String msgId = widgetContext.getMsgId();
        draftId = MessageUris.generateId();

        MqttMessage msgData = new MqttMessage();
        msgData.setRefId(draftId);
        msgData.setType("3002");
        msgData.setAppId(appId);
        msgData.setId(msgId);
        msgData.setSubType(state);
        ErrorHandler.prepare(msgData);
        return msgData;
    }

    /**
     * The dialog is identified by reference, and the call returns true for every dialog and index.
     */
    @Override
    public final boolean onOptionSelected(final OptionsDialog dialog, final int index) {
        WidgetContext widgetContext = getWidgetContext();
        if (dialog == photoOptionsDialog) {
            switch (index) {
                case 0: {
                    // Select photo.
                    widgetContext.sendEvent(this, CLICK_SELECT_PHOTO);
                    break;
                }
                case 1: {
                    // Leave as text only: with hasInput, not without the text.
                    if (hasInput && StringUtils.isEmpty(widgetContext.getCallback().getMsgData().getContent())) {
                        ActionRouter.showToast(widgetContext, cn.ixdevan.sxyf.R.string.widget_input_text_toast);
                    } else {
                        submitData();
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (dialog == questionOptionsDialog) {
            switch (index) {
                case 0:
                    // The chosen option is stored before submitData, which reads it to pick the
                    // subtype.
                    altQuestionOption = false;
                    submitData();
                    break;
                case 1:
                    altQuestionOption = true;
                    submitData();
                    break;
                default:
                    break;
            }
        } else if (dialog == exitOptionsDialog) {
            switch (index) {
                case 0: {
                    // returnPending is cleared before closing so isStateful does not show the
                    // retry dialog. The tab index intent is created before the context is
                    // dismissed or closed and started after.
                    dismissProgress();
                    returnPending = false;
                    Context context = widgetContext.getContext();
                    Intent intent = TabIndex.createIntent(context);
                    WidgetContainer container = widgetContext.getContainer();
                    if (container.getType() == WidgetContainer.ContainerType.FRAGMENT
                            && container.getOwner() instanceof ActionFragment) {
                        ActionRouter.prepareDismiss(widgetContext);
                    } else {
                        ActionRouter.closeContext(widgetContext);
                    }

                    context.startActivity(intent);
                    break;
                }
                case 1: {
                    // The back option finishes with an empty result intent.
                    ActionRouter.finishWithResult(widgetContext, new Intent());
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * The server created the meeting that newMeetingBtn asked for: the page closes with RESULT_OK.
     */
    final void onMeetingCreated() {
        // The pending meeting id is cleared and the progress hidden before the page finishes.
        newMeetingId = null;
        dismissProgress();
        ActionRouter.finishWithResult(getWidgetContext(), null);
    }

    /**
     * Returns true only when it opened another behavior; callers close or reset the page
     * themselves when it returns false. It always hides the progress and clears returnPending
     * first, and it removes the service item named by the "service_item_msg_id" argument when
     * present.
     */
    final boolean finishAndNavigate() {
        dismissProgress();
        returnPending = false;
        WidgetContext widgetContext = getWidgetContext();
        Bundle args = widgetContext.getArgs();
        if (args != null) {
            String ref = args.getString("service_item_msg_id");
            if (ref != null) {
                Context context = widgetContext.getContext();
                MessageManager messageUris = MessageManager.getInstance(context
                        .getApplicationContext());
                String parentId = widgetContext.getBehaviorId();
                messageUris.removeServiceItem(UserInfo.getInstance()
                        .getUserId(), ref);
            }
        }

        // The next behavior comes from the tag of the button ViewUtils.findButton returns. It
        // opens only when it differs from the current behavior and AppBehavior.exists finds it.
        PropertyBag property = (PropertyBag) ViewUtils.getRightButton(getView()).getTag();
        // The tag is set by bindButton. If the right button was never bound, the tag is null and
        // this step is skipped.
        if (property != null) {
            String nextBehaviorId = ActionRouter.getString(property,
                    "nextBehaviorId");
            if (!StringUtils.isEmpty(nextBehaviorId)) {
                String currentBehaviorId = widgetContext.getBehaviorIdFrom();
                if (!StringUtils.isEqual(currentBehaviorId,
                        nextBehaviorId)) {
                    String userId = UserInfo.getInstance()
                            .getUserId();
                    if (AppBehavior.exists(widgetContext.getContext(), nextBehaviorId, userId)) {
                        openFragment(nextBehaviorId);
                        return true;
                    }
                }
            }
        }

        // As a fallback, the app's entry behavior opens when the arguments ask to switch to the
        // app index and the app has an entry behavior id.
        if (args != null) {
            boolean switchToAppIndexIfAddSuccess = args
                    .getBoolean(
                            "switch_to_app_index_if_add_successful", false);
            if (switchToAppIndexIfAddSuccess) {
                String appId = widgetContext.getAppId();
                String behaviorId = AppEntry.getBehaviorId(widgetContext
                        .getContext(), appId, UserInfo.getInstance()
                        .getUserId());
                if (!StringUtils.isEmpty(behaviorId)) {
                    openFragment(behaviorId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inside an ActionFragment, the current fragment is dismissed and a new ActionFragment for the
     * behavior, with the same app id and arguments, is added to content_frame on the back stack.
     * In any other container the behavior is started through ActionRouter.
     */
    private void openFragment(final String behaviorId) {
        WidgetContext widgetContext = getWidgetContext();
        WidgetContainer container = widgetContext.getContainer();
        boolean asFragment = container.getType() == WidgetContainer.ContainerType.FRAGMENT
                && container.getOwner() instanceof ActionFragment;

        if (asFragment) {
            ActionRouter.prepareDismiss(widgetContext);
            ActionFragment fragment = ActionFragment.newInstance(widgetContext
                    .getAppId(), null, behaviorId, widgetContext.getArgs());
            // The container is read again after prepareDismiss and the fragment manager taken from
            // its owner. With no fragment manager found, no transaction runs.
            container = widgetContext.getContainer();
            WidgetContainer.ContainerType containerType = container.getType();
            Object owner = container.getOwner();
            FragmentManager fragmentManager = null;
            if (containerType == WidgetContainer.ContainerType.FRAGMENT) {
                Fragment parentFragment = (Fragment) owner;
                fragmentManager = parentFragment.getFragmentManager();
            } else if (containerType == WidgetContainer.ContainerType.ACTIVITY && owner instanceof
                    FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) owner;
                fragmentManager = activity.getSupportFragmentManager();
            }
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .add(cn.ixdevan.sxyf.R.id.content_frame, fragment)
                        .addToBackStack(null).commit();
            }

        } else {

            ActionRouter.startBehavior(widgetContext, widgetContext.getAppId(),
                    null, behaviorId, null);

        }
    }

    /**
     * Collects the widget input and sends it, saves it as a draft or submits
     * it as a reply, depending on the configured flags.
     */
    final synchronized void submitData() {
        // Nothing happens while a send is in progress or when applyFlag(true) fails. The copied
        // message is typed, given recipients, category and subtype by the configured flags, then
        // either sent directly ("3001"), saved as a draft ("3002") or handed to finishMessage.
        if (!submitting) {
            WidgetContext widgetContext = getWidgetContext();
            if (widgetContext.applyFlag(true)) {
                Context context = widgetContext.getContext();
                InputUtils.hideSoftInput(context, getView());

                MqttMessage msgData = widgetContext.getCallback().copyMsgData();
                AppMessage appInfo = widgetContext.getAppInfo();
                String type = msgData.getType();
                // Under mIsWElectronic or writeLog the parent is the stored record; without one (a
                // page opened with no message) it stays the args' parent_msg_id, as onTaskDone set.
                if (mIsWElectronic || writeLog) {
                    // In this branch the local type becomes "3001", which the rest of the method
                    // uses, and the id is cleared.
                    msgData.setType("3006");
                    type = "3001";
                    msgData.setParentId(appInfo != null ? appInfo.getMsgId() : parentMsgId);
                    msgData.setId((String) null);
                } else if (appInfo != null) {
                    // Local statuses other than -13, -12 and -14 turn the send into a "3002" draft
                    // unless the type is "-1" or "-2". Example: status -15 with no type becomes
                    // "3002"; status -13 with no type stays empty and becomes "3001" below.
                    int localStatus = appInfo.getLocalStatus();

                    if (localStatus != -13 && localStatus != -12 && localStatus != -14
                            && !"-1".equals(type)
                            && !"-2".equals(type)) {
                        type = "3002";
                    }
                }

                String classId = null;
                // The item list is replaced with at most two cc entries: the contact_id contact
                // and the parent_contact_id contact, the parent only when its type is 1. classId
                // stays set for the report and category steps below.
                if (hasSubmitUsers) {
                    classId = null;
                    Bundle args = widgetContext.getArgs();
                    if (args != null
                            && args.containsKey("contact_id")) {
                        classId = args
                                .getString("contact_id");
                    }

                    String parentId = null;
                    if (args != null
                            && args
                            .containsKey("parent_contact_id")) {
                        parentId = args.getString("parent_contact_id");
                    }

                    List<ContactItem> ccUsers = new ArrayList<ContactItem>();
                    String userId = UserInfo.getInstance().getUserId();
                    Contact contact = classId == null ? null : Contact.findWithDetails(context,
                            classId, userId);
                    Contact parent = parentId == null ? null : Contact.findWithDetails(context, parentId,
                            userId);

                    if (contact != null) {
                        ContactItem ccUser = new ContactItem();
                        ContactFiller.fill(contact, ccUser, "cc", "1");
                        ccUsers.add(ccUser);
                    }

                    if (parent != null
                            && 1 == parent.getType()) {
                        ContactItem ccUser = new ContactItem();
                        ContactFiller.fill(parent, ccUser, "cc", "1");
                        ccUsers.add(ccUser);
                    }

                    msgData.setItems(ccUsers);
                }

                // The report settings copy contact_id into both category and grouping. The
                // extension type defaults to "0", and the subtype is "15".
                if (mIsReport) {
                    Bundle args = widgetContext.getArgs();
                    if (args != null
                            && args.containsKey("contact_id")) {
                        classId = args
                                .getString("contact_id");
                    }
                    String createType = "0";
                    if (args != null
                            && args.containsKey("extension_type")) {
                        createType = args.getString("extension_type");
                    }

                    msgData.setCategoryId(classId);
                    msgData.setGrouping(classId);
                    msgData.setExtensionType(createType);
                    msgData.setSubType("15");
                }

                // The category id comes from "contact_id", falling back to classId from the steps
                // above. The subtype follows the question dialog choice.
                if (classIdToCategory) {
                    Bundle args = widgetContext.getArgs();
                    String categoryId = classId;
                    if (args != null
                            && args.containsKey("contact_id")) {
                        categoryId = args.getString("contact_id");
                    }
                    msgData.setCategoryId(categoryId);
                    if (altQuestionOption) {
                        msgData.setSubType("19");
                    } else {
                        msgData.setSubType("1");
                    }

                }

                if (StringUtils.isEmpty(type)) {
                    type = "3001";
                }

                msgData.setType(type);

                // The behavior id is stamped after every subtype and category step, just before
                // the branch that sends.
                msgData.setBehaviorId(widgetContext.getBehaviorId());

                if (mIsWElectronic || writeLog) {
                    // The plan subtype wins over the log subtype. Only the log subtype adds the
                    // current user as a "to" recipient, and only when that user's contact is
                    // found.
                    if (mIsHomeMode) {
                        msgData.setSubType("13");
                    } else if (mIsApply) {
                        msgData.setSubType("14");

                        Contact userAbout = Contact.findWithDetails(context,
                                UserInfo.getInstance().getUserId(),
                                UserInfo.getInstance().getUserId());
                        if (userAbout != null) {
                            List<ContactItem> items = msgData.getItems();
                            if (items == null) {
                                items = new ArrayList<ContactItem>();
                            }
                            ContactItem item = new ContactItem();
                            item.setRecipientType("to");
                            item.setType(String.valueOf(userAbout.getType()));
                            item.setName(userAbout.getName());
                            item.setAvatar(userAbout.getAvatar());
                            item.setId(userAbout.getContactId());
                            items.add(item);
                            msgData.setItems(items);
                        }
                    }

                    ErrorHandler.prepare(msgData);

                    // This branch is sent through the loader as a new message, not as a draft.
                    submitMessage(false, msgData, "3001");
                } else {
                    if ("3001".equals(type)) {

                        // Here the log subtype adds the current user with status "1", and the item
                        // list is set back even when the user's contact is not found.
                        if (mIsHomeMode) {
                            msgData.setSubType("13");
                        } else if (mIsApply) {
                            msgData.setSubType("14");
                            List<ContactItem> items = msgData.getItems();
                            if (items == null) {
                                items = new ArrayList<ContactItem>();
                            }
                            Contact userAbout = Contact.findWithDetails(context,
                                    UserInfo.getInstance().getUserId(),
                                    UserInfo.getInstance().getUserId());
                            if (userAbout != null) {
                                ContactItem item = new ContactItem();
                                item.setId(userAbout.getContactId());
                                item.setType(String.valueOf(userAbout.getType()));
                                item.setName(userAbout.getName());
                                item.setAvatar(userAbout.getAvatar());
                                item.setRecipientType("to");
                                item.setStatus("1");
                                items.add(item);
                            }
                            msgData.setItems(items);
                        }
                        MessageManager messageUris = MessageManager
                                .getInstance(context.getApplicationContext());

                        PreferenceStore.clearIllegalStatusAFlag(context);
                        String msgId = null;
                        // When the message is sent with the app, the ref id is cleared and the
                        // current message id passed to buildMessage; otherwise no message id is
                        // passed.
                        if (ActionRouter.shouldSendWithApp(widgetContext)) {
                            msgData.setRefId((String) null);
                            msgId = messageUris.buildMessage(msgData, widgetContext.getMsgId());
                        } else {
                            msgId = messageUris.buildMessage(msgData, null);
                        }
                        if (msgId != null) {
                            String appId = widgetContext.getAppId();
                            // For app id "10000" the message's category id is used as the app id
                            // for sending and offline saving.
                            if ("10000".equals(appId)) {
                                appId = msgData.getCategoryId();
                            }
                            submitting = true;

                            // A send that throws is logged and the message saved offline under the
                            // same app and message ids, and the flow continues as if the send
                            // succeeded.
                            try {
                                ChatSender.send(appId, msgId);
                            } catch (Exception e) {
                                Logger.error("Caption", "sendMessage error.", e);
                                messageUris.saveOffline(appId, msgId,
                                        UserInfo.getInstance().getUserId());
                            }

                            if (showShareSuccess) {
                                showExitDialog(context
                                        .getString(cn.ixdevan.sxyf.R.string
                                                .widget_share_success));
                            } else {
                                // Without a share notice, the page navigates to the next behavior
                                // if finishAndNavigate finds one and otherwise finishes with an
                                // empty result.
                                if (!finishAndNavigate()) {
                                    Intent intent = new Intent();
                                    ActionRouter.finishWithResult(widgetContext, intent);
                                }
                            }
                        } else {
                            // When buildMessage returns no id, only a failure toast is shown and
                            // submitting is left as it was.
                            ActionRouter.showToast(widgetContext, cn.ixdevan.sxyf.R.string
                                    .widget_action_failed);
                        }
                    } else if ("3002".equals(type)) {
                        submitting = true;
                        submitMessage(true, msgData, null);
                    } else {
                        // "-1" is sent as "3001" and "-2" as "3002"; any other type is sent
                        // unchanged. All of them go through finishMessage with isFinish true, so
                        // the result comes back to onLoadResult.
                        if ("-1".equals(type)) {
                            msgData.setType("3001");
                        } else if ("-2"
                                .equals(type)) {
                            msgData.setType("3002");
                        }

                        finishMessage(msgData, true);
                    }
                }
            }
        }
    }

    /**
     * Remembers the uploaded file URI of every media item that has a local
     * (extend) URI, so later sends can use the uploaded file.
     */
    static void collectMediaUris(final TitleBarWidget widget, final MqttMessage message) {
        if (message != null) {
            List<Media> medias = message.getMedias();
            if (medias != null && !medias.isEmpty()) {
                if (widget.mediaUriMap == null) {
                    widget.mediaUriMap = new HashMap<String, String>();
                }
                for (Media media : medias) {
                    String extendUri = media.getExtendUri();
                    String remoteUri = media.getFileUri();
                    if (!StringUtils.isEmpty(extendUri)
                            && !StringUtils.isEmpty(remoteUri)
                            && !widget.mediaUriMap.containsKey(extendUri)) {
                        widget.mediaUriMap.put(extendUri, remoteUri);
                    }
                }
            }
        }
    }

    /**
     * The progress dialog is reused once created. Each call replaces its message and makes it
     * non-cancelable, and it is shown only if not already showing.
     */
    static void showProgress(final TitleBarWidget widget, final String message) {
        ProgressDialog dialog = widget.progressDialog;
        if (dialog == null) {
            dialog = ViewUtils.createProgressDialog(widget.getWidgetContext().getContext());
            dialog.setCanceledOnTouchOutside(false);
            widget.progressDialog = dialog;
        }
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Clears the send guard and always returns false.
     */
    static boolean clearSubmitting(final TitleBarWidget widget) {
        widget.submitting = false;
        return false;
    }

    static void sendWithoutDraft(final TitleBarWidget widget) {
        widget.trySend(false);
    }

    /**
     * Needs titleBarView from loadView. Example: caption "Inbox" with refreshCount 3 is formatted
     * through refresh_title with "Inbox" and 3; with a count of 0 the bare "Inbox" is shown.
     */
    void refreshTitle() {
        if (refreshCount > 0) {
            Context context = getWidgetContext().getContext();
            ViewUtils.setTitle(titleBarView, context
                    .getString(cn.ixdevan.sxyf.R.string.refresh_title, captionTitle, refreshCount));
        } else {
            ViewUtils.setTitle(titleBarView, captionTitle);
        }
    }

    /**
     * Event id sent to the container when the photo option 0 is chosen.
     */
    private static final int CLICK_SELECT_PHOTO = 1039;

    /**
     * The builder and its items from event_select_photo_options are made once. Each call sets the
     * title and creates a new Dialog from the builder, replacing photoDialog. If
     * createOptionsDialog returns null, nothing is shown.
     */
    private synchronized void showPhotoDialog(final String title) {
        if (photoOptionsDialog == null) {
            WidgetContext widgetContext = getWidgetContext();
            OptionsDialog dialog = ActionRouter.createOptionsDialog(widgetContext,
                    this, false);
            if (dialog == null) {
                return;
            }

            photoOptionsDialog = dialog;
            Context context = widgetContext.getContext();
            Resources resources = context.getResources();
            String[] items = resources
                    .getStringArray(cn.ixdevan.sxyf.R.array.event_select_photo_options);
            photoOptionsDialog.setItems(items);
        }

        photoOptionsDialog.setTitle(title);
        DialogPresenter.prepare(photoOptionsDialog);
        photoDialog = photoOptionsDialog.create();
        photoDialog.setCanceledOnTouchOutside(true);
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

    /**
     * The exit dialog is built once with an ExitDialogListener for this widget and kept until
     * onShow drops it.
     */
    private synchronized void showRetryDialog() {
        if (retryDialog == null) {

            WidgetContext widgetContext = getWidgetContext();
            ExitDialogListener okButtonListener = new ExitDialogListener(this, (byte) 0);
            retryDialog = ViewUtils.createExitDialog(
                    widgetContext.getContext(), okButtonListener);
        }

        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    private synchronized void showTipDialog(final String tip) {
        // The dialog is built once and reused until onShow clears tipDialog; its message is the
        // tip of each call.
        if (tipDialog == null) {
            Context context = getWidgetContext().getContext();
            ConfirmClickListener okButtonListener = new ConfirmClickListener(this);
            tipDialog = ViewUtils.createAlertDialog(context);
            tipDialog.setTitle(context.getString(cn.ixdevan.sxyf
                    .R.string.tip));
            // The negative button has no listener of its own; the positive one hands the click to
            // a ConfirmClickListener for this widget.
            tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(cn.ixdevan.sxyf.R.string.cancel), (DialogInterface.OnClickListener)
                            null);
            tipDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    context.getString(cn.ixdevan.sxyf.R.string.confirm), okButtonListener);
        }
        tipDialog.setMessage(tip);
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    /**
     * Item order matters: index 0 is the "widget_pase_app" text formatted with the app name and
     * index 1 is "back", matching the exit branch of onOptionSelected. Unlike the other option
     * dialogs, it is built with true and is not dropped by onShow.
     */
    private synchronized void showExitDialog(final String tip) {
        if (exitOptionsDialog == null) {
            WidgetContext widgetContext = getWidgetContext();
            Context context = widgetContext.getContext();
            OptionsDialog dialog = ActionRouter.createOptionsDialog(widgetContext, this, true);
            if (dialog == null) {
                return;
            }

            exitOptionsDialog = dialog;
            String[] items = new String[]{
                    context
                            .getString(cn.ixdevan.sxyf.R.string.widget_pase_app, context
                                    .getString(cn.ixdevan.sxyf.R.string.app_name)),
                    context.getString(cn.ixdevan.sxyf.R.string.back)};
            exitOptionsDialog.setItems(items);
        }

        exitOptionsDialog.setTitle(tip);
        DialogPresenter.prepare(exitOptionsDialog);
        exitDialog = exitOptionsDialog.create();
        exitDialog.setCanceledOnTouchOutside(true);

        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Items come from question_selection_options; index 0 and 1 map to the two subtypes chosen in
     * onOptionSelected.
     */
    private synchronized void showQuestionDialog(final String title) {
        if (questionOptionsDialog == null) {
            WidgetContext widgetContext = getWidgetContext();
            OptionsDialog dialog = ActionRouter.createOptionsDialog(
                    widgetContext, this, false);
            if (dialog == null) {
                return;
            }

            questionOptionsDialog = dialog;
            Context context = widgetContext.getContext();
            Resources resources = context.getResources();
            String[] items = resources.getStringArray(cn.ixdevan.sxyf.R.array
                    .question_selection_options);
            questionOptionsDialog.setItems(items);
        }

        questionOptionsDialog.setTitle(title);
        DialogPresenter.prepare(questionOptionsDialog);
        questionDialog = questionOptionsDialog.create();
        questionDialog.setCanceledOnTouchOutside(true);

        if (!questionDialog.isShowing()) {
            questionDialog.show();
        }
    }

    /**
     * The guard is set before the copied data is handed to submitMessage. newMeetingBtn passes
     * true to save a draft, and sendWithoutDraft passes false.
     */
    private synchronized void trySend(final boolean saveDraft) {
        if (!submitting) {
            WidgetContext widgetContext = getWidgetContext();
            if (widgetContext.applyFlag(true)) {
                submitting = true;
                MqttMessage msgData = widgetContext.getCallback().copyMsgData();
                submitMessage(saveDraft, msgData, null);
            }
        }
    }

    /**
     * An explicit type wins. Otherwise drafts become "3002" and sends "3001", and only that last
     * case is prepared here, so callers passing a type prepare the message themselves. Drafts are
     * merged with the stored draft and cleaned before every message gets a new ref id, its media
     * URIs swapped and is handed to sendMessage.
     */
    private synchronized void submitMessage(final boolean saveDraft, MqttMessage msgData, final
    String type) {
        WidgetContext widgetContext = getWidgetContext();
        if (!StringUtils.isEmpty(type)) {
            msgData.setType(type);
        } else if (saveDraft) {
            msgData.setType("3002");
        } else {
            msgData.setType("3001");
            ErrorHandler.prepare(msgData);
        }
        Context context = widgetContext.getContext();
        MessageManager messageUris = MessageManager.getInstance(context
                .getApplicationContext());

        if (saveDraft) {
            // mergeDraft returns the message used from here on; the copied message passed in is no
            // longer read.
            msgData = messageUris.mergeDraft(msgData, widgetContext
                    .getMsgId(), widgetContext.getAppId(), context);
            // If the merged draft has no content in any listed field and classIdToCategory is off,
            // the page closes without sending. returnPending is cleared first so closing does not
            // show the retry dialog.
            if (msgData.getContent() == null
                    && msgData.getTitle() == null
                    && (msgData.getAddressDates() == null
                    || msgData.getAddressDates().isEmpty())
                    && (msgData.getMedias() == null || msgData.getMedias().isEmpty())
                    && (msgData.getItems() == null || msgData.getItems().isEmpty())
                    && msgData.getMessageExtra() == null
                    && (msgData.getTimes() == null || msgData.getTimes().isEmpty())
                    && msgData.getExtension() == null
                    && (msgData.getChildren() == null || msgData.getChildren()
                    .isEmpty())
                    && !classIdToCategory) {
                returnPending = false;
                ActionRouter.closeContext(widgetContext);
                return;
            }

            // Times, behavior id and subtype are cleared, and empty title and lists become null.
            // Only classIdToCategory sets the subtype again.
            msgData.setBehaviorId(null);
            msgData.setCreateTime(null);
            if (StringUtils.isEmpty(msgData.getTitle())) {
                msgData.setTitle(null);
            }
            msgData.setLastModifyTime(null);
            msgData.setSubType(null);
            List<AddressDate> addressList = msgData.getAddressDates();
            if (addressList == null || addressList.isEmpty()) {
                msgData.setAddressDates((List<AddressDate>) null);
            }

            List<Media> medias = msgData.getMedias();
            if (medias == null || medias.isEmpty()) {
                msgData.setMedias((List<Media>) null);
            }

            List<ContactItem> users = msgData.getItems();
            if (users == null || users.isEmpty()) {
                msgData.setItems((List<ContactItem>) null);
            }

            if (classIdToCategory) {
                Bundle args = widgetContext.getArgs();
                String classId = null;
                if (args != null
                        && args.containsKey("contact_id")) {
                    classId = args.getString("contact_id");
                }
                msgData.setCategoryId(classId);

                if (altQuestionOption) {
                    msgData.setSubType("19");
                } else {
                    msgData.setSubType("1");
                }
            }

        }

        msgData.prepare();

        // Each send gets a new ref id, so sendMsgId always names the most recent send.
        sendMsgId = MessageUris.generateId();
        msgData.setRefId(sendMsgId);
        // Use the already uploaded file for every media item that has one.
        if (mediaUriMap != null && msgData != null) {
            List<Media> medias = msgData.getMedias();
            if (medias != null && !medias.isEmpty()) {
                for (Media media : medias) {
                    String fileUri = media.getFileUri();
                    if (mediaUriMap.containsKey(fileUri)) {
                        media.setFileUri(mediaUriMap.get(fileUri));
                    }
                }
            }
        }
        sendMessage(msgData);
    }

    /**
     * The loader is created, set not to notify automatically and started only on the first send.
     * It passes this widget to its progress and result listeners, and every later message goes
     * through the same loader.
     */
    void sendMessage(MqttMessage msgData) {
        if (newMeetingTask == null) {
            newMeetingTask = new ListLoader(getWidgetContext(),
                    new SubmitProgressListener(this),
                    new ActionResultListener(this));
            newMeetingTask.setAutoNotify(false);
            newMeetingTask.start();
        }

        newMeetingTask.send(msgData, true);
    }

    /**
     * The loader is created on first use with a LoaderContext and this widget as callback, and
     * reused for later finish and draft sends.
     */
    private void finishMessage(final MqttMessage msgData, final boolean isFinish) {
        if (finishTask == null) {
            WidgetContext widgetContext = getWidgetContext();
            Context context = widgetContext.getContext();
            finishTask = new ListLoader(widgetContext,
                    new LoaderContext(context),
                    this);
        }

        finishTask.send(msgData, isFinish);
    }

    /**
     * Hides the progress dialog but keeps it, so showProgress reuses it until onShow drops it.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
