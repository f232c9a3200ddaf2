/*
 * Static lookups of device, OS, locale, time zone, screen and package facts through Android APIs.
 * Most lookups return "", 0 or -1 when they throw instead of failing. generateActivationFlag
 * chains getAndroidId, a UUID fallback and the MD5 hex helper. Two pieces of static state live
 * here: a DeviceInfo built once, and the timestamp behind canDoing.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evrania.sdk.entity.DeviceInfo;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

    /**
     * Built from the first context passed in; later calls return the same object and ignore their
     * context.
     */
    private static volatile DeviceInfo deviceInfo;

    /**
     * 获取设备信息
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        if (deviceInfo == null) {
            synchronized (DeviceUtil.class) {
                if (deviceInfo == null) {
                    //实例化
                    deviceInfo = new DeviceInfo(context);
                }
            }
        }
        return deviceInfo;
    }

    /**
     * 以设备的 androidId 通过 MD5 算法生成 activationFlag
     */
    public static String generateActivationFlag(Context context) {
        String flag = "";
        // ----get the Android ID of the current device
        String androidId = getAndroidId(context);
        // ----choose the activation string
        if (androidId != null && !"".equals(androidId)) {
            // ----remove all spaces
            androidId = androidId.replace(" ", "");
            flag = androidId;
        } else {
            flag = UUIDFactory.generateUUID();
        }
        // ----digest the activation string with MD5 algorithm
        flag = MessageDigestHelper.MD5_DIGEST_HEX(flag);
        return flag;
    }

    /**
     * @Description: 判断当前api版本是否大于等于6.0
     */
    public static boolean isAndroidSixPointZeroOrHigher() {
        boolean isHigher = false;
        int sdkInt = 0;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("r2_sdk", "current android sdk is " + sdkInt);
        // M is API level 23; if reading SDK_INT threw, sdkInt stays 0 and the result is false.
        if (sdkInt >= Build.VERSION_CODES.M) {
            isHigher = true;
        }
        return isHigher;
    }

    /**
     * Compares the app's declared target SDK, not the device's, with API 23. The context must not
     * be null, and only a missing package is caught, which leaves targetSdk at 0 and returns
     * false.
     */
    public static boolean isTargetSDKVersionExceedM(Context context) {
        boolean isHigher = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        int targetSdk = 0;
        try {
            pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            targetSdk = pkgInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i("r2_sdk", "current targetSDKVersion is " + targetSdk);
        if (targetSdk >= Build.VERSION_CODES.M) {
            isHigher = true;
        }
        return isHigher;
    }

    /**
     * get the build id
     */
    public static String getBuildId() {
        String buildId = "";
        try {
            buildId = Build.ID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildId;
    }

    public static String getPhoneModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getOSVersion() {
        String osv = "";
        try {
            osv = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osv;
    }


    public static String getLocaleLanguage(Context context) {
        String locale = "";
        try {
            // The configured locale's toString in upper case, for example "en_US" becomes "EN_US".
            // The fallback below uses the JVM default language and country.
            locale = context.getResources().getConfiguration().locale.toString().toUpperCase(Locale.US);
            if (TextUtils.isEmpty(locale)) {
                locale = (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).toUpperCase(Locale.US);
            }
            if (TextUtils.isEmpty(locale)) {
                locale = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                // The country part may be empty, for example for a language-only locale, and is
                // then returned as "".
                countryCode = locale.getCountry();
            }
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    public static String getTimeZoneDisplayName() {
        TimeZone tz = TimeZone.getDefault();
        // Short name of the default zone's standard time; false ignores daylight saving even when
        // it is in effect.
        String tzDisplayName = tz.getDisplayName(false, TimeZone.SHORT);
        Log.i("sdk", "tzDisplayName = " + tzDisplayName);
        return tzDisplayName;
    }

    public static String getTimeZoneID() {
        TimeZone tz = TimeZone.getDefault();
        String tzID = tz.getID();
        Log.i("sdk", "tzID = " + tzID);
        return tzID;
    }

    /**
     * get the device id
     *
     * @param context
     * @return
     */
    public static String getDeviceid(Context context) {
        return getAndroidId(context);
    }


    /**
     * get the Android ID
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Settings.Secure.getString can return null, so callers may get null, "" on exception,
            // or the ID; generateActivationFlag handles both empty cases.
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static int getScreenWidthInPixel(Context context) {
        int screenPixelWidth = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Metrics come from the default display; any failure leaves the width at 0, and
            // likewise the height below.
            wm.getDefaultDisplay().getMetrics(dm);
            screenPixelWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenPixelWidth;
    }

    public static int getScreenHeightInPixel(Context context) {
        int screenPixelHeight = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenPixelHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenPixelHeight;
    }

    public static int getScreenDensityDpi(Context context) {

        // Unlike the width and height helpers there is no try here, so a failure propagates to the
        // caller.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.densityDpi;
    }

    /**
     * get the package name of the game
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            if (context != null) {
                packageName = context.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * get the name of the game
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            // The label is a CharSequence; a non-String label throws ClassCastException, which is
            // caught and leaves "".
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(
                    context.getPackageName(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * get the version name of the game
     *
     * @return
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();

        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * get the version code of the game
     *
     * @param context
     * @return an integer value
     */
    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();

        // -1 signals that the package lookup failed.
        int versionCode = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * get the network type of the currently connected network
     *
     * @param context
     * @return
     */
    public static String getActiveNetworkInfo(Context context) {
        String networkType = NetworkUtil.getNetworkTypeName(context);
        if (networkType == null || "".equals(networkType)) {
            networkType = "unknown";
        } else {
            // A type name "X" on Wi-Fi becomes "wifi_X"; a null or empty name becomes "unknown"
            // with no prefix.
            if (NetworkUtil.isWifiNetWork(context)) {
                networkType = "wifi_" + networkType;
            }
        }
        return networkType;
    }

    /**
     * Shared by all callers of canDoing; starting at 0 makes the first call return true.
     */
    private static long ts = 0l;

    // true at most once every 2 seconds
    public static boolean canDoing() {
        long now = System.currentTimeMillis();
        // The test is strictly greater: with ts=1000, now=3000 gives a gap of 2000 and false,
        // while now=3001 gives true and sets ts to 3001.
        if (now - ts > 2000l) {
            ts = now;
            return true;
        }
        return false;
    }


}
