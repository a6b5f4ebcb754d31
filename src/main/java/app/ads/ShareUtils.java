/*
 * Builds implicit intents and starts them from the given context, so a mail app, a store app or a
 * share target handles the request. openStorePage and shareApp both build their link with
 * getStoreLink.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand mail, the store page and sharing to other apps
 */
public class ShareUtils {

    /**
     * Opens a mail app with the address and subject filled in
     */
    public static void sendEmail(Context context, String address, String subject) {
        // ACTION_SENDTO with mailto: data is matched by apps that take that scheme. The address is
        // joined to the scheme as given, and the subject travels as an extra.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject));
    }

    /**
     * Opens the store page of the given package
     */
    public static void openStorePage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(packageName))));
    }

    /**
     * Shares the title and the store link as plain text, through a chooser
     */
    public static void shareApp(Context context, String title, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + getStoreLink(packageName));
        // createChooser shows the app picker on every share, under the same title, rather than
        // going to a default handler.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The page that opens and the text that is shared use the same link for the given package.
     */
    private static String getStoreLink(String packageName) {
        return "market://details?id=" + packageName;
    }
}
