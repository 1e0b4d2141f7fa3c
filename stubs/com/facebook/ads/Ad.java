// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): an ad and its load config.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();

    default LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** What loadAd is given: the listener that hears the result. */
    final class LoadAdConfig {
        final AdListener listener;

        LoadAdConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    final class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }
}
