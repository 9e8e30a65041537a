// Stand-in: Meta Audience Network SDK native media view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    /**
     * Empty here; the real one shows the ad's media.
     */
    public MediaView(Context context) {
        super(context);
    }
}
