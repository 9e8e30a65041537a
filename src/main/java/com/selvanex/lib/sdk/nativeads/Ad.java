/*
 * Plain holder for a native ad's texts, creative URLs, click URL and trackers, plus four lifecycle
 * hooks that do nothing here. Subclasses override the hooks, and callers can invoke them on any ad
 * because the base versions are empty.
 */
package com.selvanex.lib.sdk.nativeads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad as the ad server sent it: its texts, creatives, click URL and trackers. Custom events
 * (CustomEventNative) extend it and override the impression and click hooks.
 */
public class Ad {
	private String title;
	private String description;
	private String cta;
	private String click_url;
	private String icon_url;
	private String image_url;
	/**
	 * Final list, filled through getTrackers; RequestNativeAd adds one impression tracker per
	 * beacon.
	 */
	private final List<Tracker> trackers = new ArrayList<Tracker>();

	/** Called with the ad's view before it shows. */
	public void prepareImpression(View view) {
	}

	/** Called when the ad's view is drawn for the first time. */
	public void handleImpression() {
	}

	/** Called when the ad is clicked. */
	public void handleClick() {
	}

	/** Called once the ad is loaded or failed, so no further callbacks go out. */
	public void unregisterListener() {
	}

	/**
	 * Returns the live list, so adding to it changes the ad.
	 */
	public List<Tracker> getTrackers() {
		return trackers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCta() {
		return cta;
	}

	public void setCta(String cta) {
		this.cta = cta;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/** A URL to call on an event of the ad, such as "impression". */
	public static class Tracker {
		/**
		 * Type and URL are fixed once built; nothing here checks either for null.
		 */
		private final String type;
		private final String url;

		public Tracker(String type, String url) {
			this.type = type;
			this.url = url;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}
	}
}
