/*
 * Base screen showing key/value rows built from the PropertyItem list that a subclass returns from
 * getProperties. onViewCreated fills the props container, reusing rows already there and inflating
 * any others, and sends row clicks to onClick. A RESULT_OK reply to request 4001 or 4002 calls
 * refreshData, and onDestroyView lets go of the property list.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public abstract class PropertyListFragment extends BaseFragment2
		implements View.OnClickListener {
	protected LinearLayout propsContainer;
	protected List<PropertyItem> props;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_person_selector, container, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, and OK results for other request codes, go to the base class unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		switch (requestCode) {
			case 4001:
			case 4002:
				refreshData(null);
				break;
				
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				getActivity().onBackPressed();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Empties the list from getProperties and drops the reference; the next onViewCreated
		// fetches a new one.
		if (props != null) {
			props.clear();
			props = null;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewUtils.setTitle(view, getTitleText());
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        
        propsContainer = (LinearLayout) view.findViewById(R.id.props);
        
        this.props = getProperties();
        List<PropertyItem> props = this.props;
		
		// With no properties the rows already in the container are left untouched.
		if (props == null || props.isEmpty()) {
			return;
		}
		
		int numProps = props.size();
		int numChildren = propsContainer.getChildCount();
		
		// drop surplus rows so existing children can be reused
		if (numProps < numChildren) {
			// Rows are removed from the front: with 5 children and 3 properties, children 0 and 1
			// go and the old children 2 to 4 become rows 0 to 2.
			propsContainer.removeViews(0, numChildren - numProps);
		}
		
        LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		for (int i = 0; i < numProps; i++) {
			View item = propsContainer.getChildAt(i);
	        PropertyItem prop = props.get(i);
	        
			// getChildAt returns null past the last child, so rows beyond the existing ones are
			// inflated and appended in order.
			if (item == null) {
				item = inflater.inflate(R.layout.list_pref_item, propsContainer, false);
	        	propsContainer.addView(item);
			}
			
			// The view id comes from the property, and the tag holds the row's index in props.
			item.setId(prop.getId());
			item.setTag(i);
			item.setOnClickListener(this);
			
			TextView keyView = (TextView) item.findViewById(R.id.key);
			TextView valueView = (TextView) item.findViewById(R.id.value);
			
			keyView.setText(prop.getKey());
			String value = prop.getValue();
			// Null values and hints become empty strings, so a reused row never keeps text from an
			// earlier property.
			valueView.setText(value != null ? value : "");
			String hint = prop.getHint();
			valueView.setHint(hint != null ? hint : "");
		}
		ViewUtils.updateBackgrounds(propsContainer);
	}
	
	protected String getTitleText() {
		return getString(R.string.add_persons_title);
	}
	
	protected abstract List<PropertyItem> getProperties();

	/** A screen opened with request 4001 or 4002 returned RESULT_OK (data may be null). */
	protected abstract void refreshData(Intent data);
}
