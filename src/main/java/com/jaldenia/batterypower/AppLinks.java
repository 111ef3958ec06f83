package com.jaldenia.batterypower;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The app's outside links. Each method starts one intent from the calling screen and returns.
 */
public class AppLinks {

    /**
     * Package name of the version without ads.
     */
    static final String PRO_PACKAGE = "com.jaldenia.batterypower.pro";

    /**
     * The app's Facebook page.
     */
    static final String FACEBOOK_PAGE = "https://www.facebook.com/jaldenia";

    /**
     * Web address of a store page; the package name follows.
     */
    static final String STORE_WEB_PAGE = "https://play.google.com/store/apps/details?id=";

    // Opens the store app on the page of packageName, or the store's web page when no store app
    // is installed.
    private static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_PAGE + packageName)));
        }
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openProVersion(Context context) {
        openStorePage(context, PRO_PACKAGE);
    }

    public static void openFacebookPage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE)));
    }

    public static void shareOnWhatsApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_PAGE + context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
