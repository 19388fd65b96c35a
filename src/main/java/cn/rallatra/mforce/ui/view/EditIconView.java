/*
 * Lets the user replace an icon by taking or picking a picture, optionally cropping it, and
 * uploading it. A click checks the SD card and shows a two-option dialog. The chosen activity is
 * launched through the fragment if one is set, or else through the context as an Activity. The
 * host must forward results to onResult, which copies the image to the cache, starts a crop or
 * uploads it. The upload response arrives in onResponse and is handed to handleMessage 500 ms
 * later, which tells the IconEditListener the new logo URL or a failure. setup or setupAlternate
 * must run first, because they set the upload key, the listener and the request codes.
 */
package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UploadManager;
import cn.rallatra.mforce.logic.UploadRequest;
import cn.rallatra.mforce.logic.transport.data.FileInfo;
import cn.rallatra.mforce.logic.transport.data.FileResp;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.io.File;

public class EditIconView extends LinearLayout implements Handler.Callback, View.OnClickListener, ActionClickListener,
        DialogActionListener {

    public EditIconView(Context context) {
        super(context);
        // The context must be an Activity whenever no fragment is set, since launchActivity and
        // showOptions cast it.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The whole view acts as the tap target that opens the picture options.
        setOnClickListener(this);
    }

    public EditIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The request codes are zero until setup or setupAlternate assigns them.
     */
    private int captureRequestCode;

    private int pickRequestCode;

    private int cropRequestCode;

    /**
     * The last intent launched; onResult passes it to ImageUtils.getResultPath to recover where
     * the result was written.
     */
    private Intent pendingIntent;

    private Context context;

    private IconEditListener listener;

    private Dialog dialog;

    private String uploadKey;

    private String title;

    private boolean cropEnabled = true;

    private Fragment fragment;

    private void launchActivity(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The dialog is built once and reused on later clicks. reset drops it, so the next click
     * builds a new one.
     */
    private synchronized void showOptions() {
        if (optionDialogBuilder == null) {
            Activity activity = fragment != null ? fragment.getActivity() : (Activity) context;
            optionDialogBuilder = DialogPresenter.newOptionsDialog(activity, this, true);
            optionDialogBuilder.setTitle(StringUtils.isEmpty(title) ? context.getString(R.string.set_avatar)
                    : title);
            optionDialogBuilder.setItems(context.getResources().getStringArray(R.array.get_picture));
            DialogPresenter.prepare(optionDialogBuilder);
            dialog = optionDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
    }

    private OptionsDialog optionDialogBuilder;

    private void showFailure() {
        ViewUtils.makeText(context, R.string.action_failed, 0).show();
    }

    public final void disableCrop() {
        cropEnabled = false;
    }

    @Override
    public final void onResponse(Response response) {
        // The response is not handled here. It is queued as message 4100 and processed 500 ms
        // later on the handler's thread.
        handler.sendMessageDelayed(handler.obtainMessage(4100, response), 500);
    }

    public final void uploadImage(String path) {
        // onIconSaving is called only when UploadManager accepts the upload. A false return
        // produces no listener callback.
        boolean success = UploadManager.getInstance(context.getApplicationContext()).upload(path, uploadKey,
                new RequestCallback(this));
        if (success) {
            IconEditListener listener = this.listener;
            if (listener != null) {
                listener.onIconSaving();
            }
        }
    }

    public final void setup(String uploadKey, IconEditListener listener, Fragment fragment) {
        this.uploadKey = uploadKey;
        this.listener = listener;
        this.fragment = fragment;
        // Codes 4097 to 4099. setupAlternate uses 4007 to 4009, so onResult can tell which setup a
        // result belongs to.
        captureRequestCode = 4097;
        pickRequestCode = 4098;
        cropRequestCode = 4099;
    }

    /**
     * Returns true for this view's request codes, including cancelled results. It returns false
     * for other codes and when a result path is missing or its copy fails.
     */
    public final boolean onResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == captureRequestCode || requestCode == pickRequestCode
                || requestCode == cropRequestCode) {
            handled = true;
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == captureRequestCode || requestCode == pickRequestCode) {
                    String path = ImageUtils.getResultPath(context, pendingIntent, data);
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        // Works on a cached copy, so the crop target and the upload never touch
                        // the source picture.
                        String cropPath = ImageUtils.copyToCache(context, path);
                        if (!StringUtils.isEmpty(cropPath)) {
                            File file = new File(cropPath);
                            // The crop intent reads and writes the cached copy, and its result
                            // comes back under cropRequestCode.
                            if (cropEnabled) {
                                pendingIntent = ImageUtils.createCropIntent(context, Uri.fromFile(file), 1, 1,
                                        640, 640, file);
                                try {
                                    launchActivity(pendingIntent, cropRequestCode);
                                } catch (ActivityNotFoundException e) {
                                    Logger.error("EditIconView", "onActivityResult error", e);
                                    showFailure();
                                }
                            } else {
                                // With cropping disabled, the cached copy is reported and uploaded
                                // immediately.
                                IconEditListener listener = this.listener;
                                if (listener != null) {
                                    listener.onIconFileChanged(cropPath);
                                }
                                uploadImage(cropPath);
                            }
                            // the captured original is no longer needed
                            if (requestCode == captureRequestCode) {
                                // Only camera captures are deleted; a picked gallery image is left
                                // in place.
                                FileUtils.delete(path);
                            }
                        } else {
                            Logger.warn("EditIconView",
                                    "REQUEST_CODE_CAPTURE_PICTURE or REQUEST_CODE_CHOOSE_PICTURE path is empty.");
                            handled = false;
                        }
                    } else {
                        showFailure();
                        handled = false;
                    }
                } else if (requestCode == cropRequestCode) {
                    String path = ImageUtils.getResultPath(context, pendingIntent, data);
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        IconEditListener listener = this.listener;
                        if (listener != null) {
                            listener.onIconFileChanged(path);
                        }
                        // The cropped image is uploaded only while cropping is enabled.
                        if (cropEnabled) {
                            uploadImage(path);
                        }
                    } else {
                        showFailure();
                        handled = false;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public final boolean onOptionSelected(OptionsDialog dialog, int index) {
        switch (index) {
            case 0:
                pendingIntent = ImageUtils.createCaptureIntent(null);
                try {
                    launchActivity(pendingIntent, captureRequestCode);
                } catch (ActivityNotFoundException e) {
                    Logger.error("EditIconView", "onOptionSelected error", e);
                    showFailure();
                }
                break;
            case 1:
                pendingIntent = ImageUtils.createPickIntent();
                try {
                    launchActivity(pendingIntent, pickRequestCode);
                } catch (ActivityNotFoundException e) {
                    Logger.error("EditIconView", "onOptionSelected error", e);
                    showFailure();
                }
                break;
        }
        return true;
    }

    /**
     * Dismisses and drops the dialog and its builder and clears the listener, so pending upload
     * responses no longer reach a listener.
     */
    public final void reset() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (optionDialogBuilder != null) {
            optionDialogBuilder.release();
            optionDialogBuilder = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    public final void setupAlternate(String origKey, IconEditListener listener, Fragment fragment) {
        uploadKey = origKey;
        this.listener = listener;
        this.fragment = fragment;
        captureRequestCode = 4007;
        pickRequestCode = 4008;
        cropRequestCode = 4009;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 4100:
                // upload response posted by onResponse
                Response response = (Response) msg.obj;
                IconEditListener listener = this.listener;
                if (listener != null) {
                    ResponseHeader header = response.getHeader();
                    switch (header.getType()) {
                        // Only code 256 is treated as success. Other codes are reported to the
                        // listener as a failure.
                        case 256:
                            // Success needs a non-empty file URL in the response data; otherwise
                            // onIconSaveFailed is called.
                            FileResp update = (FileResp) response.getData();
                            String logo = null;
                            if (update != null) {
                                FileInfo fileInfo = update.getFile();
                                if (fileInfo != null) {
                                    logo = fileInfo.getUrl();
                                }
                            }
                            if (StringUtils.isEmpty(logo)) {
                                listener.onIconSaveFailed();
                            } else {
                                UploadRequest data = (UploadRequest) header.getParams();
                                // The upload request is finished before the listener hears about
                                // the new logo.
                                data.finish();
                                listener.onIconEdited(this, logo);
                            }
                            break;
                        default:
                            listener.onIconSaveFailed();
                            break;
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Created when the view is constructed, so message 4100 is handled on the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onClick(View v) {
        // The options dialog appears only when ErrorHandler.checkSdCard reports the card as
        // usable.
        boolean has = ErrorHandler.checkSdCard(context);
        if (has) {
            showOptions();
        }
    }
}
