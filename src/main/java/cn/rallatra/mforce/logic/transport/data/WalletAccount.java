package cn.rallatra.mforce.logic.transport.data;

public final class WalletAccount {
	private String id;
	private String userId;
	private double balance;
	private String status;
	
	private double frozenBalances;
	private double rechargeBalance;
	private double freeBalance;
	
	
	public final double getBalance() {
		return this.balance;
	}
}
