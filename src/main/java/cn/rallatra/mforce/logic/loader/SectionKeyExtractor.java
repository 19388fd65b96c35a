/*
 * Uses the first five characters of a sort key as the section key; "00003WANG" gives "00003".
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;

public final class SectionKeyExtractor implements SectionKeyProvider {
	@Override
	public String getSectionKey(Object obj, String key) {
		return key.substring(0, 5);
	}

}
