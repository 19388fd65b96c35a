/*
 * Full-screen preview of one picked image, where the user chooses whether to send the original
 * file or a compressed copy. onCreate reads the path from the arguments, and onViewCreated binds
 * the views and listeners. onActivityCreated then loads the image: rotated images are decoded and
 * rotated here, and the rest go through the image loader with EXIF handling. Tapping the image
 * toggles the bars, the checkbox toggles the size tip, and send returns the chosen path and the
 * original flag to the caller.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rallatra.android.framework.util.DisplayUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import ru.truba.touchgallery.TouchView.TouchImageView;

public final class OriginalImageFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener { 

    /**
     * The same key names the incoming Intent extra and the fragment argument.
     */
    private static final String ARG_IMAGE_PATH = "imagePath";
    
    private View titleBar;
    private View footerBar;
    private TouchImageView imageView;
    private TextView originalText;
    private String imagePath;
    private CheckBox checkBox;
    private Button sendButton;
    private View tipText;
    private String fileSizeText; 
    private Bitmap bitmap;
    private int screenWidth;

    /**
     * Only the image path extra is copied. If the extra is missing, the argument is null and
     * onCreate finishes the selection.
     */
    public static OriginalImageFragment newInstance(Intent intent) {
        final OriginalImageFragment fragment = new OriginalImageFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, intent.getStringExtra(ARG_IMAGE_PATH));
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    protected final void initViews(View view) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final File file = new File(imagePath);
        if (file.exists()) {
             getActivity();
             // Orientation values above 1 take the manual decode-and-rotate path. All other values
             // rely on the loader's considerExifParams.
             if (BitmapUtils.getImageOrientation(imagePath) > 1) {
                 // The formatted size is kept so the checkbox label can show it when original is
                 // chosen.
                 fileSizeText = ErrorHandler.formatFileSize(file.length());
                 try {
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 4000x3000
                     // photo needs about 24 MB instead of 48 MB.
                     options.inPreferredConfig = Bitmap.Config.RGB_565;
                     Bitmap decoded = BitmapFactory.decodeFile(imagePath,options);
                     if (decoded != null) {
                         bitmap = BitmapUtils.rotateBitmap(getActivity(), decoded, imagePath);
                         // rotateBitmap may return the same instance it was given. The source is
                         // recycled only when a new bitmap was made, so the bitmap being displayed
                         // is never recycled.
                         if (decoded != bitmap) {
                             decoded.recycle();
                         }
                         imageView.setImageBitmap(bitmap);
                     }
                } catch (OutOfMemoryError e2) {
                    System.gc();
                    sendButton.setEnabled(false);
                    showAlert(R.string.select_original_image_load_failed);
                }
             }else {
                     fileSizeText = ErrorHandler.formatFileSize(file.length());
                     // Loading, failed and empty states all show a transparent drawable. EXACTLY
                     // scaling and the memory cache apply to this path only.
                     DisplayImageOptions options = new DisplayImageOptions.Builder()
                             .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).considerExifParams(true).showImageOnLoading(R.drawable.transparent).showImageOnFail(
                             R.drawable.transparent).showImageForEmptyUri(R.drawable.transparent).build();
                     ImageUtils2.loadImage(imageView, imagePath, options);
            }
        } else {
            // A path to a missing file gets a toast, and the selection ends without a preview.
            showToast(R.string.select_original_image_original_not_found);
            finishSelection();
        }
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked restores the plain label. Checked fills a format string with that label and
        // the stored file size.
        if (isChecked == false) {
            tipText.setVisibility(View.GONE);
            originalText.setText(getString(R.string.select_original_image_original));
        } else {
            tipText.setVisibility(View.VISIBLE);
            originalText.setText(getString(R.string.refresh_title_connect_state,getString(R.string.select_original_image_original),fileSizeText));
        }

    }

    @Override     
    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;

            case R.id.image:
                // Hiding the bars also hides the tip. Showing them brings the tip back only while
                // the checkbox is checked, so the tip always matches the checkbox.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    titleBar.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    footerBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    footerBar.setVisibility(View.VISIBLE);
                    if(checkBox.isChecked()){
                        tipText.setVisibility(View.VISIBLE);
                    }
                }
                break;
       
            case R.id.check_layout:
                // toggle fires onCheckedChanged, which updates the label and the tip.
                checkBox.toggle();
                break;

            case R.id.btn_send: 
                final Intent intent = new Intent();
                final boolean hasOriginal = checkBox.isChecked();

                String tempFileName;
                // The original path is returned as is. Otherwise ImageUtils.compressImage supplies
                // the path of the file to send.
                if(hasOriginal){
                     tempFileName = imagePath;
                }else{
                    tempFileName = ImageUtils.compressImage(getActivity(), imagePath);
                }
                // The result keys are imagePath and hasOriginal, so the caller can tell a
                // compressed path from the original.
                intent.putExtra("imagePath",tempFileName);
                intent.putExtra("hasOriginal", hasOriginal);
                finishWithResult(intent);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        imagePath = args.getString(ARG_IMAGE_PATH);
        // An empty or null path ends the selection before any view is built.
        if (StringUtils.isEmpty(imagePath)) {
            finishSelection();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_original_image, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // A bitmap exists only after the manual decode path. Images shown through the loader leave
        // this field null.
        if(bitmap!=null){
            bitmap.recycle();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = view.findViewById(R.id.title_bar);
        final Button backButton = ViewUtils.setLeftButton(view, this);
        backButton.setText(R.string.back);

        imageView = (TouchImageView)view.findViewById(R.id.image);
        imageView.setOnClickListener(this);

        checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        sendButton = (Button)view.findViewById(R.id.btn_send);

        originalText = (TextView)view.findViewById(R.id.original_text);
        originalText.setText(getString(R.string.select_original_image_original));

        tipText = view.findViewById(R.id.tip_text);
        // The tip starts hidden, matching the plain label set above, until the checkbox is
        // checked.
        tipText.setVisibility(View.GONE);


        footerBar = view.findViewById(R.id.footer_bar);

        final View checkLayout = view.findViewById(R.id.check_layout);
        checkLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        sendButton.setOnClickListener(this);
    }
}
