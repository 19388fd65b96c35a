/*
 * Shows a three-button rating footer whose level is kept in selectedLevel. Incoming message data
 * sets the level from the item's important field, taps change it, and when the task completes it
 * is written back into that field. loadView wires the buttons once, onMessage and onClick both
 * redraw through updateButtons, and onTaskDone copies the level out.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class FlowerRatingFooter extends Widget implements View.OnClickListener {

    public FlowerRatingFooter() {
    }

    /**
     * Starts at 1; taps keep it within 1 to 3, but onMessage can set any parsed integer.
     */
    private int selectedLevel = 1;

    private ImageButton readButtonOne;

    private ImageButton readButtonTwo;

    private ImageButton readButtonThree;

    /**
     * Lights the first readCount buttons; values outside 1 to 3 leave the buttons as they were.
     */
    private void updateButtons(final int readCount) {
        if (readCount == 1) {
            readButtonOne.setSelected(true);
            readButtonTwo.setSelected(false);
            readButtonThree.setSelected(false);
        } else if (readCount == 2) {
            readButtonOne.setSelected(true);
            readButtonTwo.setSelected(true);
            readButtonThree.setSelected(false);
        } else if (readCount == 3) {
            readButtonOne.setSelected(true);
            readButtonTwo.setSelected(true);
            readButtonThree.setSelected(true);
        }
    }

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup root) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.foot_flower, root, false);
            readButtonOne = (ImageButton) contentView.findViewById(R.id.ic_read_01);
            readButtonOne.setOnClickListener(this);
            readButtonTwo = (ImageButton) contentView.findViewById(R.id.ic_read_02);
            readButtonTwo.setOnClickListener(this);
            readButtonThree = (ImageButton) contentView.findViewById(R.id.ic_read_03);
            readButtonThree.setOnClickListener(this);

            // Shows the current level, 1 by default, on the freshly inflated buttons.
            updateButtons(selectedLevel);
        }
        return contentView;
    }

    @Override
    protected final void onMessage(WidgetDataHolder holder) {
        super.onMessage(holder);
        String important = holder.getMsgData().getImportant();
        // An empty value keeps the current level; a non-numeric value makes parseInt throw.
        if (StringUtils.isEmpty(important)) {
            return;
        }
        selectedLevel = Integer.parseInt(important);
        updateButtons(selectedLevel);
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder originalData, boolean resumed) {
        // A level of 0 is not written, so the stored field keeps its earlier value.
        if (selectedLevel != 0) {
            originalData.getMsgData().setImportant(String.valueOf(selectedLevel));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ic_read_01:
            selectedLevel = 1;
            break;
        case R.id.ic_read_02:
            // A tap on the second button when it is already lit drops the level to 1, and the
            // third button toggles between 3 and 2 the same way; e.g. at level 3 a tap on the
            // third gives 2, and at level 1 it gives 3.
            if (readButtonTwo.isSelected()) {
                selectedLevel = 1;
            } else {
                selectedLevel = 2;
            }
            break;
        case R.id.ic_read_03:
            if (readButtonThree.isSelected()) {
                selectedLevel = 2;
            } else {
                selectedLevel = 3;
            }
            break;
        default:
            return;
        }

        updateButtons(selectedLevel);
    }
}
