package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * The image viewer's page (see ViewImages for the intent): the images in a pager, the title
 * giving the image's name or its place ("2/5"). A tap on an image hides or shows the bars.
 * Images without a local file are fetched from their url; unless the viewer is read-only the
 * fetched file is kept at the image's local path (an attachment row without one gets a file in
 * the app's folder and the row is pointed at it). In select mode each image has a check box and
 * the title's right button hands the checked images back; otherwise that button, when asked for,
 * saves the shown image to the pictures folder.
 */
public final class ViewImagesFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /** One image of the viewer; an attachment row's id where it stands in the store, else 0. */
    public static final class Image implements Parcelable {
        private long id;
        private String url, localPath, fileName, name, cgId;
        private long fileSize;

        public Image() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCgId() {
            return cgId;
        }

        public void setCgId(String cgId) {
            this.cgId = cgId;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(id);
            out.writeString(url);
            out.writeString(localPath);
            out.writeString(fileName);
            out.writeString(name);
            out.writeString(cgId);
            out.writeLong(fileSize);
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                Image image = new Image();
                image.id = in.readLong();
                image.url = in.readString();
                image.localPath = in.readString();
                image.fileName = in.readString();
                image.name = in.readString();
                image.cgId = in.readString();
                image.fileSize = in.readLong();
                return image;
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    private static final String STATE_CHECKED = "checked";

    private ArrayList<Image> images;
    private boolean[] checked;
    private int mode;
    private boolean readOnly, saveButton, returnResult, markViewed;
    private ViewPager pager;
    private View titleBar;
    private CheckBox checkBox;
    private Button rightButton;
    private DisplayImageOptions options;

    public static ViewImagesFragment newInstance(Bundle args) {
        ViewImagesFragment fragment = new ViewImagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mode = args.getInt(ViewImages.EXTRA_MODE, ViewImages.MODE_VIEW);
        readOnly = args.getBoolean(ViewImages.EXTRA_READ_ONLY);
        saveButton = args.getBoolean(ViewImages.EXTRA_SAVE_BUTTON);
        returnResult = args.getBoolean(ViewImages.EXTRA_RETURN_RESULT);
        markViewed = args.getBoolean(ViewImages.EXTRA_MARK_VIEWED);
        images = ViewImages.loadImages(getActivity(), args);
        checked = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(STATE_CHECKED);
        if (checked == null || checked.length != images.size()) {
            checked = new boolean[images.size()];
            if (!images.isEmpty()) {
                checked[args.getInt(ViewImages.EXTRA_POSITION)] = true;
            }
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.picture).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (images.isEmpty()) {
            showToast(R.string.view_images_empty);
            finish();
            return;
        }
        titleBar = view.findViewById(R.id.title_bar);
        ViewUtils.setLeftButton(view, this);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);
        if (mode == ViewImages.MODE_SELECT) {
            checkBox.setVisibility(View.VISIBLE);
            rightButton = ViewUtils.setRightButton(view, this);
        } else if (saveButton) {
            rightButton = ViewUtils.setRightButton(view, this);
            rightButton.setText(R.string.view_images_save);
        }
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(this);
        int position = getArguments().getInt(ViewImages.EXTRA_POSITION);
        pager.setCurrentItem(position);
        onPageSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(STATE_CHECKED, checked);
    }

    /** With a result asked for, back hands the images back as done does. */
    @Override
    public boolean onBackPressed() {
        if (returnResult) {
            finishWithResult(resultData());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            if (!onBackPressed()) {
                finish();
            }
        } else if (id == R.id.checkbox) {
            checked[pager.getCurrentItem()] = checkBox.isChecked();
            updateSelectCount();
        } else if (id == R.id.title_right_btn) {
            if (mode == ViewImages.MODE_SELECT) {
                finishWithResult(resultData());
            } else {
                saveShownImage();
            }
        } else if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /** The images handed back: the checked ones in select mode, else all. */
    private Intent resultData() {
        ArrayList<Image> result = new ArrayList<Image>();
        for (int i = 0; i < images.size(); i++) {
            if (mode != ViewImages.MODE_SELECT || checked[i]) {
                result.add(images.get(i));
            }
        }
        return new Intent().putParcelableArrayListExtra(ViewImages.EXTRA_IMAGES, result);
    }

    private void updateSelectCount() {
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        rightButton.setText(getString(R.string.view_images_done_fmt, count));
        rightButton.setEnabled(count > 0);
    }

    @Override
    public void onPageSelected(int position) {
        Image image = images.get(position);
        ViewUtils.setTitle(getView(), StringUtils.isEmpty(image.getName())
                ? getString(R.string.view_images_position_fmt, position + 1, images.size()) : image.getName());
        if (mode == ViewImages.MODE_SELECT) {
            checkBox.setChecked(checked[position]);
            updateSelectCount();
        }
        if (markViewed && image.getId() > 0) {
            AttachmentRecord.markViewed(getActivity(), image.getId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The local file of the image, or the fetched copy in the image loader's cache; null if none. */
    private File imageFile(Image image) {
        String path = ImageUtils2.getCachePath(image.getLocalPath());
        if (!StringUtils.isEmpty(path) && new File(path).isFile()) {
            return new File(path);
        }
        String url = remoteUrl(image);
        return url == null ? null : DiskCacheUtils.findInCache(url, MForceApp.getImageLoader().getDiskCache());
    }

    private static String remoteUrl(Image image) {
        String url = image.getUrl();
        return StringUtils.isEmpty(url) || url.startsWith("/") || url.startsWith("file://") ? null
                : AvatarUrls.toUrl(url);
    }

    private void saveShownImage() {
        Image image = images.get(pager.getCurrentItem());
        File source = imageFile(image);
        if (source == null || !FileUtils.isStorageAvailable()) {
            showToast(R.string.view_images_save_failed);
            return;
        }
        String name = !StringUtils.isEmpty(image.getFileName()) ? image.getFileName() : source.getName();
        if (name.indexOf('.') < 0) {
            name += ".jpg";
        }
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        if (copy(source, target)) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{target.getPath()}, null, null);
            showToast(getString(R.string.view_images_saved_fmt, target.getPath()));
        } else {
            showToast(R.string.view_images_save_failed);
        }
    }

    /** Keeps a fetched image at its local path, and points its attachment row at the file. */
    private void keepFetched(Context context, Image image, String url) {
        File cached = DiskCacheUtils.findInCache(url, MForceApp.getImageLoader().getDiskCache());
        String path = ImageUtils2.getCachePath(image.getLocalPath());
        AttachmentRecord record = image.getId() > 0 ? AttachmentRecord.queryById(context, image.getId()) : null;
        if (StringUtils.isEmpty(path) && record != null) {
            String name = StringUtils.isEmpty(record.getFileName()) ? image.getId() + ".jpg" : record.getFileName();
            path = new File(new File(MForceApp.getStorageDir(), "images"), name).getPath();
        }
        if (cached == null || StringUtils.isEmpty(path) || !copy(cached, new File(path))) {
            return;
        }
        image.setLocalPath(path);
        if (record != null) {
            AttachmentRecord.updateLocalUri(context, image.getId(), path, record.getStatus());
        }
    }

    private static boolean copy(File source, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private final class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Image image = images.get(position);
            TouchImageView view = new TouchImageView(container.getContext());
            view.setOnClickListener(ViewImagesFragment.this);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final String url = remoteUrl(image);
            String path = ImageUtils2.getCachePath(image.getLocalPath());
            boolean local = !StringUtils.isEmpty(path) && new File(path).isFile();
            // A read-only viewer shows the remote original even where a local file stands.
            if (url == null || (local && !readOnly)) {
                ImageUtils2.loadImage(view, path, options);
            } else {
                final Context context = getActivity().getApplicationContext();
                MForceApp.getImageLoader().displayImage(url, view, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                        if (!readOnly) {
                            keepFetched(context, image, url);
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            MForceApp.getImageLoader().cancelDisplayTask((TouchImageView) view);
            container.removeView(view);
        }
    }
}
