/*
 * Handles message 0 from ChangeObserver by reloading the fragment's class record, but only while
 * the fragment is attached, since the reload writes views.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class ReloadHandler extends Handler
{
	final ClassInfoFragment fragment;

	ReloadHandler(ClassInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (fragment.isAdded())
		{
			switch (msg.what)
			{
				case 0:
				{
					// 刷新
					fragment.loadClassInfo(fragment.contactId);
				}
			}
		}
	}
}
