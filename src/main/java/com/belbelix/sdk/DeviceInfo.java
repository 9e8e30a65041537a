/*
 * Collects device, app, network, locale and screen facts once, at construction. Each probe has its
 * own try block, so a failure such as a missing service or permission leaves just that field at
 * its default. The advertising id and limit-ad-tracking flag are static, shared by all instances
 * and fetched once on a background task. A per-install UUID is kept in SharedPreferences.
 * Orientation is read again while the context is still alive, and the connection type is checked
 * on each call.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belbelix.sdk.logger.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class DeviceInfo {

    int screenWidth;

    int screenHeight;

    String orientation;

    String packageName = null;

    String appName = null;

    String versionName = null;

    String networkOperatorName = null;

    String mcc = null;

    String mnc = null;

    String simCountryIso = null;

    Location lastKnownLocation = null;

    String language = null;

    ConnectivityManager connectivityManager = null;

    /**
     * A weak reference, so this object does not keep the context alive; getOrientation() uses it
     * to refresh the value.
     */
    WeakReference<Context> weakContext = null;

    /**
     * Set in a finally block, so after one attempt, even a failed one, later calls skip the fetch.
     */
    static boolean hasRequestedAdvertisingId = false;

    /**
     * Null until the background fetch succeeds, so getAdvertisingId and getDigestedAdvertisingId
     * may return null early on.
     */
    static String advertisingInfoId = null;

    static boolean isLimitAdTrackingEnabled = false;

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    static String BELBELIX_UUID = "BelbelixUUID";

    static String uuid = null;

    public class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {

        Context context;

        AdvertisingIdTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            requestAdvertisingIdNotInUIThread(context);
            // Drops the context once the fetch is done so the task no longer holds it.
            context = null;
            return null;
        }
    }

    DeviceInfo(Context context) {
        weakContext = new WeakReference<Context>(context);
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            // Only enabled providers are considered; with none, or on any exception such as a
            // missing permission, the location stays null.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                lastKnownLocation = locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception exception) {
            lastKnownLocation = null;
        }
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        } catch (Exception exception) {
        }
        try {
            packageName = context.getPackageName();
        } catch (Exception exception) {
        }
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception exception) {
        }
        try {
            appName = context.getString(context.getApplicationInfo().labelRes);
        } catch (Exception exception) {
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            try {
                networkOperatorName = telephonyManager.getNetworkOperatorName();
            } catch (Exception exception) {
            }
            try {
                // Only read when the SIM is ready; the first three characters become the MCC and
                // the rest the MNC, so "12345" gives "123" and "45".
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    String simOperator = telephonyManager.getSimOperator();
                    mcc = simOperator.substring(0, 3);
                    mnc = simOperator.substring(3);
                }
            } catch (Exception exception) {
            }
            try {
                simCountryIso = telephonyManager.getSimCountryIso();
            } catch (Exception exception) {
            }
        } catch (Exception exception) {
        }
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception exception) {
        }
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception exception) {
        }
        orientation = getOrientation(context);

        // A fetch starts only while no id is known; from Honeycomb on it runs on
        // BaseController.Executor, and on older versions it uses the default execute().
        if (advertisingInfoId == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new AdvertisingIdTask(context).executeOnExecutor(
                        BaseController.Executor);
            } else {
                new AdvertisingIdTask(context).execute();
            }
        }

        final SharedPreferences prefs = context.getSharedPreferences(BELBELIX_UUID,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // An id stored earlier is reused, so the value stays the same across launches; the
            // random default is used only if the stored key cannot be read.
            if (prefs.contains(BELBELIX_UUID)) {
                uuid = prefs.getString(BELBELIX_UUID, UUID.randomUUID().toString());
            } else {
                uuid = UUID.randomUUID().toString();
                // commit writes at once, so the new id is on disk before the constructor returns.
                prefs.edit().putString(BELBELIX_UUID, uuid).commit();
            }
        }
        // If no preferences were available or the stored value is empty, a random id prefixed
        // "TMP-" is used and is not saved.
        if (TextUtils.isEmpty(uuid)) {
            uuid = "TMP-" + UUID.randomUUID().toString();
        }
    }

    /**
     * Maps Configuration.orientation to "PORTRAIT", "LANDSCAPE" or "UNDEFINED"; a null context or
     * a failed read gives "UNDEFINED".
     */
    private String getOrientation(Context context) {
        if (context == null) {
            return "UNDEFINED";
        }

        int orientation = Configuration.ORIENTATION_UNDEFINED;
        try {
            orientation = context.getResources().getConfiguration().orientation;
        } catch (Exception exception) {
        }
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                return "UNDEFINED";
        }
    }

    public String getAdvertisingId() {
        return advertisingInfoId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCarrier() {
        return networkOperatorName;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Passes the current advertising id, which may still be null, through Utils.encrypt.
     */
    public String getDigestedAdvertisingId() {
        return Utils.encrypt(getAdvertisingId());
    }

    /**
     * Returns the limit-ad-tracking flag, which stays false until the fetch succeeds.
     */
    public boolean getDnt() {
        return isLimitAdTrackingEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public Location getLocation() {
        return lastKnownLocation;
    }

    public String getMCC() {
        return mcc;
    }

    public String getMNC() {
        return mnc;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getOSVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns "0" when not connected, "2" for Wi-Fi, and for mobile "4" for the listed 2G
     * subtypes, "5" for the 3G ones, "6" for LTE and "3" otherwise; connected types that are
     * neither Wi-Fi nor mobile also stay "0".
     */
    public String getOpenRTBConnectionType() {
        String connectionType = "0";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                connectionType = "2";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = "4"; // 2G
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connectionType = "5"; // 3G
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = "6";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        connectionType = "3";
                        break;
                }
            }
        }
        return connectionType;
    }


    /**
     * Refreshes from the context while it is still alive; once it is gone, the last known value is
     * returned.
     */
    public String getOrientation() {
        if (weakContext != null && weakContext.get() != null) {
            orientation = getOrientation(weakContext.get());
        }
        return orientation;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Android
     */
    public String getPlatform() {
        return "Android";
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    /**
     * Reads the "http.agent" system property, which may be null.
     */
    public String getUA() {
        return System.getProperty("http.agent");
    }

    public String getUUID() {
        return uuid;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Blocks on the Google Play services advertising id call, which throws IllegalStateException
     * on the main thread. Any failure is logged and leaves the id null and the flag false.
     */
    public void requestAdvertisingIdNotInUIThread(Context context) {
        if (!hasRequestedAdvertisingId) {
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingInfoId = idInfo.getId();
                isLimitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
            } catch (IOException e) {
                Logger.error("Google play Services: IOException", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.error("Google play Services: GooglePlayServicesNotAvailableException", e);
            } catch (GooglePlayServicesRepairableException e) {
                Logger.error("Google play Services: GooglePlayServicesRepairableException", e);
            } catch (IllegalStateException e) {
                Logger.error("Google play Services: IllegalStateException", e);
            } catch (Exception e) {
                Logger.error("Google play Services", e);
            } finally {
                hasRequestedAdvertisingId = true;
            }
        }
    }
}
