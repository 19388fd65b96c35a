package cn.rallatra.mforce.widget.adapter;

/**
 * Resolves keys from the string alone; the item passed to resolveKey is never read.
 */
final class CharacterPickAdapter extends ItemStatusKeyResolver {
    final PlanLogWidget owner;

    private CharacterPickAdapter(PlanLogWidget owner) {
        super();
        this.owner = owner;
    }

    CharacterPickAdapter(PlanLogWidget owner, byte unused) {
        this(owner);
    }

    @Override
    public final String resolveStatusKey(Object item, String str) {
        return getStatusKey(str);
    }

    // "0" and "1" are used as they are, other values are keyed by their second character
    @Override
    public final String getStatusKey(String str) {
        // Any value other than "0" or "1" must have at least two characters, since its second
        // character is taken.
        return ("0".equals(str) || "1".equals(str)) ? String.valueOf(str.charAt(0)) : String.valueOf(str.charAt(1));
    }
}
