/*
 * One section: a header value and the list of items under it.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public interface SectionGroup<G, I> {
    G getHeader();
    
    List<? extends I> getItems();
}
