/*
 * Holds an interstitial ad's fields, filled through setters by whatever reads the server's answer.
 * Only the title, cta, image URL, close timer, custom events and trackers have getters. The nested
 * Tracker reuses the native ad's tracker, so both ad kinds share one type and URL pair.
 */
package com.selvanex.lib.sdk.interstitialads;

import com.selvanex.lib.sdk.CustomEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial ad as the ad server sent it: a native one (texts, creatives, rating, click URL and
 * impression trackers) or an html one (its markup), the settings of its block, and the custom events
 * the server named.
 */
public class Ad {
	private String type;
	private String title;
	private String description;
	private String clickUrl;
	private String cta;
	private double rating;
	private int ratings_count;
	private int icon_width;
	private int icon_height;
	private String icon_url;
	private int image_width;
	private int image_height;
	private String image_url;
	private String markup;
	private String redirect;
	/**
	 * Kept as the string it arrived in; nothing here turns it into a number.
	 */
	private String close_timer;
	/**
	 * Starts empty but setCustomEvents can replace it, even with null, so callers of
	 * getCustomEvents must allow for a null list.
	 */
	private List<CustomEvent> customEvents = new ArrayList<CustomEvent>();
	/**
	 * Final and never replaced; trackers are added through the list that getTrackers returns.
	 */
	private final List<Tracker> trackers = new ArrayList<Tracker>();

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getCta() {
		return cta;
	}

	public void setCta(String cta) {
		this.cta = cta;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setRatings_count(int ratings_count) {
		this.ratings_count = ratings_count;
	}

	public void setIcon_width(int icon_width) {
		this.icon_width = icon_width;
	}

	public void setIcon_height(int icon_height) {
		this.icon_height = icon_height;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setMarkup(String markup) {
		this.markup = markup;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getClose_timer() {
		return close_timer;
	}

	public void setClose_timer(String close_timer) {
		this.close_timer = close_timer;
	}

	public List<CustomEvent> getCustomEvents() {
		// Returns the live list, so changes the caller makes affect this ad.
		return customEvents;
	}

	public void setCustomEvents(List<CustomEvent> customEvents) {
		this.customEvents = customEvents;
	}

	public List<Tracker> getTrackers() {
		// Returns the live list, not a copy, so adding to it changes this ad.
		return trackers;
	}

	/** A URL to call on an event of the ad, such as "impression": the native ad's tracker. */
	public static class Tracker extends com.selvanex.lib.sdk.nativeads.Ad.Tracker {
		/**
		 * Passes both values straight to the native tracker, which keeps them unchanged.
		 */
		public Tracker(String type, String url) {
			super(type, url);
		}
	}
}
