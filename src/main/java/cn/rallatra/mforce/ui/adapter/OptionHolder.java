/*
 * Holds the views of a row with an option bar, reply list, liked-person grid, avatar, body and
 * time, tied to its FootListAdapter. The package constructor ignores its byte argument.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.NewOptionBar;
import cn.rallatra.mforce.ui.view.ReplyListView;

final class OptionHolder {
    NewOptionBar optionBar;
    ReplyListView replyList;
    LikedPersonGrid likedGrid;
    ImageView avatarView;
    View bodyView;
    TextView timeView;
    final FootListAdapter owner;

    private OptionHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    OptionHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
