package com.tapsdk.antiaddiction.config;

/**
 * Stand-in for the TapTap anti-addiction options (AntiAddictionFunctionConfig), made with its
 * Builder. The stand-in's player is an adult, for whom none of the limits apply, so the options
 * are not kept.
 */
public class AntiAddictionFunctionConfig {

    public static class Builder {

        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
