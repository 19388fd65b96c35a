package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AddPersonFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Adds people to an organisation or class: a new teacher or student, local contacts, or (when
 * selectExisting is set) people already in the contacts. Finishes with RESULT_OK once someone was
 * added. The extras are the ones AddPersonFragment and the screens it opens read.
 */
public class AddPersonInto extends MFBaseFragmentActivity {

    /**
     * @param canChooseOrg the organisation may be picked on the way (none is given)
     * @param fromClass    the people go into a class
     * @param memberIds    the people already in it, left out of the choices
     */
    public static Intent newIntent(Context context, String organizationId, String organizationName,
            boolean selectExisting, boolean canChooseOrg, boolean fromClass,
            ArrayList<String> memberIds) {
        return new Intent(context, AddPersonInto.class).putExtra("organization_id", organizationId)
                .putExtra("organization_name", organizationName)
                .putExtra("select_existing", selectExisting).putExtra("can_choose_org", canChooseOrg)
                .putExtra("from_class", fromClass).putStringArrayListExtra("member_ids", memberIds);
    }

    /** Pupils for the class (its page's Students grid): a new student, or local contacts. */
    public static Intent newIntent(Context context, String classId, String className,
            ArrayList<String> memberIds) {
        return newStudentIntent(context, classId, className, memberIds);
    }

    /**
     * Parents for the class (its page's Parents grid): a new parent of one of its pupils, who
     * belongs to that pupil.
     */
    public static Intent newSelectIntent(Context context, String classId, String className,
            boolean selectExisting, boolean canChooseOrg, boolean fromClass, ArrayList<String> memberIds) {
        return newIntent(context, classId, className, selectExisting, canChooseOrg, fromClass, memberIds)
                .putExtra("person_type", 13);
    }

    /** A new teacher, whose organisation is picked on the way. */
    public static Intent newIntent(Context context) {
        return newIntent(context, "", "", false, true, false, null);
    }

    /** A new student of the class. */
    public static Intent newStudentIntent(Context context, String classId, String className,
            ArrayList<String> memberIds) {
        return newIntent(context, classId, className, false, false, true, memberIds)
                .putExtra("person_type", 12);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AddPersonFragment.newInstance(getIntent())).commit();
        }
    }
}
