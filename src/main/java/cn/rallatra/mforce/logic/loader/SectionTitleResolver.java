/*
 * Returns the title stored at the position given by the numeric label.
 */
package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

import cn.rallatra.android.framework.ui.section.SectionTitleProvider;

public final class SectionTitleResolver implements SectionTitleProvider {

	private ArrayList<String> titles;
	
	public SectionTitleResolver(ArrayList<String> titles) {
		super();
		this.titles = titles;
	}

	@Override
	public String getSectionTitle(Object data, String key, String label) {
		
		// label must be a decimal integer within the range of titles; "00001" parses to 1.
		int titleIndex = Integer.parseInt(label);
		
		return this.titles.get(titleIndex);
	}

}
