/*
 * A bar with a collapsible options panel that a child with id show toggles. onFinishInflate finds
 * the delete and read children and passes the options child to setOptionsView, which subclasses
 * override to look up their own children in the panel. setOptionsVisible animates the panel in or
 * out and tells the listener only when the panel is shown.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class OptionsBar extends RelativeLayout implements View.OnClickListener {

    private View optionsView;

    private TextView deleteView;

    private View readView;

    private TextView readText;

    private OptionsBarListener listener;

    public OptionsBar(Context context) {
        super(context);
    }

    public OptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An overridable hook; subclasses call super first so optionsView is set before they search
     * the panel.
     */
    public void setOptionsView(final View view) {
        this.optionsView = view;
    }

    public final void setOptionsVisible(final boolean visible) {
        final OptionsBarListener listener = this.listener;
        // Each branch runs only when the visibility actually changes, so repeated calls do not
        // restart the animation.
        if (visible && optionsView.getVisibility() != View.VISIBLE) {
            optionsView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.show_options_bar));
            optionsView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onOptionsShown(this);
            }
        } else if (!visible && optionsView.getVisibility() == View.VISIBLE) {
            optionsView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.hide_options_bar));
            optionsView.setVisibility(View.GONE);
        }
    }

    public final TextView getDeleteView() {
        return deleteView;
    }

    public final View getReadView() {
        return readView;
    }

    public final TextView getReadText() {
        return readText;
    }

    /**
     * Any click routed here flips the panel's current visibility through setOptionsVisible.
     */
    @Override
    public void onClick(View v) {
        // handle the show view
        setOptionsVisible(optionsView.getVisibility() != View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The show child is optional; without it the panel changes only through setOptionsVisible.
        final View show = findViewById(R.id.show);
        if (show != null) {
            show.setOnClickListener(this);
        }

        deleteView = (TextView) findViewById(R.id.delete);
        readView = findViewById(R.id.read_view);
        readText = (TextView) findViewById(R.id.read_text);

        // Called last, so a subclass override runs after deleteView, readView and readText are
        // already set.
        setOptionsView(findViewById(R.id.options));
    }
}
