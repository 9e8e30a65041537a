/*
 * Collects the metadata attached to every log event. The constructor fills one shared map once
 * with fixed values: ad unit, sandbox flag, SDK version, and device and app details. Each
 * injectMeta call then refreshes the runtime values in that same map and hands it to the LogEvent.
 * setCurrentAdId stores the id that the next injectMeta adds.
 */
package com.belbelix.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.LogEvent;
import com.belbelix.sdk.logger.MetaInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that is responsible to inject all needed device info into the logs
 */
class DeviceInfoMetaInjector implements MetaInjector {

    @NonNull
    private final DeviceInfo deviceInfo;

    /**
     * One map is reused by every injectMeta call, so values stay between events. The adId key is
     * only ever overwritten, never removed.
     */
    @NonNull
    private final Map<String, Object> extras = new HashMap<>();

    @Nullable
    private String adId;

    DeviceInfoMetaInjector(@NonNull String adUnitID,
                           @NonNull DeviceInfo deviceInfo,
                           boolean sandbox) {
        this.deviceInfo = deviceInfo;

        // set general info
        extras.put("adUnitId", adUnitID);
        // Stored as the strings "TRUE" or "FALSE", not as a Boolean.
        extras.put("sandbox", sandbox ? "TRUE" : "FALSE");
        extras.put("sdk", Belbelix.getSDKVersion());

        // set device info
        extras.put("buildVersion", deviceInfo.getDeviceManufacturer());
        extras.put("deviceModel", deviceInfo.getDeviceModel());
        extras.put("platform", deviceInfo.getPlatform());
        extras.put("os", deviceInfo.getOSVersion());
        extras.put("package", deviceInfo.getPackageName());
        extras.put("appName", deviceInfo.getAppName());
        extras.put("appVersion", deviceInfo.getVersionName());
        extras.put("carrier", deviceInfo.getCarrier());

        // set more device info
        extras.put("language", deviceInfo.getLanguage());
        extras.put("mcc", deviceInfo.getMCC());
        extras.put("mnc", deviceInfo.getMNC());
        extras.put("simCountryIso", deviceInfo.getSimCountryIso());
    }

    @Override
    public void injectMeta(@NonNull LogEvent logEvent) {
        // set runtime device info
        extras.put("uuid", deviceInfo.getUUID());
        extras.put("orientation", deviceInfo.getOrientation());
        extras.put("connectionType", deviceInfo.getOpenRTBConnectionType());
        // TextUtils.isEmpty is true for both null and an empty string, so an unset adId adds
        // nothing and leaves any earlier adId entry in place.
        if (!TextUtils.isEmpty(adId)) {
            extras.put("adId", adId);
        }

        // The same map instance is passed on every call, not a snapshot.
        logEvent.addMeta(extras);
    }

    void setCurrentAdId(@NonNull String adId) {
        this.adId = adId;
    }
}
