// Stand-in: Google IMA SDK (interactive media ads, VAST video) content progress source.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
