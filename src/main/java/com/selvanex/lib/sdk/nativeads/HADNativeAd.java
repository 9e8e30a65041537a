/*
 * Entry point for loading native ads for one publisher id. The constructor fixes the request URL
 * and creates a Handler on the calling thread, so that thread must have a Looper. loadAd builds or
 * reuses an AdRequest and runs a RequestNativeAd on a single-thread executor, so requests from one
 * instance run one after another. Results reach the AdListener set through setAdListener. The
 * loaded Ad is then shown either wrapped in a NativeAdView or on the app's own view through
 * registerViewForInteraction.
 */
package com.selvanex.lib.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HADNativeAd {
	/**
	 * Base URL, which the selvanex.adRequestUrl system property can override. The constructor
	 * appends the publisher id to it.
	 */
	private String requestUrl = System.getProperty("selvanex.adRequestUrl", "http://ad.adserver.example/v2/ads/");
	private Handler handler;
	private AdRequest request;
	private Context context;
	private AdListener listener;
	private String publisherId;
	/**
	 * A single worker thread, so successive loadAd calls queue rather than overlap.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Comma-separated list of requested ad parts. It is read only when the AdRequest is first
	 * built.
	 */
	private String Content = null;


	public HADNativeAd(Context context, String PublisherId) {
		
		if (PublisherId == null || PublisherId.length() == 0) {
			HADLog.e("PLACEMENT cannot be null or empty");
			throw new IllegalArgumentException("User Id cannot be null or empty");
		}
		Util.prepareAndroidAdId(context);
		this.context = context;
		requestUrl = requestUrl + PublisherId;
		this.handler = new Handler();
	}

	/**
	 * Performs the server request and loads the ad.
	 */
	public void loadAd() {
		// The request is built on the caller's thread. The worker reads listener only when it
		// runs, so setAdListener must be called before the task runs for the result to reach a
		// listener.
		this.request = getRequest();
		Thread requestThread = new Thread(new Runnable() {
			public void run() {
				RequestNativeAd requestAd = new RequestNativeAd();
				try {
					// Runs on the executor's thread, and a RequestException is only printed here.
					requestAd.sendRequest(request, handler, listener, context);
				} catch (RequestException e) {
					e.printStackTrace();
				}
			}
		});
		requestThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable exception) {
				HADLog.e("Exception in native ad request thread", exception);
			}
		});
		executor.submit(requestThread);
	}

	/**
	 * Builds the AdRequest once and caches it, so later setContent calls do not change it. Only
	 * requestUrl is refreshed on each call.
	 */
	private AdRequest getRequest() {
		if (this.request == null) {
			this.request = new AdRequest();
			request.setGaid(Util.read(this.context,"androidAdId"));
			request.setUserAgent(Util.getDefaultUserAgentString(this.context));
			request.setAndroid_id(Util.getAndroidID(this.context));
			request.setBundle_id(Util.getBundleID(this.context));
			request.setSdk_version("1.2.6");
			
			// Content is sent only if it contains title, icon, main or description as a substring.
			// For example, "icon,cta" is kept, while "cta" falls back to the default list.
			if (Content != null && Content.trim().length() > 0 && (
					Content.contains("title") || Content.contains("icon") ||
					Content.contains("main")  || Content.contains("description") )) {				
				request.setContent(Content);
			}
			else {
				request.setContent("title,icon,main,description");
			}
			HADLog.d("WebKit UserAgent:" + request.getUserAgent());
		}
		request.setRequestUrl(requestUrl);
		return this.request;
	}

	/**
	 * Returns NativeAdView for view on UI thread
	 * 
	 * @param ad
	 *            to display on UI thread
	 * @param ResId layout resource for the generated view
	 * @return NativeAdView generated for the ad
	 */
	public NativeAdView getNativeAdView(Ad ad, final int ResId) {
		return new NativeAdView(this.context, ad, ResId, listener);
	}

	/**
	 * Returns NativeAdView for view on UI thread
	 * 
	 * @param ad
	 *            to display on UI thread
	 * @param adView
	 *            view to wrap
	 * @return NativeAdView generated for the ad
	 */
	public NativeAdView getNativeAdView(Ad ad, final View adView) {
		return new NativeAdView(this.context, ad, adView, listener);
	}
				
	/**
	 * Reports the impressions of the ad and handles clicks on the given layout.
	 * 
	 * @param view
	 *            The view that is the native ad layout.
	 */
	public void registerViewForInteraction(final Ad ad, View view
			) {
		// Does nothing unless listener, context, ad and view are all set.
		if (listener == null || context == null || ad == null || view == null) {
			return;
		}
		// A bare NativeAdView is used only to send the impression trackers immediately, without
		// waiting for a draw.
		NativeAdView nativeAdView = new NativeAdView(this.context);
		nativeAdView.notifyImpression(ad.getTrackers());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs directly on the thread delivering the click, before the ad handles it and
				// the click URL is opened.
				listener.onAdClicked();
				ad.handleClick();
				new Util(context).loadAdClickUrl(ad);
				
			}
		});
	}

	public void setPublisherId(String _pubId) {
		this.publisherId = _pubId;
	}
	
	private static class DownloadAndShowImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        ImageView imageView = null;
        
        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image((String)imageView.getTag());
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
        	imageView.setImageBitmap(result);
           }
                        
        /**
         * Any failure is swallowed and yields null, which onPostExecute still passes to
         * setImageBitmap.
         */
        private Bitmap download_Image(String url) {
            Bitmap bmp = null;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                InputStream is = con.getInputStream();
                bmp = BitmapFactory.decodeStream(is);

             } catch (Exception e) {
             }
            return bmp;
        }                
    }
	
	/**
	 * Sets the tag first because the background task reads the URL from it.
	 */
	public static void downloadAndDisplayImage(ImageView imageView, String url) {
		imageView.setTag(url);
		new DownloadAndShowImageTask().execute(imageView);
	}
	
	public void setAdListener(AdListener adListener) {
		this.listener = adListener;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
}
