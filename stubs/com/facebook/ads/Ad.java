// Stand-in: Meta Audience Network SDK any ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
