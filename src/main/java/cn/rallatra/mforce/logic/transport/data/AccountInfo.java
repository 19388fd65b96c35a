package cn.rallatra.mforce.logic.transport.data;

public final class AccountInfo {
	private String serverInfo;
	private int port;
	private String userName;
	private String passWord;

	public final String getServerInfo() {
		return this.serverInfo;
	}

	public final int getPort() {
		return this.port;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final String getPassWord() {
		return this.passWord;
	}
}
