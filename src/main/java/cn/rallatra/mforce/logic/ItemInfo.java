/*
 * Plain data holder for one item: a summary, a title, a subtitle and an ItemsSection payload. Each
 * is set and read through its own accessor, with no checks and no derived values.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.ItemsSection;

public final class ItemInfo {
	private String summary;
	private ItemsSection payload;
	private String title;
	private String subtitle;

	public String getSummary() {
		return summary;
	}
	public void setPayload(ItemsSection payload) {
		this.payload = payload;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public ItemsSection getPayload() {
		return payload;
	}
}
