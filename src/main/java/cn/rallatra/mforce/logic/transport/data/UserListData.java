package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

final class UserListData {
    private List<UserInfo2> users;

    private UserListData() {
    }

    public final List<UserInfo2> getUsers() {
        return this.users;
    }
}
