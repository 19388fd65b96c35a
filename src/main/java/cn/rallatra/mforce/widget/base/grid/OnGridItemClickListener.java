package cn.rallatra.mforce.widget.base.grid;

/**
 * Told which item of a grid was tapped.
 */
public interface OnGridItemClickListener {

    void onItemClick(int position);
}
