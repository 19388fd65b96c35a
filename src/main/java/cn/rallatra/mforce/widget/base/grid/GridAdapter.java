package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of media cells over a list of data. Each item type may have its own layout; a cell
 * holds an icon, a progress view and a text.
 */
public abstract class GridAdapter<T> extends MemberGridAdapter {

    private List<T> data = new ArrayList<T>();

    protected abstract void bindView(GridItemHolder holder, int position);

    protected int getLayoutId(int position) {
        return R.layout.widget_grid_item;
    }

    /**
     * The item types this adapter reports, in the order of its view types.
     */
    public int[] getItemTypes() {
        return new int[]{ITEM_TYPE};
    }

    private static final int ITEM_TYPE = 2;

    public void setDataList(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return data;
    }

    public T getData(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getData(position);
    }

    @Override
    public int getViewTypeCount() {
        return getItemTypes().length;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemType(position);
        int[] types = getItemTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        View view = convertView;
        GridItemHolder holder;
        if (view == null) {
            view = inflater.inflate(getLayoutId(position), parent, false);
            holder = new GridItemHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.grid_icon);
            holder.progressView = view.findViewById(R.id.grid_progress);
            holder.textView = (TextView) view.findViewById(R.id.grid_text);
            view.setTag(holder);
        } else {
            holder = (GridItemHolder) view.getTag();
        }
        bindView(holder, position);
        return view;
    }

    @Override
    public void release() {
        data = new ArrayList<T>();
        super.release();
    }
}
