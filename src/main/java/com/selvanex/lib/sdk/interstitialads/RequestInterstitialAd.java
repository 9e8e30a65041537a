/*
 * Fetches one interstitial ad over HTTP GET and blocks the calling thread until an outcome has
 * been reported. sendRequest runs the request, and parse collects the X-CustomEvent headers into
 * an Ad and keeps the body as text. loadOriginalNativeAd then parses that text on a separate
 * thread and fills the shared interstitialAd. Every outcome goes through notifyAdLoaded or
 * notifyAdFailed. Each of these posts at most one listener callback to the handler and sets
 * reportedAvailability, the flag that sendRequest polls. Custom event callbacks enter through the
 * two listener methods at the end.
 */
package com.selvanex.lib.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.CustomEvent;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestInterstitialAd implements CustomEventInterstitial.CustomEventInterstitialListener{
	private Handler handler;
	private InterstitialAdListener listener;
	/**
	 * Set by the notify methods once a result is reported. It is volatile so that the polling loop
	 * in sendRequest sees the write made on the parsing thread.
	 */
	private volatile boolean reportedAvailability;
	private Context context;
	private Ad interstitialAd;
	/**
	 * Raw response body, written by parse and read later by the parsing thread. It holds one
	 * request's text until the next request overwrites it.
	 */
	private String requestResultJson;
	private CustomEventInterstitial customEventInterstitial;
	
	/**
	 * Blocks the calling thread until the ad is reported as loaded or failed. The socket and
	 * connection timeouts are both 10000 ms. Throws RequestException on any transport or status
	 * error, after first reporting the failure to the listener.
	 */
	public void sendRequest(AdRequest request, Handler handler, InterstitialAdListener listener, Context context) throws RequestException {
		this.handler = handler;
		this.listener = listener;
		this.context = context;
		// Cleared for each request. While it is null, the branches below and
		// onCustomEventNativeFailed load the ad from the response body.
		this.customEventInterstitial = null;
		String url = request.toString();
		// Reset before any notify call, so the first report made for this request is the one
		// delivered.
		reportedAvailability = false;
		HADLog.d("Ad RequestPerform HTTP Get Url: " + url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpProtocolParams.setUserAgent(client.getParams(), request.getUserAgent());
		HttpGet get = new HttpGet(url);
		// Replaces the User-Agent header with the system http.agent property, even though the
		// client-level agent from the request is also set above.
		get.setHeader("User-Agent", System.getProperty("http.agent"));
		try {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			// A non-200 status reports failure and then throws. The Throwable handler below
			// catches that RequestException, so the caller receives it wrapped as the cause. The
			// second notifyAdFailed posts nothing because the flag is already set.
			if (!(responseCode == HttpStatus.SC_OK)) {
				// interstitialAd still holds the ad from an earlier request on this instance, or
				// null on the first request.
				this.notifyAdFailed(this.interstitialAd, "Server Error. Response code:" + responseCode);
				throw new RequestException("Server Error. Response code:" + responseCode);
			}
			interstitialAd = parse(response.getEntity().getContent(), response.getAllHeaders());
			if (!interstitialAd.getCustomEvents().isEmpty()) {
				if (this.customEventInterstitial == null) {
					// no custom event loaded
					this.loadOriginalNativeAd();
				}
			} else {
				this.loadOriginalNativeAd();
			}
		} catch (Throwable t) {
			// Also catches failures from parse and from starting the parsing thread. The JSON
			// itself is parsed later, so its errors reach the listener through notifyAdFailed
			// rather than as an exception here.
			this.notifyAdFailed(this.interstitialAd, "Error in HTTP request");
			throw new RequestException("Error in HTTP request", t);
		}
		// wait until the ad has been reported as loaded or failed
		while (!reportedAvailability) {
			try {
				// Polls every 10 ms. The loop ends only when a notify method sets
				// reportedAvailability.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt reports failure, which sets the flag and ends the loop on the next
				// check.
				this.notifyAdFailed(this.interstitialAd, e.getMessage());
			}
		}
	}
	
	  /**
	   * Builds one CustomEvent for each header whose name begins with X-CustomEvent, keeping
	   * header order. Each value must be a JSON object with string fields class, parameter and
	   * pixel. If any field is missing or the value is not JSON, that header is logged and skipped
	   * while the rest are still read. A null header array gives an empty list.
	   */
	  private List<CustomEvent> getCustomEvents(Header[] allHeaders) {
		    List<CustomEvent> customEvents = new ArrayList<CustomEvent>();
		    if (allHeaders != null) {
		      for (int i = 0; i < allHeaders.length; i++) {
		        if (allHeaders[i].getName().startsWith("X-CustomEvent")) {
		        	String json = allHeaders[i].getValue();
		        	try {
		        		JSONObject parameterJsonObject = new JSONObject(json);
		        		String customEventClassName = parameterJsonObject.getString("class");
		        		String customEventParameters = parameterJsonObject.getString("parameter");
		        		String customEventPixel = parameterJsonObject.getString("pixel");
		        		CustomEvent customEvent = new CustomEvent(customEventClassName, customEventParameters, customEventPixel);
		        		customEvents.add(customEvent);
					} catch (JSONException e) {
						HADLog.e("Cannot parse json with custom event: " + allHeaders[i].getName());
					}
		        }
		      }
		    }
		    return customEvents;
		  }
	
	  /**
	   * Returns an Ad that holds only the custom events. The body is not interpreted here; it is
	   * kept whole in requestResultJson for loadOriginalNativeAd. The body is decoded as UTF-8,
	   * every line including the last gets a trailing newline, and any read or encoding error
	   * becomes a RequestException.
	   */
	  protected Ad parse(InputStream is, Header[] allHeaders) throws RequestException {
		    Ad response = new Ad();
		    try {
		    	List<CustomEvent> customEvents = this.getCustomEvents(allHeaders);
		    	response.setCustomEvents(customEvents);
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line + "\n");
		        }
		        this.requestResultJson = sb.toString();
		    } catch (UnsupportedEncodingException e) {
		      throw new RequestException("Cannot parse Response", e);
		    } catch (IOException e) {
		      throw new RequestException("Cannot parse Response", e);
		    }
		    return response;
		  }
	  
	  /**
	   * Parses requestResultJson on a new thread and fills interstitialAd from the first element
	   * of ads; later elements are ignored. Missing required parts throw into the outer catch and
	   * report failure. These include a missing ads array, an empty ads array, and, for a native
	   * ad, a missing creatives, icon, image or beacons. The method ends with exactly one call to
	   * notifyAdLoaded or notifyAdFailed.
	   */
	  private void loadOriginalNativeAd() {
		  Thread t = new Thread(new Runnable(){
				public void run() {
					boolean valid = true;
					try 
					{
						JSONObject mainObject = new JSONObject(requestResultJson);
						
							String status = mainObject.getString("status");
						// A non-success status reports failure, but parsing continues. Because
						// that call sets reportedAvailability, the notifyAdLoaded at the end then
						// posts nothing.
						if (!"success".equals(status)) {
							HADLog.e("Result status is not success: " + status);
                            notifyAdFailed(interstitialAd, "Result status is not success: " + status);
                            // no exception
						}						
						JSONArray adsArray = (JSONArray) mainObject.get("ads");
						String titleString = "";
                        String descriptionString = "";
                        String clickUrlString = "";
                        double rating;
                        int ratingsCount;
                        int iconWidth;
                        int iconHeight;
                        String iconUrl;
                        int imageWidth;
                        int imageHeight;
                        String imageUrl;
                        String ctaString = "";
						
						// optString returns an empty string for a missing type. So an absent,
						// blank or "native" type takes the native branch, and "html" reads only
						// markup. Any other type sets nothing beyond the type itself.
						String typeString = adsArray.getJSONObject(0).optString("type");
						interstitialAd.setType(typeString);
						 if ( typeString == null || typeString.trim().length() ==0 || typeString.equals("native")){
                             titleString = adsArray.getJSONObject(0).optString("title");
                             interstitialAd.setTitle(titleString);
                             descriptionString = adsArray.getJSONObject(0).optString("description");
                             interstitialAd.setDescription(descriptionString);
                             clickUrlString = adsArray.getJSONObject(0).optString("click_url");
                             interstitialAd.setClickUrl(clickUrlString);
                             ctaString = adsArray.getJSONObject(0).optString("cta");
                             interstitialAd.setCta(ctaString);

                             try {
                                 // optDouble and optInt do not throw for a missing key: rating
                                 // becomes NaN and ratings_count becomes 0.
                                 rating = adsArray.getJSONObject(0).optDouble("rating");
                                 interstitialAd.setRating(rating);
                             } catch (JSONException e) {
                                 HADLog.d("Rating is empty");
                             }

                             try {
                                 ratingsCount = adsArray.getJSONObject(0).optInt("ratings_count");
                                 interstitialAd.setRatings_count(ratingsCount);
                             } catch (JSONException e) {
                                 HADLog.d("Ratings count is empty");
                             }

                             JSONObject creatives = adsArray.getJSONObject(0).getJSONObject("creatives");


                             JSONObject iconObject = creatives.getJSONObject("icon");
                             try {
                                 // Dimensions arrive as strings. For example, "320" sets 320,
                                 // while a missing or non-numeric value throws
                                 // NumberFormatException and leaves that dimension unset.
                                 iconWidth = Integer.parseInt(iconObject.optString("width"));
                                 interstitialAd.setIcon_width(iconWidth);
                             } catch (NumberFormatException e) {
                                 e.printStackTrace();
                             }

                             try {
                                 iconHeight = Integer.parseInt(iconObject.optString("height"));
                                 interstitialAd.setIcon_height(iconHeight);
                             } catch (NumberFormatException e) {
                                 e.printStackTrace();
                             }

                             iconUrl = iconObject.optString("url");
                             interstitialAd.setIcon_url(iconUrl);

                             JSONObject imageObject = creatives.getJSONObject("image");

                             try {
                                 imageWidth = Integer.parseInt(imageObject.optString("width"));
                                 interstitialAd.setImage_width(imageWidth);
                             } catch (NumberFormatException e) {
                                 e.printStackTrace();
                             }

                             try {
                                 imageHeight = Integer.parseInt(imageObject.optString("height"));
                                 interstitialAd.setImage_height(imageHeight);
                             } catch (NumberFormatException e) {
                                 e.printStackTrace();
                             }

                             imageUrl = imageObject.optString("url");
                             interstitialAd.setImage_url(imageUrl);

                             // Each beacons element becomes an impression tracker, using its
                             // string form as the URL, and is appended to the ad's existing
                             // trackers.
                             JSONArray beacons = adsArray.getJSONObject(0).getJSONArray("beacons");
                             for (int i = 0; i < beacons.length(); i++) {
                                 try {
                                     Ad.Tracker tracker = new Ad.Tracker("impression", beacons.get(i).toString());
                                     interstitialAd.getTrackers().add(tracker);
                                 } catch (JSONException e) {

                                 }
                             }
                         }
                         else if (typeString.equals("html")){
                             String markup = adsArray.getJSONObject(0).optString("markup");
                             interstitialAd.setMarkup(markup);
                         }
						 JSONObject nativeSettings = null;
						 try {
							 // get throws JSONException when settings is absent; this is logged
							 // and leaves nativeSettings null. A non-object value fails the cast,
							 // and the outer catch then fails the whole parse.
							 nativeSettings = (JSONObject) mainObject.get("settings");
						 } catch (JSONException e) {
							 HADLog.i("No settings for this block");
						 }
						 if (nativeSettings != null) {

									 try {
										 // optString gives an empty string for a missing redirect
										 // or close_timer, so both setters run whenever settings
										 // exists.
										 String redirect = nativeSettings.optString("redirect");
										 interstitialAd.setRedirect(redirect);
									 }
									 catch(Exception ex) {
										 ex.printStackTrace();
									 }
									 try {
										 String close_timer = nativeSettings.optString("close_timer");
										 HADLog.i("Result close_timer="+close_timer);
										 interstitialAd.setClose_timer(close_timer);
									 }
									 catch(Exception ex) {
										 ex.printStackTrace();
									 }

						 }
					} catch (Exception e) {
						valid =  false;
						e.printStackTrace();
					} 
					if (valid) {
						notifyAdLoaded(interstitialAd);
					} else {
						String message = "Response is not valid or can't be parsed:";
						notifyAdFailed(interstitialAd, message);
					}
				}
			});
			t.start();
	  }

	  
	  
 	/**
 	 * Posts onAdLoaded to the handler's thread only if nothing has been reported yet for this
 	 * request. Later calls still unregister any custom event and set the flag, but post nothing.
 	 */
 	private void notifyAdLoaded(final Ad ad) {
		if (listener != null && !reportedAvailability) {
			handler.post(new Runnable() {
				public void run() {
					listener.onAdLoaded(ad);
				}
			});
		}
		if (this.customEventInterstitial != null) {
			this.customEventInterstitial.unregisterListener();
		}
		reportedAvailability = true;
	}
	
 	/**
 	 * Follows the same first-report-wins rule as notifyAdLoaded, but posts onError with the ad and
 	 * message.
 	 */
 	private void notifyAdFailed(final Ad nativeAd, final String message) {
 		if (listener != null && !reportedAvailability) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(nativeAd, message);
				}
			});
		}
 		if (this.customEventInterstitial != null) {
			this.customEventInterstitial.unregisterListener();
		}
		reportedAvailability = true;
	}

	/**
	 * A failed custom event falls back to the ad in the response body, but only while no custom
	 * event is held.
	 */
	@Override
	public void onCustomEventNativeFailed() {
		if (this.customEventInterstitial == null) {
			this.loadOriginalNativeAd();
		}
	}

	/**
	 * Reports a custom event's ad as this request's result, subject to the first-report rule.
	 */
	@Override
	public void onCustomEventNativeLoaded(Ad customNativeAd) {
		this.notifyAdLoaded(customNativeAd);
	}

}
