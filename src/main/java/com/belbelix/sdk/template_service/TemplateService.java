package com.belbelix.sdk.template_service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.DynamicConfiguration;
import com.belbelix.sdk.Utils;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.HttpFetcher;
import com.belbelix.sdk.network.Request;
import com.belbelix.sdk.network.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template Service Fetches templates.
 */
public class TemplateService {


    /**
     * Name of the preferences file used to cache templates and template urls.
     */
    private static final String LAYOUT_CACHE = "TemplateService";

    /**
     * Constant for the Cache-Control HTTP header.
     */
    private static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";

    /**
     * Constant for the Cache-Control value.
     */
    private static final String CACHE_CONTROL_MAX_AGE = "max-age=";

    /**
     * Constant for the If-None-Match HTTP header.
     */
    private static final String HTTP_HEADER_If_NONE_MATCH = "If-None-Match";

    /**
     * Constant for the ETag HTTP header.
     */
    private static final String HTTP_HEADER_ETag = "ETag";

    /**
     * Executes the code in background thread.
     */
    @NonNull
    @VisibleForTesting
    final ExecutorService executor;

    /**
     * Preferences used for storing templates.
     */
    @NonNull
    private final SharedPreferences sharedPreferences;

    /**
     * The ID of the ad unit the template service is rendering.
     */
    @NonNull
    private final String adUnit;

    /**
     * The currently cached template model.
     */
    @Nullable
    @VisibleForTesting
    TemplateModel cachedTemplateModel;

    /**
     * The url where to fetch the template.
     */
    @Nullable
    @VisibleForTesting
    String templateUrl;

    /**
     * A future that holds the request of an HTTP request.
     */
    @Nullable
    Future templateRequest;

    /**
     * Constructor of the service.
     *
     * @param context to be used. Must not be null.
     * @param adUnit  The ID of the ad unit the template service is rendering. Must not be null.
     */
    public TemplateService(@NonNull Context context, @NonNull String adUnit) {
        // One preferences file serves all ad units; the model is stored under the ad unit ID and
        // the URL under "url_" plus that ID.
        this.sharedPreferences = context.getSharedPreferences(LAYOUT_CACHE, Context.MODE_PRIVATE);
        this.adUnit = adUnit;
        // A single thread runs async retrievals one after another, so two fetches for this service
        // never overlap.
        executor = Executors.newSingleThreadExecutor();

        final TemplateModel model = getCachedModel();
        // An expired stored model is not kept in memory, which forces a network fetch on the next
        // getTemplate.
        if (model != null && model.isValid()) {
            this.cachedTemplateModel = model;
        }
    }

    @VisibleForTesting
    static TemplateModel createModelFromResponse(@NonNull Response response) throws JSONException, IOException {
        final JSONObject templates = jsonArrayToObject(
                Utils.readStreamAsJsonArray(response.getInputStream()));
        final TemplateModel.Builder modelBuilder = new TemplateModel.Builder(templates);
        final Map<String, String> headers = response.getHeaders();

        // Only an exact "ETag" key is found; the map lookup is case sensitive.
        if (headers.containsKey(HTTP_HEADER_ETag)) {
            modelBuilder.setEtag(headers.get(HTTP_HEADER_ETag));
        }

        // A missing or unparsable max-age gives 0, so the new model expires right away and is
        // refetched next time.
        modelBuilder.setMaxAge(getMaxAge(headers));
        return modelBuilder.build();
    }

    /**
     * Directives are split on ';' and must start with "max-age=" exactly, so "max-age=60;private"
     * gives 60, while a leading space or a comma separator yields 0.
     */
    static int getMaxAge(Map<String, String> headers) {
        int maxAge = 0;
        if (headers != null && headers.containsKey(HTTP_HEADER_CACHE_CONTROL)) {
            final String cacheControl = headers.get(HTTP_HEADER_CACHE_CONTROL);
            for (String cacheInfo : cacheControl.split(";")) {
                if (cacheInfo.startsWith(CACHE_CONTROL_MAX_AGE)) {
                    try {
                        return Integer.parseInt(
                                cacheInfo.substring(CACHE_CONTROL_MAX_AGE.length()));
                    } catch (NumberFormatException nfe) {
                        Logger.error("Failed to parse Number", nfe, "cacheControl", cacheControl);
                    }
                }
            }
        }
        return maxAge;
    }

