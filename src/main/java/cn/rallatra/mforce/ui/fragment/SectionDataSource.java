/*
 * SectionProvider that returns the sections, labeler and formatter last set; each one is null
 * until its setter is called. The type parameters only constrain the setters. The getters return
 * the raw SectionLabeler and ItemFormatter types that the interface declares.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public final class SectionDataSource<T extends SectionGroup, G extends SectionLabeler, I extends ItemFormatter> implements SectionProvider {
    private G labeler;
    private I formatter;
    private List<T> items;
    
    @Override
    public final List<T> getSections() {
        return items;
    }
    
    @Override
    public final SectionLabeler getLabeler() {
        return labeler;
    }
    
    @Override
    public final ItemFormatter getFormatter() {
        return formatter;
    }
    
    public final void setFormatter(I formatter) {
        this.formatter = formatter;
    }
    
    public final void setSections(List<T> items) {
        this.items = items;
    }
    
    public final void setLabeler(G labeler) {
        this.labeler = labeler;
    }
}
