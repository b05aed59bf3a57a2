/*
 * Stores two strings in the app's default shared preferences and opens the system share chooser.
 * The setters write with apply, so disk writes happen in the background while later reads in the
 * same process already see the new value. Both getters return null until their key has been set.
 */
package com.zalretec.swxeep;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class Utils {
    public static void setDeeplink(Context context, String deeplink) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deeplink", deeplink).apply();
    }

    public static String getDeeplink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("deeplink", null);
    }

    public static void setLastLink(Context context, String link) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastLink", link).apply();
    }

    public static String getLastLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastLink", null);
    }

    /**
     * Builds a plain-text ACTION_SEND intent with the app name as subject and shareBody as text,
     * then wraps it in a chooser titled by the sharingMethod string so the user picks the target.
     */
    public static void sharing(Context context) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "";
        String shareSub = context.getResources().getString(R.string.app_name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.sharingMethod)));
    }
}
