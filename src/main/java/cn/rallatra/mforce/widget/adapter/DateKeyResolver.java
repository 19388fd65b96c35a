/*
 * Turns the current key into a one-character status key for FoodListAdapter's grouping; "0", "1"
 * and "2" pass through unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

final class DateKeyResolver extends ItemStatusKeyResolver {

    final FoodListAdapter owner;

    DateKeyResolver(FoodListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final String resolveStatusKey(Object contextObject, String keyOfContext) {
        return getStatusKey(keyOfContext);
    }

    @Override
    public final String getStatusKey(String currentKey) {
        String statusKey;

        if ("0".equals(currentKey)) {
            statusKey = "0";
        } else if ("1".equals(currentKey)) {
            statusKey = "1";
        } else if ("2".equals(currentKey)) {
            statusKey = "2";
        } else {
            // Any other key yields its second character, e.g. "a2x" gives "2"; a null key or one
            // shorter than two characters throws.
            statusKey = String.valueOf(currentKey.charAt(1));
        }
        return statusKey;
    }
}
