/*
 * Keeps the icon, check mark, title and count views of one encourage row so that a recycled row
 * can be rebound without new lookups; number stays null for simple rows.
 */
package cn.rallatra.mforce.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

final class EncourageViewHolder
{

    private EncourageViewHolder(EncourageAdapter encourageadapter)
    {
        owner = encourageadapter;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    EncourageViewHolder(EncourageAdapter encourageadapter, byte byte0)
    {
        this(encourageadapter);
    }

    ImageView checkMark;
    ImageView icon;
    final EncourageAdapter owner;
    TextView title;
    TextView number;
}
