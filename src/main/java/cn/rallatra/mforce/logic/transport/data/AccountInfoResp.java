package cn.rallatra.mforce.logic.transport.data;

public class AccountInfoResp extends BaseResp {
    private AccountInfo accountInfo;

    public final AccountInfo getAccountInfo() {
        return this.accountInfo;
    }
}
