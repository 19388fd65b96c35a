package cn.rallatra.mforce.ui;

import cn.ixdevan.sxyf.R;

/**
 * Tells the user, once, how the teachers' video page (919191) shares what he posts there.
 */
public class ShareVCInfo extends ShareHsInfo {

    @Override
    protected String getShownKey() {
        return "share_vc_info_shown";
    }

    @Override
    protected int getInfoText() {
        return R.string.share_vc_info;
    }
}
