package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;

/**
 * The holder class used for {@link BaseItemAdapter}
 *
 */
public final class ListItemHolder extends EventItemViewHolder {

}
