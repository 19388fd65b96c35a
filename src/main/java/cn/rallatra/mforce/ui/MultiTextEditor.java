/*
 * Hosts a single text-editing fragment chosen from launch extras. The static factories write a
 * title, single and multi text, and optionally node and property ids into an Intent.
 * createFragment reads the same keys back and picks a node-bound fragment when a node id is
 * present, otherwise a plain text fragment. onCreate places that fragment in the content frame
 * only on a first launch.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.NodeTextFragment;
import cn.rallatra.mforce.ui.fragment.TextFragment;
import cn.ixdevan.sxyf.R;

public class MultiTextEditor extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String title, String singleText, String multiText) {
        return new Intent(context, MultiTextEditor.class)
                .putExtra("title", title)
                .putExtra("single_text", singleText)
                .putExtra("multi_text", multiText);
    }

    public static Intent createIntentWithIds(Context context, String title, String singleText,
            String multiText, String nodeId, String propertyId) {
        return new Intent(context, MultiTextEditor.class)
                .putExtra("title", title)
                .putExtra("single_text", singleText)
                .putExtra("multi_text", multiText)
                .putExtra("nodeId", nodeId)
                .putExtra("property_id", propertyId);
    }

    public static Fragment createFragment(Intent intent) {
        String title = intent.getStringExtra("title");
        String singleText = intent.getStringExtra("single_text");
        String multiText = intent.getStringExtra("multi_text");
        // The choice rests on whether the nodeId key is present, not on its value, so
        // createIntentWithIds called with a null nodeId still takes this branch.
        if (intent.hasExtra("nodeId")) {
            String nodeId = intent.getStringExtra("nodeId");
            String propertyId = null;
            if (intent.hasExtra("property_id")) {
                propertyId = intent.getStringExtra("property_id");
            }
            return NodeTextFragment.newInstance(nodeId, propertyId, title, singleText, multiText);
        } else {
            return TextFragment.newInstance(title, singleText, multiText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // On recreation the fragment manager restores the existing fragment, so returning here
        // keeps it from being replaced by a fresh one built from the intent.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }
}
