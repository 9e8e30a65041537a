// Stand-in: AppLovin MAX SDK native ad view. Made with a binder, it inflates the app's layout and a
// loaded ad fills the bound views: texts, a solid placeholder icon and the media view; the bound
// views take the ad's clicks.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(Context context) {
        super(context);
        binder = null;
    }

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    void render(MaxNativeAd ad, String advertiser) {
        if (binder == null) return;
        List<View> clickable = new ArrayList<>();
        setText(binder.titleTextViewId, ad.getTitle(), clickable);
        setText(binder.bodyTextViewId, ad.getBody(), clickable);
        // The advertiser field gets the fixed network name here, not the ad's advertiser as in
        // real MAX.
        setText(binder.advertiserTextViewId, advertiser, clickable);
        setText(binder.callToActionButtonId, ad.getCallToAction(), clickable);
        ImageView icon = (ImageView) findViewById(binder.iconImageViewId);
        if (icon != null) {
            // A solid colour is drawn instead of the icon image real MAX loads.
            icon.setImageDrawable(new ColorDrawable(Color.rgb(Math.abs(ad.getTitle().hashCode()) % 256, 90, 160)));
            clickable.add(icon);
        }
        ViewGroup media = (ViewGroup) findViewById(binder.mediaContentViewGroupId);
        if (media != null) {
            if (ad.getMediaView().getParent() != null) ((ViewGroup) ad.getMediaView().getParent()).removeView(ad.getMediaView());
            media.addView(ad.getMediaView());
        }
        ad.prepareForInteraction(clickable, this);
    }

    private void setText(int id, String text, List<View> clickable) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
            clickable.add(view);
        }
    }
}
