/*
 * Performs one blocking HTTP GET for a native ad, parses the JSON answer and posts the outcome to
 * the listener through the given Handler. sendRequest must run off the main thread because it
 * waits on the network. On failure it posts the error to the listener and also throws it, so
 * callers see each failure twice. The handler and listener are stored in fields on every call, so
 * concurrent calls on one instance would overwrite each other's.
 */
package com.selvanex.lib.sdk.nativeads;

import android.content.Context;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one native ad request to the ad server and reports the ad it answers with, or the error,
 * to the listener on the handler's thread.
 */
public class RequestNativeAd {
	private Handler handler;
	private AdListener listener;

	public void sendRequest(AdRequest request, Handler handler, AdListener listener, Context context) throws RequestException {
		this.handler = handler;
		this.listener = listener;
		String url = request.toString();
		HADLog.d("Ad RequestPerform HTTP Get Url: " + url);
		DefaultHttpClient client = new DefaultHttpClient();
		// Reads may stall up to 10000 ms and connecting may take up to 10000 ms before the request
		// fails.
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpProtocolParams.setUserAgent(client.getParams(), request.getUserAgent());
		HttpGet get = new HttpGet(url);
		get.setHeader("User-Agent", System.getProperty("http.agent"));
		Ad ad;
		try {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			// Any status but 200, such as 204 or 500, becomes a RequestException, which the catch
			// below reports and then rethrows unchanged.
			if (responseCode != HttpStatus.SC_OK) {
				throw new RequestException("Server Error. Response code:" + responseCode);
			}
			ad = parse(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			notifyAdFailed(e.getMessage());
			throw e instanceof RequestException ? (RequestException) e : new RequestException("Error in HTTP request", e);
		}
		// Placed outside the try, so only request and parse failures are reported as errors.
		notifyAdLoaded(ad);
	}

	/**
	 * Reads the first ad of an answer of the form {"status": "success", "ads": [{"title",
	 * "description", "click_url", "cta", "creatives": {"icon": {"url"}, "image": {"url"}}, "beacons":
	 * [url]}]}; each beacon is an impression tracker.
	 */
	protected Ad parse(String json) throws RequestException {
		try {
			JSONObject mainObject = new JSONObject(json);
			// getString throws if status is missing, which the catch turns into the
			// unparseable-response error; any value other than "success" fails with its own
			// message.
			String status = mainObject.getString("status");
			if (!"success".equals(status)) {
				throw new RequestException("Result status is not success: " + status);
			}
			// Only the first ad is read. A missing or empty ads array throws JSONException, which
			// is reported as an unparseable response.
			JSONObject adObject = mainObject.getJSONArray("ads").getJSONObject(0);
			Ad ad = new Ad();
			// optString gives "" for a missing key, so absent texts become empty strings, not
			// null.
			ad.setTitle(adObject.optString("title"));
			ad.setDescription(adObject.optString("description"));
			ad.setClick_url(adObject.optString("click_url"));
			ad.setCta(adObject.optString("cta"));
			JSONObject creatives = adObject.optJSONObject("creatives");
			// Without creatives both URLs stay null. With creatives but no icon or image, that URL
			// is null, and an icon without a url gives "".
			if (creatives != null) {
				JSONObject icon = creatives.optJSONObject("icon");
				JSONObject image = creatives.optJSONObject("image");
				ad.setIcon_url(icon == null ? null : icon.optString("url"));
				ad.setImage_url(image == null ? null : image.optString("url"));
			}
			JSONArray beacons = adObject.optJSONArray("beacons");
			// The null check in the loop condition makes a missing beacons array mean zero
			// trackers; a two-element array gives two impression trackers, in array order.
			for (int i = 0; beacons != null && i < beacons.length(); i++) {
				ad.getTrackers().add(new Ad.Tracker("impression", beacons.getString(i)));
			}
			return ad;
		} catch (JSONException e) {
			throw new RequestException("Response is not valid or can't be parsed", e);
		}
	}

	private void notifyAdLoaded(final Ad ad) {
		// With no listener nothing is posted; otherwise the callback runs later on the handler's
		// thread, not inside sendRequest.
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onAdLoaded(ad);
				}
			});
		}
	}

	private void notifyAdFailed(final String message) {
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					// The ad argument is always null here, since no ad was parsed.
					listener.onError(null, message);
				}
			});
		}
	}
}
