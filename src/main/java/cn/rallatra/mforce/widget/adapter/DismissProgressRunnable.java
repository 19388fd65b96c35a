/*
 * Hides the owner fragment's footer progress view when run; owner.footer is read then and must be
 * set.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.ViewUtils;

final class DismissProgressRunnable implements Runnable {
    DismissProgressRunnable(
            ContactFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewUtils.hideProgress(owner.footer.getProgressView());
    }

    final ContactFeedFragment owner;
}
