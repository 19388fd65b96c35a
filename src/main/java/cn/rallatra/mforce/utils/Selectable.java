/*
 * Single-method interface for handling a back press and returning a boolean.
 */
package cn.rallatra.mforce.utils;

public interface Selectable
{

    public abstract boolean onBackPressed();
}
