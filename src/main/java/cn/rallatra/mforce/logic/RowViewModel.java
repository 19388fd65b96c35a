package cn.rallatra.mforce.logic;

import android.content.Context;
import android.util.SparseArray;

import cn.rallatra.mforce.widget.common.table.TableDataSource;

/**
 * A table row backed by RowValues. It is never editable or changed, and release does
 * nothing.
 */
public final class RowViewModel implements TableDataSource {
	private Context context;
	private RowValues row;

	private SparseArray<String> extras;

	public RowViewModel(Context context, RowValues row) {
		this.context = context;
		this.row = row;
	}

	public String getClassId() {
		return row.getClassId();
	}
	
	public String getProductName() {
		return row.getProductName();
	}
	
	public String getName() {
		return row.getName();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public String getValue(int column, String alias, boolean isHeader) {
		// The "name" alias always shows the name. Otherwise a value stored by setValue for this
		// column takes precedence over result and productName. An unknown alias with no extra
		// gives null.
		String value = null;

		if ("name".equals(alias)) {
			value = row.getName();
		} else if ((extras != null) && (extras.indexOfKey(column) >= 0)) {
			value = extras.get(column);
		} else if ("result".equals(alias)) {
			value = row.getResult();
		} else if ("productName".equals(alias)) {
			value = row.getProductName();
		}

		return value;
	}

	public String getProductId() {
		return row.getProductId();
	}

	@Override
	public String getRowKey() {
		return null;
	}

	@Override
	public void setValue(int column, String alias, String value) {
		// extras is created on the first setValue. Values are keyed by column only, and the alias
		// is not stored.
		if (extras == null) {
			extras = new SparseArray<String>();
		}
		extras.put(column, value);
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isChanged() {
		return false;
	}
}
