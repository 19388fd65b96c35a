package cn.rallatra.mforce.widget.adapter;

/**
 * Adds icon, type, tag, preview and summary accessors; items stay selectable unless overridden.
 * The row binders (ItemViewBinder, MessageItemBinder) read a row only through these; a value a
 * helper does not give is null or 0, and the row shows nothing for it.
 */
public abstract class ItemHelper<T> extends ListItemHelper<T> {

	/** The icon's address, or null for the row's own icon. */
	public String getIcon(T cursor) {
		return null;
	}

	public abstract int getItemType(T cursor);

	/** The item's group key. */
	public String getTag(T cursor) {
		return null;
	}
	
	public abstract String getPreview(T cursor);

	public abstract String getTitle();

	public String getSummary(T cursor) {
		return null;
	}

	public boolean isSelectable() {
		return true;
	}

	/** The row's title line, e.g. the sender's name. */
	public String getItemTitle(T cursor) {
		return null;
	}

	/** The row's time in milliseconds, 0 for none. */
	public long getItemTime(T cursor) {
		return 0L;
	}

	/** Rows are told apart by their time. */
	@Override
	public long getItemId(T cursor) {
		return getItemTime(cursor);
	}

	public int getUnreadCount(T cursor) {
		return 0;
	}

	/** How the badge counts: 1 shows a dot for any unread, 2 a dot unless the item itself is new. */
	public int getGroupRule(T cursor) {
		return 0;
	}

	/** The state line's text; null leaves it blank. */
	public String getStateText(T cursor) {
		return null;
	}

	/** Who answered last, shown as "replied by". */
	public String getReplyBy(T cursor) {
		return null;
	}

	/** The server named with the replier, or null. */
	public String getServerName() {
		return null;
	}

	/** The preview is JSON to format, not plain text. */
	public boolean isFormattedPreview() {
		return true;
	}
}
