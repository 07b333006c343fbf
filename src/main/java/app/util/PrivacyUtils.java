/*
 * Builds the privacy-policy and user-agreement links with package, OS, language, type and
 * timestamp query parameters. It also stores in preferences whether the user agreed to the privacy
 * policy.
 */
package app.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import util.DensityUtil;
import app.util.PreferenceStore;

public class PrivacyUtils {

    public static String getPrivacyUrl(Context context) { // TODO: 修改app提供的隐私协议网址
        String url = "https://legal.vendor.example/app";
        if (context == null) {
            return url;
        }

        try {
            // LinkedHashMap keeps the parameters in insertion order in the built URL, and tm is in
            // seconds. If building fails, url still holds the bare base address and that is
            // returned, as it is for a null context.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("pkg", DensityUtil.getPackageName(context));
            params.put("os", "android");
            params.put("lan", DensityUtil.getLanguage());
            params.put("type", "privacy");
            params.put("tm", System.currentTimeMillis()/1000  + "");

            url = DensityUtil.buildUrl(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public static String getProtocolUrl(Context context) { // TODO: 修改APP提供的用户协议网址
        String url = "https://legal.vendor.example/app";
        if (context == null) {
            return url;
        }

        try {
            // Same parameters as getPrivacyUrl, except that type is protocol.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("pkg", DensityUtil.getPackageName(context));
            params.put("os", "android");
            params.put("lan", DensityUtil.getLanguage());
            params.put("type", "protocol");
            params.put("tm", System.currentTimeMillis()/1000  + "");

            url = DensityUtil.buildUrl(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public static boolean isPrivacyAgreed(Context context) {
        if (context == null) {
            return false;
        }

        // Defaults to false when the flag was never saved, so a fresh install counts as not
        // agreed.
        return PreferenceStore.getInstance(context).getBoolean("is_agree_app_privacy", false);
    }

    public static void setPrivacyAgreed(Context context, boolean isAgreed) {
        if (context == null) {
            return;
        }

        PreferenceStore.getInstance(context).putBoolean("is_agree_app_privacy", isAgreed);
    }
}
