// Stand-in: Sharethrough SDK ad view. prepareWithResourceIds inflates the app's layout into it and
// names the views a creative fills: title, description, advertiser and thumbnail.
package com.sharethrough.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class BasicAdView extends FrameLayout {
    private int titleViewId;
    private int descriptionViewId;
    private int advertiserViewId;
    private int thumbnailViewId;

    public BasicAdView(Context context) {
        super(context);
    }

    public BasicAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prepareWithResourceIds(int layoutResourceId, int titleViewId, int descriptionViewId, int advertiserViewId,
                                       int thumbnailViewId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResourceId, this, true);
        this.titleViewId = titleViewId;
        this.descriptionViewId = descriptionViewId;
        this.advertiserViewId = advertiserViewId;
        this.thumbnailViewId = thumbnailViewId;
    }

    public TextView getTitle() {
        return (TextView) findViewById(titleViewId);
    }

    public TextView getDescription() {
        return (TextView) findViewById(descriptionViewId);
    }

    public TextView getAdvertiser() {
        return (TextView) findViewById(advertiserViewId);
    }

    public ImageView getThumbnail() {
        return (ImageView) findViewById(thumbnailViewId);
    }
}
