/*
 * Shows a message's "to" and "cc" recipients as labels and contact icons, and hides itself when
 * there are none. onFinishInflate looks up the child views, so setPersons works only after
 * inflation. setPersons sorts members by role, and bindIcon picks each icon's image: the current
 * user's avatar, a contact loaded through ContactLoader, or a default. A click listener set
 * through setOnPersonClickListener applies to the whole view.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class CardPersonView extends RelativeLayout {
    private TextView toLabel;
    private ContactIcon toIcon;
    private TextView ccLabel;
    private ContactIcon ccIcon;
    private ContactIcon ccIconTwo;

    public CardPersonView(Context context) {
        super(context);
    }

    public CardPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * A null item shows the generic person drawable. A contact id equal to appId uses the
     * signed-in user's avatar with contact type -1. Any other id is preloaded and then looked up,
     * and falls back to setDefault when the lookup returns null.
     */
    private void bindIcon(String appId, ContactItem item, ContactIcon icon) {
        icon.setVisibility(View.VISIBLE);
        if (item == null) {
            icon.setImageResource(R.drawable.ic_person);
            
        } else {
            String contactId = item.getContactId();
            if (StringUtils.isEqual(contactId, appId)) {
                icon.setContact(-1, appId, UserInfo.getInstance().getAvatar());
                
            } else {
                ContactLoader loader = ContactLoader.getInstance(getContext(), appId);
                loader.preload(new String[]{contactId});
                ContactInfo2 ci = loader.getContact(contactId);
                if (ci != null) {
                    icon.setContact(AnswerCache.toContactType(item.getContactType()),
                            contactId, ci.getAvatar());
                    
                } else {
                    icon.setDefault();
                }
            }
        }
    }
    
    public final void setOnPersonClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Example: members [to A, cc B, cc C] bind A to toIcon and B to ccIcon. C is bound to
     * ccIconTwo and then hidden, because toIcon is visible. With [cc B, cc C], the to row is
     * hidden and both cc icons show. A non-empty list with only other roles leaves visible false
     * and hides the whole view.
     */
    public final void setPersons(String appId, List<ContactItem> members) {
        boolean visible = false;
        if (members != null && !members.isEmpty()) {
            List<ContactItem> ccs = null;
            // The to row is hidden before the loop so a previous binding does not linger; it
            // reappears only if a "to" member exists.
            toLabel.setVisibility(View.GONE);
            toIcon.setVisibility(View.GONE);
            for (ContactItem member : members) {
                String role = member.getRole();
                if ("to".equals(role)) {
                    visible = true;
                    toLabel.setVisibility(View.VISIBLE);
                    toIcon.setVisibility(View.VISIBLE);
                    // Each "to" member rebinds the single toIcon, so the last one in the list is
                    // the one shown.
                    bindIcon(appId, member, toIcon);

                } else if ("cc".equals(role)) {
                    visible = true;
                    if (ccs == null) {
                        ccs = new ArrayList<ContactItem>();
                    }
                    ccs.add(member);
                }
            }

            // The cc row is reset on both branches, so state from an earlier call never survives.
            if (ccs == null || ccs.isEmpty()) {
                ccLabel.setVisibility(View.GONE);
                ccIcon.setVisibility(View.GONE);
                ccIconTwo.setVisibility(View.GONE);
                
            } else  {
                ccLabel.setVisibility(View.VISIBLE);
                ccIcon.setVisibility(View.VISIBLE);
                bindIcon(appId, ccs.get(0), ccIcon);

                if (ccs.size() >= 2) {
                    bindIcon(appId, ccs.get(1), ccIconTwo);
                } else {
                    ccIconTwo.setVisibility(View.GONE);
                }
            }
            
            // At most one cc icon shows next to a visible to icon.
            if (toIcon.getVisibility() == View.VISIBLE) {
                ccIconTwo.setVisibility(View.GONE);
            }

            if (visible) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }

        } else {
            // For a null or empty list the to row and all three icons are hidden, while the cc
            // label stays visible with new text; the view's own visibility is not changed here.
            toLabel.setVisibility(View.GONE);
            
            String ccStr = StringUtils.isEmpty("") ?
                    getContext().getString(R.string.msg_member_re_add_person) : "";
            ccLabel.setText(ccStr);
            ccLabel.setVisibility(View.VISIBLE);
            
            toIcon.setVisibility(View.GONE);
            ccIcon.setVisibility(View.GONE);
            ccIconTwo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toLabel = (TextView) findViewById(R.id.widget_to_text);
        toIcon = (ContactIcon) findViewById(R.id.widget_to);

        ccLabel = (TextView) findViewById(R.id.widget_cc_text);
        ccIcon = (ContactIcon) findViewById(R.id.widget_cc);
        ccIconTwo = (ContactIcon) findViewById(R.id.widget_cc_two);
    }
}
