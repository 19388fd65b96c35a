package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class MessageRecipients {
    private List<ContactItem> toUsers;

    public final List<ContactItem> getToUsers() {
        return this.toUsers;
    }
}
