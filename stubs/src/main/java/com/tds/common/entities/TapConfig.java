package com.tds.common.entities;

import android.content.Context;

/**
 * Stand-in for the TapTap SDK's TapConfig (com.tds.common.entities.TapConfig): the settings
 * TapBootstrap.init takes, made with its Builder.
 */
public class TapConfig {

    public final Context context;
    public final String clientId;
    public final String clientToken;
    public final String serverUrl;
    public final int regionType;

    private TapConfig(Builder builder) {
        context = builder.context;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        serverUrl = builder.serverUrl;
        regionType = builder.regionType;
    }

    public static class Builder {
        private Context context;
        private String clientId;
        private String clientToken;
        private String serverUrl;
        private int regionType;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
