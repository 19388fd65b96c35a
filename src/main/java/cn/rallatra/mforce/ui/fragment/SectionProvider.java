/*
 * Supplies the sections plus the labeler and formatter that display them.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public interface SectionProvider {
	List<? extends SectionGroup> getSections();
	
	SectionLabeler getLabeler();
	
	ItemFormatter getFormatter();
}
