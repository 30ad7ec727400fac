package com.bradedex.track.Listener;

/**
 * Receives ad events, each with the ad type (null when absent).
 */
public interface AdListener {
    void showComplete(String adType);

    void adClicked(String adType);

    void adClosed(String adType, boolean isComplete);

    void showSuccess(String adType, String viewConfig);

    void loadFail(String adType);

    void loadSuccess(String adType);

    void showFail(String adType);
}
