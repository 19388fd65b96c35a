package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * Body of a contact request: the user accounts it is about.
 */
public class ContactUserList extends BaseEntity {

    public List<ContactUserRef> users;
}
