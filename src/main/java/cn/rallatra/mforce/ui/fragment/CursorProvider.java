/*
 * Lets callers supply a Cursor for a Context and a string.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;

public interface CursorProvider {

	public abstract Cursor query(Context context, String s);
}
