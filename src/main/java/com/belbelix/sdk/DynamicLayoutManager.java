/*
 * Caches layout configuration JSON per ad unit in SharedPreferences and picks the layout that fits
 * the current screen orientation. initialize creates the single instance that instance() returns.
 * getLayoutForAdUnitId scans the cached "layouts" array. It returns the first PORTRAIT or
 * LANDSCAPE entry matching the device, otherwise the last GENERIC entry, otherwise null.
 * getVersion reads "cachedLayoutVer" from the same cached object.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLayoutManager {
	
	private static final String LAYOUT_CACHE = "LayoutCache";
	/**
	 * Set by initialize; instance() returns null until then.
	 */
	static DynamicLayoutManager _instance;
	private SharedPreferences sharedPreferences;
	
	private DynamicLayoutManager(Context context) {
		
		sharedPreferences = context.getSharedPreferences(LAYOUT_CACHE, Context.MODE_PRIVATE);
	}
	
	static void initialize(Context context){
		_instance = new DynamicLayoutManager(context);
	}
	
	static DynamicLayoutManager instance() {
		return _instance;
	}
	
	/**
	 * Caches the layout for the given ad unit.
	 * @param adUnitId
	 * @param remoteConf The remote layout configuration that needs be cached.
	 */
	public void addLayoutForAdUnit(final String adUnitId, final JSONObject remoteConf) {
		
		if (adUnitId != null && sharedPreferences != null) {
			// A null remoteConf throws NullPointerException on toString. commit writes
			// synchronously.
			sharedPreferences.edit().putString(adUnitId, remoteConf.toString()).commit();
		}
	}
	
	/**
	 * Gets a layout based on screen orientation and ad unit id passed as argument.
	 * @param context
	 * @param adUnitId
	 * @return The correct layout based on current screen orientation.
	 */
	public JSONObject getLayoutForAdUnitId(Context context, final String adUnitId) {
		
		if (sharedPreferences == null) { initialize(context); }
		
		if (adUnitId == null || context == null || sharedPreferences == null) {
			return null;
		}
		
		JSONObject adUnitJson = null;
		try {
			// A missing ad unit reads as "{}", so "layouts" is absent and the method returns null.
			adUnitJson = new JSONObject(sharedPreferences.getString(adUnitId, "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		final JSONArray layouts = adUnitJson.optJSONArray("layouts");
		if (layouts != null) {
			JSONObject returnedLayout = null;
			JSONObject genericLayout = null;
			int currentOrientation = Configuration.ORIENTATION_UNDEFINED; // default screen orientation.
			try {
				currentOrientation = context.getResources().getConfiguration().orientation; 
			} catch (Exception e) {
				// ignore me
			}
			
			int length = layouts.length();
			for (int i=0; i < length; i++) {
				returnedLayout = layouts.optJSONObject(i);
				if (returnedLayout != null) {
					
					String layoutOrientation;
					try {
						// A layout without "meta" makes meta null, optString throws, and the loop
						// skips that entry.
						JSONObject meta  = returnedLayout.optJSONObject("meta");
						layoutOrientation = meta.optString("orientation");
					} catch (Exception e) {
						continue;
					}
					// If reading the orientation failed, it stays ORIENTATION_UNDEFINED, so only a
					// GENERIC layout can be returned.
					if (("PORTRAIT".equalsIgnoreCase(layoutOrientation)
							&& currentOrientation == Configuration.ORIENTATION_PORTRAIT) 
							|| ("LANDSCAPE".equalsIgnoreCase(layoutOrientation) 
							&& currentOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
						return returnedLayout;
					} else if ("GENERIC".equalsIgnoreCase(layoutOrientation)) {
						// Later GENERIC entries replace earlier ones, so the last one wins unless
						// an exact match returns first.
						genericLayout = returnedLayout;
					}
				}
			}
			
			return genericLayout;
		}
		
		return null;
	}
	
	public String getVersion(String adUnitId) {
		String layoutVer = "";
		if (adUnitId != null && sharedPreferences != null) {
			try {
				// A missing entry gives text that is not a JSON object. The exception is caught
				// and the empty version is kept.
				JSONObject layoutConf = new JSONObject(sharedPreferences.getString(adUnitId, ""));
				layoutVer = layoutConf.optString("cachedLayoutVer", "");
			} catch (JSONException e) {
				// ignore me
			}
		}
		return layoutVer;
	}
}
