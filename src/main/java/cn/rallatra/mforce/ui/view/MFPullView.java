/*
 * Wraps the single child declared in its layout in a pull container and places a logo image behind
 * it at the top. onFinishInflate does the rewiring: a ListView child goes into a LogoPullListView
 * that also receives the logo, and any other child goes into a plain PullView. In both cases this
 * view becomes the container's listener. onPullStateChanged then shows or hides the logo by pull
 * direction and tracks the pulling flag.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ixdevan.sxyf.R;

public class MFPullView extends RelativeLayout implements PullListener {
    private ImageView logoView;
    
    /**
     * False while the container reports PULL, and true for every other state.
     */
    boolean pulling = true;
    
    public MFPullView(Context context) {
        super(context);
    }

    public MFPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFPullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onPullStateChanged(PullView.State state, PullView.Mode mode) {
        // Pulling from the start reveals the logo; pulling in the other mode hides it.
        if (state == PullView.State.PULL) {
            pulling = false;
            
            if (mode == PullView.Mode.PULL_FROM_START) {
                if (logoView.getVisibility() != View.VISIBLE) {
                    logoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (logoView.getVisibility() != View.INVISIBLE) {
                    logoView.setVisibility(View.INVISIBLE);
                }
            }   
        } else {         
            pulling = true;
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first declared child is taken out so it can be re-parented inside the pull
        // container; a View can have only one parent, so removeView must come before
        // pullView.addView.
        final View childView = getChildAt(0);
        removeView(childView);
        
        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.sx);
        logoView.setVisibility(View.INVISIBLE);
        
        final PullView pullView;
        
        if (childView instanceof ListView) {
            final ListView listView = (ListView)childView;
            final LogoPullListView pullListView = new LogoPullListView(this, getContext());
            pullListView.setListView(listView);
            pullListView.setLogoView(logoView);
            pullView = pullListView; 
        } else {
            pullView = new PullView(getContext());
        }

        pullView.setListener(this);
        pullView.addView(childView);
        // The container takes the child's original layout params, so it occupies the place where
        // the child was laid out.
        addView(pullView, childView.getLayoutParams());

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.setMargins(0,getResources().getDimensionPixelSize(R.dimen.pull_list_logo_margin_top),0, 0);
        // Index 0 puts the logo first in drawing order, beneath the pull container. It is aligned
        // to the top and offset by the pull_list_logo_margin_top dimension.
        addView(logoView, 0, lp);
    }
}
