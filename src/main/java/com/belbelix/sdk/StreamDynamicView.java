/*
 * Builds ad row layouts at run time from a JSON view description with the json2view library; the
 * controller creates it after a load when no layout builder was set. DynamicView inflates the JSON
 * and tags the root with a StreamViewHolder, whose annotated fields point at the named child
 * views. Those fields then fill an AdLayout. Binding sets the model on the layout and routes
 * clicks back to the controller.
 */
package com.belbelix.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.json2view.DynamicView;
import com.belbelix.json2view.DynamicViewId;
import com.belbelix.sdk.logger.Logger;

import java.util.HashMap;

import org.json.JSONObject;

class StreamDynamicView extends StreamView {

    JSONObject jsonView;

    StreamDynamicView(StreamAdController streamAdController, JSONObject jsonView) {
        super(streamAdController);
        this.jsonView = jsonView;
    }

    @Override
    void clear() {
        // After clearing, later layout creation receives a null description and logs instead of
        // building.
        jsonView = null;
    }

    @Override
    boolean containsVideoView(View view) {
        // Reads the AdLayout that the controller's onCreateView stores as the tag; an untagged
        // view counts as having no video.
        AdLayout adLayout = (AdLayout) view.getTag();
        if (adLayout != null) {
            return adLayout.container.findViewWithTag("video_view") != null;
        }
        return false;
    }

    @Override
    void onBindAdLayout(final AdLayout adLayout, final BaseModel model) {
        streamAdController.bindAdLayoutWithModel(adLayout, model);
        // Set on every bind, replacing the listener left by the view's previous model, so a
        // recycled row reports clicks for the ad it now shows.
        adLayout.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamAdController.handleClickOnAdView(model, adLayout.container);
            }
        });
    }

    @Override
    AdLayout onCreateAdLayout(ViewGroup container) {

        AdLayout adLayout = null;

        // Null is returned when creation fails or the root lacks the holder tag; the controller
        // then substitutes an empty view.
        View rootView = DynamicView.createView(container.getContext(), jsonView, container, StreamViewHolder.class);

        if (rootView == null) {
            Logger.error("StreamDynamicView | Could not create AdLayout", null,
                    "jsonView", jsonView == null ? "null" : jsonView.toString());
        } else if (rootView.getTag() == null) {
            Logger.error("StreamDynamicView | Not valid view without tag", null,
                    "jsonView", jsonView == null ? "null" : jsonView.toString());
        } else {
            StreamViewHolder holder = (StreamViewHolder) rootView.getTag();
            adLayout = new AdLayout.BuilderWithView(rootView)
                    .setTitle(holder.title)
                    .setText(holder.text)
                    .setCallToAction(holder.callToActionBtn)
                    .setIcon(holder.icon)
                    .setAdChoices(holder.adChoices)
                    .setMediaContainer(holder.mediaContainer)
                    .setRatings(holder.ratings)
                    .build();
        }

        return adLayout;
    }

    /**
     * Each field receives the view whose id in the JSON matches its annotation.
     */
    public static class StreamViewHolder {

        @DynamicViewId(id = "title")
        public TextView title;

        @DynamicViewId(id = "text")
        public TextView text;

        @DynamicViewId(id = "call_to_action")
        public TextView callToActionBtn;

        @DynamicViewId(id = "icon")
        public ImageView icon;

        @DynamicViewId(id = "ad_choices")
        public ImageView adChoices;

        @DynamicViewId(id = "media_container")
        public RelativeLayout mediaContainer;

        @DynamicViewId(id = "ratings")
        public ImageView ratings;

        public HashMap<String, Integer> ids;

    }

}
