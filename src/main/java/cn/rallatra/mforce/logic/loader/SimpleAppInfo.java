package cn.rallatra.mforce.logic.loader;

import java.io.Serializable;

/**
 * The few fields of an app (a row of the app table) that the app grids show: name, description,
 * logo, sort position and show rule.
 */
public class SimpleAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private String logo;
	private String showRule;
	private int sort;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/** The app's logo, shown as the item's avatar. */
	public String getAvatar() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setShowRule(String showRule) {
		this.showRule = showRule;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
