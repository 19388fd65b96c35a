/*
 * Activity that picks one of five class or organization fragments from its launch intent. The
 * three public builders share buildBaseIntent for the contact type, id, name and a read-only flag,
 * each adding one marker extra; createFragment checks those markers in a fixed order and onCreate
 * installs the result once.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.ClassBasicInfoFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.ClassDetailInfoFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.ClassDetailManagerFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.ContactSelectFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.OrganizationInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ClassInfoManage extends MFBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		if (savedInstanceState != null) {
			return;
		}
		Fragment fragment = createFragment(getIntent());

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	public static Intent newClassInfoIntent(Context packageContext,
			int contactType, String contactId, String contactName) {
		Intent intent = buildBaseIntent(packageContext, contactType, contactId,
				contactName);

		intent.putExtra("type", "class_info");

		return intent;
	}

	public static Intent newClassDetailIntent(Context packageContext,
			int contactType, String contactId, String contactName) {

		Intent intent = buildBaseIntent(packageContext, contactType, contactId,
				contactName);

		intent.putExtra("class_detail", true);

		return intent;
	}

	public static Intent newParentInfoIntent(Context packageContext,
			int contactType, String contactId, String contactName) {

		Intent intent = buildBaseIntent(packageContext, contactType, contactId,
				contactName);

		// For an intent from this builder, "class_detail" and "class_detail_manager" are absent
		// and read as false, so "parent_info" selects ContactSelectFragment.
		intent.putExtra("parent_info", true);

		return intent;
	}

	private static Intent buildBaseIntent(Context packageContext,
			int contactType, String contactId, String contactName) {
		Intent intent = new Intent(packageContext, ClassInfoManage.class);
		intent.putExtra("contact_type", contactType);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("contact_name", contactName);
		// Every intent from these builders is read-only; createFragment also defaults the flag to
		// true when it is absent.
		intent.putExtra("read_only", true);

		return intent;
	}

	public static Fragment createFragment(Intent intent) {

		Fragment contactListFragment = null;

		// A missing contact type reads as -1; "show_dismiss_btn" and "class_detail_manager" are
		// set by no builder here, so they are false unless a caller adds them.
		int contactType = intent.getIntExtra("contact_type", -1);
		String contactId = intent.getStringExtra("contact_id");
		String contactName = intent.getStringExtra("contact_name");
		boolean readOnly = intent.getBooleanExtra("read_only", true);
		boolean mayDismiss = intent.getBooleanExtra("show_dismiss_btn", false);
		// Comparing from the literal side means a missing "type" (null) falls to the else branch
		// instead of throwing.
		if ("class_info".equals(intent.getStringExtra("type"))) {
			contactListFragment = ClassBasicInfoFragment.newInstance(contactType,
					contactId, contactName, readOnly);
		} else {
			// Only the first true marker counts: an intent carrying both "class_detail" and
			// "parent_info" yields ClassDetailInfoFragment.
			if (intent.getBooleanExtra("class_detail", false)) {
				contactListFragment = ClassDetailInfoFragment.newInstance(contactType,
						contactId, contactName, readOnly);
			} else if (intent.getBooleanExtra("class_detail_manager", false)) {
				contactListFragment = ClassDetailManagerFragment.newInstance(contactType,
						contactId, contactName, readOnly);
			} else if (intent.getBooleanExtra("parent_info", false)) {
				contactListFragment = ContactSelectFragment.newInstance(
						contactId, contactName, readOnly);
			} else {
				// With no marker at all the intent falls through to OrganizationInfoFragment, the
				// only choice that receives the dismiss-button flag.
				contactListFragment = OrganizationInfoFragment.newInstance(
						contactType, contactId, contactName, readOnly,
						mayDismiss);
			}
		}

		return contactListFragment;
	}
}
