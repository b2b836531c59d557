package com.prilano.systems.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers. All preferences written and read here live in one file, PREFS_NAME; the login
 * state lives in the "personaldata" file that LoginAct and SettingsFragment write.
 */
public class Utils {

    /**
     * Renaming the file starts every install with empty settings, because the old file is never
     * read again.
     */
    private static final String PREFS_NAME = "etips_prefs";

    /**
     * True for null, blank text and the text "null" (what String.valueOf gives for a null value).
     */
    public static boolean isStringNull(String s) {
        // Trims before both checks, so "   " and " null " count too.
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        // commit(), not apply(): the value is on disk when this returns, at the cost of blocking
        // the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setSharedPreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void setSharedPreferencesStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setSharedPreferencesIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String retrivePreferencesValues(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String retrivePreferencesStringValues(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean retrivePreferencesBooleanValues(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * Returns -1 ("unset") when the key is absent.
     */
    public static int retrivePreferencesIntValues(Context context, String key) {
        // A stored -1 cannot be told apart from an absent key.
        return prefs(context).getInt(key, -1);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network counts as offline; a connected network does not
        // prove the internet is reachable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInternetConnected(Context context) {
        return isInternetAvailable(context);
    }

    /**
     * Parses the cache timestamps the screens write with "d MMM yyyy, HH:mm" in the default
     * locale. Returns null when the text does not parse.
     */
    public static Date stringToDate(String date) {
        try {
            // No locale is given, so month names follow the device locale, and a stamp written
            // under another locale may not parse.
            return new SimpleDateFormat("d MMM yyyy, HH:mm").parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts dp to pixels.
     */
    public static int getPixelFromDp(Context context, int dp) {
        // Rounded: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Downloads url on a background thread, saves it as getFilesDir()/fileName (where the callers
     * look first next time) and shows it: crop fills the view (Picasso centerCrop), otherwise it
     * fits (Glide fitCenter). The nullable progress bar is hidden either way.
     */
    public static void getPicture(final Context context, final String fileName, final String url,
                                  final ImageView imageView, final boolean crop, final ProgressBar progressBar) {
        // Views may be touched only on the main thread, while the download runs off it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The final path; it is only ever written by renaming a finished .part file.
                File file = new File(context.getFilesDir(), fileName);
                boolean saved = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s each for connect and read; a timeout lands in the catch and leaves any
                    // earlier copy as it was.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try {
                        // Any status but 200 saves nothing and shows nothing.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // The bytes go to a .part file first, so a broken download never
                            // half-writes the file the callers read.
                            File part = new File(context.getFilesDir(), fileName + ".part");
                            InputStream in = connection.getInputStream();
                            OutputStream out = new FileOutputStream(part);
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                            out.close();
                            in.close();
                            // The rename result is the only success signal; when it fails, done
                            // stays false and no image is loaded.
                            saved = part.renameTo(file);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean done = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After a failed download nothing is loaded, even if an older copy of
                            // the file exists.
                            if (done && imageView != null) {
                                if (crop) {
                                    Picasso.get().load(file).fit().centerCrop().into(imageView);
                                } else {
                                    Glide.with(context).load(file).fitCenter().into(imageView);
                                }
                            }
                        } catch (Exception e) {
                            // e.g. Glide refusing a destroyed activity: the saved file is decoded directly.
                            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Symbol of a currency code; an unknown code is returned as it is.
     */
    public static String getCurrencySymbol(String code) {
        // Null gives "", not "null".
        if (code == null) {
            return "";
        }
        switch (code) {
            case "USD":
                return "$";
            case "GBP":
                return "£";
            case "EUR":
                return "€";
            case "AUD":
                return "A$";
            case "CAD":
                return "C$";
            case "NZD":
                return "NZ$";
            default:
                // For example "MXN" comes back as "MXN".
                return code;
        }
    }

    /**
     * When the remote setting "web_toursection_with_usr_token" names a parameter and a per-install
     * token is stored, adds that parameter with the token to url; otherwise url is returned as it is.
     */
    public static String appendURL(Context context, String url) {
        if (url == null) {
            return null;
        }
        // Both values live in PREFS_NAME; the token preference holds JSON with a "token" key.
        String paramName = retrivePreferencesStringValues(context, "web_toursection_with_usr_token", "");
        String tokenJson = retrivePreferencesStringValues(context, "unique_user_token", "");
        if (isStringNull(paramName) || isStringNull(tokenJson)) {
            return url;
        }
        try {
            // optString gives "" for a missing token, which isStringNull treats as absent.
            String token = new JSONObject(tokenJson).optString("token");
            if (isStringNull(token)) {
                return url;
            }
            // Name and token are percent-encoded; with a url already holding "?x=1", name t and
            // token "ab c", the result ends "?x=1&t=ab%20c".
            return url + (url.contains("?") ? "&" : "?") + Uri.encode(paramName) + "=" + Uri.encode(token);
        } catch (Exception e) {
            // Token text that is not valid JSON leaves the url unchanged.
            return url;
        }
    }

    /**
     * True when the page brings its own header (callers then hide their title bar): any url that
     * does not ask for the header to be hidden with a "hideHeader" query parameter.
     */
    public static boolean showHeader(String url) {
        if (url == null) {
            return false;
        }
        try {
            // Only presence is checked, so any value, even "0" or an empty one, hides the header;
            // a non-hierarchical url throws here and gives false.
            return Uri.parse(url).getQueryParameter("hideHeader") == null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh View stands in so a window token can still be asked
            // for.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The app's language codes (those of the settings screen), plus "zh", which is what a Chinese
     * device reports as its language.
     */
    public static List<String> getLanguages(Context context) {
        // Kept in this order; both "zh-Hans" and "zh" appear so that a settings code and a device
        // code each match.
        List<String> languages = new ArrayList<>();
        languages.add("en");
        languages.add("es");
        languages.add("fr");
        languages.add("de");
        languages.add("it");
        languages.add("pt");
        languages.add("zh-Hans");
        languages.add("ru");
        languages.add("ja");
        languages.add("ko");
        languages.add("tr");
        languages.add("nl");
        languages.add("ar");
        languages.add("he");
        languages.add("zh");
        return languages;
    }

    public static void deleteCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted before their directory, since a non-empty directory cannot be deleted;
     * a child that fails is ignored, and the result only says whether dir itself went.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static String getTomorrowDate() {
        return dateFromToday(1);
    }

    public static String getDayAfterTomorrowDate() {
        return dateFromToday(2);
    }

    /**
     * Locale.US keeps ASCII digits on any device; adding to DAY_OF_YEAR carries into the next
     * month or year.
     */
    private static String dateFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public static void trackEvent(Context context, String eventName) {
        // Logged with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    /**
     * Logged in when the "personaldata" file holds a non-empty user_id, as LoginAct writes it.
     */
    public static boolean isLoggedIn(Context context) {
        // A different file from PREFS_NAME, so prefs() cannot be used here.
        String userId = context.getSharedPreferences("personaldata", Context.MODE_PRIVATE).getString("user_id", "");
        return userId != null && !userId.equals("");
    }
}
