package com.tds.common.entities;

import android.content.Context;

/**
 * Stand-in for the TapTap SDK's TapConfig (com.tds.common.entities.TapConfig): the settings
 * TapBootstrap.init takes, made with its Builder. The stand-in reads none of the settings; only
 * whether TapBootstrap.init has had one counts.
 */
public class TapConfig {

    public static class Builder {

        public Builder withAppContext(Context context) {
            return this;
        }

        public Builder withClientId(String clientId) {
            return this;
        }

        public Builder withClientToken(String clientToken) {
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            return this;
        }

        public Builder withRegionType(int regionType) {
            return this;
        }

        public TapConfig build() {
            return new TapConfig();
        }
    }
}
