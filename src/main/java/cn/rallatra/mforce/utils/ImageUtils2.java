package cn.rallatra.mforce.utils;

import android.widget.ImageView;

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
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

public final class ImageUtils2 {

    private static final d_2 appIconCircleOptions;

    private static final d_2 appIconOptions;

    private static final d_2 newMessageOptions;

    private static final d_2 medalOptions;

    private static final d_2 transparentOptions;

    private static final d_2 personOptions;

    private static final d_2 groupOptions;

    private static final d_2 igroupOptions;

    private static final d_2 schoolClassOptions;

    private static final d_2 schoolClassPlainOptions;

    private static final d_2 roundedMapOptions;

    private static final d_2 pictureOptions;

    private static final d_2 scaledOptions;

    private static final d_2 fullImageOptions;

    private static final d_2 exactOptions;

    private static final d_2 packageOptions;

    private static final d_2 welcomeOptions;

    private static final d_2 loginLogoOptions;

    private static final d_2 growImageOptions;

    private static final d_2 growContactOptions;

    private static final d_2 socialOptions;

    private static final d_2 vcOptions;

    static {
        // Option sets are built once, when the class initialises, and every call shares them. This
        // block also assigns eventOptions, newsOptions, urlImOptions and urlReplyOptions, which
        // are declared further down. Java allows a plain assignment before the declaration, but
        // reading one of those fields inside this block would not compile.
        appIconCircleOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_app_def)
                .c(R.drawable.ic_app_def)
                .a(R.drawable.ic_app_def)
                .a(new CircleBitmapProcessor())
                .f();
        appIconOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_app_def)
                .c(R.drawable.ic_app_def)
                .a(R.drawable.ic_app_def)
                .f();
        newMessageOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_new_messag_default)
                .c(R.drawable.ic_new_messag_default)
                .a(R.drawable.ic_new_messag_default)
                .f();
        medalOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ico_maedal_default)
                .c(R.drawable.ico_maedal_default)
                .a(R.drawable.ico_maedal_default)
                .f();
        transparentOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.transparent)
                .c(R.drawable.transparent)
                .a(R.drawable.transparent)
                .f();
        personOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_person)
                .c(R.drawable.ic_person)
                .a(R.drawable.ic_person)
                .a(new CircleBitmapProcessor())
                .f();
        groupOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_group)
                .c(R.drawable.ic_group)
                .a(R.drawable.ic_group)
                .a(new CircleBitmapProcessor())
                .f();
        igroupOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_igroup)
                .c(R.drawable.ic_igroup)
                .a(R.drawable.ic_igroup)
                .a(new CircleBitmapProcessor())
                .f();
        schoolClassOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_school_class)
                .c(R.drawable.ic_school_class)
                .a(R.drawable.ic_school_class)
                .a(new CircleBitmapProcessor())
                .f();
        schoolClassPlainOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_school_class)
                .c(R.drawable.ic_school_class)
                .a(R.drawable.ic_school_class)
                .f();
        // Class initialisation reads resources through MForceApp.getInstance(), so this class must
        // not be used before the application instance exists. An exception thrown here fails
        // initialisation, and every later use of ImageUtils2 then fails as well.
        int rounded = MForceApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.map_view_rounded);
        // Unlike most sets, no drawable resource ids are passed here. The extra step is corner
        // rounding, using the map_view_rounded size in pixels.
        roundedMapOptions = new e_2()
                .b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .a(new RoundedCornerProcessor(rounded))
                .f();
        pictureOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .a()
                .b(R.drawable.picture)
                .c(R.drawable.picture)
                .a(R.drawable.picture)
                .f();
        scaledOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .a()
                .d()
                .f();
        fullImageOptions = new e_2().b()
                .d()
                .b(R.drawable.picture)
                .c(R.drawable.picture)
                .a(R.drawable.picture)
                .a()
                .a(ImageScaleType.EXACTLY)
                .f();
        exactOptions = new e_2().b()
                .d()
                .a(ImageScaleType.EXACTLY)
                .f();
        packageOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ico_pkg_default)
                .c(R.drawable.ico_pkg_default)
                .a(R.drawable.ico_pkg_default)
                .f();
        welcomeOptions = new e_2().d()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_welcome_mashang)
                .c(R.drawable.ic_welcome_mashang)
                .a(R.drawable.ic_welcome_mashang)
                .f();
        loginLogoOptions = new e_2().d()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.login_logo)
                .c(R.drawable.login_logo)
                .a(R.drawable.login_logo)
                .f();
        // Here the second resource call takes ic_grow_image_fail, while the other two calls take
        // bg_grow_default.
        growImageOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.bg_grow_default)
                .c(R.drawable.ic_grow_image_fail)
                .a(R.drawable.bg_grow_default)
                .f();
        growContactOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.ic_grow_contact_default)
                .c(R.drawable.ic_grow_contact_default)
                .a(R.drawable.ic_grow_contact_default)
                .f();
        socialOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.my_social_default_icon)
                .c(R.drawable.my_social_default_icon)
                .a(R.drawable.my_social_default_icon)
                .f();
        vcOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.icon_my_vc_default)
                .c(R.drawable.icon_my_vc_default)
                .a(R.drawable.icon_my_vc_default)
                .f();
        eventOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.bg_event_index)
                .c(R.drawable.bg_event_index)
                .a(R.drawable.bg_event_index)
                .f();
        newsOptions = new e_2().a(ImageScaleType.EXACTLY)
                .b()
                .d()
                .a()
                .b(R.drawable.bg_news_default)
                .c(R.drawable.bg_news_default)
                .a(R.drawable.bg_news_default)
                .f();
        urlImOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_url_item_im)
                .c(R.drawable.ic_url_item_im)
                .a(R.drawable.ic_url_item_im)
                .f();
        urlReplyOptions = new e_2().b()
                .d()
                .a()
                .a(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_url_item_reply)
                .c(R.drawable.ic_url_item_reply)
                .a(R.drawable.ic_url_item_reply)
                .f();
    }

    /**
     * The loaded image is cut to a circle by appIconCircleOptions, but the fallback ic_app_def is
     * set as it is. The load runs at scale level 0.
     */
    public final static void loadAppIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ic_app_def);
            return;
        }
        loadImageInto(view, attach, appIconCircleOptions, 0);
    }

    public final static void loadAppIconPlain(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ic_app_def);
            return;
        }
        loadImageInto(view, attach, appIconOptions, 0);
    }

    /**
     * A null publisher shows ic_person. The type "APP" (exact, case-sensitive match) goes to the
     * circular app icon. A ContactIcon view is handed the contact type, id and avatar. Anything
     * else loads a person icon at scale level 1.
     */
    public final static void loadContactIcon(ImageView view,
            Publisher publisher) {
        if (publisher == null) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ic_person);
            return;
        }
        String type = publisher.getType();
        // The constant-first equals is null-safe, so a null type skips this branch instead of
        // throwing.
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
     * Type 11 maps to the school-class drawable and type 7 to the igroup drawable. Any other
     * value, including unknown ones, uses the group drawable. The fallback branch and the load
     * branch must keep the same mapping. Every load here uses scale level 1 and circular options.
     */
    public final static void loadGroupAvatar(ImageView view, int type,
            String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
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

    public final static void loadImage(ImageView view, String attach) {
        loadImage(view, attach, (d_2) null);
    }

    public final static void loadImage(ImageView view, String uri,
            d_2 defaultOptions) {
        // A null defaultOptions means the fixed picture drawable is used. Otherwise the fallback
        // drawable is taken from defaultOptions, using the view's resources.
        if (StringUtils.isEmpty(uri) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            if (defaultOptions != null) {
                view.setImageDrawable(defaultOptions.b(view.getContext()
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
        } else if (uri.startsWith("http://")) {
            defaultOptions = defaultOptions == null ? pictureOptions
                    : defaultOptions;
            MForceApp.getImageLoader().a(uri, view, defaultOptions);
        }
    }

    /**
     * Unlike displayImageWith, the name goes through ImageFetcher together with a scale level.
     * Callers in this class pass only 0 or 1.
     */
    public final static void loadImageInto(ImageView avatarImage,
            String avatarFileName, d_2 options, int scaleLevel) {
        ImageFetcher.displayImage(MForceApp.getImageLoader(),
                avatarFileName,
                avatarImage,
                options,
                scaleLevel);
    }

    public final static void loadLoginLogo(ImageView image, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(image);
            image.setImageResource(R.drawable.login_logo);
            return;
        }
        loadImageInto(image, attach, loginLogoOptions, 0);
    }

    /**
     * The view's measured size is used, so a view that has not been measured yet gives 0 and a 0x0
     * request. The "*= 1.2f" converts back to int and truncates, so 333 becomes 399. Example:
     * 900x600 becomes 1080x720, and the cap then gives about 1024x682. Only the width is capped,
     * so 500x2000 still requests 600x2400.
     */
    public final static void loadMapImage(ImageView view, double longitude,
            double latitude, com.nostra13.universalimageloader.core.d.a listener) {
        // request 1.2x the view size, capped at 1024 px wide
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        width *= 1.2f;
        height *= 1.2f;
        if(width > 1024) {
            float ratio = 1024.0f / width;
            width = (int)(width*ratio);
            height = (int)(height*ratio);
        }
        // Both center and markers take longitude first, then latitude, each with five decimals.
        // The %%20 puts a literal %20 into the URL.
        String URL_FORMAT = "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%.5f,%.5f&zoom=16&markers=%.5f,%.5f&markerStyles=l,%%20,red&dpiType=ph";
        String url = String.format(URL_FORMAT, width, height, longitude, latitude, longitude, latitude);
        if (listener != null) {
            MForceApp.getImageLoader().a(url, view, roundedMapOptions , listener);
        } else {
            MForceApp.getImageLoader().a(url, view, roundedMapOptions);
        }
    }

    public final static void loadMedalIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ico_maedal_default);
            return;
        }
        loadImageInto(view, attach, medalOptions, 0);
    }

    public final static void loadNewMessageIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ic_new_messag_default);
            return;
        }
        loadImageInto(view, attach, newMessageOptions, 0);
    }

    /**
     * The attach string is handed to the loader as given, not through ImageFetcher, so it must
     * already be a URI the loader can resolve. The same holds for loadTransparentImage and
     * loadUrlItemIcon.
     */
    public final static void loadPackageIcon(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ico_pkg_default);
        } else {
            displayImageWith(view, attach, packageOptions);
        }
    }

    /**
     * Scale level 0 builds a new option set on every call. That set calls c() where the shared
     * sets call d(), and it has no circle crop. Every other level uses the shared, circular
     * personOptions.
     */
    public final static void loadPersonIcon(ImageView view, String attach, int scaleLevel) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.ic_person);
        } else {
            d_2 options = scaleLevel == 0? new e_2()
            .b()
            .c()
            .a()
            .a(ImageScaleType.EXACTLY)
            .b(R.drawable.ic_person)
            .c(R.drawable.ic_person)
            .a(R.drawable.ic_person)
            .f() : personOptions;
            loadImageInto(view, attach, options, scaleLevel);
        }
    }

    public final static void loadPictureImage(ImageView view, String fileName) {
        if (!StringUtils.isEmpty(fileName) && FileUtils.isStorageAvailable()) {
            loadImageInto(view, fileName, fullImageOptions, 1);
        } else {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.picture);
        }
    }

    /**
     * Unlike the other loaders, this one sets no fallback drawable when attach is empty or storage
     * is unavailable.
     */
    public final static void loadScaledImage(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            return;
        }
        loadImageInto(view, attach, exactOptions, 0);
    }

    public final static void loadTransparentImage(ImageView view, String attach) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
            view.setImageResource(R.drawable.transparent);
        } else {
            displayImageWith(view, attach, transparentOptions);
        }
    }

    /**
     * A true value picks the im drawable and options, and false picks the reply pair. The fallback
     * and the load path must stay paired the same way.
     */
    public final static void loadUrlItemIcon(ImageView view, String attach,
            boolean android) {
        if (StringUtils.isEmpty(attach) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(view);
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
            MForceApp.getImageLoader().a(image);
            image.setImageResource(R.drawable.ic_welcome_mashang);
            return;
        }
        loadImageInto(image, attach, welcomeOptions, 0);
    }

    /**
     * The file name is turned into a URL by AvatarUrls and loaded directly, bypassing
     * ImageFetcher. The listener is passed through as given, even when null. loadSocialImage and
     * loadGrowContactImage follow the same pattern.
     */
    public final static void loadVcImage(ImageView imageView, String avatarFileName, com.nostra13.universalimageloader.core.d.a listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(imageView);
            imageView.setImageResource(R.drawable.icon_my_vc_default);
            return;
        }
        MForceApp.getImageLoader().a(AvatarUrls.toUrl(avatarFileName), imageView, vcOptions, listener);
    }

    public final static void loadSocialImage(ImageView imageView, String avatarFileName, com.nostra13.universalimageloader.core.d.a listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(imageView);
            imageView.setImageResource(R.drawable.my_social_default_icon);
            return;
        }
        MForceApp.getImageLoader().a(AvatarUrls.toUrl(avatarFileName), imageView, socialOptions, listener);
    }

    public final static void loadGrowImage(ImageView imageView, String avatarFileName) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(imageView);
            imageView.setImageResource(R.drawable.bg_grow_default);
            return;
        }
        // This path uses ImageFetcher at scale level 1, whereas loadGrowImageFromCache follows
        // loadImage's prefix rules.
        ImageFetcher.displayImage(MForceApp.getImageLoader(), avatarFileName, imageView, growImageOptions, 1);
    }

    public final static void loadGrowImageFromCache(ImageView imageView, String avatarFileName) {
        loadImage(imageView, avatarFileName, growImageOptions);
    }

    public final static void loadGrowContactImage(ImageView imageView, String avatarFileName, com.nostra13.universalimageloader.core.d.a listener) {
        if(StringUtils.isEmpty(avatarFileName) || !FileUtils.isStorageAvailable()) {
            MForceApp.getImageLoader().a(imageView);
            imageView.setImageResource(R.drawable.ic_grow_contact_default);
            return;
        }
        MForceApp.getImageLoader().a(AvatarUrls.toUrl(avatarFileName), imageView, growContactOptions, listener);
    }

    private static void displayPicture(ImageView view, String uri,
            d_2 defaultOptions) {
        defaultOptions = defaultOptions == null ? pictureOptions
                : defaultOptions;
        MForceApp.getImageLoader().a(uri, view, defaultOptions);
    }

    public static String toFileUri(String filePath) {
        if (filePath != null && filePath.startsWith("/")) {
            return String.format("file://%s", filePath);
        }
        return filePath;
    }

    /**
     * Example: "img/1" becomes "img/1?original". A null argument gives "null?original", because
     * String.format prints null as "null".
     */
    public static String toOriginalQueryUrl(String relativeUrl) {
        return String.format("%s?original", relativeUrl);
    }

    public static String toThumbQueryUrl(String relativeUrl) {
        return String.format("%s?thumb", relativeUrl);
    }

    /**
     * This uses a suffix, not a query: "img/1" becomes "img/1.original".
     */
    public static String toOriginalUrl(String relativeUrl) {
        return String.format("%s.original", relativeUrl);
    }

    public static String toThumbUrl(String relativeUrl) {
        return String.format("%s.thumb", relativeUrl);
    }

    public static void clearImage(ImageView iv) {
        MForceApp.getImageLoader().a(iv);
    }

    private static void displayImageWith(ImageView view, String uri,
            d_2 defaultOptions) {
        MForceApp.getImageLoader().a(uri, view, defaultOptions);
    }

    public static final d_2 eventOptions;

    public static final d_2 newsOptions;

    /**
     * This returns the shared instance, the same one preloadImage uses.
     */
    public static d_2 getFullImageOptions() {
        return fullImageOptions;
    }

    /**
     * When url is empty or storage is unavailable, this returns without ever calling the listener,
     * so callers must not wait on it.
     */
    public static void preloadImage(String url,
            com.nostra13.universalimageloader.core.d.a listener) {
        if (StringUtils.isEmpty(url) || !FileUtils.isStorageAvailable()) {
            return;
        }

        ImageFetcher.preloadImage(MForceApp.getImageLoader(), url, fullImageOptions, listener);
    }

    private static final d_2 urlImOptions;

    private static final d_2 urlReplyOptions;

}
