/*
 * Static helpers used across the app: regex input checks, language and locale selection, building
 * file names and size or speed text, QR bitmap creation, EditText watchers and filters, and a few
 * system queries. Language state passes through the static languageFile field. setLanguage or
 * initLanguage pick a file name and apply a Locale through setLocale and applyLocale,
 * getLanguageIndex maps that name back to a number, and getLanguageName turns the number into a
 * display name. Only initLanguage assigns appContext and configuration, and isFastClick reads and
 * writes lastClickTime, so every caller shares one click window.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.RemoteDeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device2.DeviceManager;
import app.state.ServiceState;
import app.util.DeviceConstants.WifiEncryption;
import util.StringUtils2;

/**
 * Has only static members and mutable static fields, and nothing here synchronizes, so the fields
 * are read and written on whatever thread calls in.
 */
public class AppUtils {

    /**
     * Name of the asset file under language/ for the current language, such as "en.txt". It is
     * null until setLanguage or initLanguage runs, and getLanguageIndex then falls through to 3.
     */
    public static String languageFile;
    /**
     * initLanguage sets these to the context it received and that context's Resources
     * configuration. Later applyLocale calls in that method change this same Configuration object.
     */
    public static Context appContext;
    public static Configuration configuration;


    /**
     * 上次点击的时间，1秒以内不允许连续点击
     */
    public static long lastClickTime = 0L;

    /**
     * 去掉字符串首尾的双引号
     *
     * @param url
     * @return
     */
    public static String stripQuotes(String url) {
        // isValidText rejects null, empty and whitespace-only text and the literal words "null"
        // and "undefined", so those come back unchanged. Only one pair of quotes is removed:
        // "\"\"a\"\"" becomes "\"a\"".
        if (isValidText(url)) {
            if (url.startsWith("\"") && url.endsWith("\"")) {
                url = url.substring(1, url.length() - 1);
            }
        }
        return url;
    }

    /**
     * 是否是ipv4地址
     * 255.255.255.255
     *
     * @param ipAddress
     * @return
     */
    public static boolean isIpAddress(String ipAddress) {
        // Each of the four octets must be 0-255 with at most three digits. Leading zeros pass
        // because [01]?[0-9][0-9]? allows "01" and "001". ipAddress must be non-null, because
        // Pattern.matches builds a matcher on it.
        String pattern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
        return Pattern.matches(pattern, ipAddress);
    }

    /**
     * 是否是KEY
     * 16 20 位 数字和小写字母组合
     *
     * @param key
     * @return
     */
    public static boolean isValidKey(String key) {
        // Accepts either exactly 16 characters from 0-9a-f or exactly 20 from 0-9a-z. For example
        // "0123456789abcdef" passes the first form, and a 20-character string containing "g" can
        // pass only the second.
        if (key == null)
            return false;
        return (matchesRegex(key, "^[a-f0-9]{16}$") || matchesRegex(key, "^[a-z0-9]{20}$"));
    }

    /**
     * 是否是Email
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // The local part allows letters, digits, underscore, hyphen and dots. The domain is either
        // dotted labels or a bracketed three-number prefix, and it ends in 2-4 letters or 1-3
        // digits with an optional closing bracket.
        return matchesRegex(email, "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    }

    /**
     * 是否是手机号
     *
     * @param pho
     * @return
     */
    public static boolean isPhoneNumber(String pho) {
        // Needs exactly 11 digits starting with 1, such as "13800000000". A plus sign, spaces or
        // separators make it fail.
        return matchesRegex(pho, "^1[0-9]{10}$");
    }

    /**
     * 是否是数字
     *
     * @param sMessage
     * @return
     */
    public static boolean isNumeric(String sMessage) {
        boolean ret = false;
        try {
            // Relies on Long.parseLong, so a leading sign passes ("-12"). Spaces, decimals, null
            // and values beyond the long range throw, and the empty catch turns that into false.
            Long.parseLong(sMessage);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    public static boolean isUrl(String url) {
        return matchesRegex(url,"^(https?:\\/\\/){0}([\\da-z|_\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w \\.-]*)*\\/?$");
    }

    /**
     * 是否横屏
     *
     * @param activity
     * @return
     */
    public static boolean isLandscape(Activity activity) {
        boolean isLand = false;
        // A null activity counts as not landscape. Only ORIENTATION_LANDSCAPE returns true, so an
        // undefined orientation also gives false.
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLand = true;
            }
        }
        return isLand;
    }

    /**
     * 是否网络可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean isConnected = false;
        // Checks only the active network, and a null context or no active network gives false.
        // isAvailable reports whether connectivity is possible, not that a connection is
        // established.
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                isConnected = networkInfo.isAvailable();
            }
        }
        return isConnected;
    }

    public static boolean isServiceEnabled(Context context) {
        return ServiceState.getInstance(context).isEnabled();
    }

    /**
     * Compiles the pattern on every call and needs the whole string to match (matches, not find).
     * content must be non-null.
     */
    public static boolean matchesRegex(String content, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        if (m.matches()) {
            return true;
        }
        return false;
    }


    /**
     * Unlike isNetworkAvailable, this asks only for the mobile network type and ignores Wi-Fi. A
     * connection still being set up counts as connected. context must be non-null, because it is
     * dereferenced before any check.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager conn = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (conn != null) {
            networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (networkInfo != null) {
            isConnected = networkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * 是否是空
     *
     * @param text
     * @return
     */
    public static boolean isBlank(String text) {
        return !isValidText(text);
    }

