package cn.rallatra.mforce.extend.school.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.rallatra.mforce.extend.school.report.ContactActive;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes of the activation rank, in the order given; the binder makes each row.
 */
public final class ActivatedRankAdapter extends BaseAdapter {

    /** Makes or fills the row of a class at its place (0 = best) in the rank. */
    public interface RowBinder {
        View bind(int position, ContactActive active, View convertView, ViewGroup parent);
    }

    private final RowBinder binder;
    private List<ContactActive> data = new ArrayList<ContactActive>();

    public ActivatedRankAdapter(Context context, RowBinder binder) {
        this.binder = binder;
    }

    /** A null list empties the rank. */
    public void setData(List<ContactActive> data) {
        this.data = data != null ? data : new ArrayList<ContactActive>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactActive getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return binder.bind(position, getItem(position), convertView, parent);
    }
}
