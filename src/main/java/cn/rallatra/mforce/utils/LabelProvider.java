/*
 * Gives an item's display label and its key.
 */
package cn.rallatra.mforce.utils;

public interface LabelProvider
{

    public abstract String getLabel();

    public abstract String getKey();
}
