/*
 * Runs one ad request off the UI thread. It first tries to fill in the device's advertising id,
 * then POSTs the request's JSON to the ad server and parses the reply into a BaseAdResponse.
 * Before the response is returned, its template URL goes to the template service, or, if it has
 * none, its dynamic layout is registered for the ad unit; the server log level is then applied.
 * doInBackground never throws: it returns either the response or the Exception that stopped it,
 * and onPostExecute turns that Object into the listener's success or failure callback on the main
 * thread.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.template_service.TemplateService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class AdLoadTask extends AsyncTask<Void, Void, Object> {

    interface AdLoadTaskListener {
        void onLoadAdSuccess(BaseAdRequest adRequest, BaseAdResponse adResponse);

        void onLoadAdFailure(BaseAdRequest adRequest, AdError adError, Exception exception);
    }

    /**
     * The endpoint can be overridden through the belbelix.adRequestUrl system property, which is
     * read once when the class loads.
     */
    static String URL = System.getProperty("belbelix.adRequestUrl", "https://ads.adserver.example/requests");
    String apiKey;

    AdLoadTaskListener adLoadTaskListener = null;
    BaseAdRequest request = null;
    Context context = null;

    @NonNull
    final Components components;

    /**
     * AdLoadTask constructor.
     *
     * @param components         The components providing the template service
     * @param apiKey             The apiKey to use
     * @param adRequest          The request to perform
     * @param adLoadTaskListener The AdLoadTaskListener
     * @param context            The context
     */
    AdLoadTask(@NonNull Components components,
               String apiKey,
               BaseAdRequest adRequest,
               AdLoadTaskListener adLoadTaskListener,
               Context context) {
        this.components = components;
        this.apiKey = apiKey;
        this.adLoadTaskListener = adLoadTaskListener;
        this.request = adRequest;
        this.context = context;
    }

    /**
     * The return type is Object so that failures reach onPostExecute as Exception values instead
     * of being thrown.
     */
    @Override
    public Object doInBackground(Void... voids) {
        // try to get advertising info
        try {
            // The advertising id is requested only while it is still empty; a failure here is
            // logged and the request goes on without it.
            if (TextUtils.isEmpty(request.deviceInfo.getAdvertisingId())) {
                request.deviceInfo.requestAdvertisingIdNotInUIThread(context);
            }
        } catch (Exception e) {
            try {
                Logger.internal(Level.DEBUG, "Failure in getting Advertising Id", e);
            } catch (Exception e1) {
                return e1;
            }
        }
        // [end] try to get advertising info

        try {
            // Clears the context once the advertising id step is done, so the task does not keep
            // holding it during the network call.
            context = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                Integer timeout = DynamicConfiguration.getInt("general",
                        DynamicConfiguration.Settings.adReqTimeout);
                // Without a configured adReqTimeout, the connection keeps its default connect and
                // read timeouts.
                if (null != timeout) {
                    urlConnection.setConnectTimeout(timeout);
                    urlConnection.setReadTimeout(timeout);
                }
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The API key is sent as the raw value of the Authorization header.
                urlConnection.setRequestProperty("Authorization", apiKey);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                // The body is encoded in the platform default charset, while the reply below is
                // decoded as UTF-8.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(request.getJsonObject().toString());
                outputStreamWriter.flush();
                outputStreamWriter.close();

                urlConnection.connect();

                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line breaks, so a reply spread over several lines is joined into
                // one string before JSON parsing.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                BaseAdResponse baseAdResponse = new BaseAdResponse(new JSONObject(total.toString()));
                // If you get a template service, do this
                try {
                    // A template service URL takes precedence, and the inline dynamic layout is
                    // used only when no such URL came back.
                    if (!TextUtils.isEmpty(baseAdResponse.getTemplateServiceUrl())) {

                        TemplateService templateService = components.getTemplateService();
                        if (templateService != null) {
                            templateService.setTemplateUrl(baseAdResponse.getTemplateServiceUrl());
                            templateService.getTemplate(null, false);
                        }
                    }
                    else {
                        // Add instantly the layout
                        if (baseAdResponse.getDynamicLayout() != null) {
                            JSONObject dynamicLayout = baseAdResponse.getDynamicLayout();
                            if (dynamicLayout != null) {
                                DynamicLayoutManager.instance().addLayoutForAdUnit(request.adUnitId, dynamicLayout);
                            }
                        }
                    }
                    // Applies the server's logger setting after each parsed response; any
                    // exception in this block is returned as the result instead of the response.
                    Logger.setServerLogLevel(Level.parse(DynamicConfiguration.getString(
                            "general",
                            DynamicConfiguration.Settings.logger)));
                }catch(Exception e) {
                    return e;
                }
                return baseAdResponse;
            }
            catch (Exception e) {
                return e;
            }
            finally {
                if (null != urlConnection) {
                    // getInputStream in the cleanup can itself throw; that is ignored so the
                    // result stands and disconnect still runs.
                    try {
                        if (urlConnection.getInputStream() != null) urlConnection.getInputStream().close();
                    } catch (Exception ignored) {
                    }
                    urlConnection.disconnect();
                }
            }
        }
        catch (Exception e) {
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // Each result type maps to one callback: a filled response goes to success, an
            // unfilled one to a failure call with all-null arguments, and null, exceptions or any
            // other object to GENERIC failures.
            if (null == result) {
                adLoadTaskListener.onLoadAdFailure(request, AdError.GENERIC, new Exception("AdLoadTask returns null"));
            }
            else if (result instanceof BaseAdResponse) {
                if (((BaseAdResponse) result).isFilled()) {
                    adLoadTaskListener.onLoadAdSuccess(request, (BaseAdResponse) result);
                }
                else {
                    adLoadTaskListener.onLoadAdFailure(null, null, null);
                }
            }
            else if (result instanceof Exception) {
                adLoadTaskListener.onLoadAdFailure(request, AdError.GENERIC, (Exception) result);
            }
            else {
                adLoadTaskListener.onLoadAdFailure(request, AdError.GENERIC, new Exception("AdLoadTask returns unknown object " + result));
            }
        }
        catch (Exception e) {
            // A listener that throws is only logged, so its exception never leaves onPostExecute.
            Logger.error("AdResponse was fetched but controller could not be notified", e);
        }
    }

}
