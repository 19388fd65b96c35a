package cn.rallatra.mforce.extend.school.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.loader.SectionedClassLoader;
import cn.rallatra.mforce.extend.school.ui.ModifyMultiOrg;
import cn.rallatra.mforce.extend.school.ui.SelectContactGroupList;
import cn.rallatra.mforce.extend.school.ui.SelectMultiClass;
import cn.rallatra.mforce.extend.school.ui.fragment.CompanySettingsFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.TeacherContactFragment;
import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.ContactListFragment2;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class SchoolIntentProvider implements ContactPickerFactory {

	/**
	 * Returns 2 for a system admin and 0 otherwise. 2 is the same role value that
	 * getPermissionsFor maps to the system admin menu.
	 */
	@Override
	public final int getPermissionRequestCode(Fragment fragment) {
		final Activity activity = fragment.getActivity();
		final UserInfo userInfo = UserInfo.getInstance();
		final String uid = userInfo.getUserId();
		return UserRole.isSysAdmin(activity, uid) ? 2 : 0;
	}

	@Override
	public final Intent createPickIntent(Context context, String[] ids) {
		return SelectMultiClass.newSelectIntent(context, ids);
	}

	@Override
	public final Intent createPickIntentWithTitle(Context context, String[] ids, String first, String second) {
		final String name = context.getString(R.string.user_info_select_org_name);
		return ModifyMultiOrg.newIntent(context, ids, name, first, second);
	}

	@Override
	public final Intent createSelectIntent(Context context, String[] ids, String[] selectedIds) {
		return SelectContactList.newSelfPickerIntent(context, ids, selectedIds);
	}

	@Override
	public final Intent createSelectIntentWithLabels(Context context, String[] ids, String[] selectedIds, String first, String second) {
		return SelectContactGroupList.newIntent(context, ids, selectedIds, first, second);
	}

	@Override
	public final Fragment createDialogFragment(int type, String first, String second, String third, boolean flag) {
		return TeacherContactFragment.newInstance(type, first, second, third, flag);
	}

	@Override
	public final Loader createContactLoader(Context context, int loaderId, int type, String[] projection, boolean flag, String first, String second) {
		return new SectionedClassLoader(context, loaderId, type, projection, flag, first, second);
	}

	@Override
	public final ContactListFragment createAdapter(Context context) {
		return ContactListFragment2.newInstance(context);
	}

	@Override
	public final String getTitle() {
		return "School";
	}

	@Override
	public final void startPicking(Fragment fragment, PopupMenuWidget<String> menu, int position) {
		Intent intent = null;
		menu.dismiss();
		String item = menu.getItem(position);

		// Menu entries are matched by their localized text against these string resources. An
		// entry whose text matches none of them starts no screen.
		if (fragment.getString(R.string.school_contact_list_menu_org).equals(item)) {
			intent = ViewContactList.newSecondEntryIntent(fragment.getActivity());
		} else if (fragment.getString(R.string.school_contact_list_menu_class).equals(item)) {
			intent = ViewContactList.newFourthEntryIntent(fragment.getActivity());
		} else if (fragment.getString(R.string.school_contact_list_menu_add_teacher).equals(item)) {
			intent = AddPersonInto.newIntent(fragment.getActivity(), "", "", false, true, false, null);
		} else if (fragment.getString(R.string.school_contact_list_menu_add_student).equals(item)) {
			intent = AddPersonInto.newStudentIntent(fragment.getActivity(), "", "", null);
		}

		if (intent != null) {
			fragment.startActivity(intent);
		}

	}

	/**
	 * Always opens the add-person screen and returns true. Its result comes back to the fragment
	 * with request code 6.
	 */
	@Override
	public final boolean hasRequiredContacts(Fragment fragment, String first, String second, ArrayList<String> ids) {
		Activity activity = fragment.getActivity();
		Intent intent = AddPersonInto.newIntent(activity, first, second, true, false, false, ids);
		fragment.startActivityForResult(intent, 6);
		return true;
	}

	/**
	 * Always returns true. The batch-add result comes back to the fragment with request code 4002.
	 */
	@Override
	public final boolean importContacts(Fragment fragment, ArrayList<LocalContactManager.ContactEntity> contacts,
														 String first, String second, boolean flag, boolean secondFlag) {
		Activity activity = fragment.getActivity();
		Intent intent = BatchAddPerson.newIntent(activity, true, contacts, first, second, flag, secondFlag);
		fragment.startActivityForResult(intent, 4002);
		return true;
	}

	/**
	 * Role 2 gets the system admin actions and role 101 the main teacher actions. Any other role
	 * gets an empty array rather than null.
	 */
	@Override
	public final String[] getPermissionsFor(Fragment fragment, int role) {
		Resources resources = fragment.getResources();
		String[] items;
		if (role == 2) {
			items = resources.getStringArray(R.array.school_contact_list_manage_as_sysadmin);
		} else if (role == 101) {
			items = resources.getStringArray(R.array.school_contact_list_manage_as_main_teacher);
		} else {
			items = new String[0];
		}

		return items;
	}

	/**
	 * Same intent as the add-teacher menu entry in startPicking.
	 */
	@Override
	public final Intent createSettingsIntent(Context context) {
		Intent intent = AddPersonInto.newIntent(context, "", "", false, true, false, null);
		return intent;
	}

	@Override
	public final String getSummary() {
		return "school";
	}

	@Override
	public final Fragment createFragment() {
		return CompanySettingsFragment.showVersion();
	}

	@Override
	public final String getLabel(Context context) {
		String label = context.getString(R.string.new_teacher_title);
		return label;
	}
}
