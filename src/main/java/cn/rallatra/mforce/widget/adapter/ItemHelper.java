package cn.rallatra.mforce.widget.adapter;

/**
 * Adds icon, type, tag, preview and summary accessors; items stay selectable unless overridden.
 */
public abstract class ItemHelper<T> extends ListItemHelper<T> {

	public abstract String getIcon(T cursor);

	public abstract int getItemType(T cursor);

	public abstract String getTag(T cursor);
	
	public abstract String getPreview(T cursor);

	public abstract String getTitle();

	public abstract String getSummary(T cursor);

	public boolean isSelectable() {
		return true;
	}
}
