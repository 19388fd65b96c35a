/*
 * Shows images in ImageViews through the single Universal Image Loader instance that MForceApp
 * returns. Each kind of image has a DisplayImageOptions set that the static initializer builds
 * once and every call then shares. Most load methods follow one guard: on an empty source or
 * unavailable storage they cancel any pending display task for the view and set a placeholder
 * drawable. Otherwise they pass the source either to ImageFetcher.displayImage with a scale level
 * or straight to the loader as a URI. loadImage turns absolute paths into file URIs first, and
 * small string helpers convert between paths, file URIs and suffixed URLs.
 */
package cn.rallatra.mforce.utils;

import android.widget.ImageView;

import java.util.Locale;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.report.Publisher;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.ImageFetcher;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageUtils2 {

    /**
     * Circle-cropped by CircleBitmapProcessor and shown with the app-icon placeholder. loadAppIcon
     * and APP publishers use it, while appIconOptions is the same set without the crop.
     */
    private static final DisplayImageOptions appIconCircleOptions;

    private static final DisplayImageOptions appIconOptions;

    private static final DisplayImageOptions newMessageOptions;

    private static final DisplayImageOptions medalOptions;

    private static final DisplayImageOptions transparentOptions;

    private static final DisplayImageOptions personOptions;

    private static final DisplayImageOptions groupOptions;

    private static final DisplayImageOptions igroupOptions;

    private static final DisplayImageOptions schoolClassOptions;

    private static final DisplayImageOptions schoolClassPlainOptions;

    /**
     * For map images only: it has no placeholder drawables, and RoundedCornerProcessor rounds the
     * corners with a radius read from resources.
     */
    private static final DisplayImageOptions roundedMapOptions;

    /**
     * The default for loadImage and displayPicture when the caller passes no options. It caches
     * only in memory, unlike most sets here.
     */
    private static final DisplayImageOptions pictureOptions;

    /**
     * Has no placeholder drawables at all, and loadImageNoDefault relies on that.
     */
    private static final DisplayImageOptions scaledOptions;

    /**
     * Shows the same picture placeholder as pictureOptions but also caches on disk.
     * loadPictureImage, preloadImage and callers of getFullImageOptions share it.
     */
    private static final DisplayImageOptions fullImageOptions;

    /**
     * Used by loadScaledImage: it has no placeholders and, unlike most sets, no EXIF handling.
     */
    private static final DisplayImageOptions exactOptions;

    private static final DisplayImageOptions packageOptions;

    private static final DisplayImageOptions welcomeOptions;

    private static final DisplayImageOptions loginLogoOptions;

    private static final DisplayImageOptions growImageOptions;

    private static final DisplayImageOptions growContactOptions;

    private static final DisplayImageOptions socialOptions;

    private static final DisplayImageOptions vcOptions;

    static {
        // Each set below is a separate build. Those with placeholders mostly use one drawable for
        // loading, for failure and for an empty URI, so the view looks the same in all three
        // states.
        appIconCircleOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_app_def)
                .showImageOnFail(R.drawable.ic_app_def)
                .showImageForEmptyUri(R.drawable.ic_app_def)
                .postProcessor(new CircleBitmapProcessor())
                .build();
        appIconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_app_def)
                .showImageOnFail(R.drawable.ic_app_def)
                .showImageForEmptyUri(R.drawable.ic_app_def)
                .build();
        newMessageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_new_messag_default)
                .showImageOnFail(R.drawable.ic_new_messag_default)
                .showImageForEmptyUri(R.drawable.ic_new_messag_default)
                .build();
        medalOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ico_maedal_default)
                .showImageOnFail(R.drawable.ico_maedal_default)
                .showImageForEmptyUri(R.drawable.ico_maedal_default)
                .build();
        transparentOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .build();
        // The circular set that loadPersonIcon uses for any scale level other than 0, which makes
        // it the fallback for loadContactIcon as well.
        personOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_person)
                .showImageOnFail(R.drawable.ic_person)
                .showImageForEmptyUri(R.drawable.ic_person)
                .postProcessor(new CircleBitmapProcessor())
                .build();
        groupOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_group)
                .showImageOnFail(R.drawable.ic_group)
                .showImageForEmptyUri(R.drawable.ic_group)
                .postProcessor(new CircleBitmapProcessor())
                .build();
        igroupOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_igroup)
                .showImageOnFail(R.drawable.ic_igroup)
                .showImageForEmptyUri(R.drawable.ic_igroup)
                .postProcessor(new CircleBitmapProcessor())
                .build();
        schoolClassOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_school_class)
                .showImageOnFail(R.drawable.ic_school_class)
                .showImageForEmptyUri(R.drawable.ic_school_class)
                .postProcessor(new CircleBitmapProcessor())
                .build();
        schoolClassPlainOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_school_class)
                .showImageOnFail(R.drawable.ic_school_class)
                .showImageForEmptyUri(R.drawable.ic_school_class)
                .build();
        // Reading a resource dimension here means the class can only be initialised once
        // MForceApp.getInstance() returns an instance with resources. The first use of any member
        // of this class triggers that initialisation.
        int rounded = MForceApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.map_view_rounded);
        roundedMapOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .postProcessor(new RoundedCornerProcessor(rounded))
                .build();
        pictureOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.picture)
                .showImageOnFail(R.drawable.picture)
                .showImageForEmptyUri(R.drawable.picture)
                .build();
        // With no placeholder drawables, a slow or failed load leaves the view showing nothing.
        scaledOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();
        fullImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.picture)
                .showImageOnFail(R.drawable.picture)
                .showImageForEmptyUri(R.drawable.picture)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        exactOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        packageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ico_pkg_default)
                .showImageOnFail(R.drawable.ico_pkg_default)
                .showImageForEmptyUri(R.drawable.ico_pkg_default)
                .build();
        // The welcome and login logo sets cache on disk but not in memory.
        welcomeOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_welcome_mashang)
                .showImageOnFail(R.drawable.ic_welcome_mashang)
                .showImageForEmptyUri(R.drawable.ic_welcome_mashang)
                .build();
        loginLogoOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.login_logo)
                .showImageOnFail(R.drawable.login_logo)
                .showImageForEmptyUri(R.drawable.login_logo)
                .build();
        // Failure shows its own image, while loading and an empty URI share bg_grow_default.
        growImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.bg_grow_default)
                .showImageOnFail(R.drawable.ic_grow_image_fail)
                .showImageForEmptyUri(R.drawable.bg_grow_default)
                .build();
        growContactOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_grow_contact_default)
                .showImageOnFail(R.drawable.ic_grow_contact_default)
                .showImageForEmptyUri(R.drawable.ic_grow_contact_default)
                .build();
        socialOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.my_social_default_icon)
                .showImageOnFail(R.drawable.my_social_default_icon)
                .showImageForEmptyUri(R.drawable.my_social_default_icon)
                .build();
        vcOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.icon_my_vc_default)
                .showImageOnFail(R.drawable.icon_my_vc_default)
                .showImageForEmptyUri(R.drawable.icon_my_vc_default)
                .build();
        // eventOptions, newsOptions, urlImOptions and urlReplyOptions are declared further down
        // the class. Java allows this because the static initializer only assigns each of them by
        // its simple name and never reads them.
        eventOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.bg_event_index)
                .showImageOnFail(R.drawable.bg_event_index)
                .showImageForEmptyUri(R.drawable.bg_event_index)
                .build();
        newsOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.bg_news_default)
                .showImageOnFail(R.drawable.bg_news_default)
                .showImageForEmptyUri(R.drawable.bg_news_default)
                .build();
        urlImOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_url_item_im)
                .showImageOnFail(R.drawable.ic_url_item_im)
                .showImageForEmptyUri(R.drawable.ic_url_item_im)
                .build();
        urlReplyOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_url_item_reply)
                .showImageOnFail(R.drawable.ic_url_item_reply)
                .showImageForEmptyUri(R.drawable.ic_url_item_reply)
                .build();
    }

    /**
     * Shows attach circle-cropped through ImageFetcher at scale level 0, or the app placeholder
     * when attach is empty or storage is unavailable.
     */
    public final static void loadAppIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            // Cancelling first stops a load started earlier for this same view from finishing
            // later and replacing the placeholder.
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_app_def);
            return;
        }
        loadImageInto(view, attach, appIconCircleOptions, 0);
    }

    /**
     * Same guard and placeholder as loadAppIcon, but it uses appIconOptions, so the icon keeps its
     * rectangular shape.
     */
    public final static void loadAppIconPlain(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_app_def);
            return;
        }
        loadImageInto(view, attach, appIconOptions, 0);
    }

    /**
     * Chooses how to draw a publisher's avatar. A null publisher shows the person placeholder, and
     * type "APP" goes to loadAppIcon. A ContactIcon view is handed the contact type, id and avatar
     * to draw itself. Any other view gets loadPersonIcon at scale level 1, which selects the
     * circular personOptions.
     */
    public final static void loadContactIcon(ImageView view,
            Publisher publisher) {
        if (publisher == null) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_person);
            return;
        }
        String type = publisher.getType();
        // Calling equals on the literal keeps a null type off this branch instead of throwing.
        if ("APP".equals(type)) {
            loadAppIcon(view, publisher.getAvatar());
            return;
        }
        if (view instanceof ContactIcon) {
            ((ContactIcon) view).setContact(AnswerCache.toContactType(type),
                    publisher.getId(),
                    publisher.getAvatar());
            return;
        }
        loadPersonIcon(view, publisher.getAvatar(), 1);
    }

    /**
     * Picks matching options and placeholder from type: 11 selects the school-class set, 7 the
     * igroup set, and any other value the group set. All three crop to a circle and load at scale
     * level 1.
     */
    public final static void loadGroupAvatar(ImageView view, int type,
            String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            // Each fallback drawable here is the one the matching options show for an empty URI,
            // so the guard and the loader agree.
            if (type == 11) {
                view.setImageResource(R.drawable.ic_school_class);
            } else if (type == 7) {
                view.setImageResource(R.drawable.ic_igroup);
            } else {
                view.setImageResource(R.drawable.ic_group);
            }
        } else {
            if (type == 11) {
                loadImageInto(view, attach, schoolClassOptions, 1);
            } else if (type == 7) {
                loadImageInto(view, attach, igroupOptions, 1);
            } else {
                loadImageInto(view, attach, groupOptions, 1);
            }
        }
    }

    /**
     * Passing null selects pictureOptions for a load and the picture drawable for an empty URI.
     */
    public final static void loadImage(ImageView view, String attach) {
        loadImage(view, attach, (DisplayImageOptions) null);
    }

    /**
     * Unlike loadImageInto, this bypasses ImageFetcher and treats uri as a location. A file URI or
     * an absolute path loads from local storage, and anything else goes to the loader as it is.
     */
    public final static void loadImage(ImageView view, String uri,
            DisplayImageOptions defaultOptions) {
        // The storage check also covers remote URLs, so with no storage even an http uri falls
        // back to the placeholder. With options given, the placeholder is whatever empty-URI
        // drawable those options carry.
        if (StringUtils.isEmpty(uri) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            if (defaultOptions != null) {
                view.setImageDrawable(defaultOptions.getImageForEmptyUri(view.getContext()
                        .getResources()));
            } else {
                view.setImageResource(R.drawable.picture);
            }
            return;
        }
        if (uri.startsWith("file://")) {
            displayPicture(view, uri, defaultOptions);
        } else if (uri.startsWith("/")) {
            displayPicture(view, String.format("file://%s", uri), defaultOptions);
        } else {
            defaultOptions = defaultOptions == null ? pictureOptions
                    : defaultOptions;
            MForceApp.getImageLoader().displayImage(uri, view, defaultOptions);
        }
    }

    /**
     * Every ImageFetcher-based load here goes through this method. avatarFileName and scaleLevel
     * pass on unchanged, and the options decide the placeholders and the cropping.
     */
    public final static void loadImageInto(ImageView avatarImage,
            String avatarFileName, DisplayImageOptions options, int scaleLevel) {
        ImageFetcher.displayImage(MForceApp.getImageLoader(),
                avatarFileName,
                avatarImage,
                options,
                scaleLevel);
    }

    public final static void loadLoginLogo(ImageView image, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(image);
            image.setImageResource(R.drawable.login_logo);
            return;
        }
        loadImageInto(image, attach, loginLogoOptions, 0);
    }

    /**
     * Requests a static map image centred on the coordinates with a marker there, sized from the
     * view's measured size, and shows it with rounded corners. listener is optional.
     */
    public final static void loadMapImage(ImageView view, double longitude,
            double latitude, ImageLoadingListener listener) {
        // request 1.2x the view size, capped at 1024 px wide
        int width = view.getMeasuredWidth();
        // Measured sizes are 0 before the view's first layout pass, which gives a 0x0 request.
        int height = view.getMeasuredHeight();
        // The compound assignment multiplies in float and truncates back to int, so 333 becomes
        // 399.
        width *= 1.2f;
        height *= 1.2f;
        // Both sides shrink by the same ratio to keep the aspect: a measured 1707x1000 gives
        // 2048x1200, then a ratio of 0.5, then 1024x600. Only the width is capped, so a tall view
        // can still request a height above 1024.
        if(width > 1024) {
            float ratio = 1024.0f / width;
            width = (int)(width*ratio);
            height = (int)(height*ratio);
        }
        // The first coordinate pair is the map centre and the second is the marker, both written
        // as longitude,latitude with five decimals. %% makes the format produce a literal %20 in
        // the URL.
        String URL_FORMAT = "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%.5f,%.5f&zoom=16&markers=%.5f,%.5f&markerStyles=l,%%20,red&dpiType=ph";
        // Locale.US forces a dot as the decimal separator, which a default locale that uses commas
        // would otherwise replace.
        String url = String.format(Locale.US, URL_FORMAT, width, height, longitude, latitude, longitude, latitude);
        if (listener != null) {
            MForceApp.getImageLoader().displayImage(url, view, roundedMapOptions , listener);
        } else {
            MForceApp.getImageLoader().displayImage(url, view, roundedMapOptions);
        }
    }

    public final static void loadMedalIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_maedal_default);
            return;
        }
        loadImageInto(view, attach, medalOptions, 0);
    }

    public final static void loadNewMessageIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_new_messag_default);
            return;
        }
        loadImageInto(view, attach, newMessageOptions, 0);
    }

    /**
     * Goes through displayImageWith, so attach is used unchanged as the URI. The same holds for
     * loadTransparentImage and loadUrlItemIcon.
     */
    public final static void loadPackageIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ico_pkg_default);
        } else {
            displayImageWith(view, attach, packageOptions);
        }
    }

    /**
     * Scale level 0 builds a new option set on every call. That set resets the view before
     * loading where the shared sets cache on disk, and it has no circle crop. Every other level
     * uses the shared, circular personOptions.
     */
    public final static void loadPersonIcon(ImageView view, String attach, int scaleLevel) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.ic_person);
        } else {
            DisplayImageOptions options = scaleLevel == 0? new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_person)
            .showImageOnFail(R.drawable.ic_person)
            .showImageForEmptyUri(R.drawable.ic_person)
            .build() : personOptions;
            loadImageInto(view, attach, options, scaleLevel);
        }
    }

    /**
     * Shows a full-size picture through ImageFetcher at scale level 1 with fullImageOptions. Here
     * the guard tests the positive case, so the load branch comes first.
     */
    public final static void loadPictureImage(ImageView view, String fileName) {
        if (!StringUtils.isEmpty(fileName) && FileUtils.isStorageAvailable()) {
            loadImageInto(view, fileName, fullImageOptions, 1);
        } else {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.picture);
        }
    }

    /**
     * With no source only the pending task is cancelled. No placeholder is set, so the view keeps
     * whatever drawable it already holds.
     */
    public final static void loadScaledImage(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            return;
        }
        loadImageInto(view, attach, exactOptions, 0);
    }

    public final static void loadTransparentImage(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(R.drawable.transparent);
        } else {
            displayImageWith(view, attach, transparentOptions);
        }
    }

    /**
     * The android flag only chooses between the two icon styles, for the placeholder and for the
     * options alike.
     */
    public final static void loadUrlItemIcon(ImageView view, String attach,
            boolean android) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(view);
            view.setImageResource(android ? R.drawable.ic_url_item_im
                    : R.drawable.ic_url_item_reply);
        } else {
            displayImageWith(view,
                    attach,
                    android ? urlImOptions : urlReplyOptions);
        }
    }

    public final static void loadWelcomeImage(ImageView image, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(image);
            image.setImageResource(R.drawable.ic_welcome_mashang);
            return;
        }
        loadImageInto(image, attach, welcomeOptions, 0);
    }

    /**
     * Converts the file name to a URL with AvatarUrls.toUrl and loads it directly, reporting to
     * listener. On the empty guard listener is never called.
     */
    public final static void loadVcImage(ImageView imageView, String avatarFileName, ImageLoadingListener listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.icon_my_vc_default);
            return;
        }
        MForceApp.getImageLoader().displayImage(AvatarUrls.toUrl(avatarFileName), imageView, vcOptions, listener);
    }

    /**
     * Same flow as loadVcImage, but with socialOptions and the social placeholder.
     */
    public final static void loadSocialImage(ImageView imageView, String avatarFileName, ImageLoadingListener listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.my_social_default_icon);
            return;
        }
        MForceApp.getImageLoader().displayImage(AvatarUrls.toUrl(avatarFileName), imageView, socialOptions, listener);
    }

    /**
     * Unlike loadVcImage, this goes through ImageFetcher at scale level 1 and takes no listener.
     */
    public final static void loadGrowImage(ImageView imageView, String avatarFileName) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.bg_grow_default);
            return;
        }
        ImageFetcher.displayImage(MForceApp.getImageLoader(), avatarFileName, imageView, growImageOptions, 1);
    }

    /**
     * Takes the loadImage route with growImageOptions. A local path or file URI loads from disk,
     * anything else is used as the URI, and an empty name shows bg_grow_default from those
     * options.
     */
    public final static void loadGrowImageFromCache(ImageView imageView, String avatarFileName) {
        loadImage(imageView, avatarFileName, growImageOptions);
    }

    /**
     * Same flow as loadVcImage, with growContactOptions; on the empty guard listener is never
     * called.
     */
    public final static void loadGrowContactImage(ImageView imageView, String avatarFileName, ImageLoadingListener listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.ic_grow_contact_default);
            return;
        }
        MForceApp.getImageLoader().displayImage(AvatarUrls.toUrl(avatarFileName), imageView, growContactOptions, listener);
    }

    /**
     * Shared by both local-file branches of loadImage. Null options fall back to pictureOptions,
     * matching the remote branch.
     */
    private static void displayPicture(ImageView view, String uri,
            DisplayImageOptions defaultOptions) {
        defaultOptions = defaultOptions == null ? pictureOptions
                : defaultOptions;
        MForceApp.getImageLoader().displayImage(uri, view, defaultOptions);
    }

    /**
     * Loads uri (a file path, a file URI or an http URL) with no placeholder, so the view stays
     * empty until the image arrives and when it fails.
     */
    public final static void loadImageNoDefault(ImageView view, String uri) {
        loadImage(view, uri, scaledOptions);
    }

    /**
     * The file path of a local attachment: a file URI loses its "file://" prefix, a plain path
     * stays as it is. The opposite of toFileUri.
     */
    public static String getCachePath(String localUri) {
        if (localUri != null && localUri.startsWith("file://")) {
            return localUri.substring("file://".length());
        }
        return localUri;
    }

    public static String toFileUri(String filePath) {
        if (filePath != null && filePath.startsWith("/")) {
            return String.format("file://%s", filePath);
        }
        return filePath;
    }

    /**
     * Appends the suffix as it is, so a/b.jpg gives a/b.jpg?original. String.format turns a null
     * argument into the text null?original.
     */
    public static String toOriginalQueryUrl(String relativeUrl) {
        return String.format("%s?original", relativeUrl);
    }

    /**
     * Same pattern with the thumb query: a/b.jpg gives a/b.jpg?thumb.
     */
    public static String toThumbQueryUrl(String relativeUrl) {
        return String.format("%s?thumb", relativeUrl);
    }

    /**
     * Appends a dotted suffix rather than a query: a/b.jpg gives a/b.jpg.original.
     */
    public static String toOriginalUrl(String relativeUrl) {
        return String.format("%s.original", relativeUrl);
    }

    /**
     * a/b.jpg gives a/b.jpg.thumb.
     */
    public static String toThumbUrl(String relativeUrl) {
        return String.format("%s.thumb", relativeUrl);
    }

    /**
     * Only cancels a pending load; the drawable already in the view stays.
     */
    public static void clearImage(ImageView iv) {
        MForceApp.getImageLoader().cancelDisplayTask(iv);
    }

    /**
     * Loads uri straight through the loader with the given options, with no ImageFetcher step and
     * no scale level.
     */
    private static void displayImageWith(ImageView view, String uri,
            DisplayImageOptions defaultOptions) {
        MForceApp.getImageLoader().displayImage(uri, view, defaultOptions);
    }

    /**
     * Event images show bg_event_index while loading, on failure and for an empty URI.
     */
    public static final DisplayImageOptions eventOptions;

    /**
     * News images show bg_news_default in all three placeholder states.
     */
    public static final DisplayImageOptions newsOptions;

    /**
     * Returns the shared instance, which loadPictureImage and preloadImage also use.
     */
    public static DisplayImageOptions getFullImageOptions() {
        return fullImageOptions;
    }

    /**
     * Hands url to ImageFetcher.preloadImage with fullImageOptions. On an empty url or unavailable
     * storage it returns at once and listener is never called.
     */
    public static void preloadImage(String url,
            ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url) || !FileUtils.isStorageAvailable()) {
            return;
        }

        ImageFetcher.preloadImage(MForceApp.getImageLoader(), url, fullImageOptions, listener);
    }

    /**
     * Options for loadUrlItemIcon: urlImOptions when its android flag is true, urlReplyOptions
     * otherwise.
     */
    private static final DisplayImageOptions urlImOptions;

    private static final DisplayImageOptions urlReplyOptions;

}
