/*
 * Derives a one-character status key from a source key.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;

public class ItemStatusKeyResolver implements StatusKeyResolver {

    @Override
    public String resolveStatusKey(final Object object, final String sourceKey) {
        // The object is not used.
        return getStatusKey(sourceKey);
    }

    /**
     * Keys "0" to "4" come back as themselves. Any other key must be non-null and at least two
     * characters long, and its second character is used, so "35" gives "5".
     */
    public String getStatusKey(final String sourceKey) {
        String data = null;
        if ("0".equals(sourceKey)
                || "4".equals(sourceKey)
                || "2".equals(sourceKey)
                || "1".equals(sourceKey)
                || "3".equals(sourceKey)
                || "0".equals(sourceKey)
                || "1".equals(sourceKey)
                || "1".equals(sourceKey)
                || "0".equals(sourceKey)
                || "4".equals(sourceKey)) {
            data = String.valueOf(sourceKey.charAt(0));
        } else {
            data = String.valueOf(sourceKey.charAt(1));
        }
        return data;
    }

}
