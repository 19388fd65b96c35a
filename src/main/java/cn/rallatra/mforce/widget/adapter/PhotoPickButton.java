/*
 * Button that sends a selected photo on to the widget's action, cropping it first when the cut
 * property is set. attachView binds the button and reads cut from the properties, and contact_id,
 * event_tag and grouping from the widget's arguments. onClick reads the photo list from the
 * message extension. Without cut it forwards that list as is. With cut it starts a crop of the
 * first photo, and onActivityResult for request 3014 copies the result into the cache and forwards
 * a one-item list. Child event 1031 changes the caption, and 1032 makes forwarding open a new
 * WidgetActivity instead of running the action in place.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.model.PhotoItem;
import cn.rallatra.mforce.logic.model.PhotoListData;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickButton extends ActionWidget {
    private Button captureIntent;
    private String label;
    /**
     * forwardToActivity starts false, and only child event 1032 sets it to true.
     */
    private boolean cut, forwardToActivity = false;
    private String contactId, eventTag, grouping;
    /**
     * The crop intent is kept so that onActivityResult can pass it to ImageUtils.getResultPath
     * along with the returned data.
     */
    private Intent captureIntent2;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-OK results are handed to super; the switch below runs only for OK results.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 3014:
                // 拍照或选择照片后，选取选中的照片并跳转
                WidgetContext context = getWidgetContext();
                Context c = context.getContext();
                // The result path is used only if it is non-empty and the file exists; otherwise a
                // failure toast is shown.
                String path = ImageUtils.getResultPath(c, captureIntent2, data);

                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    // The cached copy, not the original file, is the path passed on; if copying
                    // gives an empty path, the result is only logged.
                    String cachePath = ImageUtils.copyToCache(c, path);
                    if (!StringUtils.isEmpty(cachePath)) {
                        path = new File(cachePath).getPath();

                        PhotoListData pd = new PhotoListData();
                        ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
                        PhotoItem item = new PhotoItem();
                        item.setPath(path);
                        items.add(item);
                        pd.setItems(items);
                        Bundle args = new Bundle();
                        args.putString("select_photos", pd.toJson());
                        args.putString("contact_id", contactId);
                        if (!StringUtils.isEmpty(eventTag)) {
                            args.putString("event_tag", eventTag);
                        }

                        if (!StringUtils.isEmpty(grouping)) {
                            args.putString("grouping", grouping);
                        }
                        PropertyBag property = getProperty();

                        if (forwardToActivity) {
                            Intent intent = WidgetActivity.newIntent(context.getContext(), context.getAppId(), null, ActionRouter.getBehaviorId(property), args);
                            ActionRouter.startActivity(context, intent);

                        } else {
                            ActionRouter.runAction(property, context, args);
                        }
                    } else {
                        Logger.warn("NextButton", "REQUEST_CODE_CAPTURE_PICTURE or REQUEST_CODE_CHOOSE_PICTURE path is empty.");
                    }
                    
                } else {
                    ActionRouter.showToast(context, R.string.widget_action_failed);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected final void attachView(View view) {
        super.attachView(view);

        captureIntent = (Button) view;
        bindButton(captureIntent, getProperty());

        PropertyBag property = getProperty();
        label = ActionRouter.getTitle(property);

        cut = ActionRouter.getBoolean(property, "cut");
        captureIntent.setText((label != null) ? label : "");
        captureIntent.setOnClickListener(this);

        Bundle bundle = getWidgetContext().getArgs();
        // contact_id is always put into the forwarded args, even when null, while event_tag and
        // grouping are added only when non-empty.
        contactId = bundle.getString("contact_id");
        if (bundle.containsKey("event_tag")) {
            eventTag = bundle.getString("event_tag");
        }

        if (bundle.containsKey("grouping")) {
            grouping = bundle.getString("grouping");
        }
    }

    @Override
    protected final void onChildEvent(Widget sender, int eventId, Object eventArg) {
        switch (eventId) {
            case 1031:
                // Example: with a label and the text "3", the caption is the
                // refresh_title_connect_state string formatted with the label and "3"; an empty
                // text restores the plain label.
                String text = (String) eventArg;
                if (StringUtils.isEmpty(text)) {
                    captureIntent.setText(label != null ? label : "");
                } else {
                    captureIntent.setText(getWidgetContext().getContext().getString(R.string.refresh_title_connect_state, label != null ? label : "", text != null ? text : ""));
                }
                break;
            case 1032:
                forwardToActivity = true;
                break;
            default:
                break;
        }

        super.onChildEvent(sender, eventId, eventArg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        WidgetContext context = getWidgetContext();
        // A false result from applyFlag ends the click before any photo is read.
        boolean validate = context.applyFlag(true);
        if (!validate)
            return;

        String xmlString = context.getCallback().getMsgData().getExtension();
        ArrayList<PhotoItem> items = null;

        if (!StringUtils.isEmpty(xmlString)) {
            PhotoListData pd = PhotoListData.parse(xmlString);
            if (pd != null) {
                items = pd.getItems();
            }
        }

        // With cut set, an empty extension or one that fails to parse gives no items, and the
        // click only shows the select-photo toast.
        if (cut && (items == null || items.isEmpty())) {
            ActionRouter.showToast(context, context.getContext().getString(R.string.widget_please_select_photo));

        } else if (cut) {
            // Only the first photo is cropped; any others in the list are not used.
            String path = items.get(0).getPath();
            File file = new File(path);

            if (!file.exists()) {
                ActionRouter.showToast(context, context.getContext().getString(R.string.widget_please_select_photo));

            } else {
                Uri uri = Uri.fromFile(file);
                captureIntent2 = ImageUtils.createCropIntent(context.getContext(), uri, file);
                ActionRouter.startActivityForResult(context, captureIntent2, 3014);
            }
        } else {
            Bundle args = new Bundle();
            // Without cut, the raw extension string is forwarded even if it is empty or did not
            // parse.
            args.putString("select_photos", xmlString);
            args.putString("contact_id", contactId);
            if (!StringUtils.isEmpty(eventTag)) {
                args.putString("event_tag", eventTag);
            }
            if (!StringUtils.isEmpty(grouping)) {
                args.putString("grouping", grouping);
            }

            PropertyBag property = getProperty();
            if (forwardToActivity) {
                Intent intent = WidgetActivity.newIntent(context.getContext(), context.getAppId(), null, ActionRouter.getBehaviorId(property), args);
                ActionRouter.startActivity(context, intent);
            } else {
                ActionRouter.runAction(property, context, args);
            }

        }
    }

}
