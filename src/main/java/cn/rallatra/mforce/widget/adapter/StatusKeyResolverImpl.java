/*
 * Status key resolver for AppMsgListFragment6 that passes through fewer keys unchanged than its
 * parent.
 */
package cn.rallatra.mforce.widget.adapter;

final class StatusKeyResolverImpl extends ItemStatusKeyResolver {

	final AppMsgListFragment6 owner;

	StatusKeyResolverImpl(final AppMsgListFragment6 owner) {
		this.owner = owner;
	}

	@Override
	public final String resolveStatusKey(final Object object, final String sourceKey) {
		return this.getStatusKey(sourceKey);
	}

	@Override
	public final String getStatusKey(final String sourceKey) {
		String data = null;
		if (String.valueOf(0).equals(sourceKey) || String.valueOf(1).equals(sourceKey)
				|| String.valueOf(2).equals(sourceKey)) {
			data = String.valueOf(sourceKey.charAt(0));
		} else {
			data = String.valueOf(sourceKey.charAt(1));
		}
		return data;
	}

}
