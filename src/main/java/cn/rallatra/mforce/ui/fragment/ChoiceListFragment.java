/*
 * Shows a list of text choices and hands back the tapped choice as an activity result under
 * "selected_text". onCreate reads the arguments, then onActivityCreated gathers leading items from
 * getInitialItems and trailing items from getTrailingItems, which holds the current selected text.
 * setItems merges the leading items, argument texts and trailing items into one list, dropping
 * repeated texts, and gives the list to the adapter. syncSelection then checks the row that
 * matches the selected id or text. A tap, or an OK result for request code 0, ends in
 * finishWithSelection.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.utils.ViewUtils;

/**
 * T is the item type; labels come from getItemText, which casts to String, so non-String items
 * need that method overridden.
 */
public class ChoiceListFragment<T> extends BaseListFragment<String>
		implements LabelProvider {

	private ChoiceAdapter adapter;
	/**
	 * Filled in onActivityCreated from getInitialItems and getTrailingItems before the first
	 * setItems call.
	 */
	private Object[] leadingItems;
	private Object[] trailingItems;
	/**
	 * Holds the argument texts until setItems replaces them with the merged list, or with null
	 * when every source is empty.
	 */
	private List items;
	/**
	 * When not empty, syncSelection matches rows by this id and ignores selectedText.
	 */
	private String selectedId;
	private String selectedText;
	private boolean titleHidden;
	private boolean checkboxHidden;

	/**
	 * Leaves "selected_id" and "checkbox_invisible" unset, so onCreate falls back to null and
	 * false for them.
	 */
	public static ChoiceListFragment newInstance(String caption,
			String selectTitle, String[] items, String selectText,
			boolean titleHidden) {
		ChoiceListFragment f = new ChoiceListFragment<>();
		Bundle args = new Bundle();
		args.putString("title", caption);
		args.putString("selected_text", selectText);
		args.putStringArray("text_items", items);
		args.putBoolean("show_add", false);
		args.putString("select_title", selectTitle);
		args.putBoolean("select_title_invisible", titleHidden);
		f.setArguments(args);
		return f;
	}

	private void setSelectTitleVisible(boolean b) {
		this.getHeaderView().setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns null here, so matching by selectedId finds no row unless a subclass supplies keys.
	 */
	protected String getItemKey(Object item) {
		return null;
	}

	protected void onTextSelected(int position, String selectedText) {
		finishWithSelection(selectedText);
	}

	@Override
	protected final void setupListView(LayoutInflater inflater, View result) {
		super.setupListView(inflater, result);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("title")) {
				String caption = args.getString("title");
				// A null caption is shown as an empty title.
				ViewUtils.setTitle(result, caption == null ? "" : caption);
			}
		}

	}

	protected final void setItems(List<T> items) {
		Object[] left = leadingItems;
		Object[] right = trailingItems;
		boolean emptyLeft = left == null || left.length == 0;
		boolean emptyRight = right == null || right.length == 0;
		boolean emptyItems = items == null || items.isEmpty();
		List list = null;
		// If leading items, items and trailing items are all empty, the list stays null and the
		// adapter is given null data.
		if (!emptyLeft || !emptyRight || !emptyItems) {
			list = new ArrayList();
			// Add leading items if any
			if (!emptyLeft) {
				Collections.addAll(list, left);
			}
			// Add items
			if (!emptyItems) {
				// Repeats are only skipped when something is already listed, and the flag is fixed
				// at the start of the section. With no leading items, ["A","B","A"] plus trailing
				// ["B"] gives ["A","B","A"], because the trailing "B" is dropped but the second
				// "A" is kept.
				boolean first = list.isEmpty();
				for (T item : items) {
					if (!first && containsItem(list, item)) {
						continue;
					}
					list.add(item);
				}
			}
			// Add trailing items if any
			if (!emptyRight) {
				boolean first = list.isEmpty();
				for (Object item : right) {
					if (!first && containsItem(list, item)) {
						continue;
					}
					list.add(item);
				}
			}
		}

		this.items = list;
		List data = this.items;
		// The first call creates the adapter and attaches it. Later calls refresh the same adapter
		// and re-attach it only if the ListView has lost it.
		if (adapter == null) {
			adapter = this.createAdapter();
			adapter.setLabelProvider(this);
			adapter.setData(data);
			getListView().setAdapter(adapter);
		} else {
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			if (getListView().getAdapter() == null) {
				getListView().setAdapter(adapter);
			}
		}
		if (getHeaderView() != null) {
			// The select title shows only when there are rows and the "select_title_invisible"
			// argument is false.
			if (adapter.getCount() > 0 && !titleHidden) {
				setSelectTitleVisible(true);
			} else {
				setSelectTitleVisible(false);
			}
		}
		// Runs after the data is set, so checked positions refer to the new rows.
		syncSelection();
	}

	protected void onDataReady() {
	}

	// Items are considered equal when their texts match
	private boolean containsItem(List list, Object item) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (Object listed : list) {
			boolean equals = false;

			if (this != null) {
				String o1 = getItemText((T) listed);
				String o2 = getItemText((T) item);
				equals = o1 != null && o1.equals(o2);
			} else {
				String o1 = getItemText(listed);
				String o2 = getItemText(item);
				equals = o1 != null && o1.equals(o2);
			}
			if (equals) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getItemText(Object item) {
		return (String) item;
	}

	@Override
	final protected void bindHeader(View view) {
		super.bindHeader(view);
		setSelectTitleVisible(false);
	}

	protected final String getItemLabel(Object item) {
		return this != null ? getItemText((T) item) : getItemText(item);
	}

	protected void finishWithSelection(String text) {
		Intent data = new Intent();
		// Uses the same key that newInstance uses for the preselected text.
		data.putExtra("selected_text", text);
		finishWithResult(data);
	}

	protected final void setSelectedId(String id) {
		this.selectedId = id;
	}

	@Override
	protected String getHeaderTitle() {
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("select_title")) {
			return arguments.getString("select_title");
		}
		return super.getHeaderTitle();
	}

	protected Object[] getInitialItems() {
		return null;
	}

	protected ChoiceAdapter createAdapter() {
		if (adapter == null) {
			adapter = new ChoiceAdapter<>(getActivity(), isShowAdd(),
					checkboxHidden);
		}
		return adapter;
	}

	protected boolean isShowAdd() {
		return false;
	}

	protected Object[] getTrailingItems() {
		// Appends the current selection so it stays listed even when it is not among the items.
		// The repeat check in setItems keeps it from appearing twice.
		if (!StringUtils.isEmpty(selectedText)) {
			Object[] array = new Object[1];
			array[0] = selectedText;
			return array;
		}

		return null;
	}

	/**
	 * ListView positions count header views, so with one header the match at list index 2 is
	 * checked at position 3. When an id is set, the method returns after that search even if
	 * nothing matched, and text matching is not tried.
	 */
	protected void syncSelection() {
		ListView listView = getListView();
		listView.clearChoices();
		List list = items;
		if (list == null || list.isEmpty()) {
			return;
		}

		String str = selectedId;
		if (!StringUtils.isEmpty(str)) {
			int i = 0;
			for (Object item : list) {
				String id = getItemKey(item);
				if (str.equals(id)) {
					listView.setItemChecked(i + listView.getHeaderViewsCount(),
							true);
					break;
				}
				i++;
			}
			return;
		}

		String name = selectedText;
		if (!StringUtils.isEmpty(name)) {
			int i = 0;
			int headerCount = listView.getHeaderViewsCount();
			for (Object item : list) {
				String label = "";
				if (this != null) {
					label = getItemText((T) item);
				} else {
					label = getItemText(item);
				}
				if (name.equals(label)) {
					listView.setItemChecked(i + headerCount, true);
					break;
				}
				i++;
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		leadingItems = getInitialItems();
		trailingItems = getTrailingItems();
		Bundle args = getArguments();
		// Items are null after onDestroyView, so a rebuilt view reloads the texts from the
		// arguments.
		if (items == null && args != null) {
			String[] texts = args.getStringArray("text_items");
			if (texts != null && texts.length > 0) {
				items = new ArrayList();
				Collections.addAll(items, texts);
			}
		}
		setItems(items);
		onDataReady();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 0:
			// Only requestCode 0 with RESULT_OK gets here, and that result's "text" extra becomes
			// the selection.
			String text = data.getStringExtra("text");
			finishWithSelection(text);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			selectedText = args.getString("selected_text");
			selectedId = args.getString("selected_id");
			String[] texts = args.getStringArray("text_items");
			checkboxHidden = args.getBoolean("checkbox_invisible", false);
			if (texts != null && texts.length > 0) {
				items = new ArrayList();
				Collections.addAll(items, texts);
			}
			titleHidden = args.getBoolean("select_title_invisible", false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Emptying and dropping the list makes the next onActivityCreated rebuild it; any
		// exception from clear is ignored.
		if (items != null) {
			try {
				items.clear();
			} catch (Exception e) {
			}
			items = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition takes the raw position that includes header rows, and the label goes
		// through getItemText.
		String text = getItemLabel(parent.getItemAtPosition(position));
		onTextSelected(position, text);
	}

	protected final String getSelectedId() {
		return selectedId;
	}

	protected final String getSelectedText() {
		return selectedText;
	}

	protected final List getItems() {
		return items;
	}

}
