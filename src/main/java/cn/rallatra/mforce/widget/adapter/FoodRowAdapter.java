/*
 * Item helper for FoodListAdapter that reports its rows as not enabled.
 */
package cn.rallatra.mforce.widget.adapter;

final class FoodRowAdapter extends ItemDataAdapter {

    final FoodListAdapter owner;

    FoodRowAdapter(FoodListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isItemEnabled() {
        return false;
    }
}
