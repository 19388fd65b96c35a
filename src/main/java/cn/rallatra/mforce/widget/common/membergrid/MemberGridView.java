package cn.rallatra.mforce.widget.common.membergrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.rallatra.mforce.widget.base.grid.GridFilter;
import cn.rallatra.mforce.widget.base.grid.GridListener;
import cn.ixdevan.sxyf.R;

/**
 * A grid of members (or media) with optional action cells: an add cell (mode bit 1) and a remove
 * cell (mode bit 2) after the items, or before them when the header is shown. The remove cell
 * switches the grid into removing, where a tapped item goes to the GridListener instead.
 * Read-only and not editable grids show no action cells.
 */
public class MemberGridView extends GridView implements AdapterView.OnItemClickListener {

    public static final int ACTION_ADD = 0;
    public static final int ACTION_REMOVE = 1;
    public static final int ACTION_ITEM = 2;
    public static final int MODE_ADD = 1;
    public static final int MODE_REMOVE = 2;

    private final CellsAdapter cells = new CellsAdapter();
    private MemberGridAdapter adapter;
    private MemberGridListener memberListener;
    private GridListener gridListener;
    private GridFilter filter;
    private int mode;
    private boolean editable = true;
    private boolean readOnly;
    private boolean removing;
    private boolean showHeader;
    private boolean memberClickEnabled = true;
    private boolean singleLine;

    public MemberGridView(Context context) {
        super(context);
        init();
    }

    public MemberGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnItemClickListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof MemberGridAdapter) {
            if (this.adapter != null && this.adapter != adapter) {
                this.adapter.unregisterDataSetObserver(cells.observer);
            }
            if (this.adapter != adapter) {
                ((MemberGridAdapter) adapter).registerDataSetObserver(cells.observer);
            }
            this.adapter = (MemberGridAdapter) adapter;
            super.setAdapter(cells);
            refresh();
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * In a scrolling screen (a height left open) the grid is as high as all its rows, not one.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public MemberGridAdapter getMemberAdapter() {
        return adapter;
    }

    public void setMemberGridListener(MemberGridListener listener) {
        this.memberListener = listener;
    }

    public void setGridListener(GridListener listener) {
        this.gridListener = listener;
    }

    public void setFilter(GridFilter filter) {
        this.filter = filter;
        refresh();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            removing = false;
        }
        refresh();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        refresh();
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        refresh();
    }

    public void setMemberClickEnabled(boolean enabled) {
        this.memberClickEnabled = enabled;
    }

    /**
     * One row: as many columns as cells.
     */
    public void setSingleLineMode(boolean singleLine) {
        this.singleLine = singleLine;
        refresh();
    }

    public boolean isRemoving() {
        return removing;
    }

    public void setRemoving(boolean removing) {
        this.removing = removing && editable && !readOnly;
        refresh();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void refresh() {
        cells.update();
        if (singleLine) {
            setNumColumns(Math.max(1, cells.getCount()));
        }
    }

    public void release() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(cells.observer);
            adapter.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int action = cells.actionAt(position);
        if (action == ACTION_REMOVE) {
            setRemoving(!removing);
            notifyMember(ACTION_REMOVE, view, null);
        } else if (action == ACTION_ADD) {
            notifyMember(ACTION_ADD, view, null);
        } else {
            int index = position - cells.leading();
            if (!adapter.isItemSelectable(index)) {
                return;
            }
            if (removing) {
                if (gridListener != null) {
                    gridListener.onItemRemove(this, view, position);
                }
            } else if (memberClickEnabled) {
                notifyMember(adapter.getItemType(index), view, adapter.getItem(index));
            }
        }
    }

    /**
     * Reports a tap; false when no listener handled it.
     */
    protected boolean notifyMember(int action, View view, Object item) {
        return memberListener != null && memberListener.onMemberAction(this, action, view, item);
    }

    /**
     * The items first (or after the action cells when the header is shown), then the add and remove
     * cells the mode asks for.
     */
    private final class CellsAdapter extends BaseAdapter {
        private int actions;
        private boolean add;
        private boolean remove;

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                refresh();
            }

            @Override
            public void onInvalidated() {
                refresh();
            }
        };

        void update() {
            boolean canEdit = editable && !readOnly;
            add = canEdit && (mode & MODE_ADD) != 0 && (filter == null || filter.allowsAdd());
            remove = canEdit && (mode & MODE_REMOVE) != 0 && getItemCount() > 0;
            actions = (add ? 1 : 0) + (remove ? 1 : 0);
            notifyDataSetChanged();
        }

        int leading() {
            return showHeader ? actions : 0;
        }

        int actionAt(int position) {
            int index = showHeader ? position : position - getItemCount();
            if (index < 0 || index >= actions) {
                return ACTION_ITEM;
            }
            return add && index == 0 ? ACTION_ADD : ACTION_REMOVE;
        }

        @Override
        public int getCount() {
            return getItemCount() + actions;
        }

        @Override
        public Object getItem(int position) {
            int index = position - leading();
            return actionAt(position) == ACTION_ITEM ? adapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return actionAt(position) == ACTION_ITEM ? adapter.getItemViewType(position - leading())
                    : getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int action = actionAt(position);
            if (action == ACTION_ITEM) {
                View view = adapter.getView(position - leading(), convertView, parent);
                view.setAlpha(removing ? 0.6f : 1f);
                return view;
            }
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_action_item, parent, false);
            TextView text = (TextView) cell.findViewById(R.id.grid_text);
            text.setText(action == ACTION_ADD ? R.string.grid_add : (removing ? R.string.grid_done : R.string.grid_remove));
            return cell;
        }
    }
}