    /**
     * Text of only spaces is invalid because trim leaves length 0. isBlank is the exact negation
     * of this check.
     */
    public static boolean isValidText(String text) {
        return (text != null && !"".equals(text)
                && !"null".equals(text) && !"undefined".equals(text)) && text.trim().length() > 0;
    }

    /**
     * Reads two hex digits at a time as one char, so "4142" gives "AB". A trailing odd digit is
     * ignored ("414" gives "A"). The do-while runs once before its check, so the input needs at
     * least two characters.
     */
    public static String hexToString(String hex) {
        StringBuffer sb = new StringBuffer();
        int len = hex.length();
        int i = 0;
        do {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            i += 2;
        } while (i <= len - 2);
        return sb.toString();
    }

    /**
     * Reverse of the mapping in setLanguage: turns languageFile into index 1-14. Any other value,
     * including null, gives 3, the same as en.txt.
     */
    public static int getLanguageIndex() {

        int ret = 3;
        if ("zh_CN.txt".equals(AppUtils.languageFile)) {
            ret = 1;
        } else if ("zh_TW.txt".equals(AppUtils.languageFile)) {
            ret = 2;
        } else if ("en.txt".equals(AppUtils.languageFile)) {
            ret = 3;
        } else if ("ko_KR.txt".equals(AppUtils.languageFile)) {
            ret = 4;
        } else if ("pt.txt".equals(AppUtils.languageFile)) {
            ret = 5;
        } else if ("fr.txt".equals(AppUtils.languageFile)) {
            ret = 6;
        } else if ("tr_TR.txt".equals(AppUtils.languageFile)) {
            ret = 7;
        } else if ("es.txt".equals(AppUtils.languageFile)) {
            ret = 8;
        } else if ("ru.txt".equals(AppUtils.languageFile)) {
            ret = 9;
        } else if ("ita.txt".equals(AppUtils.languageFile)) {
            ret = 10;
        } else if ("ge.txt".equals(AppUtils.languageFile)) {
            ret = 11;
        } else if ("ja.txt".equals(AppUtils.languageFile)) {
            ret = 12;
        } else if ("th.txt".equals(AppUtils.languageFile)) {
            ret = 13;
        } else if ("vi.txt".equals(AppUtils.languageFile)) {
            ret = 14;
        }
        return ret;
    }

    public static String getLanguageName(Context context) {
        int languageSet = 0;
        // A stored value of 0 means follow the current languageFile. Any other stored value is
        // used directly as the language index.
        if (PreferenceStore.getInstance(context).getInt("is_language_auto", 0) == 0) {
            languageSet = AppUtils.getLanguageIndex();
        } else {
            languageSet = PreferenceStore.getInstance(context).getInt("is_language_auto", 0);
        }
        // An index outside 1-14 keeps this English default.
        String app_name = "English";
        if (languageSet == 1) {
            app_name = "SimpChinese";
        } else if (languageSet == 2) {
            app_name = "TradChinese";
        } else if (languageSet == 3) {
            app_name = "English";
        } else if (languageSet == 4) {
            app_name = "Korean";
        } else if (languageSet == 5) {
            app_name = "Portugal";
        } else if (languageSet == 6) {
            app_name = "French";
        } else if (languageSet == 7) {
            app_name = "Turkey";
        } else if (languageSet == 8) {
            app_name = "Spanish";
        } else if (languageSet == 9) {
            app_name = "Russian";
        } else if (languageSet == 10) {
            app_name = "Italian";
        } else if (languageSet == 11) {
            app_name = "German";
        } else if (languageSet == 12) {
            app_name = "Japanese";
        } else if (languageSet == 13) {
            app_name = "Thai";
        } else if (languageSet == 14) {
            app_name = "Vietnamese";
        }
        return app_name;
    }

    public static String getFirstSegment(String v) {
        if (v == null)
            return "";
        // Returns the text before the first ';', or the whole string when there is none. For
        // example "a;b" gives "a".
        String[] firstArr = v.split(";");
        if (firstArr != null) {
            return firstArr[0];
        }
        return "";
    }

