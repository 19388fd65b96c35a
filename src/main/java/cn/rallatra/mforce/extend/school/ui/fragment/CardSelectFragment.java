/*
 * Shows the card types from a string-array resource and returns the tapped one to the caller.
 * onViewCreated sets up the title bar and fills a FormItemAdapter with the array. onItemClick
 * reads that row's string back from the adapter and finishes with it under the "title" extra. The
 * left title button only steps back.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;

public final class CardSelectFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static CardSelectFragment newInstance()
    {
        return new CardSelectFragment();
    }

    public void onClick(View view)
    {
        // Only the left title button is handled; clicks from any other view are ignored.
        switch (view.getId())
        {
            default:
                return;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position is used as the adapter index with no header offset.
        String str = (String)this.adapter.getItem(position);
        Intent localIntent = new Intent();
        localIntent.putExtra("title", str);
        finishWithResult(localIntent);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        TextView localTextView = ViewUtils.setLeftButton(view, this);
        localTextView.setText(R.string.back);
        ViewUtils.setTitle(view, R.string.open_type);
        view.findViewById(R.id.window).setBackgroundResource(R.drawable.bg_window);
        this.listView = ((ListView)view.findViewById(R.id.list));
        this.listView.setOnItemClickListener(this);
        // Rows are the card_array entries in resource order.
        String[] arrayOfString = getActivity().getResources().getStringArray(R.array.card_array);
        ArrayList localArrayList = new ArrayList();
        Collections.addAll(localArrayList, arrayOfString);
        this.adapter = new FormItemAdapter(getActivity());
        this.adapter.setData(localArrayList);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Set in onViewCreated; onItemClick reads items through it, so it is only usable once the view
     * exists.
     */
    private FormItemAdapter adapter;
    private ListView listView;
}
