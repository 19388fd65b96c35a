package cn.rallatra.mforce.logic.transport.data;

/**
 * A student's archive entry as the contact requests send and answer it: the pick-up card it
 * holds.
 */
public class ArchiveRecord extends BaseResp {

    private CardData card;

    public final CardData getCard() {
        return card;
    }

    public final void setCard(CardData card) {
        this.card = card;
    }
}
