/*
 * Opens a person-selection screen in one of two modes chosen by the int select_type extra: 1 gives
 * PersonSelectFragment and any other value gives SelectOrgPersonFragment. Each builder writes that
 * mode together with filter ids, contact id, title, person type and tip title. The chosen fragment
 * receives the whole intent. returnResult sends back the chosen ids plus a class id under
 * contact_id, then finishes.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.PersonSelectFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.SelectOrgPersonFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectOrgPerson extends MFBaseFragmentActivity {

    /**
     * Mode 1 route. No ids are preselected, person_type is fixed at 12, and organization_id is
     * added, which the other builder never writes.
     */
    public static Intent newSelectIntent(Context context,
                                         String[] filterIds,
                                         String contactId,
                                         String displayTitle,
                                         String tipTitle,
                                         String organizationId) {
        Intent intent = new Intent(context, SelectOrgPerson.class);
        intent.putExtra("get_flags", 524288);
        intent.putExtra("selected_ids_in", (String[])null);
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", displayTitle);
        intent.putExtra("person_type", 12);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("tipTitle", tipTitle);
        intent.putExtra("select_type", 1);
        return intent;
    }
    /**
     * Mode 0 route. The caller supplies the preselected ids and the person type, and no
     * organization_id is written.
     */
    public static Intent newSelectIntentByType(Context context,
                                               String[] selectedIds,
                                               String[] filterIds,
                                               String contactId,
                                               String displayTitle,
                                               int contactType,
                                               String tipTitle) {

        Intent intent = new Intent(context, SelectOrgPerson.class);
        intent.putExtra("get_flags", 524288);
        intent.putExtra("selected_ids_in", selectedIds);
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", displayTitle);
        intent.putExtra("person_type", contactType);
        intent.putExtra("tipTitle", tipTitle);
        intent.putExtra("select_type", 0);
        return intent;
    }
    /**
     * The class id is returned under contact_id, the same key the builders use for the incoming
     * contact id.
     */
    public static Intent resultIntent(String[] idsOut, String classId) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", idsOut);
        result.putExtra("contact_id", classId);
        return result;
    }

	public static Fragment createFragment(Intent intent) {
        // Declared as SelectOrgPersonFragment, so PersonSelectFragment must be a subtype of it for
        // the assignment to compile.
        SelectOrgPersonFragment fragment;
        // The default of 0 covers intents without the extra. Any unknown value, for example 5,
        // falls into the same branch as 0.
        switch (intent.getIntExtra("select_type", 0)) {
            case 1:
                fragment = PersonSelectFragment.newInstance(intent);
                break;
            case 0:
            default:
                fragment = SelectOrgPersonFragment.newPersonInstance(intent);
                break;
        }
		return fragment;
	}

    /**
     * Both values go into one result intent. A null classId is stored as a null contact_id.
     */
    public final void returnResult(String[] idsSelected, String classId) {
        this.setResult(RESULT_OK, resultIntent(idsSelected, classId));
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Recreation restores the previous fragment, so none is added here.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
	}
}
