/*
 * Keeps the remote SDK configuration in SharedPreferences and serves typed lookups from a
 * flattened in-memory map. initialize must run before update, because update and
 * loadCachedInMemory both use mPrefs. update rewrites the preferences only when the payload's
 * version differs, then reloads the map. loadCachedInMemory turns each stored JSON object into
 * upper-case keys of the form SECTION_SETTING. The getters read those keys, and the Settings enum
 * supplies the defaults used by the fallback variants.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Level;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicConfiguration {

	/**
	 * Name of the JSON array in the update payload that holds one object per ad unit; each object
	 * is stored under its own "id".
	 */
	public static final String AD_UNIT_SECTION = "placements";
	public static final String GENERAL = "general";
	
	/**
	 * Keys are "VERSION" plus SECTION_SETTING in upper case. For example, section "general" with
	 * adReqTimeout becomes "GENERAL_ADREQTIMEOUT". Values are the strings returned by optString.
	 */
	protected static HashMap<String, String> mCachedValues = new HashMap<String, String>();
	
	private static final String PREFS_NAME = "BelbelixConf";
	private static final String VERSION = "version";
	/**
	 * Assigned by initialize and null before it.
	 */
	private static SharedPreferences mPrefs;

	/**
	 * Each constant's name is the setting key, matched case-insensitively by upper-casing. Its
	 * argument is the default as text, which the getDefault methods parse for their type.
	 */
	public enum Settings {
		logger(Level.ERROR.name()), 
		adReqTimeout("10000"),
		trackerReqTimeout("10000"),
		trackerReqRetries("2"),
		imageReqTimeout("10000"),
		videoReqTimeout("10000"),
		loggerReqTimeout("10000"),
		loggerBatchTimeout("1000"),
		loggerBatchSize("100"),
		impressionManagerInterval("100"),
		impressionModelExpirationTimeout("30000"),
		latestRedirection("500"),
		debug(""),
		clickRedirectionMap("true"),
        maxClicks("2"),
        minClickTrigger("1"),
	persistentAdPooling("true"),
		requestTemplateTimeout("10000"),
		visibilityPercentage("50"),
		visibilityMinTime("1000"),
		bufferMin("0"),
		bufferTimeout("1800000"),
		slotsMax("4"),
		slotsMin("1"),
		slotsDecrease("1"),
		positionStart("1"),
		positionFreq("5"),
		supportedVideoTypes("video/mp4,video/webm,video/mkv,video/x-flv"),
		bestVideoForDevice("true"),
		vastLoadTimeout("5000"),
		maxRedirections("3"),
		autoplay("true"),
		mute("true"),
		preloadVast("false"),
		videoVisibilityPercentage("50"),
		videoPausable("true"),
		videoPlayerProgressInterval("500"),
		removeFromAdPoolOnViewImpression("false"),
		blockVideoWithoutHeaderSize("false"),
		videoSupportOnList("false")
		;
		
		private final String value;
		
		Settings(String value) {
			this.value = value;
		}
		
		public String value() {
			return value;
		}
	}
	
	public static boolean getBoolean(String section, Settings key) {
		String mapKey = section.toUpperCase() + "_" + key.name().toUpperCase();
		// When the key is absent, the enum default is used. parseBoolean gives true only for
		// "true" in any case, so any other stored text reads as false.
		return (mCachedValues != null && mCachedValues.containsKey(mapKey)) ? Boolean.parseBoolean(mCachedValues.get(mapKey)) : getDefaultBoolean(key);
	}
	
	public static boolean getBoolean(String section, Settings key, boolean value) {
		Boolean val = getBoolean(section, key);
		return val != null ? val.booleanValue() : value;
	}

	public static boolean getDefaultBoolean(Settings key) {
		return Boolean.parseBoolean(key.value());
	}

	public static Integer getDefaultInt(Settings key) {
		Integer value = null;
		try {
			// A default that is not a number, such as "true", ends up here and yields null.
			value = Integer.parseInt(key.value());
		} catch (Exception e) {
			// ignore me
		}
		return value;
	}

    public static Long getDefaultLong(final Settings key) {
        Long value = null;
        try {
            value = Long.parseLong(key.value());
        } catch (Exception e) {
            // ignore me
        }
        return value;
    }

	public static String getDefaultString(Settings key) {
		return key.value();
	}

	public static Integer getInt(String section, Settings key) {
		try {
			String mapKey = section.toUpperCase() + "_" + key.name().toUpperCase();
			// An absent key falls through to null. A stored non-numeric value such as "abc" throws
			// NumberFormatException, which is caught, and also yields null.
			if (mCachedValues.containsKey(mapKey)) {
				return Integer.parseInt(mCachedValues.get(mapKey));
			}
		} catch (Exception e) {
			// ignore me
		}
		return null;
	}
	
	/**
	 * In case that the value is not set then the argument passed as integer will be returned
	 * else the value that was set in DynamicConfiguration SDK
	 * @param section
	 * @param key
	 * @param intValue
	 */
	public static Integer getInt(String section, Settings key, Integer intValue) {
		Integer val = getInt(section, key);
		if (val == null) {
			// Lookup order is stored value, then the caller's intValue, then the enum default. For
			// example, with adReqTimeout unset and intValue null, the result is 10000.
			val = intValue != null ? intValue : getDefaultInt(key);
		}
		return val;
	}

	public static Integer getIntFallbackToDefault(String section, Settings key) {
		Integer value = getInt(section, key);
		if (value == null) {
			value = getDefaultInt(key);
		}
		return value;
	}

    public static Long getLong(final String section, final Settings key) {
        try {
            final String mapKey = section.toUpperCase() + "_" + key.name().toUpperCase();
            if (mCachedValues.containsKey(mapKey)) {
                return Long.parseLong(mCachedValues.get(mapKey));
            }
        } catch (Exception e) {
            // ignore me
        }
        return null;
    }

    public static Long getLong(final String section, final Settings key, final Long longValue) {
        Long val = getLong(section, key);
        if (val == null) {
            // Same order as the Integer version: stored value, then longValue, then the enum
            // default parsed as Long.
            val = longValue != null ? longValue : getDefaultLong(key);
        }
        return val;
    }

	public static JSONObject getObject(String section, Settings key) {
		String mapKey = section.toUpperCase() + "_" + key.name().toUpperCase();
		if (mCachedValues.containsKey(mapKey)) {
			try {
				// The stored text must parse as a JSON object; otherwise the exception is
				// swallowed and null is returned.
				return new JSONObject(mCachedValues.get(mapKey));
			} catch (Exception e) {
				// ignore me
			}
		}
		return null;
	}

	public static String getString(String section, Settings key) {
		try {
			String mapKey = section.toUpperCase() + "_" + key.name().toUpperCase();
			if (mCachedValues.containsKey(mapKey)) {
				return mCachedValues.get(mapKey);
			}
		} catch (Exception e) {
			// ignore me
		}
		return null;
	}

	public static String getStringFallbackToDefault(String section, Settings Key) {
		String value = getString(section, Key);
		if (value == null) {
			value = getDefaultString(Key);
		}
		return value;
	}
	
	public static String getVersion() {
		// Returns an empty string when the map is null or holds no VERSION entry, so update
		// compares against that.
		return mCachedValues == null ? "" : mCachedValues.get(VERSION.toUpperCase()) != null ? mCachedValues.get(VERSION.toUpperCase()) : "";
	}
	
	public static void initialize(Context context) {
		mPrefs = null;
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mPrefs.getAll();
		// The preferences are reloaded only when the memory map is empty. A repeated initialize
		// keeps values that are already loaded.
		if (mCachedValues == null || mCachedValues.size() == 0) {
			loadCachedInMemory();	
		}
	}
	
	protected static void loadCachedInMemory() {
		// The old map is cleared before being replaced, so any reference still held to it sees no
		// entries.
		if (mCachedValues != null) {
			mCachedValues.clear();
			mCachedValues = null;
		}
		mCachedValues = new HashMap<String, String>();
		try {
			Map<String, ?> map = mPrefs.getAll();
			Iterator<String> itr = null;
			for (Map.Entry<String, ?> e: map.entrySet()) {
				String location = e.getKey();
				// The version entry is copied as is. Every other preference entry is a JSON object
				// text whose key (for example "general" or an ad unit id) becomes the section
				// prefix.
				if (location.equalsIgnoreCase(VERSION)) {
					mCachedValues.put(VERSION.toUpperCase(), e.getValue().toString());
				} else {
					// An entry that is not valid JSON is skipped, and the remaining entries still
					// load.
					try {
						JSONObject data = new JSONObject(e.getValue().toString());
						itr = data.keys();
						while(itr.hasNext()) {
							String key = itr.next();
							// "id" is skipped because the preference key already carries the id.
							if (!key.equalsIgnoreCase("id")) {
								// For example, preference "general" holding {"adReqTimeout":5000}
								// produces "GENERAL_ADREQTIMEOUT" mapped to "5000".
								mCachedValues.put(location.toUpperCase() + "_" + key.toUpperCase(), data.optString(key));
							}
						}
					} catch (Exception e1) {
						
					}
				}
			}
		} catch (Exception ee) {
		}
	}
	
	public static boolean update(JSONObject data) {
		if (data != null) {
			String newVersion = data.optString(VERSION);
			// The same version returns false and leaves both the preferences and the cache
			// untouched.
			if (!TextUtils.equals(newVersion, getVersion())) {
				SharedPreferences.Editor prefEditor = mPrefs.edit();
				// Clearing first drops sections that are absent from the new payload.
				prefEditor.clear();
				prefEditor.putString(VERSION, newVersion);

				// general conf data
				JSONObject generalConf = data.optJSONObject(GENERAL);
				if (generalConf != null) {
					prefEditor.putString(GENERAL, generalConf.toString());
				}
				
				// Ad Unit conf data
				JSONArray adUnits = data.optJSONArray(AD_UNIT_SECTION);
				if (adUnits != null) {
					int length = adUnits.length();
					for (int i = 0; i < length; i++) {
						JSONObject adUnitConf = adUnits.optJSONObject(i);
						if (adUnitConf != null) {
							// Ad units that share an id overwrite each other, and the later one in
							// the array wins.
							prefEditor.putString(adUnitConf.optString("id"), adUnitConf.toString());
						}
					}
				}
				// commit writes synchronously, so loadCachedInMemory reads the new values back.
				prefEditor.commit();
				loadCachedInMemory();
				return true;
			}
		}
		return false;
	}
}
