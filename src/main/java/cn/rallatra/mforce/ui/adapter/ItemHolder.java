package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewStub;

/**
 * A feed row (FootListAdapter): one ViewStub per optional section, and the view each stub gave
 * once inflated (null until then).
 */
public class ItemHolder {
    ViewStub tagStub, heightStub, contentStub, positionStub, flowerStub, encourageStub, mediaStub,
            praiseStub, urlStub, fileStub, userInfoStub;
    View sendFailView;
    View tagView, heightView, contentView, positionView, flowerView, encourageView, mediaView,
            praiseView, urlView, fileView, userInfoView;
    final FootListAdapter owner;

    ItemHolder(FootListAdapter owner) {
        this.owner = owner;
    }
}
