package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * A pick-up card: who may collect a student (name, relation, mobile, avatar), the card's code and
 * when it is valid, and who authorised it. It travels as JSON between screens.
 */
public class CardData extends BaseEntity {

    private int type;
    private String personId;
    private String name;
    private String avatar;
    private String mobile;
    private String relation;
    private String code;
    private String startTime;
    private String endTime;
    private String authorizeName;
    /** The student the card collects; set on a card that is saved. */
    private String studentId;

    /**
     * @return the card read from its JSON, or null for malformed JSON
     */
    public static CardData parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, CardData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, CardData.class);
    }

    /**
     * @return the card's kind; 13 is a parent's card
     */
    public final int getType() {
        return type;
    }

    public final String getPersonId() {
        return personId;
    }

    public final String getName() {
        return name;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getMobile() {
        return mobile;
    }

    /**
     * @return how the collecting person relates to the student
     */
    public final String getRelation() {
        return relation;
    }

    public final String getCode() {
        return code;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getAuthorizeName() {
        return authorizeName;
    }

    // ---- a new card, as the add screen fills it before saving

    public final void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPersonId(String personId) {
        this.personId = personId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setRelation(String relation) {
        this.relation = relation;
    }

    public final void setAuthorizeName(String authorizeName) {
        this.authorizeName = authorizeName;
    }
}