    public static final int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale. Adding 0.5 before the int cast rounds to
        // the nearest pixel: 14sp at scale 2.0 gives 28, and at 1.5 gives 21.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static String translate(String key) {
        return FunSDK.TS(key);
    }

    public static void setLanguage(Context context, int language, boolean initLanguage) {
        // Indices 1-14 each choose a locale tag for setLocale and an asset file name. Indices 13
        // and 14 set only the file name and leave the current locale in place. Any other index,
        // such as 0, hands over to initLanguage, which follows the system locale, and returns
        // early because initLanguage makes its own FunSDK.InitLanguage call.
        if (language == 1) {
            setLocale(context, "zh-rCN");
            AppUtils.languageFile = "zh_CN.txt";
        } else if (language == 2) {
            setLocale(context, "zh-rTW");
            AppUtils.languageFile = "zh_TW.txt";
        } else if (language == 3) {
            setLocale(context, "en");
            AppUtils.languageFile = "en.txt";
        } else if (language == 4) {
            setLocale(context, "kr");
            AppUtils.languageFile = "ko_KR.txt";
        } else if (language == 5) {
            setLocale(context, "pt");
            AppUtils.languageFile = "pt.txt";
        } else if (language == 6) {
            setLocale(context, "fr");
            AppUtils.languageFile = "fr.txt";
        } else if (language == 7) {
            setLocale(context, "tr");
            AppUtils.languageFile = "tr_TR.txt";
        } else if (language == 8) {
            setLocale(context, "es");
            AppUtils.languageFile = "es.txt";
        } else if (language == 9) {
            setLocale(context, "ru");
            AppUtils.languageFile = "ru.txt";
        } else if (language == 10) {
            setLocale(context, "ita");
            AppUtils.languageFile = "ita.txt";
        } else if (language == 11) {
            setLocale(context, "ge");
            AppUtils.languageFile = "ge.txt";
        } else if (language == 12) {
            setLocale(context, "ja");
            AppUtils.languageFile = "ja.txt";
        } else if (language == 13) {
            AppUtils.languageFile = "th.txt";
        } else if (language == 14) {
            AppUtils.languageFile = "vi.txt";
        } else {
            initLanguage(context, initLanguage);
            return;
        }

        // When initLanguage is true, the asset manager and the path "language/" plus the chosen
        // file are passed to FunSDK.InitLanguage.
        if (initLanguage) {
            FunSDK.InitLanguage(context.getAssets(), "language/" + AppUtils.languageFile);
        }
    }

    public static int getCharLength(String str) {
        // Every char outside 0x00-0xFF is replaced with two asterisks, so it counts double: "ab中"
        // gives 4. A surrogate pair is two such chars and counts 4.
        String chinese = "[^\\x00-\\xff]";
        String temp = str.replaceAll(chinese, "**");
        return temp.length();
    }

    public static String translateAlarmName(String sourcesCode) {
        String event = "";
        // Several source codes share one key before translate is called. For example "VideoMotion"
        // and "MotionDetect" both use "Motion_detection". An unlisted code goes to translate
        // unchanged. sourcesCode must be non-null, because equals is called on it.
        if (sourcesCode.equals("MotionDetect") || sourcesCode.equals("Motion_detection") || sourcesCode.equals("VideoMotion")) {
            event = translate("Motion_detection");
        } else if (sourcesCode.equals("BlindDetect") || sourcesCode.equals("VideoBlind")) {
            event = translate("Video_block");
        } else if (sourcesCode.equals("StorageNotExist")) {
            event = translate("Storage_NotExist");
        } else if (sourcesCode.equals("StorageFailure")) {
            event = translate("Storage_Failure");
        } else if (sourcesCode.equals("StorageLowSpace") || sourcesCode.equals("StorrageLowSpace")) {
            event = translate("Storage_LowSpace");
        } else if (sourcesCode.equals("VideoAnalyze")) {
            event = translate("Video_Analyze");
        } else if (sourcesCode.equals("IPCAlarm")) {
            event = translate("IPC_Alarm");
        } else if (sourcesCode.equals("LocalAlarm") || sourcesCode.equals("LocalIO")) {
            event = translate("Local_Alarm");
        } else if (sourcesCode.equals("appEventRenraNiaAlarm") || sourcesCode.equals("RenraNia")) {
            event = translate("appEventRenraNiaAlarm");
        } else if (sourcesCode.equals("FaceDetect")) {
            event = translate("Face_Detection");
        } else if (sourcesCode.equals("FaceRecognition")) {
            event = translate("FaceRecognition");
        } else if (sourcesCode.equals("PIRAlarm")) {
            event = translate("appEventPIRAlarm");
        } else if (sourcesCode.equals("CarShapeDetect")) {
            event = translate("CarShapeDetect");
        } else if (sourcesCode.equals("LossDetect") || sourcesCode.equals("VideoLoss")) {
            event = translate("LossDetect");
        } else if (sourcesCode.equals("StorageWriteError")) {
            event = translate("StorageWriteError");
        } else if (sourcesCode.equals("StorageReadError")) {
            event = translate("StorageReadError");
        } else if (sourcesCode.equals("SerialAlarm")) {
            event = translate("SerialAlarm");
        } else if (sourcesCode.equals("ConsSensorAlarm")) {
            event = translate("ConsSensorAlarm");
        } else if (sourcesCode.equals("RemoteSnap")) {
            event = translate("RemoteSnap");
        } else if (sourcesCode.equals("NetIPConflict")) {
            event = translate("NetIPConflict");
        } else if (sourcesCode.equals("SpeedAlarm")) {
            event = translate("SpeedAlarm");
        } else if (sourcesCode.equals("GSensorAlarm")) {
            event = translate("GSensorAlarm");
        } else if (sourcesCode.equals("TYPE_RECEIVED_CALL")) {
            event = translate("TYPE_RECEIVED_CALL");
        } else if (sourcesCode.equals("IntervalWakeAlarm")) {
            event = translate("IntervalWakeAlarm");
        } else if (sourcesCode.equals("DoorLockNotify") || sourcesCode.equals("DoorLockCall") || sourcesCode.equals("Door_Noice_Msg")) {
            event = translate("DoorLockNotify");
        } else if (sourcesCode.equals("ReserveWakeAlarm")) {
            event = translate("ReserveWakeAlarm");
        } else if (sourcesCode.equals("ForceDismantleAlarm")) {
            event = translate("ForceDismantleAlarm");
        } else if (sourcesCode.equals("LowBatteryAlarm")) {
            event = translate("LowBatteryAlarm");
        } else if (sourcesCode.equals("Exception_Message")) {
            event = translate("Exception_Message");
        } else if (sourcesCode.equals("RemoteCallAlarm")) {
            event = translate("RemoteCallAlarm");
        } else {
            event = translate(sourcesCode);
        }
        return event;
    }

    public static void setLocale(Context context, String language) {
        // Changes the Resources' own Configuration object and then passes it to applyLocale. A tag
        // with no case below, such as "pt" or "fr", takes the ENGLISH default.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = null;
        switch (language) {
            case "zh-rCN": {
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            }
            case "zh-rTW": {
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            }
            case "en": {
                locale = Locale.ENGLISH;
                break;
            }
            case "kr": {
                locale = Locale.KOREAN;
                break;
            }
            case "ja": {
                locale = Locale.JAPANESE;
                break;
            }
            case "ge": {
                locale = Locale.GERMAN;
                break;
            }
            case "ita": {
                locale = Locale.ITALIAN;
                break;
            }
            default: {
                locale = Locale.ENGLISH;
                break;
            }
        }
        configuration.locale = locale;
        applyLocale(configuration, dm, configuration.locale, context, resources);
    }

    public static String formatDate(String format, Date date) {
        // Builds a new SimpleDateFormat on each call, because that class is not thread-safe and
        // must not be shared between threads. It formats with the default locale of the moment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    public static String padTwoDigits(int i) {
        // Pads only one-character results: 5 gives "05", 12 stays "12", and -5 stays "-5" because
        // it is already two characters long.
        String val = String.valueOf(i);
        if (val.length() <= 1)
            val = "0" + val;
        return val;
    }

    public static void applyLocale(Configuration config, DisplayMetrics dm, Locale locale,
                                   Context context, Resources resources) {
        // From N on, this sets the primary locale, a one-entry LocaleList on the configuration and
        // the process-wide default LocaleList. Before N only the locale field is set.
        // updateConfiguration then pushes config into resources so that later resource lookups use
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.locale = locale;
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);
    }

    public static void showConsumptionWarning(Context context) {
        // Shows the warning only when the mobile network is connected, as judged by
        // isNetworkConnected. The message text is whatever FunSDK.TS returns for
        // "Consumption_Warning".
        if (AppUtils.isNetworkConnected(context)) {
            String msg = FunSDK.TS("Consumption_Warning");
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 生成二维码图片
     *
     * @throws WriterException
     */

    public static Bitmap createQrCode(String text, int w, Hashtable qrParam) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        // Encodes text as a QR matrix of requested size w by w with the given hints. Width and
        // height are then read back from the matrix rather than assumed to be w.
        BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, w, w, qrParam);

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Row-major ARGB array indexed y*width+x. Set modules become opaque black and all others
        // opaque white, and one setPixels call copies them into an ARGB_8888 bitmap.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 1秒以内不允许连续点击
     */
    public static boolean isFastClick() {

        // Returns true without updating lastClickTime when less than 1000 ms have passed since the
        // last accepted click. Clicks at 0, 600 and 1100 ms give false, true and false, because
        // the window is measured from the click at 0 and not from the rejected one.
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < 1 * 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;

    }

    public static void initLanguage(Context context, boolean initLanguage) {
        appContext = context;
        // The language comes from the system locale and not from a saved choice. The configuration
        // is first reset to en.txt and English, and then one branch below may override it.
        Resources resources = appContext.getResources();
        configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            systemLocale = Locale.getDefault();
        }
        // The language and the country both come from this one locale and are read before the
        // first applyLocale below. From Android N on, applyLocale (here or in an earlier
        // setLanguage) replaces the process-wide default LocaleList, so Locale.getDefault() may
        // hold the locale the app applied, not the system's.
        String language = systemLocale.getLanguage();
        String country = systemLocale.getCountry();
        // English is applied first, so a language with no branch below, or Korean outside KR, ends
        // with en.txt and an English configuration.
        AppUtils.languageFile = "en.txt";
        applyLocale(configuration, dm, Locale.ENGLISH, context, resources);
        // Chinese is split by country. TW and HK take the traditional file and locale, and every
        // other country, even an empty one, takes simplified.
        if (language.compareToIgnoreCase("zh") == 0) {
            if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
                AppUtils.languageFile = "zh_TW.txt";
                applyLocale(configuration, dm, Locale.TRADITIONAL_CHINESE, appContext, resources);
            } else {
                AppUtils.languageFile = "zh_CN.txt";
                applyLocale(configuration, dm, Locale.SIMPLIFIED_CHINESE, appContext, resources);
            }
        } else if (language.compareToIgnoreCase("ko") == 0) {
            if (country.compareToIgnoreCase("KR") == 0) {
                languageFile = "ko_KR.txt";
                applyLocale(configuration, dm, Locale.KOREAN, appContext, resources);
            }
        } else if (language.compareToIgnoreCase("de") == 0) {
            AppUtils.languageFile = "ge.txt";
            applyLocale(configuration, dm, Locale.GERMAN, appContext, resources);
        } else if (language.compareToIgnoreCase("tr") == 0) {
            AppUtils.languageFile = "tr_TR.txt";
            applyLocale(configuration, dm, new Locale("tr", "TR"), appContext, resources);
        } else if (language.compareToIgnoreCase("es") == 0) {
            AppUtils.languageFile = "es.txt";
            applyLocale(configuration, dm, new Locale("es", "ES"), appContext, resources);
        } else if (language.compareToIgnoreCase("pt") == 0) {
            AppUtils.languageFile = "pt.txt";
            applyLocale(configuration, dm, new Locale("pt", "PT"), appContext, resources);
        } else if (language.compareToIgnoreCase("fr") == 0) {
            AppUtils.languageFile = "fr.txt";
            applyLocale(configuration, dm, new Locale("fr", "FR"), appContext, resources);
        } else if (language.compareToIgnoreCase("ru") == 0) {
            AppUtils.languageFile = "ru.txt";
            applyLocale(configuration, dm, new Locale("ru", "RU"), appContext, resources);
        } else if (language.compareToIgnoreCase("ja") == 0) {
            AppUtils.languageFile = "ja.txt";
            applyLocale(configuration, dm, Locale.JAPANESE, appContext, resources);
        } else if (language.compareToIgnoreCase("it") == 0) {
            AppUtils.languageFile = "ita.txt";
            applyLocale(configuration, dm, Locale.ITALIAN, appContext, resources);
        } else if (language.compareToIgnoreCase("th") == 0) {
            AppUtils.languageFile = "th.txt";
            applyLocale(configuration, dm, new Locale("th", "TH"), appContext, resources);
        } else if (language.compareToIgnoreCase("vi") == 0) {
            AppUtils.languageFile = "vi.txt";
            applyLocale(configuration, dm, new Locale("vi", "VI"), appContext, resources);
        }
        // Same asset initialisation as in setLanguage, but through the stored appContext.
        if (initLanguage) {
            FunSDK.InitLanguage(appContext.getAssets(), "language/" + AppUtils.languageFile);
        }
    }

    public static void logFrame(byte[] videoData) {
        StringBuffer content = new StringBuffer();
        // Writes every byte as two lowercase hex digits and a space, all in one log line under the
        // tag "test". Masking with 0xff prints negative bytes as 80-ff instead of sign-extended
        // values.
        for (int i = 0; i < videoData.length; i++) {
            String h = String.format("%02x ", videoData[i] & 0xff);
            content.append(h);
        }
        Log.d("test", "--> Frame : " + content);
    }

    /**
     * 秒转化为时分秒
     *
     * @param seconds
     * @return
     */
    public static String formatDuration(int seconds) {
        // Under a minute gives "00:ss", under an hour "mm:ss", and otherwise "hh:mm:ss" with
        // minutes taken within the hour. For example 3725 s gives minute 62 and hour 1, so
        // "01:02:05". Hours have no cap, so 360000 s gives "100:00:00".
        int minute = seconds / 60;
        int hour = minute / 60;
        if (hour == 0 && minute == 0) {
            int s = seconds % 60;
            return "00:" + String.format("%02d", s);
        } else if (hour == 0) {
            return String.format("%02d:%02d", minute, seconds % 60);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute - hour * 60, seconds % 60);
        }
    }

    /**
     * 获取应用进程的重要性级别，用于判断应用是否处于后台
     *
     * @param context
     * @return
     */
    public static int getAppImportance(Context context) {
        // Returns 0 when the service or process list is unavailable, when no process has the
        // package name, or when its importance is anything other than BACKGROUND, FOREGROUND or
        // SERVICE. Only the first process with that name is checked.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                } else if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                } else if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    return ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 隐藏键盘输入框
     */
    public static void hideKeyboard(Activity activity, EditText editName) {
        // Hides the soft keyboard for the window that holds editName, with no extra hide flags.
        // activity and editName must be non-null.
        InputMethodManager cancelInputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        cancelInputMethod.hideSoftInputFromWindow(editName.getWindowToken(), 0);
    }

    /**
     * 获取rom的存储路径
     *
     * @param context
     * @return
     */
    public static String getStoragePath(Context context) {
        File file = null;
        // On KitKat and later this prefers the shared external storage root. It falls back to the
        // app's own external files directory when the root is null or is not both readable and
        // writable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = Environment.getExternalStorageDirectory();
            if (file == null || !file.canWrite() || !file.canRead()) {
                file = context.getExternalFilesDir(null);
            }
        } else {
            // Before KitKat the storage root is used when the state is mounted, mounted read-only
            // or unknown (null). Otherwise the app's external files directory is used.
            String status = Environment.getExternalStorageState();
            if (status == null || status.equals(Environment.MEDIA_MOUNTED)
                    || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                file = Environment.getExternalStorageDirectory();
            } else {
                file = context.getExternalFilesDir(null);
            }
        }
        String path;
        // With no usable directory the method returns an empty string, never null.
        if (file == null) {
            context.getFilesDir();
            path = "";
        } else {
            path = file.getAbsolutePath();
        }
        return path != null ? path : "";
    }

    /**
     * 获取视频存储的文件名
     *
     * @param position
     * @param fileData
     * @return
     */
    public static String buildVideoFileName(String position, H264_DVR_FILE_DATA fileData) {
        // mp4 文件有完整的信息
        StringBuffer bufferName = new StringBuffer();
        // With no position the name is the start time as yyyyMMddHHmmss, a '-', the end time as
        // HHmmss, then ".mp4". Month, day and time parts pass through padTwoDigits, and the year
        // is written as is.
        if (fileData != null) {
            if (position == null) {
                bufferName.append(fileData.st_3_beginTime.st_0_year);
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_1_month));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_2_day));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_4_hour));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_5_minute));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_6_second));
                bufferName.append("-");
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_4_hour));
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_5_minute));
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_6_second));
                bufferName.append(".mp4");
            } else {
                // With a position the name starts with that position, a comma, and the channel
                // counted from 1 (st_0_ch 0 gives "ch1"). Next comes "_sd" for stream type 1 or
                // "_hd" for any other type, then the "_s-" start and "_e-" end times.
                bufferName.append(position);
                bufferName.append(",");
                bufferName.append("ch");
                bufferName.append(String.valueOf(fileData.st_0_ch + 1));
                bufferName.append(fileData.st_6_StreamType == 1 ? "_sd" : "_hd");
                bufferName.append("_s-");
                bufferName.append(fileData.st_3_beginTime.st_0_year);
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_1_month));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_2_day));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_4_hour));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_5_minute));
                bufferName.append(padTwoDigits(fileData.st_3_beginTime.st_6_second));
                bufferName.append("_e-");
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_4_hour));
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_5_minute));
                bufferName.append(padTwoDigits(fileData.st_4_endTime.st_6_second));
                bufferName.append(".mp4");
            }

        }
        // The name is joined to the application's default video save path. A null fileData still
        // gives that path followed by a bare separator.
        return MyEyeApplication.defaultVideoSavePath + File.separator + bufferName.toString();
    }

    /**
     * 获取查找到的视频文件的存储路径
     *
     * @param position
     * @param fileData
     * @return
     */
    public static String buildFindFileName(String position, H264_DVR_FINDINFO fileData) {
        // mp4 文件有完整的信息
        StringBuffer bufferName = new StringBuffer();
        // Same layout as buildVideoFileName but reads the dw-prefixed time fields of a search
        // result. The form with a position has no _sd or _hd stream tag.
        if (fileData != null) {
            if (position == null) {
                bufferName.append(fileData.st_2_startTime.st_0_dwYear);
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_1_dwMonth));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_2_dwDay));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_3_dwHour));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_4_dwMinute));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_5_dwSecond));
                bufferName.append("-");
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_3_dwHour));
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_4_dwMinute));
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_5_dwSecond));
                bufferName.append(".mp4");
            } else {
                bufferName.append(position);
                bufferName.append(",");
                bufferName.append("ch");
                bufferName.append(String.valueOf(fileData.st_0_nChannelN0 + 1));
                bufferName.append("_s-");
                bufferName.append(fileData.st_2_startTime.st_0_dwYear);
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_1_dwMonth));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_2_dwDay));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_3_dwHour));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_4_dwMinute));
                bufferName.append(padTwoDigits(fileData.st_2_startTime.st_5_dwSecond));
                bufferName.append("_e-");
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_3_dwHour));
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_4_dwMinute));
                bufferName.append(padTwoDigits(fileData.st_3_endTime.st_5_dwSecond));
                bufferName.append(".mp4");
            }

        }
        return MyEyeApplication.defaultVideoSavePath + File.separator + bufferName.toString();
    }


    /**
     * 解析 URL 中的查询参数
     *
     * @param fileName
     * @return
     */
    public static Map<String, String> parseQueryParams(String fileName) {
        Map<String, String> map = new HashMap<>();
        try {
            if (fileName != null) {
                fileName = fileName.trim();
                // Only the text after the first '?' is parsed, or the whole string when there is
                // none. Pairs split on '&' and then at their first '=', so "a=1=2" maps a to
                // "1=2".
                String paramsString = fileName.contains("?") ? fileName.substring(fileName.indexOf("?") + 1).trim() : fileName;
                for (String segment : paramsString.split("&")) {
                    // Segments without '=' and keys that are empty after trim are dropped. A
                    // repeated key keeps its last value, and a null input gives an empty map.
                    if (segment.contains("=") == true) {
                        String key = segment.substring(0, segment.indexOf("=")).trim();
                        String value = segment.substring(segment.indexOf("=") + 1).trim();
                        if (key != null && key.length() > 0) {
                            map.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }


    public static void restrictEmojiInput(EditText etNickname) {
        if (etNickname != null) {
            etNickname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Acts only when the change adds characters. It checks the chars from
                    // start+before to start+count and deletes them in place if containsEmoji finds
                    // a match. The delete fires this watcher again with count 0, so the guard
                    // stops it from running a second time. The cast needs the text to be a
                    // SpannableStringBuilder, and any failure is logged rather than thrown.
                    if (count - before >= 1) {
                        int begin = start + before;
                        int end = start + count;
                        try {
                            String inputText = s.subSequence(begin, end).toString();
                            if (containsEmoji(inputText)) {
                                ((SpannableStringBuilder) s).delete(begin, end);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    public static boolean containsEmoji(String str) {
        // Uses find, so one matching character anywhere in the string is enough. The pattern is
        // compiled on every call.
        String reg = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u2bff]|[\u3030\u303d\u3297\u3299]|[0-\u007f][\u20d0-\u20ff]|[\u00a9\u00ae]";

        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * 限制EditText输入的字符数
     * 中文按两个字符计算
     *
     * @param stringLength
     * @return
     */
    public static InputFilter createLengthFilter(final int stringLength) {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Weights are the number of characters in the range 4E00-9FA5 plus the total
                // length, so each such character counts twice. dest is measured whole, and source
                // is measured the same way.
                int inputCharacterCount = getCharCount(dest.toString())
                        + dest.toString().length();
                int inputCount = getCharCount(source.toString())
                        + source.toString().length();
                // Trims source to the remaining budget. For example, with limit 10 and dest "abc中"
                // at weight 5, the source "中文ab" at weight 6 goes over. The budget is 5: 中 leaves
                // 3, 文 leaves 1, and a leaves 0, so "中文a" is kept.
                if (inputCharacterCount + inputCount > stringLength) {
                    int maxCount = stringLength - inputCharacterCount;
                    String result = "";
                    for (int i = 0; maxCount > 0; i++) {
                        char itemChar = source.charAt(i);
                        if (isChineseChar(itemChar + "")) {
                            maxCount -= 2;
                            if (maxCount < 0) {
                                return result;
                            }
                            if (inputCount >= 2) {
                                result += itemChar;
                            }
                        } else {
                            result += itemChar;
                            maxCount--;
                        }
                    }
                    return result;
                }
                return source;
            }

            private boolean isChineseChar(String word) {
                String pattern = "[\\u4e00-\\u9fa5]";
                return Pattern.matches(pattern, word);
            }

            // Counts matches of the same character range. This pattern has no groups, so
            // groupCount is 0 and the inner loop adds exactly one per match.
            private int getCharCount(String word) {
                Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
                Matcher matcher = p.matcher(word);
                int count = 0;
                while (matcher.find()) {
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        count = count + 1;
                    }
                }
                return count;
            }
        };
    }

    /**
     * 查找文件的处理逻辑
     *
     * @param fileName
     * @return
     */
    public static String getFileNameFromFindInfo(H264_DVR_FINDINFO fileName) {
        // Builds the same bare name as the no-position form of buildFindFileName, but without the
        // save directory. A null argument gives an empty string.
        StringBuffer bufferName = new StringBuffer();
        if (fileName != null) {
            bufferName.append(fileName.st_2_startTime.st_0_dwYear);
            bufferName.append(AppUtils.padTwoDigits(fileName.st_2_startTime.st_1_dwMonth));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_2_startTime.st_2_dwDay));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_2_startTime.st_3_dwHour));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_2_startTime.st_4_dwMinute));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_2_startTime.st_5_dwSecond));
            bufferName.append("-");
            bufferName.append(AppUtils.padTwoDigits(fileName.st_3_endTime.st_3_dwHour));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_3_endTime.st_4_dwMinute));
            bufferName.append(AppUtils.padTwoDigits(fileName.st_3_endTime.st_5_dwSecond));
            bufferName.append(".mp4");
        }
        return bufferName.toString();
    }


    public static boolean isChineseLocale(Context context) {
        // Reads the default locale, not the system one. It returns true only when
        // StringUtils2.matches accepts both the language "zh" and the country "CN".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return StringUtils2.matches(language, "zh") && StringUtils2.matches(country, "CN");
    }

    /**
     * 根据加密方式获取对应的编号
     *
     * @param encryption
     * @return
     */
    public static int getWifiEncryptionCode(String encryption) {
        // WPA2 strings also contain "WPA", so the WPA2 checks come first. Both families map CCMP
        // to 1 and TKIP to 2. A string that names both ciphers gives 1 under WPA2 but 2 under
        // plain WPA, because the checks run in a different order. WEP gives 3 and anything else 0.
        // encryption must be non-null.
        int ret = 0;// NONE
        if (encryption.contains("WPA2") && encryption.contains("CCMP")) {
            ret = 1;
        } else if (encryption.contains("WPA2") && encryption.contains("TKIP")) {
            ret = 2;
        } else if (encryption.contains("WPA") && encryption.contains("TKIP")) {
            ret = 2;
        } else if (encryption.contains("WPA") && encryption.contains("CCMP")) {
            ret = 1;
        } else if (encryption.contains("WEP")) {
            ret = 3;
        }
        return ret;
    }

    /**
     * Same checks and order as getWifiEncryptionCode, but WPA and WPA2 stay separate enum values.
     */
    public static WifiEncryption getWifiEncryption(String encryption) {
        WifiEncryption ret = WifiEncryption.NONE;// NONE
        if (encryption.contains("WPA2") && encryption.contains("CCMP")) {
            ret = WifiEncryption.WPA2_CCMP;
        } else if (encryption.contains("WPA2") && encryption.contains("TKIP")) {
            ret = WifiEncryption.WPA2_TKIP;
        } else if (encryption.contains("WPA") && encryption.contains("TKIP")) {
            ret = WifiEncryption.WPA_TKIP;
        } else if (encryption.contains("WPA") && encryption.contains("CCMP")) {
            ret = WifiEncryption.WPA_CCMP;
        } else if (encryption.contains("WEP")) {
            ret = WifiEncryption.WEP;
        }
        return ret;
    }

    /**
     * 把KB 单位的转化成合适显示字符
     */
    public static String formatStorageSizeUnit(int fullSize) {
        // Input is in KB, with integer division and strict greater-than. So 1024 stays "1024K",
        // 1025 gives "1M", 2097152 gives "2G", and 0 gives an empty string.
        return fullSize > (1024 * 1024 * 1024) ? ((fullSize / (1024 * 1024 * 1024)) + "T") :
                (fullSize > (1024 * 1024) ? (fullSize / (1024 * 1024)) + "G" :
                        fullSize > 1024 ? (fullSize / 1024) + "M" : fullSize == 0 ? "" : (fullSize + "K"));
    }


    /**
     * 把MB 单位的转化成合适显示字符
     */
    public static String formatStorageSize(int totalSize) {
        // Input is in MB, with two decimals above 1024: 1536 gives "1.50G" and 1024 stays "1024M".
        // Zero or a negative value gives "0M". String.format uses the default locale, so the
        // decimal separator may be a comma.
        String ret = "";
        if (totalSize > 0) {
            if (totalSize > (1024 * 1024)) {
                ret = String.format("%.2f", totalSize / (1024d * 1024d)) + "T";
            } else if (totalSize > 1024) {
                ret = String.format("%.2f", totalSize / (1024d)) + "G";
            } else {
                ret = totalSize + "M";
            }
        } else {
            ret = "0M";
        }
        return ret;
    }


    /**
     * 生成随机数
     *
     * @param min
     * @param max
     * @return
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();
        // nextInt(max) needs max greater than 0 and draws from 0 to max-1, before the modulo and
        // the shift by min. For example min 1 and max 6 gives values from 1 to 6.
        return random.nextInt(max) % (max - min + 1) + min;
    }


    public static String buildIndexedId(String templateId,int channel){
        // Appends the channel in brackets after a dot, so ("X", 2) gives "X.[2]".
        return templateId + ".[" + channel + "]";
    }

    /**
     * 列表中 ID 转化
     * @param alarmMessageId
     * @return
     */
    public static String buildSourceId(String alarmMessageId) {
        StringBuilder builder = new StringBuilder();
        // Adds the same ".[channel]" suffix as buildIndexedId, using DeviceManager's
        // currentChannel. The one exception is "Consumer.ConsSensorAlarm", which comes back
        // unchanged. alarmMessageId must be non-null.
        if (alarmMessageId.equals("Consumer.ConsSensorAlarm")) {
            builder.append(alarmMessageId);
        } else {
            builder.append(alarmMessageId);
            builder.append(".");
            builder.append("[");
            builder.append(DeviceManager.getInstance().currentChannel);
            builder.append("]");
        }
        return builder.toString();
    }

    public static List<RemoteDeviceInfo> parseAlarmDevices(String message) {
        List<RemoteDeviceInfo> deviceInfos = new ArrayList<>();
        try {
            // Expects an object whose "Consumer.AddedAlarmDev" holds the array
            // "ConsumerAlarmDevList", with each entry having string DevID, DevName and DevType.
            // Any JSONException, including a missing field, stops the parse and returns the
            // devices read up to that point.
            JSONObject jsonObject = new JSONObject(message);
            JSONArray jsonArray = jsonObject.getJSONObject("Consumer.AddedAlarmDev").getJSONArray("ConsumerAlarmDevList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                RemoteDeviceInfo deviceInfo = new RemoteDeviceInfo();
                String DevID = jsonObject1.getString("DevID");
                deviceInfo.setDevId(DevID);
                String DevName = jsonObject1.getString("DevName");
                deviceInfo.setDevName(DevName);
                String DevType = jsonObject1.getString("DevType");
                deviceInfo.setDevType(DevType);
                deviceInfos.add(deviceInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfos;
    }

    public static long getFileSize(String path) {
        File file = new File(path);
        // A missing file gives 0, the same as an empty file.
        if (file.exists()) {
            return file.length();
        }
        return 0L;
    }

    public static String formatBitrate(int bitrate) {
        // The input is multiplied by 8 first. So 100 becomes 800, shown as "800b/s", and 1000
        // becomes 8000, which is divided by 8192 and shown as "1.0KB/s". From 50×1024×1024 upward
        // the result is an empty string.
        double value = bitrate * 8.0;
        if (value < 1024) {
            return (int) value + "b/s";
        } else if (value < (1024 * 1024)) {
            return String.format("%.1f", value / (1024 * 8f)) + "KB/s";
        } else if (value < (1024 * 1024 * 50)) {
            return String.format("%.1f", value / 1024 / 1024) + "Mb/s";
        }
        return "";
    }


    public static String getSuperPasswordUrl(Context context, String uuid) {
        // The base can be replaced with the system property service.base.url. The three %s slots
        // receive, in order, uuid, then APP_UUID and APP_KEY from the manifest meta-data. An
        // unknown package leaves the result empty.
        String host = System.getProperty("service.base.url", "https://tools.camera-vendor.example/") + "deviceSuperPassword?text=%s&uuid=%s&appkey=%s";
        String url = "";
        try {
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            url = String.format(host, uuid, appInfo.metaData.getString("APP_UUID"), appInfo.metaData.getString("APP_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /** Puts the cursor after the last character of the edit text. */
    public static void moveCursorToEnd(EditText editText) {
        if (editText != null && editText.getText() != null) {
            // With empty text the cursor goes to position 0. A null editText or null text is
            // ignored.
            editText.setSelection(editText.getText().length());
        }
    }

    /** Whether the user allows this app to post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
