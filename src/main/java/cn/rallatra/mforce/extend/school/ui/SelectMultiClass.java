/*
 * Opens a multiple-choice screen for classes. A builder packs the preselected ids and options, and
 * onCreate gives the whole intent to SelectMultiFragment. returnResult sends the chosen ids back
 * under selected_ids_out with RESULT_OK and closes the activity.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectMultiFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectMultiClass extends MFBaseFragmentActivity {

    /**
     * The two builders differ only in their get_flags value and in whether a title extra is set.
     * Both write filter_ids as null and exclude_my_self as false.
     */
    public static Intent newSelectIntent(Context context,
                                         String[] idsIn) {
        Intent intent = new Intent(context, SelectMultiClass.class);
        intent.putExtra("selected_ids_in", idsIn);
        intent.putExtra("filter_ids", (String[]) null);
        intent.putExtra("exclude_my_self", false);
        int flags = 524802;
        intent.putExtra("get_flags", flags);
        return intent;
    }
    public static Intent newSelectIntentWithTitle(Context context,
                                                  String[] idsIn,
                                                  String title) {
        Intent intent = new Intent(context, SelectMultiClass.class);
        intent.putExtra("selected_ids_in", idsIn);
        intent.putExtra("filter_ids", (String[]) null);
        intent.putExtra("exclude_my_self", false);
        intent.putExtra("title", title);

        int flags = 524800;
        intent.putExtra("get_flags", flags);
        return intent;
    }

    /**
     * Public and static, so the result layout is defined in one place; returnResult builds its
     * reply through it.
     */
    public static Intent resultIntent(String[] idsOut) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", idsOut);
        return result;
    }

    public static Fragment createFragment(Intent intent) {
        return SelectMultiFragment.newInstance(intent);
    }

    /**
     * Sets RESULT_OK and finishes in one step, so the calling activity receives the ids in
     * onActivityResult.
     */
    public final void returnResult(String[] idsSelected) {
        this.setResult(RESULT_OK, resultIntent(idsSelected));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Skipped on recreation because the fragment manager restores the earlier fragment.
        if (savedInstanceState != null) {
            return;
        }
        // Calls the factory directly rather than through createFragment; both produce the same
        // fragment.
        Fragment fragment = SelectMultiFragment.newInstance(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
