/*
 * JSON holder for a set of class selections, each a SelectClassItem with a class id and member
 * ids, converted with the shared Gson from JsonUtils. fromJson2 logs any parse failure and returns
 * null; the output of toJson4 is what fromJson2 reads back.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;

public class SelectClassInfo {
	private ArrayList<SelectClassItem> classes;

	public static SelectClassInfo fromJson2(String json) {
		SelectClassInfo ret = null;
		try {
			ret = JsonUtils.getGson().fromJson(json, SelectClassInfo.class);
		} catch (Exception ex) {
			Logger.error("SelectClassInfo", "fromJson error", ex);
			ret = null;
		}
		return ret;
	}

	public String toJson4() {
		return JsonUtils.getGson().toJson(this, SelectClassInfo.class);
	}


	/**
	 * Get the classes.
	 *
	 * @return The all classes.
	 */
	public ArrayList<SelectClassItem> getClasses() {
		return classes;
	}

	/**
	 * Set the classes.
	 *
	 * @param classes the classes to set
	 */
	public void setClasses(ArrayList<SelectClassItem> classes) {
		this.classes = classes;
	}
}
