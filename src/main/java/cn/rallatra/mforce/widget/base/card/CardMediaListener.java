package cn.rallatra.mforce.widget.base.card;

/**
 * Told of a tap on a media cell: the cell's item type and its record.
 */
public interface CardMediaListener {

    /**
     * @return true when the tap was handled
     */
    boolean onMediaClick(int type, Object item);
}
