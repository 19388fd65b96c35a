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

    public void onClick(View paramView)
    {
        // Only the back button is handled; clicks on other views do nothing.
        switch (paramView.getId())
        {
            default:
                return;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
        }
    }

    /**
     * Returns a plain list page; all set-up happens in onViewCreated.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        return paramLayoutInflater.inflate(R.layout.pref_list_view, paramViewGroup, false);
    }

    /**
     * The tapped row's string goes back to the caller as the "title" extra.
     */
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        String str = (String)this.adapter.getItem(paramInt);
        Intent localIntent = new Intent();
        localIntent.putExtra("title", str);
        finishWithResult(localIntent);
    }

    public void onViewCreated(View paramView, Bundle paramBundle)
    {
        super.onViewCreated(paramView, paramBundle);
        TextView localTextView = ViewUtils.setLeftButton(paramView, this);
        localTextView.setText(R.string.back);
        ViewUtils.setTitle(paramView, R.string.open_type);
        paramView.findViewById(R.id.window).setBackgroundResource(R.drawable.bg_window);
        this.listView = ((ListView)paramView.findViewById(R.id.list));
        this.listView.setOnItemClickListener(this);
        // Rows are the entries of card_array, in resource order, copied into a list for the
        // adapter.
        String[] arrayOfString = getActivity().getResources().getStringArray(R.array.card_array);
        ArrayList localArrayList = new ArrayList();
        Collections.addAll(localArrayList, arrayOfString);
        this.adapter = new FormItemAdapter(getActivity());
        this.adapter.setData(localArrayList);
        this.listView.setAdapter(this.adapter);
    }

    private FormItemAdapter adapter;
    private ListView listView;
}
