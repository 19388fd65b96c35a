package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ItemViewHolder;

/**
 * The holder class used for {@link BaseItemAdapter}
 *
 */
public final class ListItemHolder extends ItemViewHolder {

}
