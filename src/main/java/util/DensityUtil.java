package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.util.AppUtils;
import app.util.PreferenceStore;

/**
 * Screen, text, validation, format and system helpers shared by the whole app.
 */
public class DensityUtil {

    /** Width of the design draft in dp: every screen is laid out as if it were this wide. */
    public static final float DESIGN_WIDTH_DP = 360f;

    /** Density of the application before any adaptation, taken on the first applyDensity call. */
    public static float appDensity;
    public static float appScaledDensity;

    /**
     * Whether the application may run its full start-up in this process: true only in the main
     * process (the application's process, named after the package unless the manifest says
     * otherwise). Helper processes (push, logging) skip it.
     */
    public static boolean canInit(Application app) {
        String processName = getProcessName(app);
        String mainProcess = app.getApplicationInfo().processName;
        if (mainProcess == null) {
            mainProcess = app.getPackageName();
        }
        return processName == null || processName.equals(mainProcess);
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Scales the activity's display metrics so that the screen width is DESIGN_WIDTH_DP dp wide,
     * keeping the user's font scale.
     */
    public static void applyDensity(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        if (appDensity == 0) {
            appDensity = appMetrics.density;
            appScaledDensity = appMetrics.scaledDensity;
        }
        int width = Math.min(appMetrics.widthPixels, appMetrics.heightPixels);
        if (width <= 0) {
            return;
        }
        float targetDensity = width / DESIGN_WIDTH_DP;
        float targetScaledDensity = targetDensity * (appScaledDensity / appDensity);
        int targetDensityDpi = (int) (160 * targetDensity);

        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = targetDensity;
        activityMetrics.scaledDensity = targetScaledDensity;
        activityMetrics.densityDpi = targetDensityDpi;
    }

    /**
     * Whether the display can show the full-screen portrait pages (splash ads): the screen must be
     * taller than wide and at least DESIGN_WIDTH_DP dp wide at the original density.
     */
    public static boolean isSupported(Activity activity) {
        if (!isAvailable(activity)) {
            return false;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = appDensity != 0 ? appDensity : dm.density;
        return dm.heightPixels > dm.widthPixels && dm.widthPixels / density >= DESIGN_WIDTH_DP - 40;
    }

    /** An activity that is still usable: not null, not finishing and not destroyed. */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isContextValid(Activity activity) {
        return isAvailable(activity);
    }

    /** A context is valid unless it is null or an activity that is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return isAvailable((Activity) context);
        }
        return true;
    }

    // ---------------------------------------------------------------- screen and sizes

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dipToPx(int dp, Context context) {
        return dpToPx(context, (float) dp);
    }

    public static int spToPx(Context context, float sp) {
        return AppUtils.spToPx(context, sp);
    }

    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /** Height of one line of text drawn with the paint (descent minus ascent). */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Decodes an image file scaled down to about the given size; null if it can't be read. */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight, new BitmapFactory.Options());
    }

    /**
     * Decodes an image file with the options (e.g. the pixel format), scaled down by a power of
     * two to no less than the screen size, so big pictures do not fill the memory.
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) {
        return decodeBitmap(path, getScreenWidth(context), getScreenHeight(context),
                options == null ? new BitmapFactory.Options() : options);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, BitmapFactory.Options options) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String removeQuotes(String text) {
        return AppUtils.stripQuotes(text);
    }

    public static String stripQuotes(String text) {
        return AppUtils.stripQuotes(text);
    }

    public static String getWifiSsid(WifiInfo info) {
        if (info == null) {
            return "";
        }
        return formatSsid(info.getSSID());
    }

    /** SSID without the quotes WifiInfo puts around it; "<unknown ssid>" gives "". */
    public static String formatSsid(String ssid) {
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return AppUtils.stripQuotes(ssid);
    }

    /** Text as shown in an input field: never null and without surrounding blanks. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text.trim();
    }

    public static String formatText(String text) {
        return toDisplayText(text);
    }

    public static String formatUserName(String name) {
        return isEmpty(name) ? "admin" : name;
    }

    /** Default device name for a serial number, address or domain (as typed, without blanks). */
    public static String getDevName(String sn) {
        return sn == null ? "" : sn.trim();
    }

    public static String formatDeviceName(String sn) {
        return getDevName(sn);
    }

    public static String formatSerial(String sn) {
        return getDevName(sn);
    }

    public static String formatSerialNumber(String sn) {
        return getDevName(sn);
    }

    public static String formatSn(String sn) {
        return getDevName(sn);
    }

    /** Keeps emoji out of the edit text and caps it at 500 characters. */
    public static void initEditText(EditText editText) {
        AppUtils.restrictEmojiInput(editText);
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter.LengthFilter(500);
        editText.setFilters(filters);
    }

    // ---------------------------------------------------------------- validation

    public static boolean isEmail(String text) {
        return text != null && AppUtils.isEmail(text);
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && AppUtils.isPhoneNumber(text);
    }

    public static boolean isValidPhone(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isValidMobile(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isValidPhoneOrEmail(String text) {
        return isPhoneNumber(text) || isEmail(text);
    }

    /** User names: 4 to 15 letters, digits or '_' (the rule InputValidator.checkUsername applies). */
    public static boolean isValidUsername(String text) {
        return text != null && AppUtils.matchesRegex(text, "^\\w{4,15}$");
    }

    /** Device serial numbers: 16 hex or 20 lowercase alphanumeric characters. */
    public static boolean isValidSn(String sn) {
        return AppUtils.isValidKey(sn);
    }

    public static boolean isDevSn(String sn) {
        return isValidSn(sn);
    }

    public static boolean isDeviceSn(String sn) {
        return isValidSn(sn);
    }

    public static boolean isIp(String text) {
        return text != null && AppUtils.isIpAddress(text);
    }

    /** Domain names such as cam.example.com. */
    public static boolean isDomain(String text) {
        return text != null && AppUtils.matchesRegex(text,
                "^(?=.{1,253}$)([A-Za-z0-9](?:[A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");
    }

    public static boolean isDigits(String text) {
        return text != null && text.length() > 0 && AppUtils.matchesRegex(text, "^[0-9]+$");
    }

    public static boolean isFastDoubleClick() {
        return AppUtils.isFastClick();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    // ---------------------------------------------------------------- format

    public static String formatDate(String format, Date date) {
        return AppUtils.formatDate(format, date);
    }

    /** Parses text with the pattern; null when it does not match. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Appends the parameters, URL-encoded, as a query string to the address. */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    // ---------------------------------------------------------------- system

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Language of the default locale, with the region for Chinese (zh_CN, zh_TW). */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang) && locale.getCountry().length() > 0) {
            return lang + "_" + locale.getCountry();
        }
        return lang;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Registers an app-internal receiver (not exported, as Android 13+ asks). */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * The token this install registers for alarm pushes: made once and kept in the preferences.
     */
    public static String getPushToken(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String token = store.getString("push_token", null);
        if (isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.putString("push_token", token);
        }
        return token;
    }

    /**
     * File path for a picked content or file URI. Content that has no file path is copied to the
     * cache directory and that copy's path is returned; null if it can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String name = uri.getLastPathSegment();
        if (name == null) {
            name = "picked";
        }
        name = name.replace('/', '_').replace(':', '_');
        File out = new File(getCacheDirectory(context), name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }
}
