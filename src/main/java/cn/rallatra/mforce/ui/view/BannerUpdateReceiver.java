/*
 * Asks a BannerView to show itself when a broadcast arrives, posting a BannerShowTask to the
 * view's queue only while the banner is not visible.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.IntentReceiverBase;

final class BannerUpdateReceiver extends IntentReceiverBase
{
    final BannerView banner;

    private BannerUpdateReceiver(BannerView banner)
    {
        this.banner = banner;
    }

    /**
     * Package-level entry point that delegates to the private constructor; the byte argument is
     * not stored.
     */
    BannerUpdateReceiver(BannerView banner, byte unused)
    {
        this(banner);
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        "cn.ixdevan.sxyf.action.BANNER_UPDATED".equals(intent.getAction());

        // A banner that is already visible gets no task.
        if (banner.getVisibility() != View.VISIBLE)
        {
            banner.post(new BannerShowTask(this));
        }
    }
}