    /**
     * Converts a {@link JSONArray} to a {@link JSONObject} keeping a specific layout for a specific
     * orientation paired as key-value pair.
     *
     * @param array to be converted.
     * @return A {@link JSONObject} paring orientations with templates.
     * @throws JSONException If a template has no valid orientation.
     */
    @VisibleForTesting
    static JSONObject jsonArrayToObject(JSONArray array) throws JSONException {
        final JSONObject object = new JSONObject();

        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Each template must have meta.orientation; a later template with the same orientation
            // replaces the earlier one.
            final JSONObject template = array.getJSONObject(i);
            final String orientation = template.getJSONObject("meta").getString("orientation");

            // An empty orientation rejects the whole array, not only that template.
            if (TextUtils.isEmpty(orientation)) {
                throw new JSONException("Empty");
            }

            object.put(orientation, template);
        }

        return object;
    }

    /**
     * Caches the model.
     *
     * @param model to be cached. Must not be null.
     */
    @VisibleForTesting
    void cacheTemplate(@NonNull TemplateModel model) {
        // Memory is updated even when serialization fails, so the current session still uses the
        // new model.
        this.cachedTemplateModel = model;
        try {
            sharedPreferences
                    .edit()
                    .putString(adUnit, model.toJson().toString())
                    .apply();
        } catch (JSONException je) {
            Logger.error("Failed to store TemplateModel", je, "templateUrl", templateUrl);
        }
    }

    /**
     * Returns the cached {@link TemplateModel}.
     *
     * @return The cached {@link TemplateModel} or null.
     */
    @Nullable
    @VisibleForTesting
    TemplateModel getCachedModel() {
        TemplateModel model = null;
        // An empty or missing string gives null; a corrupt stored value is logged and also gives
        // null.
        final String jsonStr = sharedPreferences.getString(adUnit, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                model = TemplateModel.fromJson(new JSONObject(jsonStr));
            } catch (JSONException je) {
                Logger.error("Failed to recreate store json TemplateModel", je, "templateUrl", templateUrl);
            }
        }
        return model;
    }

    /**
     * Returns the layout for the current orientation.
     *
     * @param context to get the current orientation.
     * @return {@link JSONObject} containing the needed information.
     */
    @Nullable
    public JSONObject getCurrentLayout(@NonNull Context context) {

        if (cachedTemplateModel == null) {
            // The stored model is loaded here without an expiry check, so an expired layout can
            // still be returned.
            final TemplateModel model = getCachedModel();
            if (model == null) {
                return null;
            }
            cachedTemplateModel = model;
        }

        final JSONObject templatesObject = cachedTemplateModel.getTemplates();
        @SuppressLint("InlinedApi") int orientation = Configuration.ORIENTATION_UNDEFINED;
        JSONObject layout;

        try {
            // If the resources cannot be read, orientation stays undefined and only DEFAULT is
            // tried.
            orientation = context.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            // ignore
        }

        // A missing orientation-specific layout falls through to DEFAULT instead of failing.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout = templatesObject.optJSONObject("PORTRAIT");
            if (layout != null) {
                return layout;
            }
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout = templatesObject.optJSONObject("LANDSCAPE");
            if (layout != null) {
                return layout;
            }
        }

        layout = templatesObject.optJSONObject("DEFAULT");

        if (layout == null) {
            Logger.error("Template service couldn't found valid layout for current orientation", null,
                    "orientation", Integer.toString(orientation));
            layout = null;
        }
        return layout;
    }

    /**
     * Use this method to retrieve the template from the backend.
     *
     * @param listener Template service will trigger the event on the listener
     *                 Use this callback to know when the template is ready.
     * @param async    Set on true to execute the method in async mode.
     */
    public void getTemplate(@Nullable TemplateListener listener, boolean async) {

        // The URL set earlier and saved in preferences is reused when this instance has none.
        if (TextUtils.isEmpty(templateUrl)) {
            final String storedUrl = sharedPreferences.getString("url_" + adUnit, null);
            if (TextUtils.isEmpty(storedUrl)) {
                onFailure(listener, new IllegalStateException("TemplateUrl not set"));
                return;
            } else {
                templateUrl = storedUrl;
            }
        }

        // A model in memory that has not expired is reported as success without a network call.
        if (cachedTemplateModel != null && cachedTemplateModel.isValid()) {
            // cachedTemplateModel is valid
            onSuccess(listener, cachedTemplateModel);
        } else {
            if (async) {
                // The future is kept but never read here; the listener is called on the executor
                // thread.
                templateRequest = executor.submit(new RequestTemplate(templateUrl, listener));
            } else {
                // execute job in sync mode
                templateRetrieval(templateUrl, listener);
            }
        }
    }

    public boolean isEnabled() {
        // A stored empty URL still counts as enabled, though getTemplate then fails.
        return sharedPreferences.getString("url_" + adUnit, null) != null;
    }

    @VisibleForTesting
    void onFailure(@Nullable TemplateListener listener, @NonNull Exception e) {
        Logger.error("Failed to get template url", e, "templateUrl", templateUrl);
        if (listener != null) {
            listener.onFailed(e);
        }
    }

    @VisibleForTesting
    void onFallback(@Nullable TemplateListener listener, @NonNull Exception e) {
        // Falls back to the stored model on any retrieval error, even an expired one.
        if (cachedTemplateModel == null) {
            cachedTemplateModel = getCachedModel();
        }

        if (cachedTemplateModel != null) {
            onSuccess(listener, cachedTemplateModel);
        } else {
            onFailure(listener, e);
        }
    }

    @VisibleForTesting
    void onSuccess(@Nullable TemplateListener listener, @NonNull TemplateModel model) {
        Logger.debug("Template retrieved", "templateUrl", templateUrl);
        if (listener != null) {
            listener.onRetrieved();
        }
    }

    /**
     * Stores the template url.
     *
     * @param template Template URL.
     */
    public void setTemplateUrl(@NonNull String template) {
        // A URL other than the stored one drops the model fetched from that, so the next
        // getTemplate fetches from the new one; an unchanged URL keeps the model until it expires.
        if (!TextUtils.equals(sharedPreferences.getString("url_" + adUnit, null), template)) {
            cachedTemplateModel = null;
        }
        this.templateUrl = template;
        sharedPreferences.edit().putString("url_" + adUnit, templateUrl).apply();
    }

    /**
     * Retrieves and caches a model for a specific URL.
     *
     * @param url to be retrieved and cached.
     */
    @VisibleForTesting
    void templateRetrieval(@NonNull String url, @Nullable TemplateListener listener) {
        final Request.Builder requestBuilder = new Request.Builder(url);
        // The same configured value sets both timeouts.
        requestBuilder.setConnectionTimeout(DynamicConfiguration.getInt(
                "general",
                DynamicConfiguration.Settings.requestTemplateTimeout
        ));
        requestBuilder.setReadTimeout(DynamicConfiguration.getInt(
                "general",
                DynamicConfiguration.Settings.requestTemplateTimeout
        ));

        // If-None-Match is sent only when a model with an ETag is in memory; a 304 is handled by
        // reusing that model.
        if (cachedTemplateModel != null) {
            final String etag = cachedTemplateModel.getEtag();
            if (!TextUtils.isEmpty(etag)) {
                requestBuilder.addHeader(HTTP_HEADER_If_NONE_MATCH, etag);
            }
        }

        final HttpFetcher fetcher = new HttpFetcher();
        try {
            final TemplateModel model;
            final Response response = fetcher.execute(requestBuilder.build());
            // A 304 reuses the cached templates and ETag with a fresh expiry from the new
            // Cache-Control header.
            if (response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                model = new TemplateModel.Builder(cachedTemplateModel.getTemplates())
                        .setEtag(cachedTemplateModel.getEtag())
                        .setMaxAge(getMaxAge(response.getHeaders()))
                        .build();
            } else {
                model = createModelFromResponse(response);
            }
            // Any failure, including JSON errors and a 304 without a model in memory, goes to
            // onFallback.
            cacheTemplate(model);
            onSuccess(listener, model);
        } catch (Exception e) {
            onFallback(listener, e);
        }
    }

    /**
     * Request template asynchronously without having to block other calls.
     */
    class RequestTemplate implements Callable<Void> {

        private String url;
        private TemplateListener listener;

        /**
         * The URL and listener are captured at submit time, so later setTemplateUrl calls do not
         * change a queued fetch.
         */
        RequestTemplate(@Nullable String url, TemplateListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public Void call() throws Exception {
            templateRetrieval(url, listener);
            return null;
        }
    }
}
