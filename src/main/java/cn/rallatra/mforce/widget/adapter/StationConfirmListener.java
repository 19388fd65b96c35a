/*
 * Answers the station-change confirmation dialog. Only the positive button (-1 is
 * DialogInterface.BUTTON_POSITIVE) calls StationSelectFragment.selectStation to open the picker,
 * and other buttons do nothing here.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class StationConfirmListener implements DialogInterface.OnClickListener {
    final StationSelectFragment owner;

    private StationConfirmListener(StationSelectFragment stationSelectFragment) {
        this.owner = stationSelectFragment;
    }

    StationConfirmListener(StationSelectFragment stationSelectFragment, byte unused) {
        this(stationSelectFragment);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (i == -1) {
            this.owner.selectStation();
        }
    }
}
