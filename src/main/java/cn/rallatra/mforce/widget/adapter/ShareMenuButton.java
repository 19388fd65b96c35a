/*
 * Adds a plus button to the view's bar that opens a popup grid of share entries for picture, link
 * and file. The entries are built from property keys in attachView. An entry is added only when
 * both its title and its behavior id are set. Picture and link entries start their behavior
 * directly. The file entry opens a file chooser, and onActivityResult then starts the file
 * behavior with the chosen path. The popup is built on the first toggle and reused.
 * ShareMenuHandler rotates the plus button as the popup opens and closes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.view.PopItemClickListener;
import cn.rallatra.mforce.ui.view.PopGridView;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class ShareMenuButton extends ActionWidget implements PopupWindow.OnDismissListener, PopItemClickListener {
    /**
     * Kept so that onItemClicked can tell which kind an entry is by comparing its behavior id
     * against these.
     */
    private String hrefBehaviorId;
    private String picBehaviorId;
    private String fileBehaviorId;
    
    private View anchorView;
    private PopupWindow popupWindow;
    private PopGridView gridView;
    private ArrayList<AppEntry> shareItems = null;
    /**
     * Package-visible so that ShareMenuHandler can create them once and reuse them.
     */
    Animation collapseAnimation;
    Animation expandAnimation;
    /**
     * Receives what 0 to rotate the button open and what 1 to rotate it closed.
     */
    private Handler handler = new ShareMenuHandler(this);
    
    View plusButton;

    private synchronized void toggleMenu() {
        // Does nothing until attachView has built the list.
        if (shareItems == null) {
            return;
        }
        if (popupWindow == null) {
            View view = LayoutInflater.from(getWidgetContext().getContext()).inflate(R.layout.pop_menu_gridview, null);
            gridView = (PopGridView)view.findViewById(R.id.list);
            gridView.setData(shareItems, this);
            // -1 by -1 fills the parent in both directions, and the popup is focusable.
            popupWindow = new PopupWindow(view, -1, -1, true);
            popupWindow.setAnimationStyle(R.style.popup_menu_anim);
            // A tap on the popup's outer layout reaches onClick, which toggles the menu and so
            // closes it.
            view.findViewById(R.id.pop_layout).setOnClickListener(this);
            popupWindow.setOnDismissListener(this);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            // dismiss also fires onDismiss, which sends what 1 again, so the collapse rotation is
            // restarted a second time.
            handler.sendEmptyMessage(1);
        } else {
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(anchorView);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results with no data go straight to the superclass.
        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String path;
        Bundle args;
        WidgetContext c;
        switch(requestCode) {
        // result of the file chooser
        case 3021:
            path = data.getStringExtra("file_path");
            // An empty path is only logged; the file behavior still starts with it.
            if (StringUtils.isEmpty(path)) {
               Logger.debug("HsNewCircleButton", " path is null");
            }

            args = new Bundle();
            args.putString("file_path", path);
            c = getWidgetContext();
            ActionRouter.startBehavior(c, c.getAppId(), null,
                    fileBehaviorId, args);
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected final void attachView(View view) {
        super.attachView(view);
        plusButton = ViewUtils.setRightButton(view, this, R.drawable.ic_add);
        this.anchorView = view;
        String msg;
        AppEntry item;
        PropertyBag bag = getProperty();
        {
            // Sections are added in a fixed order, picture then link then file, which is also the
            // grid order.
            shareItems = new ArrayList<AppEntry>();
            // The behavior id is remembered even when the title is missing, although no entry is
            // shown then.
            String behaviorId = bag.has("sharePicBehaviorId") ? bag.getString("sharePicBehaviorId") : null;
            if (!StringUtils.isEmpty(behaviorId)) {
                picBehaviorId = behaviorId;
            }

            msg = bag.has("sharePicTitle") ? bag.getString("sharePicTitle") : null;
            if (!StringUtils.isEmpty(msg)
                    && !StringUtils.isEmpty(behaviorId)) {
                item = new AppEntry();
                item.setNotifyName(msg);
                item.setNotifyBehaviorId(behaviorId);
                // The entry's icon drawable id is stored in its sort field.
                item.setNotifySort(R.drawable.ic_new_share_picture);
                shareItems.add(item);
            }
        }

        {
            String behaviorId = bag.has("shareHrefBehaviorId") ? bag.getString("shareHrefBehaviorId") : null;
            if (!StringUtils.isEmpty(behaviorId)) {
                hrefBehaviorId = behaviorId;
            }

            msg = bag.has("shareHrefTitle") ? bag.getString("shareHrefTitle") : null;
            if (!StringUtils.isEmpty(msg)
                    && !StringUtils.isEmpty(behaviorId)) {
                item = new AppEntry();
                item.setNotifyName(msg);
                item.setNotifyBehaviorId(behaviorId);
                item.setNotifySort(R.drawable.ic_new_share_link);
                shareItems.add(item);
            }
        }
        {
            String behaviorId = bag.has("shareFileBehaviorId") ? bag.getString("shareFileBehaviorId") : null;
            if (!StringUtils.isEmpty(behaviorId)) {
                fileBehaviorId = behaviorId;
            }

            msg = bag.has("shareFileTitle") ? bag.getString("shareFileTitle") : null;
            if (!StringUtils.isEmpty(msg)
                    && !StringUtils.isEmpty(behaviorId)) {
                item = new AppEntry();
                item.setNotifyName(msg);
                item.setNotifyBehaviorId(behaviorId);
                item.setNotifySort(R.drawable.ic_new_share_files);
                shareItems.add(item);
            }
        }
    }
    
    @Override
    public final void onItemClicked(AppEntry item) {
        // Closes the popup before the target screen starts.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        String behaviorId = item.getNotifyBehaviorId();
        WidgetContext c = getWidgetContext();
        Bundle args = new Bundle();
        // The checks run in order, so if two kinds share one behavior id, picture wins over link
        // and link wins over file.
        if (!StringUtils.isEmpty(behaviorId)) {
            if (StringUtils.isEqual(behaviorId, picBehaviorId)) {
                // Picture and link behaviors receive the widget's app id as "grouping".
                args.putString("grouping", c.getAppId());
                ActionRouter.startBehavior(c, c.getAppId(), null,
                        behaviorId, args);

            } else if (StringUtils.isEqual(behaviorId, hrefBehaviorId)) {
                args.putString("grouping", c.getAppId());
                ActionRouter.startBehavior(c, c.getAppId(), null,
                        behaviorId, args);

            } else if (StringUtils.isEqual(behaviorId, fileBehaviorId)) {
                // The file entry opens the chooser with request code 3021, which onActivityResult
                // handles.
                ActionRouter.startActivityForResult(c, FileChooser.createIntent(c.getContext()), 3021);
            }
        }
    }

    @Override
    public void onClick(View v) {
        toggleMenu();
    }

    @Override
    public void onDismiss() {
        // Also runs when the popup closes from an outside touch or a back press, not only through
        // toggleMenu.
        handler.sendEmptyMessage(1);
    }
}
