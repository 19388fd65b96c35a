/*
 * Reduces a status key to one character for grouping. "0" and "1" stay as they are; any other key,
 * including "2" (unlike GroupKeyMapper), takes the second-character branch, so "17" gives "7".
 */
package cn.rallatra.mforce.widget.adapter;

final class UnreplyGroupKeyMapper extends ItemStatusKeyResolver 
{
	UnreplyGroupKeyMapper(QuestionListBase owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final String resolveStatusKey(Object object, String statusKey)
	{
		return getStatusKey(statusKey);
	}
	
	@Override
	public final String getStatusKey(String statusKey)
	{
		if("0".equals(statusKey) 
				|| "1".equals(statusKey))
		{
			return String.valueOf(statusKey.charAt(0));
		}
	    else
	    {
	    	return String.valueOf(statusKey.charAt(1));
	    }
	}

	final QuestionListBase owner;
}
