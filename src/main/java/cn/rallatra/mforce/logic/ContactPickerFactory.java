/*
 * Contract for picking contacts: building pick, select and settings intents, creating the dialog,
 * list and plain fragments and a contact loader, starting a pick with a popup callback and request
 * code, and checking or importing a user's contacts. Permission handling is split between
 * getPermissionRequestCode and getPermissionsFor, which takes the contact type. No implementation
 * is bound here, so behaviour depends entirely on the implementing class.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.ui.ContactListFragment;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;

import java.util.ArrayList;

public interface ContactPickerFactory {

	public int getPermissionRequestCode(Fragment fragment);

	public Intent createPickIntent(Context context, String[] permissions);

	public Intent createPickIntentWithTitle(Context context, String[] permissions, String title, String summary);

	public Intent createSelectIntent(Context context, String[] selects, String[] selectHints);

	public Intent createSelectIntentWithLabels(Context context, String[] selects, String[] selectHints, String label, String labelHint);

	public Fragment createDialogFragment(int maxSelection, String title, String summary, String tip, boolean hasEveryone);

	/**
	 * Returns the raw Loader type, so callers get no compile-time check of the loaded data type.
	 */
	public Loader createContactLoader(Context context, int contactType, int contactCount, String[] labels,
			boolean hasEveryone, String title, String summary);

	public ContactListFragment createAdapter(Context context);

	public String getTitle();

	public void startPicking(Fragment fragment, PopupMenuWidget<String> selectionCallback, int requestCode);

	public boolean hasRequiredContacts(Fragment fragment, String userId, String title, ArrayList<String> contacts);

	/**
	 * Elements are LocalContactManager's nested ContactEntity; clearContact and isContactEx are
	 * passed through as given with the user id and title.
	 */
	public boolean importContacts(Fragment fragment, ArrayList<LocalContactManager.ContactEntity> contactList, String userId, String title,
			boolean clearContact, boolean isContactEx);

	public String[] getPermissionsFor(Fragment fragment, int contactType);

	public Intent createSettingsIntent(Context context);

	public String getSummary();

	public Fragment createFragment();

	public String getLabel(Context context);

}
