/*
 * Keeps the header shown and, when the table's first row has a productName value, stores it in the
 * caption under caption_title_before; a null value leaves the caption unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;

import cn.rallatra.mforce.widget.common.table.TableDataSource;

public class CaptionListWidget extends CaptionWidget {

	@Override
	protected final boolean isHeaderHidden() {
		return false;
	}

	@Override
	protected final void addCaptionTitle(TableDataSource data, Bundle caption) {
		final String title = data.getValue(0,
				"productName", false);
		if (title != null) {
			caption.putString("caption_title_before", title);
		}
	}

}
