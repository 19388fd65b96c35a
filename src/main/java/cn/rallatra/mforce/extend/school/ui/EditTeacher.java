/*
 * Opens a teacher editing screen. newIntent packs a RelatedPerson as JSON, together with its
 * organisation id and name, into the extras. onCreate hands the whole intent to
 * TeacherInfoEditFragment inside content_frame, and back presses go to
 * ViewUtils.interceptBackPressed first.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.TeacherInfoEditFragment;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class EditTeacher extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context, RelatedPerson relatedPerson) {
        // With no person there is nothing to edit, so the method returns null instead of an
        // intent, and callers must check before starting it.
        if (relatedPerson == null) {
            return null;
        }
        Intent intent = new Intent(context, EditTeacher.class);
        Bundle bundle = new Bundle();
        bundle.putString("person_info", relatedPerson.toJson());
        // The organisation id travels as a string converted with String.valueOf, alongside the
        // name, which is stored as it comes.
        bundle.putString("organization_id", String.valueOf(relatedPerson.getOrgId()));
        bundle.putString("organization_name", relatedPerson.getOrgName());
        bundle.putBoolean("can_choose_org", true);
        intent.putExtras(bundle);
        return intent;
    }

    public static TeacherInfoEditFragment createFragment(Intent intent) {
        return TeacherInfoEditFragment.newInstance(intent);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, TeacherInfoEditFragment.newInstance(getIntent())).commit();
    }
}
