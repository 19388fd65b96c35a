/*
 * Value object for one row of the growth-type picker: a display title, an icon resource, the type
 * string returned as the selection, and the fragment that created the item.
 */
package cn.rallatra.mforce.ui.fragment;

public final class GrowTypeItem {
	
	private String title;
	
	private String type;
	private int iconRes;
	
	final GrowTypeFragment owner;
	
	public GrowTypeItem(GrowTypeFragment owner) {
		this.owner = owner;
	}
	
    public String getTitle() {
		return title;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
