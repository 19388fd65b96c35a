/*
 * Derives a status key from a status string. "0", "1" and any one-character value map to their
 * first character; longer values map to their second character, so "12" gives "2".
 */
package cn.rallatra.mforce.widget.adapter;

final class SummaryKeyResolver extends ItemStatusKeyResolver {
	final BaseMessageListAdapter owner;

	SummaryKeyResolver(BaseMessageListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public String resolveStatusKey(Object item, String itemStatusCache) {
		// The item is ignored; only the status string decides.
		return getStatusKey(itemStatusCache);
	}

	@Override
	public String getStatusKey(String status) {
		return "0".equals(status) || "1".equals(status) || status.length() < 2 ? String.valueOf(status.charAt(0))
				: String.valueOf(status.charAt(1));
	}

}
