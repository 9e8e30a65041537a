// Stand-in: Sharethrough SDK. fetchAds readies creatives built from the placement key (an empty key
// readies none) and tells the listener on the main thread. putCreativeIntoAdView fills an ad view
// with the creative placed at a position (or the next ready one); the view's first draw records an
// impression and a tap records a click and opens the creative's URL. Both are kept in beacons.
package com.sharethrough.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sharethrough {
    private static final int ADS_PER_FETCH = 1;
    /** Impressions and clicks, as "impression <title>" and "click <title>", in order. */
    public static final List<String> beacons = new CopyOnWriteArrayList<>();

    private final STRSdkConfig config;
    private final List<Creative> ready = new ArrayList<>();
    private final Map<Integer, Creative> placed = new HashMap<>();
    private OnStatusChangeListener listener;
    private int fetched;

    public Sharethrough(STRSdkConfig config) {
        this.config = config;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public void fetchAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.placementKey == null || config.placementKey.isEmpty()) {
                if (listener != null) listener.noAdsToShow();
                return;
            }
            for (int i = 0; i < ADS_PER_FETCH; i++) {
                fetched++;
                ready.add(new Creative(config.placementKey, fetched));
            }
            if (listener != null) listener.newAdsToShow();
        });
    }

    public int getNumberOfAdsReadyToShow() {
        return ready.size();
    }

    public boolean isAdAtPosition(int position) {
        return placed.containsKey(position);
    }

    public void putCreativeIntoAdView(BasicAdView adView, int position) {
        Creative creative = placed.get(position);
        if (creative == null) {
            if (ready.isEmpty()) return;
            creative = ready.remove(0);
            placed.put(position, creative);
        }
        Creative shown = creative;
        adView.getTitle().setText(shown.title);
        adView.getDescription().setText(shown.description);
        adView.getAdvertiser().setText(shown.advertiser);
        adView.getThumbnail().setImageDrawable(new ColorDrawable(shown.color));
        adView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adView.getViewTreeObserver().removeOnPreDrawListener(this);
                beacons.add("impression " + shown.title);
                return true;
            }
        });
        adView.setOnClickListener(v -> {
            beacons.add("click " + shown.title);
            Context context = v.getContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shown.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    public interface OnStatusChangeListener {
        void newAdsToShow();

        void noAdsToShow();
    }

    private static final class Creative {
        final String title;
        final String description;
        final String advertiser;
        final String url;
        final int color;

        Creative(String placementKey, int number) {
            title = "Sharethrough ad " + number + " for " + placementKey;
            description = "Story " + number + " of " + placementKey;
            advertiser = "Promoted by " + placementKey;
            url = "https://sharethrough.standin.example/" + Uri.encode(placementKey) + "/" + number;
            color = Color.rgb(40 * number % 256, 120, 200);
        }
    }
}
