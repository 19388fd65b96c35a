package cn.rallatra.mforce.logic.transport.data;

public class UserAppResp extends BaseResp {
    private UserApp userApp;

    public final UserApp getUserApp() {
        return this.userApp;
    }
}
