/*
 * Implements ResultListener for a MessageFragment, kept in the fragment field.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;

import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ResultListener;

final class ResultCallback implements ResultListener {

    @Override
    public final void onResult(ListLoader listloader, int i, String s, Intent intent)
    {
    }

    final MessageFragment fragment;

    private ResultCallback(MessageFragment messagefragment)
    {
        fragment = messagefragment;
    }

    /**
     * The byte argument is ignored; package code calls this to reach the private constructor.
     */
    ResultCallback(MessageFragment messagefragment, byte unused)
    {
        this(messagefragment);
    }

}
