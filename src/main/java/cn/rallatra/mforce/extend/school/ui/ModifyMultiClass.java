/*
 * Hosts a SelectionSubmitFragment built by newInstance3 from the launching intent, and has no
 * newIntent, so callers fill the extras themselves. onCreate skips placing the fragment when a
 * saved-state bundle shows it is being restored.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectionSubmitFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ModifyMultiClass extends MFBaseFragmentActivity {

    public static SelectionSubmitFragment createFragment(Intent intent) {
        return SelectionSubmitFragment.newInstance3(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SelectionSubmitFragment.newInstance3(getIntent())).commit();
    }
}
