package com.braletor.lib_billing.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing framework's channel settings (PlatformConfig): string values by key
 * (e.g. "tap_client_id"), put by the SDK host from its configuration and read by the channel
 * managers. A key never put reads as null.
 */
public class PlatformConfig {

    private static final PlatformConfig INSTANCE = new PlatformConfig();

    private final Map<String, String> values = new HashMap<>();

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
