/*
 * Reduces a workbench item's status to a one-character key, like MsgKeyExtractor but testing the
 * first character instead of the whole string.
 */
package cn.rallatra.mforce.widget.adapter;

public final class PriorityKeyExtractor extends ItemStatusKeyResolver {
    final WorkbenchListFragment owner;
    protected PriorityKeyExtractor(WorkbenchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final String resolveStatusKey(Object item, String status) {
        return this.getStatusKey(status);
    }

    @Override
    public final String getStatusKey(String status) {
        String keyTemp = String.valueOf(status.charAt(0));
        // A first character from 0 to 4 is returned as is, so "15" gives "1". Otherwise the second
        // character is used, so "52" gives "2", and a one-character status such as "7" throws.
        if(!"0".equals(keyTemp) && !"1".equals(keyTemp) && !"2".equals(keyTemp) && !"3".equals(keyTemp)) {
            if("4".equals(keyTemp)) {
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
