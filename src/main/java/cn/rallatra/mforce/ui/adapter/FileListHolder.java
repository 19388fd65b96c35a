package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;

/**
 * The views of the file or link list of a post in a feed row (FootListAdapter).
 */
final class FileListHolder {
    FootFileMediaListView list;
    final FootListAdapter owner;

    private FileListHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    FileListHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
