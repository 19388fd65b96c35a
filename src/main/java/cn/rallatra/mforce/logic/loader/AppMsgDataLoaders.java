package cn.rallatra.mforce.logic.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The show configuration of the apps, as the app loaders build it from the app table and the app
 * grids read it.
 */
public final class AppMsgDataLoaders {

	private AppMsgDataLoaders() {
	}

	/**
	 * Which apps show where: the apps by id, every id in sort order, and the ids listed under each
	 * display mode (the grids read "14", "12", "13", "11" ...).
	 */
	public static class AppIndexShowCfg implements Serializable {

		private static final long serialVersionUID = 1L;

		private HashMap<String, SimpleAppInfo> simpleAppInfos;
		private ArrayList<String> allAppIds;
		private final HashMap<String, ArrayList<String>> displayModeToAppIds = new HashMap<String, ArrayList<String>>();

		public HashMap<String, SimpleAppInfo> getSimpleAppInfos() {
			return simpleAppInfos;
		}

		public void setSimpleAppInfos(HashMap<String, SimpleAppInfo> simpleAppInfos) {
			this.simpleAppInfos = simpleAppInfos;
		}

		/**
		 * @return the app with this id, or null when the configuration doesn't hold it
		 */
		public SimpleAppInfo getSimpleAppInfo(String appId) {
			return simpleAppInfos == null ? null : simpleAppInfos.get(appId);
		}

		public ArrayList<String> getAllAppIds() {
			return allAppIds;
		}

		public void setAllAppIds(ArrayList<String> allAppIds) {
			this.allAppIds = allAppIds;
		}

		public HashMap<String, ArrayList<String>> getDisplayModeToAppIds() {
			return displayModeToAppIds;
		}

		/**
		 * Lists the app under a display mode once, after the ids already there.
		 */
		void addToDisplayMode(String displayMode, String appId) {
			ArrayList<String> ids = displayModeToAppIds.get(displayMode);
			if (ids == null) {
				ids = new ArrayList<String>();
				displayModeToAppIds.put(displayMode, ids);
			}
			if (!ids.contains(appId)) {
				ids.add(appId);
			}
		}
	}

	/**
	 * Lists the app under each display mode that its show rule names: the rule is a list of
	 * display modes separated by commas (e.g. "14,12"). An empty rule lists it nowhere.
	 */
	public static void applyShowRule(AppIndexShowCfg cfg, String appId, String showRule) {
		if (showRule == null) {
			return;
		}
		for (String mode : showRule.split(",")) {
			mode = mode.trim();
			if (mode.length() > 0) {
				cfg.addToDisplayMode(mode, appId);
			}
		}
	}
}
