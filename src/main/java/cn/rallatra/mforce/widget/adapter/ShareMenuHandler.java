/*
 * Animates the owner's plus button on the handler's thread. What 0 rotates it from 0 to 45
 * degrees, and what 1 rotates it back. Each turn takes 200 ms around the view's centre and holds
 * its end angle. Both animations are created on first use and stored on the owner for reuse, and
 * plusButton must already be set by attachView.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class ShareMenuHandler extends Handler {
    
    final ShareMenuButton owner;

    ShareMenuHandler(ShareMenuButton owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
        // menu shown: turn the plus button by 45 degrees
        case 0:
            if (owner.expandAnimation == null) {
                owner.expandAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            }
            owner.expandAnimation.setFillAfter(true);
            owner.expandAnimation.setDuration(200);
            // Clears any running rotation first, so a quick toggle restarts from the new animation
            // instead of stacking.
            owner.plusButton.clearAnimation();
            owner.plusButton.setAnimation(owner.expandAnimation);
            owner.plusButton.startAnimation(owner.expandAnimation);
            break;

        // menu hidden: turn the plus button back
        case 1:
            if (owner.collapseAnimation == null) {
                owner.collapseAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            }
            owner.collapseAnimation.setFillAfter(true);
            owner.collapseAnimation.setDuration(200);
            owner.plusButton.clearAnimation();
            owner.plusButton.setAnimation(owner.collapseAnimation);
            owner.plusButton.startAnimation(owner.collapseAnimation);
            break;

        default:
            break;
        }
    }
}
