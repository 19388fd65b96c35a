/*
 * Base for widgets that place child widgets in one ViewGroup. A subclass sets that group, either
 * directly or through its widget_children view. Children declared in its own property bag are then
 * routed to that group and their views added there. setContainer must run before any child view is
 * added, because addViewFromWidget writes into the stored container.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.List;

public abstract class ContainerWidget extends Widget {
	
	private ViewGroup container;
	private ViewGroup.LayoutParams layoutParams;
	
	@Override
	protected void addViewFromWidget(View view, Widget widget) {
		// A view that already has a parent is skipped, since ViewGroup.addView would reject it.
		if(view.getParent() == null){
			if(view.getLayoutParams() != null){
				this.container.addView(view);
			}else{
				this.container.addView(view, layoutParams);
			}
		}
	}
	
	/**
	 * 哪个view获取子widget的container.
	 * @see #getChildContainer(Widget)
	 */
	protected final void setContainer(ViewGroup container){
		this.container = container;
		// For a LinearLayout, children without params fill the width and wrap their height; other
		// group types get no default.
		if(container instanceof LinearLayout){
			this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	protected final void bindChildContainer(View view){
		setContainer((ViewGroup) view.findViewById(R.id.widget_children));
	}
	
	@Override
	protected ViewGroup getChildContainer(Widget child) {
		List<PropertyBag> definitions = this.getProperty().getChildren();
		// A child whose bag is not among this widget's declared children uses the superclass
		// container.
		if(definitions != null && definitions.contains(child.getProperty())){
			return this.container;
		}else{
			return super.getChildContainer(child);
		}
	}
	
	protected final ViewGroup getContainer(){
		return this.container;
	}
	
	protected final void rebuildWidgets(){
		WidgetManager.buildWidgets(this, getProperty());
	}
}
