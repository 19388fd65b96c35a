/*
 * Shows the section a user is touching on a section index in a text view. When the touch ends, the
 * view is hidden after 500 ms through a HideIndicatorTask. A new touch cancels any pending hide,
 * so the label stays up while the finger moves.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.OnSectionTouchListener;
import cn.ixdevan.sxyf.R;

public final class SectionIndicator implements OnSectionTouchListener
{
    private int delayMillis;

    private TextView textView;

    private Runnable hideRunnable;

    /**
     * Optional labels for the org and customer sections; while null, the string resources are
     * shown.
     */
    private String orgTitle;
    private String customerTitle;

    public SectionIndicator(TextView textView)
    {
        this.textView = textView;
        delayMillis = 500;
        hideRunnable = new HideIndicatorTask(this);
    }

    final void hideView()
    {
        textView.setVisibility(View.GONE);
    }

    @Override
    public final void onSectionTouchEnd()
    {
        // A null text view turns both callbacks into no-ops.
        if (textView == null) return;

        if (delayMillis > 0)
            textView.postDelayed(hideRunnable, delayMillis);
        else
            hideView();
    }

    @Override
    public final void onSectionTouch(char section)
    {
        if (textView == null) return;

        if (delayMillis > 0)
        {
            textView.removeCallbacks(hideRunnable);
        }
        if (textView.getVisibility() != View.VISIBLE)
            textView.setVisibility(View.VISIBLE);

        if (section == '@')
        {
            textView.setText(R.string.contact_list_section_search);
        }
        else if (section == '\u2605')
        {
            if (customerTitle != null)
            {
                textView.setText(customerTitle);
            }
            else
            {
                textView.setText(R.string.contact_list_section_customer);
            }
        }
        else if (section == '&')
        {
            if (orgTitle != null)
            {
                textView.setText(orgTitle);
            }
            else
            {
                textView.setText(R.string.contact_list_section_org);
            }
        }
        else
        {
            textView.setText(String.valueOf(section));
        }
    }

    public final void setCustomerTitle(String customerTitle)
    {
        this.customerTitle = customerTitle;
    }
}
