package cn.rallatra.mforce.utils;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AppListSync;
import cn.rallatra.mforce.logic.FriendRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.adapter.ActionRouter;
import cn.rallatra.mforce.widget.adapter.AppActionCallback;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.ixdevan.sxyf.R;

/**
 * Checks and helpers the screens share around failures: network and storage state, request
 * messages and their answers, files and their types, text with links, the current week and
 * clipboard copies.
 */
public final class ErrorHandler {

    private static final Pattern UNSAFE_FILE_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\s]+");

    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    /** At most this many characters of a message's text show in a list row. */
    private static final int PREVIEW_LENGTH = 60;

    private ErrorHandler() {
    }

    // ---- network and storage ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when external storage is mounted; otherwise tells the user and returns false. */
    public static boolean checkSdCard(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(context, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Registers for connectivity changes. */
    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterNetworkReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    // ---- failed requests ----

    /**
     * Tells the user why a request failed: no network, or the server's message when its answer
     * carries one, or a general failure.
     */
    public static void showError(Context context, Response response) {
        if (context == null) {
            return;
        }
        String message = null;
        if (response != null && response.getStatus() == Response.STATUS_SUCCESS
                && response.getData() instanceof BaseResp) {
            message = ((BaseResp) response.getData()).getMessage();
        }
        if (message != null && message.trim().length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else if (response != null && response.getStatus() == Response.STATUS_NETWORK_ERROR) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.action_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- tapped apps ----

    /**
     * Opens the app that the user tapped in a list: its behavior screen. An app that isn't stored
     * (null) or has no screen is reported to the user; false then.
     */
    public static boolean handle(Fragment fragment, AppEntry app) {
        if (app != null && ActionRouter.startBehavior(new AppActionCallback(fragment), fragment.getActivity(),
                app.getAppId(), null, app.getBehaviorId(), null)) {
            return true;
        }
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.app_not_available, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    // ---- data sync ----

    /**
     * Brings the user's synced data (his school's apps) up to date in the background and hands the
     * answer on to the callback; with showErrors, a failed sync is reported to the user. When no
     * request could go out, the callback hears nothing and false is returned.
     */
    public static boolean sync(final Context context, final ActionClickListener callback, final boolean showErrors) {
        return AppListSync.refresh(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (showErrors && !(response.getStatus() == Response.STATUS_SUCCESS
                        && response.getData() instanceof BaseResp
                        && ((BaseResp) response.getData()).getResultCode() == 1)) {
                    showError(context, response);
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * Asks for the wallet balance of the logged-in user's school (the wallet request 1026) and
     * hands the answer on to the callback on the main thread; with showErrors, a failed answer is
     * reported to the user first. When no request can go out (no school, no session), the callback
     * gets a response with status STATUS_INVALID_REQUEST and false is returned.
     */
    public static boolean fetchBalance(final Context context, final ActionClickListener callback, final boolean showErrors) {
        String companyId = UserRole.getCompanyId(context, UserInfo.getInstance().getUserId());
        ActionClickListener answer = new RequestCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (showErrors && !(response.getStatus() == Response.STATUS_SUCCESS
                        && response.getData() instanceof BaseResp
                        && ((BaseResp) response.getData()).getResultCode() == 1)) {
                    showError(context, response);
                }
                callback.onResponse(response);
            }
        });
        if (companyId != null && new FriendRequester(context).removeItem(companyId, answer)) {
            return true;
        }
        answer.onResponse(new Response(null, Response.STATUS_INVALID_REQUEST, null));
        return false;
    }

    // ---- request messages ----

    /**
     * Fills what every request message of the user carries before it is sent: the sender (user
     * and client id), a ref id and the creation time.
     */
    public static void prepare(MqttMessage message) {
        message.prepare();
    }

    /**
     * The answer itself when it is a message of the given type (e.g. a refusal carrying its reason
     * in the content); null otherwise.
     */
    public static MqttMessage validate(MqttMessage answer, String type) {
        return answer != null && type.equals(answer.getType()) ? answer : null;
    }

    // ---- message previews ----

    /**
     * A list row's line for a message's preview: the text of the message JSON (its content, else
     * its title), or the word for its first attachment's type when it has no text; a value that is
     * not a JSON object is the text itself.
     */
    public static String parsePreview(Context context, String json) {
        return formatPreview(context, readText(context, json, false));
    }

    /** As parsePreview, for a message's summary: its title comes before its content. */
    public static String parseSummary(Context context, String json) {
        return formatPreview(context, readText(context, json, true));
    }

    /** The text on one line, shortened to PREVIEW_LENGTH characters and an ellipsis. */
    public static String formatPreview(Context context, String text) {
        if (text == null) {
            return "";
        }
        String line = WHITESPACE.matcher(text.trim()).replaceAll(" ");
        return line.length() <= PREVIEW_LENGTH ? line : line.substring(0, PREVIEW_LENGTH) + "\u2026";
    }

    /** The word for a message or attachment type (photo, audio, video, file, url). */
    public static String formatContentType(Context context, String type) {
        int word;
        if ("photo".equals(type)) {
            word = R.string.content_type_photo;
        } else if ("audio".equals(type)) {
            word = R.string.content_type_audio;
        } else if ("video".equals(type)) {
            word = R.string.content_type_video;
        } else if ("file".equals(type)) {
            word = R.string.content_type_file;
        } else if ("url".equals(type)) {
            word = R.string.content_type_url;
        } else {
            word = R.string.content_type_other;
        }
        return context.getString(word);
    }

    private static String readText(Context context, String json, boolean titleFirst) {
        String value = json == null ? "" : json.trim();
        if (!value.startsWith("{") || !value.endsWith("}")) {
            return value;
        }
        JsonObject message;
        try {
            message = JsonUtils.getGson().fromJson(value, JsonObject.class);
        } catch (JsonParseException e) {
            return value;
        }
        String title = readString(message, "title");
        String content = readString(message, "content");
        String text = titleFirst ? (StringUtils.isEmpty(title) ? content : title)
                : (StringUtils.isEmpty(content) ? title : content);
        if (!StringUtils.isEmpty(text)) {
            return text;
        }
        JsonElement medias = message.get("medias");
        if (medias != null && medias.isJsonArray() && ((JsonArray) medias).size() > 0
                && ((JsonArray) medias).get(0).isJsonObject()) {
            return formatContentType(context, readString(((JsonArray) medias).get(0).getAsJsonObject(), "type"));
        }
        return "";
    }

    private static String readString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    // ---- files ----

    /** Where a downloaded file of this name is kept. */
    public static String getFilePath(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, toSafeFileName(fileName)).getPath();
    }

    /** The name with the characters a file name can't hold replaced by "_". */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return null;
        }
        return UNSAFE_FILE_CHARS.matcher(name.trim()).replaceAll("_");
    }

    /** The lower-case extension of a file name, "" without one. */
    public static String getFileType(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The icon of a file with this extension. */
    public static int getFileIconRes(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return R.drawable.ic_file_image;
        } else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac")) {
            return R.drawable.ic_file_audio;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")) {
            return R.drawable.ic_file_video;
        } else if (ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx")
                || ext.equals("ppt") || ext.equals("pptx") || ext.equals("pdf") || ext.equals("txt")) {
            return R.drawable.ic_file_doc;
        } else if (ext.equals("apk")) {
            return R.drawable.ic_file_apk;
        }
        return R.drawable.ic_file_other;
    }

    public static boolean isApkFile(String path) {
        return "apk".equals(getFileType(path));
    }

    public static boolean isImage(String path) {
        return getFileIconRes(getFileType(path)) == R.drawable.ic_file_image;
    }

    /** "512 B", "1.5 KB", "3.2 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** A length in milliseconds as whole seconds, rounded up. */
    public static int getLengthInSeconds(long millis) {
        return (int) ((millis + 999) / 1000);
    }

    // ---- text ----

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /** True for a message text that is a link (IMManager then fetches its preview). */
    public static boolean isValid(String text) {
        return isUrl(text);
    }

    /** The Linkify mask of the links the text holds, 0 for none. */
    public static int getTextMode(String text) {
        if (text == null) {
            return 0;
        }
        int mask = 0;
        if (Patterns.WEB_URL.matcher(text).find()) {
            mask |= Linkify.WEB_URLS;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(text).find()) {
            mask |= Linkify.EMAIL_ADDRESSES;
        }
        if (Patterns.PHONE.matcher(text).find()) {
            mask |= Linkify.PHONE_NUMBERS;
        }
        return mask;
    }

    /** Shows the text, spans included, or nothing for null. */
    public static void displayText(Context context, TextView view, CharSequence text) {
        view.setText(text == null ? "" : text, TextView.BufferType.SPANNABLE);
    }

    /** One line of input that ends with "done". */
    public static void setupInput(EditText input) {
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // ---- the current week (Monday to Monday, local time) ----

    private static Calendar weekStart() {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() > System.currentTimeMillis()) {
            c.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return c;
    }

    /** Start of the current week. */
    public static long getPeriodStart() {
        return weekStart().getTimeInMillis();
    }

    /** End (exclusive) of the current week. */
    public static long getPeriodEnd() {
        Calendar c = weekStart();
        c.add(Calendar.WEEK_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    public static boolean isThisWeek(long time) {
        return time >= getPeriodStart() && time < getPeriodEnd();
    }
}
