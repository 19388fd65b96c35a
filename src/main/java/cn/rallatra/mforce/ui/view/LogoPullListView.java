package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The pull list of MFPullView: pulled down, it uncovers the logo that MFPullView lays beneath
 * it; the logo fades in as the pull goes deeper.
 */
final class LogoPullListView extends PullListView {

    private final MFPullView owner;
    private ImageView logoView;

    LogoPullListView(MFPullView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    void setLogoView(ImageView logoView) {
        this.logoView = logoView;
    }

    @Override
    protected void scrollToOffset(int value) {
        super.scrollToOffset(value);
        if (logoView != null && value <= 0 && owner.getHeight() > 0) {
            logoView.setAlpha(Math.min(1f, -value * 4f / owner.getHeight()));
        }
    }
}
