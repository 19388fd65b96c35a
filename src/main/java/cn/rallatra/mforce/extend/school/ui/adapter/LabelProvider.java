package cn.rallatra.mforce.extend.school.ui.adapter;

/**
 * The texts a rank row shows for its item, and whether the row stands out.
 */
public interface LabelProvider {

    String getLabel(Object data);

    String getSubLabel(Object data);

    boolean isHighlighted(Object data);
}
