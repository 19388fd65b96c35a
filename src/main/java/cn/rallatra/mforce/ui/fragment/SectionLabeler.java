/*
 * Turns a section header into the text shown for it.
 */
package cn.rallatra.mforce.ui.fragment;

public interface SectionLabeler<T> {
    String getLabel(T item);
}
