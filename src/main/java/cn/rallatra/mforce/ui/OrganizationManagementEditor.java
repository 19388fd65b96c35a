/*
 * Editing screen whose fragment is chosen from launch extras. Each factory writes a type code, and
 * sometimes an area flag, along with a title, text, hint, length or organization id.
 * createFragment reads them back and returns the matching EditorFragment, and onCreate installs it
 * only on a first launch. The keys and codes the factories write must match those tested in
 * createFragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.TextInputFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AreaTextFragment;
import cn.rallatra.mforce.ui.fragment.EditorFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationIdFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationTextFragment;
import cn.ixdevan.sxyf.R;

public class OrganizationManagementEditor extends MFBaseFragmentActivity {
    public static Intent createLongTextIntent(Context context, String title) {
        // Example: this is built on the base intent, so type is 0 and text is null; createFragment
        // then falls through to the default EditorFragment with an input length of 400 instead of
        // 32.
        Intent result = createTextIntent(context, title, null, R.string.select_product_empty_err);
        result.putExtra("input_length", 400);
        return result;
    }

    /**
     * Type 3 leads to TextInputFragment with the hint and an empty-text toast.
     */
    public static Intent createHintIntent(Context context, String title, String hint) {
        return createBaseIntent(context, title)
                .putExtra("type", 3)
                .putExtra("text", (String)null)
                .putExtra("hint", hint)
                .putExtra("empty_text_toast_res_id", R.string.add_grade_err_empty);
    }

    /**
     * Keeps type 0 from createBaseIntent, so the fragment is the default EditorFragment with the
     * default length of 32.
     */
    public static Intent createTextIntent(Context context, String title, String text, int emptyTextToastResId) {
        return createBaseIntent(context, title).putExtra("text", text)
                .putExtra("empty_text_toast_res_id", emptyTextToastResId);
    }

    public static Intent createOrganizationIntent(Context context, String organizationId, String title, boolean local) {
        return (new Intent(context, OrganizationManagementEditor.class))
                .putExtra("type", 2)
                .putExtra("organization_id", organizationId)
                .putExtra("text", title)
                .putExtra("get_result", local);
    }

    public static EditorFragment createFragment(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");

        EditorFragment fragment;
        // Defaults to 32 when input_length is absent; only the final else branch uses it.
        int inputLength = intent.getIntExtra("input_length", 32);
        // The area flag is tested before the type, so createAreaIntent, which also sets type 2,
        // yields AreaTextFragment rather than OrganizationIdFragment.
        if (intent.getBooleanExtra("area", false)) {
            fragment = AreaTextFragment.newInstance(intent.getStringExtra("organization_id"), text, intent.getBooleanExtra("get_result", false));
        } else if (type == 1) {
            fragment = OrganizationTextFragment.newInstance(text);
        } else if (type == 5) {
            fragment = OrganizationTextFragment.newInstance(title, text, 1, intent.getStringExtra("hint"), true);
        } else if (type == 4) {
            fragment = OrganizationTextFragment.newInstance(title, text, 2, intent.getStringExtra("hint"), true);
        } else if (type == 2) {
            fragment = OrganizationIdFragment.newInstance(intent.getStringExtra("organization_id"), text, intent.getBooleanExtra("get_result", false));
        } else if (type == 3) {
            // Here and in the default branch, a missing toast resource id becomes 0.
            int emptyTextToastResId = intent.getIntExtra("empty_text_toast_res_id", 0);
            fragment = TextInputFragment.newInstance(title, text, intent.getStringExtra("hint"), emptyTextToastResId);
        } else {
            fragment = EditorFragment.newInstance(title, text, intent.getIntExtra("empty_text_toast_res_id", 0), inputLength);
        }

        return fragment;
    }

    /**
     * Sets type 0 and the title; callers add the text and any other extras.
     */
    private static Intent createBaseIntent(Context context, String title) {
        return new Intent(context, OrganizationManagementEditor.class)
                .putExtra("type", 0)
                .putExtra("title", title);
    }

    public static Intent createAreaIntent(Context context, String organizationId, String title, boolean local) {
        return (new Intent(context, OrganizationManagementEditor.class))
                .putExtra("area", true)
                .putExtra("type", 2)
                .putExtra("organization_id", organizationId)
                .putExtra("text", title)
                .putExtra("get_result", local);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Skipped after recreation so the restored fragment is not replaced.
        if (savedInstanceState != null) {
            return;
        }
        EditorFragment editorFragment = createFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, editorFragment).commit();
    }
}
