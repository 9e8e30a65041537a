/*
 * Wraps an ad layout in a FrameLayout with a transparent view stacked on top, so every tap lands
 * on the overlay and is handled as an ad click. On the first draw the view reports the impression
 * once: it calls the Ad's handleImpression and fires each impression tracker as a background HTTP
 * GET. The single-argument constructor builds a bare instance that is used only for
 * notifyImpression.
 */
package com.selvanex.lib.sdk.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.selvanex.lib.sdk.Util;

import java.net.URI;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

@SuppressLint("ViewConstructor")
public class NativeAdView extends FrameLayout {
	private Ad nativeAd;
	private Handler handler;
	private List<Ad.Tracker> trackers;
	/**
	 * Guards dispatchDraw so the impression is reported once per view instance.
	 */
	private boolean impressionReported;
	private AdListener listener;
	private Context context;
	private View adView;
	private View overlayView;
	private boolean isClicked = false;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, Ad ad, int ResId, AdListener listener) {
		super(context);

		// With a null ad the view stays empty and all fields keep their defaults.
		if (ad == null) {
			return;
		}
		this.context = context;
		
		// Inflated with no parent, so the layout params of the layout's root element are not
		// applied.
		this.adView = inflate(context, ResId, null);
		this.nativeAd = ad;
		this.overlayView = new View(context);
		this.trackers = ad.getTrackers();
		this.handler = new Handler();
		this.listener = listener;

		ad.prepareImpression(adView);
		overlayView.setOnClickListener(createOnNativeAdClickListener(ad));
		
		addView(adView);
		// Before layout the ad view normally measures 0 by 0, so dispatchDraw replaces these
		// params with the current size on every draw.
		overlayView.setLayoutParams(new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight()));
		addView(overlayView);
		
	}
	
	public NativeAdView(Context context, Ad ad, View adView, AdListener listener) {
		super(context);
		
		if (ad == null) {
			return;
		}
		this.context = context;
		this.adView = adView;
		this.nativeAd = ad;
		this.overlayView = new View(context);
		this.trackers = ad.getTrackers();
		this.handler = new Handler();
		this.listener = listener;

		ad.prepareImpression(adView);
		overlayView.setOnClickListener(createOnNativeAdClickListener(ad));
		
		addView(adView);
		overlayView.setLayoutParams(new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight()));
		addView(overlayView);	
	}
	
	private OnClickListener createOnNativeAdClickListener(final Ad ad) {
		  return new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		      // The steps run in this order: the listener call is posted, the ad handles the
		      // click, and performClick runs the wrapped view's own click listener, which the
		      // overlay would otherwise hide. The click URL is opened last.
		      notifyAdClicked();
		      ad.handleClick();
		      adView.performClick();
		      new Util(context).loadAdClickUrl(ad);
		      isClicked = true;
		    }
		  };
		}
	
	/**
   * Called when an ad is clicked.
   */
	private void notifyAdClicked() {

		if (this.listener == null) {
			return;
		}
		// Posted to the Handler created in the constructor, so onAdClicked runs on that thread's
		// looper.
		handler.post(new Runnable() {
			public void run() {
				listener.onAdClicked();
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		overlayView.setLayoutParams(new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight()));
		if (!impressionReported) {
			impressionReported = true;
			if (nativeAd != null) {
				this.nativeAd.handleImpression();
			}
			
			notifyImpression(trackers);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Only trackers of type "impression" are sent, each with its own request.
	 */
	public void notifyImpression(List<Ad.Tracker> trackers) {
		for (Ad.Tracker t : trackers) {
			if (t.getType().equals("impression")) {
				this.trackImpression(t.getUrl());
			}
		}
	}

	public void trackImpression(final String url) {
		// Runs the GET off the calling thread. The response is ignored, any error is printed, and
		// the client is closed whenever it was created.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AndroidHttpClient httpclient = null;
				try {
					httpclient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
					HttpGet get = new HttpGet();
					get.setHeader("User-Agent", System.getProperty("http.agent"));
					get.setURI(new URI(url));
					httpclient.execute(get);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (httpclient != null) {
						httpclient.close();
					}
				}
				return null;
			}
		};
		task.execute();
	}
}
