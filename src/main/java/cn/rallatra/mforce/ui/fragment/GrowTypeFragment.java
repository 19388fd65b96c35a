/*
 * Lets the user pick one of four fixed growth types and returns the choice to the caller.
 * newInstance copies select_type from the launching intent into the arguments. onViewCreated
 * builds the list and checks the row matching that earlier choice. onItemClick returns the tapped
 * item's type under the same select_type key through finishWithResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 用于微成长
 */
public final class GrowTypeFragment extends BaseFragment implements View.OnClickListener,
AdapterView.OnItemClickListener{

	private ListView listView;
	private GrowTypeAdapter adapter;

	/** 已选中的类型 **/
	private String selectType;

	public static GrowTypeFragment newInstance(Intent intent) {
		GrowTypeFragment f = new GrowTypeFragment();

		Bundle args = new Bundle();
		// A missing extra is stored as a null value, so the key is still present when
		// onViewCreated reads it back.
		args.putString("select_type", intent.getStringExtra("select_type"));
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_list_view, container, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The left title button closes through the activity's back handling rather than through
		// finishWithResult.
		case (R.id.title_left_btn): {
			getActivity().onBackPressed();
			break;
		}
		default:
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.list);
		
		ViewUtils.setLeftButton(view, this);
		ViewUtils.setTitle(view, getString(R.string.widget_grow_tag));
		
		listView.setOnItemClickListener(this);
		// Single-choice mode lets setItemChecked below mark one row as the current selection.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Bundle arguments = getArguments();
		if (arguments.containsKey("select_type")) {
			selectType = arguments.getString("select_type");
		}

		// The types are fixed strings in list order: position 0 is "5", 1 is "6", 2 is "7" and 3
		// is "8". These are the values handed back as the result.
		ArrayList<GrowTypeItem> data = new ArrayList<GrowTypeItem>();
		GrowTypeItem item = new GrowTypeItem(this);
		item.setTitle(getString(R.string.widget_grow_life));
		item.setIconRes(R.drawable.ic_life);
		item.setType("5");
		data.add(item);

		GrowTypeItem student = new GrowTypeItem(this);
		student.setTitle(getString(R.string.widget_grow_student));
		student.setIconRes(R.drawable.ic_student);
		student.setType("6");
		data.add(student);

		GrowTypeItem opus = new GrowTypeItem(this);
		opus.setTitle(getString(R.string.widget_grow_opus));
		opus.setIconRes(R.drawable.ic_opus);
		opus.setType("7");
		data.add(opus);

		GrowTypeItem interest = new GrowTypeItem(this);
		interest.setTitle(getString(R.string.widget_grow_interest));
		interest.setIconRes(R.drawable.ic_interest);
		interest.setType("8");
		data.add(interest);
		
		adapter = new GrowTypeAdapter(getActivity());
		adapter.setData(data);
		listView.setAdapter(adapter);
		
		// The counter tracks each item's list position so the row whose type equals selectType
		// gets checked. With select_type "7", position 2 is checked; if nothing matches, no row is
		// checked.
		int i=0;
        for (GrowTypeItem d : data) {
        	String type = d.getType();
        	if (StringUtils.isEqual(type, selectType)) {
        		listView.setItemChecked(i, true);
        	}
        	++i;
        }
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GrowTypeItem item = (GrowTypeItem) parent.getItemAtPosition(position);
		// A null item leaves the screen open without a result.
		if (item != null) {
			Intent intent = new Intent();
			intent.putExtra("select_type", item.getType());
			finishWithResult(intent);
		}
		
	}

}
