/*
 * Banner bar that supplies its own background and default icon resources and loads each icon by id
 * through ImageUtils2's Vc loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

public class BannerImageItem extends SocialBannerBar {

    @Override
    protected final int getBannerBackgroundRes() {
        return R.drawable.ico_my_vc_banner;
    }

    @Override
    protected final void loadIcon(ImageView iv, String id, ImageLoadingListener listener) {
        // The listener is handed to the loader unchanged, so the base bar receives the loading
        // callbacks directly.
        ImageUtils2.loadVcImage(iv, id, listener);        
    }

    @Override
    protected final int getDefaultIconRes() {
        return R.drawable.icon_my_vc_default;
    }

}
