package cn.rallatra.mforce.ui;

/**
 * Display fields for one contact. The setters are package-private, so only the loader fills them,
 * and reloads update entries in place.
 */
public final class ContactInfo2 {
	private String name;
	private String avatar;
	private int type;
	
	public final String getName() {
		return name;
	}

	final void setType(int type) {
		this.type = type;
	}

	final void setName(String name) {
		this.name = name;
	}

	public final String getAvatar() {
		return avatar;
	}

	final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final int getType() {
		return type;
	}

}
