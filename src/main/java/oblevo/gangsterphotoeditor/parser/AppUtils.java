/*
 * Static helpers used across the activities: a connectivity check, FileProvider Uris for sharing,
 * and int and boolean preferences. The preferences live in a private SharedPreferences file named
 * after the package, which every call opens through prefs. The setters use apply, so they write to
 * disk in the background, but a later get in the same process already sees the new value.
 */
package oblevo.gangsterphotoeditor.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Links, the network check, shared files' Uris and the app's preferences.
 */
public class AppUtils {
    public static String moreAppsUrl = "market://search?q=pub:Oblevo";
    public static String privacyPolicyUrl = "https://example.com/privacy-policy";
    /** Cleared by the rate dialog's "Remind me later" until the app is started again. */
    public static boolean rateDialogEnabled = true;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as offline; so does a network that is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The file's content Uri through the manifest's FileProvider, which other apps can read once granted. */
    public static Uri shareableUri(Context context, File file) {
        // The authority is the package name plus .fileprovider and must match the provider
        // declared in the manifest. getUriForFile throws for a file outside that provider's
        // configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** An unset int reads 1, the count at which ShareActivity shows the rate dialog. */
    public static int getIntPref(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void setIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        // An unset boolean reads false.
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
