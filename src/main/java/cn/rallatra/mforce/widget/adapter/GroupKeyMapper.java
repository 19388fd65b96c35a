/*
 * Reduces a status key to a single character for grouping. "0", "1" and "2" stay as they are; any
 * other key yields its second character, so "17" gives "7".
 */
package cn.rallatra.mforce.widget.adapter;

final class GroupKeyMapper extends ItemStatusKeyResolver 
{
	GroupKeyMapper(MsgListLoader owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final String resolveStatusKey(Object object, String statusKey)
	{
		return getStatusKey(statusKey);
	}
	
	@Override
	public final String getStatusKey(String status)
	{
		if("0".equals(status) || "1".equals(status) || "2".equals(status))
		{
			return String.valueOf(status.charAt(0));
		}
	    else
	    {
	    	return String.valueOf(status.charAt(1));
	    }
	}

	final MsgListLoader owner;
}
