/*
 * Supplies ad row layouts from an AdLayout.BuilderWithId given through setLayout, building a fresh
 * layout for each row and wiring its clicks to the controller.
 */
package com.belbelix.sdk;

import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

class StreamXMLView extends StreamView {

    @NonNull
    private final AdLayout.BuilderWithId adLayoutBuilder;

    StreamXMLView(@NonNull StreamAdController streamAdController, @NonNull AdLayout.BuilderWithId adLayoutBuilder) {
        super(streamAdController);
        this.adLayoutBuilder = adLayoutBuilder;
    }

    /**
     * Holds nothing besides the final builder, so there is nothing to release.
     */
    @Override
    void clear() {
    }

    @Override
    boolean containsVideoView(View view) {
        AdLayout adLayout = (AdLayout) view.getTag();
        if (adLayout != null) {
            return adLayout.container.findViewWithTag("video_view") != null;
        }
        return false;
    }

    @Override
    void onBindAdLayout(final AdLayout adLayout, final BaseModel model) {
        streamAdController.bindAdLayoutWithModel(adLayout, model);
        // Replaced on each bind, so a reused row clicks through to its current ad.
        adLayout.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamAdController.handleClickOnAdView(model, adLayout.container);
            }
        });
    }

    @Override
    AdLayout onCreateAdLayout(ViewGroup container) {
        return adLayoutBuilder.build(container.getContext());
    }
}
