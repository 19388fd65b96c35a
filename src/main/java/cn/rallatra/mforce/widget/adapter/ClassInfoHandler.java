/*
 * Runs header UI updates on the looper of the thread that created it; the header creates it in a
 * field initializer. Message 0 animates the add button into its open state and hides both icons.
 * Message 1 dismisses the menu popup if it is still showing, restores the header icon and rotates
 * the button back. Message 3 is sent by ClassInfoObserver on a data change; it reloads the class
 * contact and refreshes the name views. The handler reads and writes ClassInfoHeader's
 * package-private fields directly.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;

final class ClassInfoHandler extends Handler {
    final ClassInfoHeader owner;

    ClassInfoHandler(ClassInfoHeader owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Built once and cached in the owner, so repeated toggles reuse one animation per
                // direction; the rotation pivots on the button's centre, from 0 to 45 degrees for
                // opening.
                if (owner.rotateOpenAnim == null) {
                    owner.rotateOpenAnim = new RotateAnimation(0.0f, 45.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                owner.headerIcon.setVisibility(View.GONE);
                owner.editIcon.setVisibility(View.GONE);
                // Fill-after keeps the button at the end angle once the 200 ms run finishes;
                // without it the button would snap back to 0 degrees.
                owner.rotateOpenAnim.setFillAfter(true);
                owner.rotateOpenAnim.setDuration(200);
                owner.addButton.clearAnimation();
                owner.addButton.setAnimation(owner.rotateOpenAnim);
                owner.addButton.startAnimation(owner.rotateOpenAnim);
                break;
            case 1:
                // Message 1 also arrives from the popup's dismiss listener, so the isShowing check
                // avoids dismissing twice.
                if (owner.menuPopup != null && owner.menuPopup.isShowing()) {
                    owner.menuPopup.dismiss();
                }
                if (owner.rotateCloseAnim == null) {
                    owner.rotateCloseAnim = new RotateAnimation(45.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                owner.headerIcon.setVisibility(View.VISIBLE);
                if (owner.userRole == 13) {
                    owner.editIcon.setVisibility(View.GONE);
                } else {
                    owner.editIcon.setVisibility(View.GONE);
                }

                owner.rotateCloseAnim.setFillAfter(true);
                owner.rotateCloseAnim.setDuration(200);
                owner.addButton.clearAnimation();
                owner.addButton.setAnimation(owner.rotateCloseAnim);
                owner.addButton.startAnimation(owner.rotateCloseAnim);
                break;
            case 3:
                // With no target id there is nothing to look up, and the views keep their current
                // content.
                if (!StringUtils.isEmpty(owner.targetUserId)) {
                    Contact contact = Contact.findWithDetails(owner.getWidgetContext().getContext(), owner.targetUserId, UserInfo.getInstance().getUserId());
                    if (contact != null) {
                        // The target id is replaced by the contact's own id, matching what
                        // loadView stores after its first lookup.
                        owner.targetUserId = contact.getContactId();

                        owner.headerIcon.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
                        owner.nameView.setText(contact.getName() == null ? "" : contact.getName());
                        owner.titleTextView.setText(contact.getName() == null ? "" : contact.getName());
                        owner.titleTextView.setVisibility(View.GONE);
                    } else {
                        owner.nameView.setText("");
                        owner.titleTextView.setText("");
                        owner.headerIcon.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
