// Stand-in: Vungle (Liftoff Monetize) SDK v7 SDK start listener.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();
    void onError(VungleError vungleError);
}
