/*
 * Builds image URLs against the current locale's content host and fills avatar views with the
 * placeholder drawable, using the user name as the view's content description.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elnovik.R;
import com.elnovik.locale.LocaleManager;
import com.elnovik.social.CommentsManager;

/**
 * Puts images into views. Entries and comments carry no avatar address, so every author,
 * the current user included, shows the avatar placeholder.
 */
public class ImageLoader {
    public ImageLoader(Context context) {
    }

    /** A path on the content host as a full URL; full URLs are returned as they are. */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // One leading slash is dropped before joining, since other requests here also append paths
        // to the content host without one: "/a/b.png" becomes the host plus "a/b.png".
        return LocaleManager.getInstance().getCurrentLocale().getContentHost() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** The current user's avatar. */
    public void loadUserAvatar(ImageView imageView) {
        loadUserAvatar(imageView, CommentsManager.getNetworkName(), CommentsManager.getUserName());
    }

    public void loadUserAvatar(ImageView imageView, String network, String userName) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_avatar);
            imageView.setContentDescription(userName);
        }
    }
}
