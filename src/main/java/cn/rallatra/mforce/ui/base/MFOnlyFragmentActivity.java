package cn.rallatra.mforce.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ixdevan.sxyf.R;

/**
 * A screen that shows one fragment, made by createFragment, in R.id.content_frame. After a
 * restart the fragment manager restores the fragment instead.
 */
public abstract class MFOnlyFragmentActivity extends MFBaseFragmentActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment()).commit();
        }
    }
}
