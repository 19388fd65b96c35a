package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class UserListResp extends BaseResp {
    private UserListData userData;

    public final List<UserInfo2> getUsers() {
        List<UserInfo2> users = null;

        if (this.userData != null)
            users = this.userData.getUsers();
        return users;
    }
}
