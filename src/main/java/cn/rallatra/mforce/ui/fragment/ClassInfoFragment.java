/*
 * Shows a class's grade, name, position, avatar and three usage counts, and lets users with a
 * permission on the class edit them. onViewCreated reads the arguments and wires the rows, and
 * onActivityCreated loads the record and registers a content observer. When an app id exists, it
 * also starts the photo loader, requests fresh usage stats and shows the cached ones meanwhile.
 * Row clicks open pickers and editors whose results return through onActivityResult. Server
 * replies arrive in onResponse, and store changes reload the record via ChangeObserver and
 * ReloadHandler.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.api.UsageRequest;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.UsageStats;
import cn.rallatra.mforce.extend.school.ui.ActivatedInfo;
import cn.rallatra.mforce.extend.school.ui.ActivatedRank;
import cn.rallatra.mforce.extend.school.ui.ContactOpenInfo;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ClassInfoLoader;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.base.MessageHost;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.EditIconView;
import cn.rallatra.mforce.ui.view.IconEditListener;
import cn.rallatra.mforce.ui.view.SocialMediaView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class ClassInfoFragment extends BaseFragment2 implements
		LoaderManager.LoaderCallbacks, View.OnClickListener, IconEditListener
{
	/**
	 * Package-private so ReloadHandler can pass it back into loadClassInfo; set from the
	 * "contact_id" argument in onViewCreated.
	 */
	String contactId;
	/**
	 * Built with the fragment, so its messages run on the thread that created the fragment;
	 * ChangeObserver posts message 0 here to request a reload.
	 */
	private Handler reloadHandler = new ReloadHandler(this);
	/**
	 * Registered in onActivityCreated, then unregistered and cleared in onDestroyView so reloads
	 * stop once the views are gone.
	 */
	private ChangeObserver contentObserver;
	private String appId;
	private String behaviorId;
	/**
	 * Created once in onCreateLoader and reused; a later call for id 0 marks the existing loader
	 * changed instead of making a new one.
	 */
	private ClassInfoLoader classLoader;
	private TextView gradeNameView;
	private TextView classNameView;
	private TextView classPositionView;
	/**
	 * Last avatar file reported by the icon view; onIconFileChanged deletes it when a different
	 * file replaces it.
	 */
	private String cachedAvatarPath;
	private EditIconView userIconView;
	private ContactIcon contactIcon;
	/**
	 * Class record read by loadClassInfo and refreshed on every reload; the avatar edit and
	 * class_v click read it.
	 */
	private Contact classEntity;

	// 活跃人数
	private TextView activePersonView;
	/**
	 * Activated and total counts from the latest stats, kept alongside the text rendered from
	 * them.
	 */
	private int personActivated;
	private int personTotal;

	// 活跃排名
	private TextView activeRankView;
	private int rankActivated;
	private int rankTotal;

	// 班级V
	private TextView classVView;
	private int classActivated;
	private int classTotal;
	private SocialMediaView classPhotoView;

	/**
	 * Grade of the class, set from the stored grade record or the grade picker; sent to the picker
	 * and in every save payload, and null until one is found.
	 */
	private String gradeId;

	/**
	 * The three keys are read back in onViewCreated; a null or empty contact id there makes the
	 * fragment pop itself.
	 */
	public static ClassInfoFragment newInstance(String contactId, String appId,
			String behaviorId)
	{
		Bundle b = new Bundle();
		b.putString("contact_id", contactId);
		b.putString("app_id", appId);
		b.putString("behaviorId", behaviorId);

		ClassInfoFragment f = new ClassInfoFragment();
		f.setArguments(b);
		return f;

	}

	/**
	 * Builds a one-item save payload that places the class (as user) under the grade (as org) with
	 * the current role. Level is fixed at "11", state at "1", and the position is read from the
	 * on-screen text. A class without a grade record (null gradeId) leaves the org id 0; the class
	 * and role ids must parse as long, or Long.parseLong throws NumberFormatException.
	 */
	private JsonData buildSaveRequest(String classId, String gradeId)
	{
		JsonData data = new JsonData();
		String roleId = UserRole.getRoleId(getActivity(), UserInfo.getInstance().getUserId());
		List<OrgUser> items = new ArrayList<OrgUser>();
		long u = Long.parseLong(classId);
		long org = gradeId == null ? 0 : Long.parseLong(gradeId);
		long p = Long.parseLong(roleId);
		String level = String.valueOf(11);
		String classPosition = this.classPositionView.getText().toString();

		OrgUser ou = new OrgUser();
		ou.setUserId(u);
		ou.setOrgId(org);
		ou.setRoleId(p);
		ou.setLevel(level);
		ou.setState("1");
		ou.setPosition(classPosition);

		items.add(ou);
		data.setUsers(items);

		return data;
	}

	/**
	 * A null stats object blanks all three rows; otherwise each pair uses activated_number_fmt,
	 * e.g. getActiveCount 12 and getTotalCount 40 fill the person row, getRank 3 and getClassCount
	 * 15 the rank row.
	 */
	private void showActivatedStats(UsageStats stats)
	{
		if (stats == null)
		{
			this.activePersonView.setText("");
			this.activeRankView.setText("");
			this.classVView.setText("");
		}
		else
		{
			this.personActivated = stats.getActiveCount();
			this.personTotal = stats.getTotalCount();
			this.rankActivated = stats.getRank();
			this.rankTotal = stats.getClassCount();
			this.classActivated = stats.getDredgeCount();
			this.classTotal = stats.getTotalDredgeCount();
			this.activePersonView.setText(getString(
					R.string.activated_number_fmt, this.personActivated,
					this.personTotal));
			this.activeRankView.setText(getString(
					R.string.activated_number_fmt, this.rankActivated,
					this.rankTotal));
			this.classVView.setText(getString(R.string.activated_number_fmt,
					this.classActivated, this.classTotal));
		}
	}

	@Override
	public final void onResponse(Response response)
	{
		super.onResponse(response);

		// Replies may arrive after the fragment is detached; resources and views are only touched
		// while it is added.
		if (isAdded())
		{
			dismissProgress();

			switch (response.getHeader().getType())
			{
				// Usage stats reply: shown only when the payload exists and its own result code is
				// 1, so a failed refresh leaves the cached numbers on screen.
				case 4099:
					ContactActiveResp activeData = (ContactActiveResp) response
							.getData();
					if (activeData != null && activeData.getResultCode() == 1)
					{
						showActivatedStats(activeData.getUsage());
					}
					break;
				// Save reply: result code 1 gives a success toast; otherwise the server's message
				// is shown, or the generic failure text when the payload is missing or its message
				// empty.
				case 770:
					if (response.getResultCode() == 1)
					{
						((MessageHost) this)
								.showToast(R.string.action_successful);
					}
					else
					{
						BaseResp data = (BaseResp) response.getData();
						if (data == null)
						{
							showToast(R.string.action_failed);
						}
						else
						{
							String errorMessage = data.getMessage();
							showToast(StringUtils.isEmpty(errorMessage) ? getString(R.string.action_failed)
									: errorMessage);
						}
					}
					break;
			}
		}
	}

	/**
	 * Fills name, position, avatar and grade from the local store; runs once from
	 * onActivityCreated and again on every content change, so it only reads the store and sets
	 * views.
	 */
	void loadClassInfo(String contactId)
	{
		classEntity = Contact.findWithDetails(getActivity(), contactId,
				UserInfo.getInstance().getUserId());
		// No stored class for this user: the screen leaves the back stack instead of showing blank
		// rows.
		if (classEntity == null)
		{
			getFragmentManager().popBackStack();
			return;
		}

		classNameView.setText(classEntity.getName() == null ? "" : classEntity
				.getName());
		String position = classEntity.getPosition();
		// An empty position shows the hint text rather than an empty row.
		if (StringUtils.isEmpty(position))
		{
			classPositionView.setText("");
			classPositionView.setHint(getString(R.string.class_editor_position_hint));
		}
		else
		{
			classPositionView.setText(position == null ? "" : position);
		}

		contactIcon.setContact(classEntity.getType(),
				classEntity.getContactId(), classEntity.getAvatar());

		// The grade is looked up by the class's org id; when it is missing, the grade row and
		// gradeId keep their previous values.
		Contact gradeEntity = Contact.findWithDetails(getActivity(), classEntity
				.getOrgId(), UserInfo.getInstance().getUserId());
		if (gradeEntity == null)
		{
			return;
		}
		gradeNameView.setText(gradeEntity.getName() == null ? "" : gradeEntity
				.getName());
		this.gradeId = gradeEntity.getContactId();
	}

	@Override
	public final void onIconSaving()
	{
		this.showProgress(this.getString(R.string.user_info_saving_avatar));
	}

	@Override
	public final void onIconEdited(EditIconView view, String iconPath)
	{
		// An empty path means the icon view produced no file, which is handled like a failed save.
		if (StringUtils.isEmpty(iconPath))
		{
			onIconSaveFailed();
		}
		else
		{
			if (!isAdded())
			{
				return;
			}

			// Only the class avatar view triggers an upload, which sends the new path with the
			// class's stored name, org id and position.
			if (this.userIconView == view)
			{
				Contact contact = classEntity;
				// 直接显示所选头像
				contactIcon.setContact(contact.getType(),
						contact.getContactId(), iconPath);

				AnswerCache ac = new AnswerCache(getActivity());
				ac.updateAvatar(contact.getContactId(), iconPath, contact
						.getName(), contact.getOrgId(), contact.getPosition(),
						null, new RequestCallback(this));
			}
		}
	}

	@Override
	public final void onIconFileChanged(String path)
	{
		// E.g. a.jpg followed by b.jpg deletes a.jpg; reporting the same path again keeps the
		// file.
		if (!StringUtils.isEmpty(cachedAvatarPath)
				&& !StringUtils.isEqual(cachedAvatarPath, path))
		{
			FileUtils.delete(cachedAvatarPath);
		}

		this.cachedAvatarPath = path;
	}

	@Override
	public final void onIconSaveFailed()
	{
		if (isAdded())
		{
			this.showToast(R.string.user_info_save_avatar_failed);
			dismissProgress();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Runs after onViewCreated, so the view fields that loadClassInfo and showActivatedStats
		// write are already set.
		loadClassInfo(contactId);

		// With descendants enabled, any change at or under CompanyUri.CONTENT_URI reloads the
		// class through ChangeObserver and ReloadHandler.
		contentObserver = new ChangeObserver(reloadHandler);
		getActivity().getContentResolver().registerContentObserver(
				CompanyUri.CONTENT_URI, true, contentObserver);

		// 显示班级的活跃信息
		if (!StringUtils.isEmpty(appId))
		{
			// The class's photos in the app (loader 0).
			getLoaderManager().initLoader(0, null, this);
			String roleId = UserRole.getRoleId(getActivity(), UserInfo.getInstance().getUserId());
			// 先请求数据
			UsageRequest continueActiveReq = new UsageRequest(getActivity());
			getActivity();
			// Fresh stats arrive later in onResponse as type 4099; the cached copy read below
			// fills the rows until then.
			continueActiveReq.request(contactId, UserInfo.getInstance().getUserId(), roleId,
					"usage", this);

			// 构造key
			StringBuilder settingKey = new StringBuilder();
			// Key is [roleId-]usage-contactId: role 3 and class 42 give "3-usage-42", an empty
			// role gives "usage-42".
			if (!StringUtils.isEmpty(roleId))
			{
				settingKey.append(roleId).append("-");
			}
			settingKey.append("usage").append("-")
					.append(contactId);

			// 读取其存储的数据
			Setting settingEntity = Setting.findByUserAndKey(getActivity(),
					UserInfo.getInstance().getUserId(), settingKey.toString());
			// No cached entry, or one that fails to parse, blanks the rows until the request
			// returns.
			if (settingEntity == null)
			{
				showActivatedStats(null);
			}
			else
			{
				ContactActiveResp data = ContactActiveResp
						.parse(settingEntity.getValue());
				if (data == null)
				{
					showActivatedStats(null);
				}
				else
				{
					showActivatedStats(data.getUsage());
				}
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		// Cancelled or failed results never touch the views and go straight to the base class.
		if (resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}

		switch (requestCode)
		{
			// Grade picker result: the returned id is looked up again, and an id with no stored
			// record leaves gradeId and the row unchanged.
			case 0:
				if (intent != null)
				{
					String gradeId = intent
							.getStringExtra("selected_id");
					Contact grade = Contact
							.findById(getActivity(), gradeId, UserInfo.getInstance()
									.getUserId());
					if (grade != null)
					{
						this.gradeId = grade.getContactId();
						gradeNameView.setText(grade.getName() == null ? ""
								: grade.getName());
					}
				}
				break;
			// Class name editor result; only the returned text is displayed, nothing is saved from
			// here.
			case 1:
				if (intent != null)
				{
					this.classNameView.setText(intent
							.getStringExtra("selected_text"));
				}
				break;
			case 2:
				if (intent != null)
				{
					this.classPositionView.setText(intent
							.getStringExtra("selected_text"));
				}
				// the icon view also receives this result
			case 4097:
			case 4098:
			case 4099:
				// Requests 4097 to 4099 go unchanged to the icon view, which is set up only when
				// the user may edit.
				userIconView.onResult(requestCode, resultCode, intent);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	public final void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.icon:
				// Opens the avatar viewer; with no class record it falls back to no path and type
				// 0.
				Contact contact = classEntity;
				String iconPath = contact == null ? null : contact.getAvatar();
				int iconType = contact == null ? 0 : contact.getType();
				ContactIconDisplay.start(getActivity(), ContactIconDisplay
						.newIntent(getActivity(), iconPath, iconType),
						R.anim.avatar_animation_in_from_userinfo,
						R.anim.avatar_animation_out_from_userinfo);
				break;
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
			case R.id.grade_name_item:
				// Request codes 0, 1 and 2 used here match the cases handled in onActivityResult.
				startActivityForResult(SelectEntityList.newSupportGradeIntent(getActivity(),
						contactId, gradeId), 0);
				break;
			case R.id.class_name_item:
				// The editor gets a JSON save payload built from the current gradeId and on-screen
				// position, so a grade picked just before is included.
				startActivityForResult(SingleTextEditor.createClassNameServerIntent(
						getActivity(),
						getString(R.string.class_editor_title),
						this.classNameView.getText().toString().trim(),
						this.buildSaveRequest(contactId, gradeId).toJson()),
						1);
				break;
			case R.id.active_person_item:
				startActivity(ActivatedInfo.newIntent(getActivity(),
						contactId));
				break;
			case R.id.active_rank_item:
				startActivity(ActivatedRank.newIntent(getActivity()));
				break;
			case R.id.class_v_item:
				// Reads the name from the record set by loadClassInfo.
				startActivity(ContactOpenInfo.newIntent(getActivity(),
						contactId, classEntity.getName()));
				break;
			case R.id.class_position_item:
				startActivityForResult(SingleTextEditor.createClassPositionServerIntent(
						getActivity(),
						getString(R.string.class_position),
						this.classPositionView.getText().toString().trim(),
						this.buildSaveRequest(contactId, gradeId).toJson()),
						2);
				break;
			case R.id.media_view:
			case R.id.empty_view:
				// Both the photo strip and its empty view open the app's widget for this class,
				// only when a behavior id was passed.
				if (!StringUtils.isEmpty(behaviorId))
				{
					Bundle b = new Bundle();
					b.putString("contact_id", contactId);

					startActivity(WidgetActivity.newIntent(getActivity(),
							appId, null, behaviorId, b));
				}
				break;
		}
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		// The null check covers views destroyed before the observer was registered, and clearing
		// the field prevents a second unregister.
		if (contentObserver != null)
		{
			getActivity().getContentResolver().unregisterContentObserver(
					contentObserver);
			contentObserver = null;
		}

		if (userIconView != null)
		{
			userIconView.reset();
		}
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		Loader loader = null;
		// Only id 0, the class photo loader, is known; any other id returns null.
		switch (id)
		{
			case 0:
				if (this.classLoader == null)
				{
					// Sized by the photo view's max count, so classPhotoView must already be
					// found, which onViewCreated does before the loader starts.
					this.classLoader = new ClassInfoLoader(getActivity(),
							appId, UserInfo.getInstance().getUserId(), contactId,
							classPhotoView.getMaxCount());
				}
				else
				{
					classLoader.onContentChanged();
				}
				loader = this.classLoader;
				break;
		}
		return loader;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		switch (loader.getId())
		{
			case 0:
				// No photos keep the strip hidden; a non-empty list is handed to the view.
				if (data == null
						|| ((List) data) == null
						|| ((List) data).isEmpty())
				{
					classPhotoView.setVisibility(View.GONE);
				}
				else
				{
					classPhotoView
							.setData(((List) data));
				}
				break;
		}
	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.class_info, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ViewUtils.setTitle(view, getString(R.string.class_info_title));
		ViewUtils.setLeftButton(view, this);

		// 获取传递的参数
		Bundle args = getArguments();
		// Missing arguments or an empty contact id close the screen before any view is wired.
		if (args == null)
		{
			getFragmentManager().popBackStack();
			return;
		}

		contactId = args.getString("contact_id");
		appId = args.getString("app_id");
		behaviorId = args.getString("behaviorId");

		if (StringUtils.isEmpty(contactId))
		{
			getFragmentManager().popBackStack();
			return;
		}

		userIconView = (EditIconView) view
				.findViewById(R.id.user_icon);
		// Editing is allowed only when the user has a permission on this class
		// (AnswerCache.getPermission). Otherwise the row listeners are removed and the arrows hidden.
		boolean canEdit2 = AnswerCache.getPermission(getActivity(),
				contactId == null ? "" : contactId,
				UserInfo.getInstance().getUserId(), false) != 0;
		if (canEdit2)
		{
			view.findViewById(R.id.icon_arrow).setVisibility(View.VISIBLE);

			view.findViewById(R.id.grade_name_item).setOnClickListener(this);
			view.findViewById(R.id.grade_name_item_arrow).setVisibility(
					View.VISIBLE);

			view.findViewById(R.id.class_name_item).setOnClickListener(this);
			view.findViewById(R.id.class_name_item_arrow).setVisibility(
					View.VISIBLE);

			view.findViewById(R.id.active_person_item)
					.setOnClickListener(this);
			view.findViewById(R.id.active_person_item_arrow).setVisibility(
					View.VISIBLE);

			view.findViewById(R.id.active_rank_item).setOnClickListener(this);
			view.findViewById(R.id.active_rank_item_arrow).setVisibility(
					View.VISIBLE);

			view.findViewById(R.id.class_v_item).setOnClickListener(this);
			view.findViewById(R.id.class_v_item_arrow).setVisibility(
					View.VISIBLE);

			// The icon view is set up only in the editable branch, with the class id and this
			// fragment for both remaining arguments.
			userIconView.setup(contactId, this, this);
			view.findViewById(R.id.class_position_item).setOnClickListener(
					this);
			view.findViewById(R.id.class_position_item_arrow).setVisibility(
					View.VISIBLE);
		}
		else
		{
			userIconView.setOnClickListener(null);

			view.findViewById(R.id.icon_arrow).setVisibility(View.GONE);

			view.findViewById(R.id.grade_name_item).setOnClickListener(null);
			view.findViewById(R.id.grade_name_item_arrow).setVisibility(
					View.GONE);

			view.findViewById(R.id.class_name_item).setOnClickListener(null);
			view.findViewById(R.id.class_name_item_arrow).setVisibility(
					View.GONE);

			view.findViewById(R.id.active_person_item)
					.setOnClickListener(null);
			view.findViewById(R.id.active_person_item_arrow).setVisibility(
					View.GONE);

			view.findViewById(R.id.active_rank_item).setOnClickListener(null);
			view.findViewById(R.id.active_rank_item_arrow).setVisibility(
					View.GONE);

			view.findViewById(R.id.class_v_item).setOnClickListener(null);
			view.findViewById(R.id.class_v_item_arrow).setVisibility(View.GONE);

			view.findViewById(R.id.class_position_item)
					.setOnClickListener(null);
			view.findViewById(R.id.class_position_item_arrow).setVisibility(
					View.GONE);
		}

		// 获取控件
		contactIcon = (ContactIcon) view.findViewById(R.id.icon);
		// The avatar click opens the viewer in both branches, whatever the edit permission.
		contactIcon.setOnClickListener(this);

		gradeNameView = (TextView) view.findViewById(R.id.grade_name);
		classNameView = (TextView) view.findViewById(R.id.class_name);
		classPositionView = (TextView) view.findViewById(R.id.class_position);
		activePersonView = (TextView) view.findViewById(R.id.active_person_name);
		activeRankView = (TextView) view.findViewById(R.id.active_rank);
		classVView = (TextView) view.findViewById(R.id.class_v);
		classPhotoView = (SocialMediaView) view.findViewById(R.id.class_photo);

		// Starts hidden until the photo loader delivers a non-empty list.
		classPhotoView.setVisibility(View.GONE);
	}
}
