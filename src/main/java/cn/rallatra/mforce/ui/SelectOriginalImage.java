package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.OriginalImageFragment;
import cn.ixdevan.sxyf.R;

/**
 * Shows a picked picture before it is sent, with the choice to send the original: gives back
 * "imagePath" (the original or a reduced copy) and "hasOriginal" (see OriginalImageFragment).
 */
public class SelectOriginalImage extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, String imagePath) {
        return new Intent(context, SelectOriginalImage.class).putExtra("imagePath", imagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, OriginalImageFragment.newInstance(getIntent())).commit();
        }
    }
}
