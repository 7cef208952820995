package com.sollario.reader_sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.sollario.reader_sdk.component.content.ContentOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers of the reader SDK.
 */
public class PSUtils {

    public static boolean isDebug() {
        return Consts.isDebug;
    }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void displayToast(Context context, String message, int duration) {
        if (context == null || message == null) return;
        Toast.makeText(context, message, duration).show();
    }

    /** Milliseconds as "H:MM:SS", or "M:SS" under an hour. */
    public static String millisToHMS(int millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        if (hours > 0) return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /** The URL with a query ("name=value", or several joined by &) added to its own. */
    public static String appendQueryParamToUrl(String url, String param) {
        if (TextUtils.isEmpty(param)) return url;
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        String newQuery = TextUtils.isEmpty(query) ? param : query + "&" + param;
        return uri.buildUpon().encodedQuery(newQuery).build().toString();
    }

    /** The two parts joined by "_" (an absent part counts as empty). */
    public static String insertSeparator(String first, String second) {
        return (first == null ? "" : first) + "_" + (second == null ? "" : second);
    }

    /** Options asking for the publication with this guid, downloaded editions only or all. */
    public static ContentOptions createDefaultPublicationContentOptions(String publicationGuid, boolean downloaded) {
        ContentOptions options = new ContentOptions();
        options.setUniqueId(publicationGuid);
        options.setDownloaded(downloaded);
        options.setDate(System.currentTimeMillis());
        return options;
    }

    /** The time in the given date format, null when the format is not valid. */
    public static String convertTimeStampToDate(long timestamp, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timestamp));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** The app's label. */
    public static String getApplicationName(Context context) {
        if (context == null) return null;
        ApplicationInfo info = context.getApplicationInfo();
        int labelRes = info.labelRes;
        if (labelRes != 0) return context.getString(labelRes);
        return info.nonLocalizedLabel == null ? null : info.nonLocalizedLabel.toString();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
