package cn.rallatra.android.framework.ui.section;

/**
 * Gives a section's title from its first item, that item's sort key and the section key; null
 * for a section shown without a title.
 */
public interface SectionTitleProvider<T>
{

    String getSectionTitle(T item, String sortKey, String sectionKey);
}
