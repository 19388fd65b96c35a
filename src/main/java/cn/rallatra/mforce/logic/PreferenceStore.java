/*
 * Reads and writes app state in the shared preferences file "default", opened in multi-process
 * mode. That state covers the current app and contact ids, the last contact user id, the user
 * guide version, the illegal-status reset flags and the result of the last version check. Instance
 * methods use the prefs object opened in the constructor, while the static helpers open the same
 * file from any Context. Most writes go through PrefsUtil.apply, but saveNewVersionInfo uses
 * commit. Getters return fixed defaults when a key is missing.
 */
package cn.rallatra.mforce.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.rallatra.android.framework.util.PrefsUtil;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Date;

@SuppressLint("CommitPrefEdits")
public final class PreferenceStore extends ContextHolder {
	/**
	 * Opened once in the constructor and shared by every instance method.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Each call returns a new editor, and its changes take effect only once applied or committed.
	 */
	private SharedPreferences.Editor edit2() {

		return prefs.edit();
	}
	
	public void setLastContactsUserId(String id) {
		PrefsUtil.apply(edit2().putString("get_contacts_last_user_id", id));
	}
	
	public void setAppIconsToClear(String ids) {
		PrefsUtil.apply(edit2().putString("app_icons_to_clear", ids));
	}
	
	public void setCurrentAppAndContact(String contactId, String appId) {
		// Both ids are written in one edit. Note the argument order: the contact id comes first
		// and the app id second.
		PrefsUtil.apply(edit2().putString("current_app_id", appId).putString("current_contact_id", contactId));
	}
	
    @SuppressWarnings("deprecation")
	public   static void clearIllegalStatusIFlag(Context ctx) {
        // Sets the i flag back to false, undoing that half of resetIllegalStatusFlags.
        PrefsUtil.apply(ctx.getSharedPreferences("default", Context.MODE_MULTI_PROCESS).edit().putBoolean("i_illegal_status_have_reset", false));
    }
    
    @SuppressWarnings("deprecation")
    public static void clearIllegalStatusAFlag(Context ctx) {
        PrefsUtil.apply(ctx.getSharedPreferences("default", Context.MODE_MULTI_PROCESS).edit().putBoolean("a_illegal_status_have_reset", false));
    }
    
    @SuppressWarnings("deprecation")
    public static int getCurrentVersionCode(Context ctx) {
    	// No method in this class writes curr_version_code, and the read gives 0 when it is
    	// absent.
    	return ctx.getSharedPreferences("default", Context.MODE_MULTI_PROCESS).getInt("curr_version_code", 0);
    }
    
	@SuppressWarnings("deprecation")
	public PreferenceStore(Context ctx) {
		super(ctx);
		prefs = ctx.getSharedPreferences("default", Context.MODE_MULTI_PROCESS);
	}

	public void updateLastCheckTime() {
		SharedPreferences.Editor editor = edit2();
		// Stored as text by DateUtils.format and read back through DateUtils.parse in
		// getVersionLastCheckTime.
		PrefsUtil.apply(editor.putString("version_last_check_time", DateUtils.format(new Date())));
	}

	public void saveNewVersionInfo(VersionInfo vi) {
		SharedPreferences.Editor state = edit2();
		// The check time is written in the same editor as the new version's details, so one commit
		// stores them all.
		state.putString("version_last_check_time", DateUtils.format(new Date()));

		state.putInt("version_code_new", vi.getBuildCount());
		state.putString("version_name_new", vi.getCurrentVersion());
		state.putString("version_desc_new", vi.getVersionDesc());
		state.putString("version_url_new", vi.getDownloadUri());
		state.putLong("version_size_new", vi.getFileSize());
		state.putInt("version_status_new", vi.getStatus());

		// commit writes synchronously, unlike the apply used elsewhere, so the values are stored
		// before the method returns.
		state.commit();
	}
	
	public String getCurrentAppId() {
		// Returns an empty string, not null, when no app id is stored.
		return prefs.getString("current_app_id", "");
	}
	
	public String getCurrentContactId() {
		return prefs.getString("current_contact_id", "");
	}
	
	public void clearCurrentIds() {
		PrefsUtil.apply(edit2().remove("current_app_id").remove("current_contact_id"));
	}
	
	public int getUserGuideVersion() {
		return prefs.getInt("user_guide_version", 0);
	}
	
	public void setUserGuideVersion() {
		// Always stores 6; getUserGuideVersion returns 0 until this has run.
		PrefsUtil.apply(edit2().putInt("user_guide_version", 6));
	}

	public Date getVersionLastCheckTime() {
		String value = prefs.getString("version_last_check_time", "");

		// A missing or empty value gives null without calling DateUtils.parse.
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return DateUtils.parse(value);
	}

	public int getVersionCheckCycle() {
		// No method here writes version_check_cycle, so the read gives 1 unless another writer set
		// it.
		return prefs.getInt("version_check_cycle", 1);
	}

	public int getVersionCodeNew() {
		return prefs.getInt("version_code_new", 0);
	}

	public int getVersionStatusNew() {
		return prefs.getInt("version_status_new", 1);
	}

	public long getVersionSizeNew() {
		return prefs.getLong("version_size_new", 0);
	}

	public VersionInfo getVersionInfo() {
		// Rebuilds a VersionInfo from the keys saveNewVersionInfo writes. Before any save it holds
		// code 0, empty strings, size 0 and status 1.
		VersionInfo info = new VersionInfo();
		info.setBuildCount(getVersionCodeNew());
		info.setCurrentVersion(prefs.getString("version_name_new", ""));
		info.setDownloadUri(prefs.getString("version_url_new", ""));
		info.setFileSize(getVersionSizeNew());
		info.setStatus(getVersionStatusNew());
		info.setVersionDesc(prefs.getString("version_desc_new", ""));

		return info;
	}
	
	public void resetIllegalStatusFlags() {
		// Sets both flags to true in one edit, and each static clear method sets one of them back
		// to false.
		PrefsUtil.apply(prefs.edit().putBoolean("i_illegal_status_have_reset", true).putBoolean("a_illegal_status_have_reset", true));
	}
	
	public boolean isIllegalStatusIReset() {
		return prefs.getBoolean("i_illegal_status_have_reset", false);
	}
	
	public boolean isIllegalStatusAReset() {
		return prefs.getBoolean("a_illegal_status_have_reset", false);
	}
}
