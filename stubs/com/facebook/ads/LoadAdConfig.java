// Stand-in: Meta Audience Network SDK load configuration of an ad, carrying its listener.
package com.facebook.ads;

public class LoadAdConfig<L extends AdListener> {
    final L listener;

    LoadAdConfig(L listener) { this.listener = listener; }

    public static class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<L> build() { return new LoadAdConfig<>(listener); }
    }
}
