/*
 * Background thread that runs one experience login through the owner's helper. It passes the
 * fields it was built with and a response listener tied to the owner.
 */
package cn.rallatra.mforce.logic;

final class ExperienceLoginThread extends Thread {
	final LoginProcess owner;
	final LoginCallback callback;
	final String account;
	final String deviceId;
	final String password;
	final long expireTime;
	final String extra;

	ExperienceLoginThread(LoginProcess loginProcess, String account, String deviceId, String password, long expireTime, String extra) {
		this.owner = loginProcess;
		this.account = account;
		this.deviceId = deviceId;
		this.password = password;
		this.expireTime = expireTime;
		this.extra = extra;
		// No callback is taken here, so the listener skips its callback step.
		this.callback = null;
	}

	@Override
	public final void run() {
		this.owner.helper.experienceLogin(
				this.account, this.deviceId, this.password, this.expireTime, this.extra,
				new LoginResponseListener(this.owner, this.callback));
	}
}
