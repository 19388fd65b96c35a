/*
 * Options holder for VcListAdapter that only keeps a typed reference to its adapter.
 */
package cn.rallatra.mforce.widget.adapter;

public final class VcListItemCreator extends OptionsHolder {

    final VcListAdapter owner;
    
    public VcListItemCreator(VcListAdapter owner) {
        super(owner);
        this.owner = owner;
    }
}
