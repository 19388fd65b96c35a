/*
 * Opens a local file in another app with a VIEW intent, taking the MIME type from the file
 * extension, and tells document extensions apart by name. openFile looks up the type with
 * getMimeType and calls openFileWithType with toasts turned on. openFileWithType checks that some
 * activity resolves the intent before starting it, and shows a long toast when the file is missing
 * or nothing can open it.
 */
package cn.rallatra.mforce.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

import java.io.File;

public final class FileOpener
{

    public static String getMimeType(String s)
    {
        // "*" is kept when there is no usable extension. For example, ".bashrc" has its dot at
        // index 0, and "a." has an empty extension.
        String s1 = "*";
        if (!StringUtils.isEmpty(s) && s.contains("."))
        {
            int i = s.lastIndexOf('.');
            if (i > 0)
            {
                String s2 = s.substring(i + 1).toLowerCase();
                if (!"".equals(s2))
                {
                    // For "Report.PDF", the extension is lowered to "pdf" before lookup. The map
                    // returns null for an extension it does not know, and only flv gets a fallback
                    // string.
                    s1 = mimeTypes.getMimeTypeFromExtension(s2);
                    if (StringUtils.isEmpty(s1) && "flv".equalsIgnoreCase(s2))
                    {
                        s1 = "flv-application/octet-stream";
                    }
                }
            }
        }
        return s1;
    }

    public static boolean openFile(Context context, File file)
    {
        // Starts true, so a missing file makes openFile return true after the toast.
        boolean flag = true;
        if (file != null && file.exists())
        {
            String s = getMimeType(file.getName());
            flag = openFileWithType(context, file, s, true);
        } else
        {
            ViewUtils.makeText(context, R.string.file_not_found, 1).show();
        }
        return flag;
    }

    public static boolean openFileWithType(Context context, File file, String s, boolean flag)
    {
        boolean flag1 = false;
        if (file != null && file.exists())
        {
            Intent intent = new Intent();
            // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in order to
            // start an activity.
            intent.addFlags(0x10000000);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), s);
            // 0x10000 is MATCH_DEFAULT_ONLY. The try below still covers a start that fails after
            // resolving.
            if (context.getPackageManager().resolveActivity(intent, 0x10000) == null)
            {
                if (flag)
                {
                    ViewUtils.makeText(context, R.string.file_can_not_open, 1).show();
                }
            } else
            {
                try
                {
                    context.startActivity(intent);
                    flag1 = true;
                }
                catch (ActivityNotFoundException activitynotfoundexception)
                {
                    if (flag)
                    {
                        ViewUtils.makeText(context, R.string.file_can_not_open, 1).show();
                    }
                }
            }
        } else
        {
            // flag only controls the toast. The result is true when the activity starts or the
            // file is missing, and false when nothing handles it.
            if (flag)
            {
                ViewUtils.makeText(context, R.string.file_not_found, 1).show();
            }
            flag1 = true;
        }
        return flag1;
    }

    /**
     * Compares the text after the last dot with the list, ignoring case: "notes.TXT" is true, and
     * ".pdf" also counts, unlike in getMimeType. A name without a dot is false.
     */
    public static boolean isDocument(String s)
    {
        if (!StringUtils.isEmpty(s) && s.contains("."))
        {
            String s1 = s.substring(s.lastIndexOf('.') + 1);
            String as[] = docExtensions;
            int j = as.length;
            for (int i = 0; i < j; i++)
            {
                if (as[i].equalsIgnoreCase(s1))
                {
                    return true;
                }
            }

        }
        return false;
    }

    public static MimeTypeMap mimeTypes;
    private static final String docExtensions[] = {
        "doc", "docx", "pdf", "txt", "log", "dot", "dotx", "xls", "xlsx", "csv", 
        "xlt", "xltx", "ppt", "pptx", "pps", "ppsx", "pot", "potx"
    };

    static 
    {
        // The platform MimeTypeMap singleton is fetched once, when the class loads.
        mimeTypes = MimeTypeMap.getSingleton();
    }
}
