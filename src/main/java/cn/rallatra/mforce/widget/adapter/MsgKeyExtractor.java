/*
 * Reduces a message status to a one-character grouping key.
 */
package cn.rallatra.mforce.widget.adapter;

final class MsgKeyExtractor extends ItemStatusKeyResolver {
    final MsgListFragment owner;

    private MsgKeyExtractor(MsgListFragment owner) {
        super();
        this.owner = owner;
    }

    MsgKeyExtractor(MsgListFragment owner, byte unused) {
        this(owner);
    }

    @Override
    public final String resolveStatusKey(Object item, String status) {
        return this.getStatusKey(status);
    }

    @Override
    public final String getStatusKey(String status) {
        String keyTemp;
        // Statuses "0" to "4" return their first character unchanged, and any other status returns
        // its second character: "52" gives "2". A one-character status such as "7" makes charAt(1)
        // throw.
        if(!"0".equals(status) && !"1".equals(status) && !"2".equals(status) && !"3".equals(status)) {
            if("4".equals(status)) {
                keyTemp = String.valueOf(status.charAt(0));
            }
            else {
                keyTemp = String.valueOf(status.charAt(1));
            }
        }
        else {
            keyTemp = String.valueOf(status.charAt(0));
        }
        return keyTemp;
    }
}
