/*
 * A follow button whose text and visibility come from a locally stored contact relation.
 * attachView reads the titles and contact arguments, loads the relation and creates the loader
 * that later carries server replies. A click either sends a follow request or, when already
 * following, opens a confirm dialog whose first option sends the request. A reply of type 5636
 * with result 1 reloads the relation so the button text matches the new state. release frees the
 * loader and the dialog.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.extend.school.grade.FollowerManager;
import cn.rallatra.mforce.extend.school.report.AppCatalog;
import cn.rallatra.mforce.extend.school.report.FollowerInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.LoadingAdapter;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.ixdevan.sxyf.R;

/**
 * 加关注按钮
 */
public class FollowButtonWidget extends ActionWidget implements
		DialogActionListener, ResponseListener {

	private Button button;

	/**
	 * Taken from the widget arguments "contact_id" and "person_type" in attachView, and used as
	 * keys for the contact lookup.
	 */
	private String contactId;
	private String personType;
	/**
	 * Null when no stored relation matches. In that case the button is hidden and clicks do
	 * nothing.
	 */
	private AppContact contactRelation;
	private LoadingHelper dataLoader;
	private FollowerManager schoolService;
	private Dialog dialog;
	private OptionsDialog optionsDialog;
	private String cancelFollowTitle;
	private String followTitle;

	/**
	 * 加载关注信息
	 * 
	 * @param widgetContext
	 */
	private void onEvent(WidgetContext widgetContext) {
		Context context = widgetContext.getContext();
		String mid = UserInfo.getInstance().getUserId();
		String appId = widgetContext.getAppId();
		// The relation is looked up again from the store on each call, so after a successful save
		// this is what picks up the changed friend flag.
		contactRelation = AppContact.findContact(context, appId, personType, mid, contactId);
		if (contactRelation == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			// A friend flag of 1 means already followed, so the button offers to cancel. Any other
			// value offers to follow. A missing title shows as empty text.
			if (1 == contactRelation.getFriendFlag()) {
				button.setText(cancelFollowTitle == null ? "" : cancelFollowTitle);
			} else {
				button.setText(followTitle == null ? "" : followTitle);
			}
		}
	}

	/**
	 * 发送关注消息
	 */
	private void sendFollowRequest() {
		WidgetContext widgetContext = getWidgetContext();
		if (null != contactRelation) {
			int friendStatus = contactRelation.getFriendFlag();
			// 请求服务器
			FollowerInfo follower = new FollowerInfo();
			// The contact id must be a decimal number; Long.parseLong throws NumberFormatException
			// otherwise.
			follower.setUserId(Long.parseLong(contactRelation.getContactId()));
			follower.setFollowerId(UserInfo.getInstance().getUserId());
			follower.setAppId(widgetContext.getAppId());
			// The request flips the current state. A flag of 1 sends isFollow 0, and any other
			// flag sends isFollow 1.
			if (friendStatus == 1) {
				// 已关注：取消关注
				follower.setIsFollow(0);
			} else {
				// 未关注：关注
				follower.setIsFollow(1);
			}
			// 清除发送的类型
			follower.clearType();
			// 执行更新用户关注信息
			Context context = widgetContext.getContext();
			if (null == schoolService) {
				schoolService = new FollowerManager(context);
			}
			// The reply is sent to dataLoader, which was set up with this widget as listener, so
			// the result returns through onResponse. dataLoader is only created in attachView and
			// is null after release.
			schoolService.saveFollower(widgetContext.getAppId(), UserInfo.getInstance()
					.getUserId(), follower, new RequestCallback(dataLoader));
			dataLoader.getController().setShowLoading(true);
		}
	}

	/**
	 * The dialog is built once and reused. If no options dialog can be created, nothing is shown
	 * and the next call tries again.
	 */
	private synchronized void showUnfollowDialog() {
		WidgetContext widgetContext = getWidgetContext();
		Context context = widgetContext.getContext();
		if (null == dialog) {
			OptionsDialog optionsDialog = ActionRouter.createOptionsDialog(widgetContext, this, true);
			if (null == optionsDialog) {
				return;
			}

			this.optionsDialog = optionsDialog;
			Resources resources = context.getResources();
			optionsDialog.setTitle(resources.getString(R.string.widget_un_follower_title));
			optionsDialog.setItems(resources.getStringArray(R.array.widget_follower_options));
			DialogPresenter.prepare(optionsDialog);

			dialog = optionsDialog.create();
			dialog.setCanceledOnTouchOutside(true);
		}

		// Avoids a second show call while the dialog is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public final void onResponse(Response response) {
		WidgetContext widgetContext = getWidgetContext();
		ResponseHeader header = response.getHeader();
		if (null != header) {
			switch (header.getType()) {
			// Only a save reply with result code 1 refreshes the button. Failures and other types
			// leave it unchanged.
			case 5636:
				AppCatalog catalog = (AppCatalog) response.getData();
				if (catalog != null && catalog.getResultCode() == 1) {
					onEvent(widgetContext);
				}
				break;
			}
		}
	}

	@Override
	public final boolean onOptionSelected(OptionsDialog dialog, int index) {
		// Only the unfollow dialog's first option, index 0, sends the request. Any other index
		// just falls through to the false return.
		if (dialog == optionsDialog) {
			switch (index) {
			case 0:
				sendFollowRequest();
				break;
			default:
				break;
			}
		}
		return false;
	}

	// --------------------------------------------------------------------------
	// 父方法
	@Override
	protected final void attachView(View view) {
		super.attachView(view);

		button = (Button) view;

		PropertyBag propertyBag = getProperty();
		if (propertyBag.has("cancelFollowTitle")) {
			cancelFollowTitle = propertyBag.getString("cancelFollowTitle");
		}

		if (propertyBag.has("followTitle")) {
			followTitle = propertyBag.getString("followTitle");
		}

		WidgetContext widgetContext = getWidgetContext();
		Bundle args = widgetContext.getArgs();
		contactId = args.getString("contact_id");
		personType = args.getString("person_type");

		// 点击事件
		button.setOnClickListener(this);
		// 加载关注信息
		onEvent(widgetContext);
		// The loader is created after the first onEvent call, so the initial lookup does not
		// depend on it.
		dataLoader = new LoadingHelper(widgetContext, this);
		dataLoader.start();

		LoadingAdapter adapter = new LoadingAdapter(widgetContext.getContext());
		dataLoader.setAdapter(adapter);
	}

	@Override
	protected final void release() {
		super.release();

		// Each resource is nulled after release, so a second call skips it.
		if (dataLoader != null) {
			dataLoader.release();
			dataLoader = null;
		}

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = null;
		}

		if (optionsDialog != null) {
			optionsDialog.release();
			optionsDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		WidgetContext widgetContext = getWidgetContext();
		// With no stored relation the click does nothing beyond the parent handling.
		if (null != contactRelation) {
			if (contactRelation.getFriendFlag() == 1) {
				// 取消关注加对话框提示
				showUnfollowDialog();
			} else {
				// 关注
				sendFollowRequest();
			}
		}
	}
}
