/*
 * Shows one cover image at a time from the current user's cover list, queried through
 * CategoryEntry and cached as files located by CoverPageManager.coverFile. loadCover picks the
 * cover after lastKey. If its file exists it is shown through showBitmap; otherwise
 * CoverPageManager is asked to download it. While autoPlay is on, each showBitmap call reposts
 * rotateTask to run eight seconds later. onAttach registers this view as a CoverListener and a
 * content observer and loads a cover. onDetach sets the detached flag, unregisters both and
 * recycles the bitmap, after which loading and decoding do nothing. Tapping the image opens the
 * shown cover in ViewImages through the fragment given to setFragment.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.android.framework.ui.view.IndexBar;
import cn.rallatra.mforce.logic.CoverListener;
import cn.rallatra.mforce.logic.CoverPageManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class CoverPageView extends RelativeLayout implements View.OnClickListener, CoverListener {
    /**
     * Eight seconds, in milliseconds, between automatic cover changes.
     */
    private static final long ROTATE_DELAY = 1000 * 8;

    private ArrayList<CategoryEntry> covers;

    /**
     * Set only when a cached cover file is shown, so it can lag behind lastKey while a download is
     * pending.
     */
    private CategoryEntry currentCover;
    private IndexBar indexBar;
    private ScaleFixedImageView coverImage;
    private TextView coverText;
    private CoverPageManager photoCache;
    /**
     * Holds the previously decoded bitmap so showBitmap can recycle it once a new one replaces it
     * in the image view.
     */
    private WeakReference<Bitmap> bitmapRef;
    /**
     * Set in onDetach and never cleared here; loadCover and showBitmap return early once it is
     * set.
     */
    private boolean detached;
    private Fragment fragment;

    private String userId;

    /**
     * Read by loadCover to decide on prefetching, and by showBitmap to decide whether to
     * reschedule rotation.
     */
    private volatile boolean autoPlay;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover_page_image:
                // Read into a local once, so the null check and the reads below use the same
                // entry.
                CategoryEntry cover = currentCover;
                // Nothing opens unless setFragment was called and a cover was shown from a cached
                // file, because currentCover is only set in that branch of loadCover.
                if (fragment != null && cover != null) {
                    ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                    image.setUrl(ImageUtils2.toOriginalQueryUrl(cover.getLogo()));
                    image.setCgId(cover.getCgId());
                    image.setName(cover.getName());
                    image.setFileName(String.format("cover_%1$s.png", cover.getLogoSmall()));

                    // Same path that loadCover checks, so the viewer is pointed at the already
                    // downloaded small cover file.
                    File file = CoverPageManager.coverFile(cover.getLogoSmall(), userId, true);
                    image.setLocalPath(file.getPath());

                    ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
                    images.add(image);

                    Intent intent = ViewImages.createIntent(getContext(), images, 0);
                    ViewImages.setMode(intent, 9);
                    ViewImages.setReadOnly(intent);
                    fragment.startActivity(intent);
                }
                break;
        }
    }

    private Runnable rotateTask = new CoverPageResetTask(this);

    private ContentObserver contentObserver;

    public CoverPageView(Context context) {
        super(context);
        init(context);
    }

    public CoverPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Read once at construction; every cover query and cover file path below uses this id.
        userId = UserInfo.getInstance().getUserId();

        inflate(context, R.layout.cover_page_item, this);
        coverImage = (ScaleFixedImageView) findViewById(R.id.cover_page_image);
        coverImage.setRatio(0.515625f);
        coverText = (TextView) findViewById(R.id.cover_page_txt);
        indexBar = (IndexBar) findViewById(R.id.index_bar);
        coverImage.setOnClickListener(this);
        // Starts hidden; showBitmap makes the view visible after the first successful decode.
        setVisibility(View.GONE);
    }

    /**
     * Uptime, in milliseconds, of the last cover list query; drives the five-minute reload rule in
     * loadCover.
     */
    private long lastLoadTime;
    /**
     * When true, every loadCover call queries the list again, and startAutoPlay schedules rotation
     * even before any cover was shown.
     */
    volatile boolean forceReload;

    /**
     * Shows the cover after lastKey, or keeps the current one when currentCoverKey equals lastKey.
     * It also finds the cover after that one, which it prefetches while auto-playing. Storage
     * being unavailable or an empty list hides the view.
     */
    void loadCover(String currentCoverKey) {
        if (detached) {
            return;
        }

        if (!FileUtils.isStorageAvailable()) {
            hide();
            return;
        }

        ArrayList<CategoryEntry> covers = this.covers;
        long now = SystemClock.uptimeMillis();

        // reload the cover list at most every five minutes unless forced
        if (covers == null || forceReload || now - lastLoadTime >= (5 * 60 * 1000)) {
            covers = CategoryEntry.queryCovers(getContext(), userId);
            this.covers = covers;
            lastLoadTime = SystemClock.uptimeMillis();
        }

        if (covers == null || covers.isEmpty()) {
            hide();
            return;
        }

        CategoryEntry cover1 = null, cover2 = null, cover3 = null;
        // cover to download in advance while auto-playing
        CategoryEntry prefetchCover = null;

        // cover1 becomes the entry matching lastKey, cover2 the next one and cover3 the one after
        // that. Example: with [A, B, C, D] and lastKey B, this gives B, C and D. If the match is
        // the last entry, cover2 stays null.
        if (lastKey != null) {
            for (CategoryEntry cover : covers) {
                if (StringUtils.isEqual(cover.getLogoSmall(), lastKey)) {
                    cover1 = cover;
                } else {
                    if (cover1 != null && cover2 == null) {
                        cover2 = cover;
                    } else if (cover2 != null) {
                        cover3 = cover;
                        break;
                    }
                }
            }
        }

        // Wraps to the start of the list when lastKey is the last entry or was not found. Example:
        // with [A, B, C] and lastKey C, cover2 is A.
        if (cover2 == null) {
            cover2 = covers.get(0);
        }

        // Continuing the example, cover3 would also be A, so it moves to B. With a single cover,
        // cover3 becomes null and nothing is prefetched.
        if (cover3 == null) {
            cover3 = covers.get(0);
            if (cover2 == cover3) {
                if (covers.size() > 1) {
                    cover3 = covers.get(1);
                } else {
                    cover3 = null;
                }
            }
        }

        // any other key moves on to the next cover; the shown key keeps the current one
        if (cover1 == null || currentCoverKey == null || !StringUtils.isEqual(currentCoverKey, lastKey)) {
            // Prefetching is only set up when advancing. On the first load lastKey is null, so
            // cover1 is null and the first cover in the list is shown.
            prefetchCover = cover3;
            cover1 = cover2;
        }

        String coverKey = cover1.getLogoSmall();

        File file = CoverPageManager.coverFile(coverKey, userId, true);

        // A missing file only triggers a download. The image, the caption and currentCover stay as
        // they were for now.
        if (file.exists()) {
            cover1.getLogo();
            showBitmap(file.getPath());
            // The caption shows the category id and is hidden when that id is empty.
            String txt = cover1.getCgId();
            if (!StringUtils.isEmpty(txt)) {
                coverText.setVisibility(View.VISIBLE);
                coverText.setText(txt);
            } else {
                coverText.setVisibility(View.GONE);
            }
            currentCover = cover1;
        } else {
            downloadCover(coverKey, cover1.getLogo());
        }

        // Advances even when the cover is still downloading, so a later call that passes this key
        // keeps this cover instead of skipping it.
        this.lastKey = cover1.getLogoSmall();

        if (autoPlay && prefetchCover != null) {
            String key = prefetchCover.getLogoSmall();
            file = CoverPageManager.coverFile(key, userId, true);
            if (!file.exists()) {
                downloadCover(key, prefetchCover.getLogo());
            }
        }
    }

    /**
     * The CoverPageManager is created on first use and reused for later downloads.
     */
    private void downloadCover(String key, String origKey) {
        if (photoCache == null) {
            photoCache = new CoverPageManager(getContext());
        }
        photoCache.updateCover(key, origKey);
    }

    String lastKey;

    private synchronized void showBitmap(String uri) {
        if (detached) {
            return;
        }

        // The first pass reads only the image size. inSampleSize uses integer division by the
        // screen width, so a 2160 px wide file on a 1080 px screen decodes at half size, while a
        // 1500 px one gives 1 and is not reduced.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, opts);
        int outWidth = opts.outWidth;
        int imageWidth = getResources().getDisplayMetrics().widthPixels;
        if (outWidth > 0 && outWidth > imageWidth) {
            opts.inSampleSize = outWidth / imageWidth;
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeFile(uri, opts);
        } catch (OutOfMemoryError err) {
            System.gc();
            return;
        }
        if (bitmap != null) {
            Bitmap oldBitmap = null;
            if (bitmapRef != null) {
                oldBitmap = bitmapRef.get();
            }
            // The new bitmap is set on the image view before the old one is recycled, so the view
            // never holds a recycled bitmap.
            bitmapRef = new WeakReference<Bitmap>(bitmap);
            coverImage.setImageBitmap(bitmap);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            setVisibility(View.VISIBLE);
        }

        if (autoPlay) {
            // Removing the pending task first keeps at most one rotation queued. Each call
            // restarts the eight-second wait.
            removeCallbacks(rotateTask);
            postDelayed(rotateTask, ROTATE_DELAY);
        }
    }

    /**
     * Passes a null key, so each refresh advances to the next cover instead of keeping the current
     * one.
     */
    final void refresh() {
        if (!FileUtils.isStorageAvailable()) {
            hide();
            return;
        }

        loadCover(null);
    }

    /**
     * Recycles whatever bitmap the image view currently draws, after detaching it from the view.
     */
    private void recycleBitmap() {
        if (coverImage != null) {
            Drawable d = coverImage.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap oldBitmap = ((BitmapDrawable) d).getBitmap();
                if (oldBitmap != null) {
                    coverImage.setImageBitmap(null);
                    if (!oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }
            }
        }
    }

    private void hide() {
        recycleBitmap();
        setVisibility(View.GONE);
    }

    /**
     * Loads a cover right away, then listens for cover download callbacks and for changes at
     * COVER_UPDATED_URI.
     */
    public final void onAttach() {
        CoverPageManager.addListener(this);
        refresh();
        contentObserver = new CoverPageObserver(this);

        getContext().getContentResolver().registerContentObserver(CoverPageManager.COVER_UPDATED_URI, false,
                contentObserver);
    }

    @Override
    public final void onCoverUpdated(int type, String key) {
        // Posting queues the update on this view's message queue rather than running it inside the
        // manager's callback.
        post(new CoverPageUpdateTask(this, key, type));
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void onDetach() {
        // Set first, so any post or callback that is already queued finds loadCover and showBitmap
        // inert.
        detached = true;

        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }

        CoverPageManager.removeListener(this);
        recycleBitmap();
    }

    /**
     * Auto-play is scheduled here only after a cover key is known or a reload is forced. Otherwise
     * the first showBitmap call starts the timer.
     */
    public final void startAutoPlay() {
        autoPlay = true;
        removeCallbacks(rotateTask);
        if (lastKey != null || forceReload) {
            postDelayed(rotateTask, ROTATE_DELAY);
        }
    }

    public final void stopAutoPlay() {
        // Cleared before the task is removed, so a showBitmap call running afterwards does not
        // requeue it.
        autoPlay = false;
        removeCallbacks(rotateTask);
    }
}
