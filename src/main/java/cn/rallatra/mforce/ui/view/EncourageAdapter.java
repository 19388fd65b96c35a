/*
 * Fills a grid with category entries, each showing a medal icon loaded from the entry's logo and
 * the entry's name. The flag given to the constructor picks one of two row layouts. In the simple
 * layout, a check mark shows on the selected position. In the detail layout, the row instead shows
 * a count taken from the first RedFlower in the filter list whose category id equals the entry's
 * cgId. Callers pass data through setItems, setFilters and setSelectedPosition, which only store
 * what they are given, so the grid shows the change once it redraws.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.RedFlower;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;

final class EncourageAdapter extends BaseListAdapter
{

    /**
     * flag becomes simple and fixes the layout for the adapter's whole life, since nothing else
     * assigns simple.
     */
    public EncourageAdapter(EncourageGridView gridview, Context context, boolean flag)
    {
        super();
        gridView = gridview;
        this.context = context;
        inflater = LayoutInflater.from(context);
        simple = flag;
    }

    @Override
    public final View getItemView(int i, View view, ViewGroup viewgroup)
    {
        EncourageViewHolder encourageviewholder;
        // A null view means no row to recycle, so one is inflated and its holder is attached as
        // the tag; a recycled row reuses its tag's holder.
        if (view == null)
        {
            if (simple)
            {
                view = inflater.inflate(R.layout.encourage_item, viewgroup, false);
            } else
            {
                view = inflater.inflate(R.layout.encourage_item_detail, viewgroup, false);
            }
            encourageviewholder = new EncourageViewHolder(this, (byte)0);
            encourageviewholder.icon = (ImageView)view.findViewById(R.id.icon);
            encourageviewholder.checkMark = (ImageView)view.findViewById(R.id.encourage_check);
            encourageviewholder.title = (TextView)view.findViewById(R.id.text);
            // number exists only in the detail layout, so the holder leaves it null for simple
            // rows and only the detail branch below touches it.
            if (!simple)
            {
                encourageviewholder.number = (TextView)view.findViewById(R.id.number);
            }
            view.setTag(encourageviewholder);
        } else
        {
            encourageviewholder = (EncourageViewHolder)view.getTag();
        }
        boolean flag = simple;
        CategoryEntry categoryentry = (CategoryEntry)getItem(i);
        String logo = categoryentry.getLogo();
        ImageUtils2.loadMedalIcon(encourageviewholder.icon, logo);
        // 0 and 8 are View.VISIBLE and View.GONE. Detail rows never show the check mark.
        if (flag && i == selectedPosition)
        {
            encourageviewholder.checkMark.setVisibility(0);
        } else
        {
            encourageviewholder.checkMark.setVisibility(8);
        }
        TextView title = encourageviewholder.title;
        String s = categoryentry.getName();
        // A null name shows as an empty title rather than the text "null".
        title.setText(s != null ? s : "");
        if (!flag)
        {
            // Shows the count of the first filter entry matching this category, or 0.
            String cgId = categoryentry.getCgId();
            if (filters != null && !filters.isEmpty())
            {
                Iterator<RedFlower> iterator = filters.iterator();
                while (iterator.hasNext())
                {
                    RedFlower redflower = iterator.next();
                    if (StringUtils.isEqual(redflower.getCategoryId(), cgId))
                    {
                        encourageviewholder.number.setText(String.valueOf(redflower.getCount()));
                        // Returning here skips the fallback below, so only the first matching
                        // filter counts even if later ones share the category id.
                        return view;
                    }
                }
            }
            // Reached when there are no filters or none matches, so the row reads 0.
            encourageviewholder.number.setText("0");
        }
        return view;
    }

    public final void setSelectedPosition(int i)
    {
        selectedPosition = i;
    }

    public final void setFilters(ArrayList<RedFlower> arraylist)
    {
        filters = arraylist;
    }

    public final void setItems(ArrayList<CategoryEntry> arraylist)
    {
        items = arraylist;
    }

    @Override
    protected final boolean isItemEnabled(int i)
    {
        // Returns false for every position, whatever the data.
        return false;
    }

    @Override
    public final int getCount()
    {
        int i;
        // Before setItems is called, or after it is given null, the grid has no rows.
        if (items == null)
        {
            i = 0;
        } else
        {
            i = items.size();
        }
        return i;
    }

    @Override
    public final Object getItem(int i)
    {
        CategoryEntry categoryentry;
        if (items == null)
        {
            categoryentry = null;
        } else
        {
            categoryentry = (CategoryEntry)items.get(i);
        }
        return categoryentry;
    }

    @Override
    public final long getItemId(int i)
    {
        // The row id is just the position, so ids shift when the list changes.
        return (long)i;
    }

    final EncourageGridView gridView;
    private ArrayList<CategoryEntry> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so in the simple layout the first entry shows the check mark until
     * setSelectedPosition says otherwise.
     */
    private int selectedPosition;
    private boolean simple;
    private ArrayList<RedFlower> filters;
}
