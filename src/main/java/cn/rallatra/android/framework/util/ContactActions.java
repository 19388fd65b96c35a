package cn.rallatra.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the system's dialler, messaging and mail screens for a contact.
 */
public final class ContactActions
{

    private ContactActions()
    {
    }

    /**
     * Opens the dialler with number filled in.
     */
    public static void call(Context context, String number)
    {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    /**
     * Opens a new text message to number with body (null for none).
     */
    public static void sendSms(Context context, String number, String body)
    {
        sendSms(context, new String[] {number}, body);
    }

    /**
     * Opens one new text message to all numbers with body (null for none).
     */
    public static void sendSms(Context context, String[] numbers, String body)
    {
        StringBuilder recipients = new StringBuilder();
        for (String number : numbers) {
            if (recipients.length() > 0) {
                recipients.append(';');
            }
            recipients.append(number);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + Uri.encode(recipients.toString(), ";")));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        start(context, intent);
    }

    /**
     * Opens a new mail to address.
     */
    public static void sendEmail(Context context, String address)
    {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * Sends text through the channel that key names: "sms" a text message, "email" a mail,
     * anything else the system's share choice.
     */
    public static void perform(Context context, String key, String text)
    {
        Intent intent;
        if ("sms".equals(key)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else if ("email".equals(key)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            intent = Intent.createChooser(send, null);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent)
    {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
