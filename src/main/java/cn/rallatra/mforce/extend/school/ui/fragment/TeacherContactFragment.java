/*
 * Shows a teacher's contact card on top of BaseContactFragment. It adds the teacher's classes and
 * courses, plus a social media view when an app entry exists. For viewers with role 12 or 13,
 * addProperties recomputes whether phone items and property items are shown, and the overrides
 * that add those items follow that flag. After a load, the social view is inflated at most once
 * per fragment view and is released in onDestroyView. The title's right button opens EditTeacher,
 * whose result reloads or closes the card.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.fragment.BaseContactFragment;
import cn.rallatra.mforce.ui.view.SocialMediaView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class TeacherContactFragment extends BaseContactFragment {

	public static TeacherContactFragment newInstance(final int type,
	                                                 final String name, final String phoneNumber, final String orgId,
	                                                 final boolean editAllowed) {
		final TeacherContactFragment fragment = new TeacherContactFragment();
		setContactArgsWithAvatar(fragment, type, name, phoneNumber, orgId, editAllowed);
		return fragment;
	}

	private LinearLayout mSocialContainer;

	/**
	 * Starts true, so viewers of other roles see all details. It is only recomputed in
	 * addProperties, for roles 12 and 13.
	 */
	private boolean mDetailsVisible = true;
	private SocialMediaView mSocialMediaView;

	/**
	 * Cleared in onDestroyView, so a recreated view builds its social view again.
	 */
	private boolean mSocialLoaded;

	private int mUserRole;

	@Override
	protected int layoutRes() {
		return R.layout.school_contact_info_teacher;
	}

	@Override
	protected void addPhoneItems(final LayoutInflater inflater, final Contact contact) {
		if (mDetailsVisible) {
			super.addPhoneItems(inflater, contact);
		}
	}

	/**
	 * Collects the teacher's type-11 relations into a class line and a course line. Each line
	 * lists distinct names joined by a full-width comma. For example, relations ("Class 1",
	 * "Math,Art") and ("Class 1", "Math") give "Class 1" and "Math，Art". The property rows follow.
	 */
	@Override
	protected void addPropertiesFor(final LayoutInflater inflater, final Contact contact, final String clientId) {
		addHeaderItems(inflater, clientId);
		final ArrayList<RelationInfo> relations = ContactQuery2.queryRelations(getActivity(), clientId, UserInfo.getInstance().getUserId(), 11);
		if (relations != null && !relations.isEmpty()) {
			final StringBuilder groupBuilder = new StringBuilder();
			final StringBuilder courseBuilder = new StringBuilder();
			final ArrayList<String> classes = new ArrayList<String>();
			final ArrayList<String> courses = new ArrayList<String>();
			for (final RelationInfo relationInfo : relations) {
				final String groupName = relationInfo.getGroupName();
				final String courseName = relationInfo.getCourseNames();
				if (StringUtils.isEmpty(groupName) && StringUtils.isEmpty(courseName)) {
					continue;
				}
				if (!classes.contains(groupName)) {
					groupBuilder.append(groupName).append("，");
					classes.add(groupName);
				}
				// Course names arrive comma-separated in one string. Each non-empty piece is added
				// once across all relations.
				final String[] courseNames = StringUtils.isEmpty(courseName) ? new String[0] : courseName.split(",");
				for (final String n : courseNames) {
					if (!StringUtils.isEmpty(n) && !courses.contains(n)) {
						courseBuilder.append(n).append("，");
						courses.add(n);
					}
				}
			}
			// Drops the trailing full-width comma that follows the last name.
			if (groupBuilder.length() > 1) {
				groupBuilder.deleteCharAt(groupBuilder.length() - 1);
			}
			if (courseBuilder.length() > 1) {
				courseBuilder.deleteCharAt(courseBuilder.length() - 1);
			}
			relations.clear();
			addItem(inflater,
					getString(R.string.teacher_info_class_name),
			        groupBuilder.toString(),
					R.layout.pref_item_multi_lines, -200);
			addItem(inflater,
					getString(R.string.teacher_info_course_name),
			        courseBuilder.toString(),
					R.layout.pref_item_multi_lines, -201);
		}
		final ArrayList<CompanyProperties> weixins = queryProperties(clientId);
		addProperties(inflater, contact, weixins);
		if (weixins != null) {
			weixins.clear();
		}
	}

	@Override
	protected void addProperties(final LayoutInflater inflater, final Contact contact, final ArrayList<CompanyProperties> weixins) {
		// A viewer with role 12 or 13 sees the details if the viewer has type "2". Otherwise the
		// viewer sees them only when the teacher's "o_mobilePublic" value equals TRUE, ignoring
		// case.
		if (mUserRole == 12 || mUserRole == 13) {
			final FragmentActivity activity = getActivity();
			final String loginId = UserInfo.getInstance().getUserId();
			mDetailsVisible = ContactQuery2.hasType(activity, loginId, "2", loginId);
			if (!mDetailsVisible) {
				final String contactId = contact.getContactId();
				mDetailsVisible = "TRUE".equalsIgnoreCase(CompanyProperties.getValue(activity, contactId,
				"o_mobilePublic", loginId));
			}
		}
		super.addProperties(inflater, contact, weixins);
	}


	@Override
	protected void addPropertyItems(final LayoutInflater inflater, final ArrayList<CompanyProperties> weixins) {
		if (mDetailsVisible) {
			super.addPropertyItems(inflater, weixins);
		}
	}

	@Override
	protected void onContactLoaded(final Contact contact, final boolean icon) {
		super.onContactLoaded(contact, icon);
		// The social view is added at most once per fragment view. The flag is set before the
		// app check, so a missing app is not looked up again on later loads.
		if (contact == null || mSocialLoaded) {
			return;
		}
		final FragmentActivity activity = getActivity();
		final String appId = "919191";
		final AppEntry appEntry = AppEntry.findApp(activity, appId, UserInfo.getInstance()
				.getUserId());
		mSocialLoaded = true;
		if (appEntry == null) {
			return;
		}
		LayoutInflater inflater = layoutInflater();
		String contactId = contact.getContactId();
		String contactName = contact.getName();
		View view = inflater.inflate(R.layout.social_media_view, mSocialContainer, false);
		final View contactIcon = view.findViewById(R.id.default_icon);
		contactIcon.setBackgroundResource(R.drawable.icon_vc_detail);
		mSocialMediaView = (SocialMediaView) view;
		// The loader manager is passed in so that onDestroyView can release the view's loads
		// through it.
		mSocialMediaView.load(contactId, getLoaderManager(),
				UserInfo.getInstance().getUserId(),
		        contactName, "919191", "9191912",
				getString(R.string.widget_v_title_title));
		mSocialContainer.addView(view);
	}

	/**
	 * As the class page's manage rights (OrganizationInfoFragment.canManage): a head teacher or the
	 * school's admins edit a teacher from his card (a person's, type 1; this screen shows the
	 * school's classes and organisations too, which EditTeacher doesn't edit).
	 */
	@Override
	protected boolean canEdit() {
		return getContact() != null && getContact().getType() == 1
				&& UserRole.isManager(getActivity(), UserInfo.getInstance().getUserId());
	}

	/**
	 * EditTeacher (request 0) saved the teacher: the card shows what was saved. A deletion reported
	 * through "del_success" closes it, as the pupil's card does.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getBooleanExtra("del_success", false)) {
				finishWithResult(null);
			} else {
				loadContact(getContactId());
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		getActivity();
		UserInfo.getInstance().getUserId();
		// The role is stored before the base class's own onActivityCreated runs.
		mUserRole = UserRole.getCurrentRole();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			// Loads the teacher's related-person record for roles 11 and 2 and passes it to
			// EditTeacher under request 0, which onActivityResult handles. An empty contact id
			// does nothing.
			case R.id.title_right_btn:
				final String clientId = getContactId();
				if (!StringUtils.isEmpty(clientId)) {
					final ArrayList<Integer> roles = new ArrayList<Integer>();
					roles.add(11);
					roles.add(2);
					RelatedPerson relatedPerson = AnswerCache.queryPerson(getActivity(),
							clientId, UserInfo.getInstance().getUserId(), roles);
					startActivityForResult(EditTeacher.newIntent(getActivity(), relatedPerson), 0);
				}
				break;

			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the social view's loads and clears the flag, so the next view builds the social
		// view anew.
		final LoaderManager loaderManager = getLoaderManager();
		if (mSocialMediaView != null) {
			mSocialMediaView.release(loaderManager);
		}
		mSocialLoaded = false;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onContactLoaded adds the social view into this container.
		mSocialContainer = (LinearLayout) view.findViewById(R.id.social_view);
		ViewUtils.setRightButton(view, this).setText(R.string.edit);
	}

}
