/*
 * No-op cancel button listener for the delete dialog; AlertDialog's own dismissal is the button's
 * only effect.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(PostFooterAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final PostFooterAdapter owner;
}
