/*
 * Builds the JSON body of an ad request from an ad unit id, a DeviceInfo and a few request flags.
 * getJsonObject calls the section builders for user, device, meta, placement and app, and adds the
 * preloading flag; the nested geo, carrier and video sections are built from inside their parent
 * sections. Each builder reads DeviceInfo, the BelbelixUser statics and the DynamicLayoutManager
 * and DynamicConfiguration singletons at call time. The body therefore reflects their state when
 * it is serialized, not when the request object was constructed.
 */
package com.belbelix.sdk;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

class BaseAdRequest {

    String adUnitId;
    DeviceInfo deviceInfo;
    String mediationAdapter;
    boolean sandbox;
    int slot;
    boolean preLoading;

    BaseAdRequest(String adUnitId, DeviceInfo deviceInfo, String mediationAdapter, boolean sandbox, int slot, boolean preLoading) {
        this.adUnitId = adUnitId;
        this.deviceInfo = deviceInfo;
        this.mediationAdapter = mediationAdapter;
        this.sandbox = sandbox;
        this.slot = slot;
        this.preLoading = preLoading;
    }

    /**
     * The server receives the ad unit id under "name" and the slot count under "slots".
     */
    JSONObject getAdUnitIdJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", this.adUnitId);
        object.put("slots", this.slot);
        // The layout version comes from the DynamicLayoutManager cache for this ad unit, and it is
        // looked up on each serialization.
        object.put("cachedLayoutVer", DynamicLayoutManager.instance().getVersion(this.adUnitId));
        return object;
    }

    JSONObject getAppJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bundle", this.deviceInfo.getPackageName());
        object.put("version", this.deviceInfo.getVersionName());
        return object;
    }

    JSONObject getCarrier() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("carrierName", this.deviceInfo.getCarrier());
        object.put("isoCountryCode", this.deviceInfo.getSimCountryIso());
        object.put("mobileCountryCode", this.deviceInfo.getMCC());
        object.put("mobileNetworkCode", this.deviceInfo.getMNC());
        return object;
    }

    JSONObject getDeviceJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("dnt", this.deviceInfo.getDnt());
        object.put("ua", this.deviceInfo.getUA());
        // getGeoJson returns null when there is no location, and org.json's put with a null value
        // removes the key, so the device object then has no geo entry. The same lookup runs again
        // in getUserJson, and each call builds a separate object.
        object.put("geo", getGeoJson());
        object.put("carrier", getCarrier());
        object.put("language", this.deviceInfo.getLanguage());
        object.put("ifa", this.deviceInfo.getAdvertisingId());
        object.put("didsha1", this.deviceInfo.getDigestedAdvertisingId());
        object.put("dpidsha1", null);
        object.put("make", this.deviceInfo.getDeviceManufacturer());
        object.put("model", this.deviceInfo.getDeviceModel());
        object.put("platform", this.deviceInfo.getPlatform());
        object.put("os", "Android");
        object.put("osv", this.deviceInfo.getOSVersion());
        object.put("osapilevel", this.deviceInfo.getOSVersionInt());
        object.put("connectiontype", this.deviceInfo.getOpenRTBConnectionType());
        object.put("devicetype", 1);
        object.put("width", this.deviceInfo.getScreenWidth());
        object.put("height", this.deviceInfo.getScreenHeight());
        object.put("orientation", this.deviceInfo.getOrientation());
        return object;
    }

    JSONObject getGeoJson() throws JSONException {
        JSONObject object = new JSONObject();
        Location location = this.deviceInfo.getLocation();
        // Returning null instead of an empty object is what makes both callers leave out the geo
        // key entirely.
        if (location == null) {
            return null;
        }
        // put throws JSONException if a coordinate is NaN or infinite, and that exception
        // propagates up through getJsonObject.
        object.put("lng", location.getLongitude());
        object.put("lat", location.getLatitude());
        return object;
    }

    /**
     * A JSONException from any section builder aborts the whole body, so callers get either a
     * complete object or an exception, never a partial result.
     */
    JSONObject getJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("user", getUserJson());
        object.put("device", getDeviceJson());
        object.put("meta", getMetaJson());
        object.put("placement", getAdUnitIdJson());
        object.put("preloading", this.preLoading);
        object.put("app", getAppJson());
        return object;
    }

    JSONObject getMetaJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sdkVersion", Belbelix.getSDKVersion());
        object.put("apiVersion", Belbelix.getApiVersion());
        object.put("sandbox", this.sandbox);
        object.put("mediationAdapter", this.mediationAdapter);
        // The configuration version read here is the one DynamicConfiguration.update last stored
        // when a BaseAdResponse was parsed.
        object.put("configVersion", DynamicConfiguration.getVersion());
        object.put("video", getVideoJson());
        return object;
    }

    JSONObject getUserJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", this.deviceInfo.getUUID());
        object.put("geo", getGeoJson());
        object.put("yob", BelbelixUser.getYearOfBirth());
        object.put("gender", BelbelixUser.getGender());
        return object;
    }

    JSONObject getVideoJson() throws JSONException {
        JSONObject object = new JSONObject();
        // The player name depends on whether Utils reports ExoPlayer as available at the moment of
        // the call.
        object.put("player", Utils.isExoPlayerAvailable() ? "Exoplayer" : "NoPlayerAvailable");
        return object;
    }
}
