/*
 * Shows SelectOrgFragment for one related person, whose data travels between screens as a JSON
 * string. newSelfOrgIntent serializes the RelatedPerson with toJson into person_info, and
 * createFragment passes that string to the fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectOrgFragment;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SetSelfOrganization extends MFBaseFragmentActivity {

    /**
     * relatedPerson must not be null, since toJson is called on it directly.
     */
    public static Intent newSelfOrgIntent(Context context, RelatedPerson relatedPerson) {
        Intent i = new Intent(context, SetSelfOrganization.class);
        i.putExtra("person_info", relatedPerson.toJson());
        return i;
    }

    /**
     * Returns the concrete SelectOrgFragment type, which onCreate uses without a cast. The
     * argument is null if the intent lacks person_info.
     */
    public static SelectOrgFragment createFragment(Intent intent) {
        return SelectOrgFragment.newInstance(intent.getStringExtra("person_info"));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Recreation restores the earlier fragment, so none is added.
        if (savedInstanceState != null) {
            return;
        }
        SelectOrgFragment fragment = createFragment(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
	}
}
