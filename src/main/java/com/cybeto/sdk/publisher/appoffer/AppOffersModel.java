/*
 * Holds four settings fixed at construction: autoplay, video impression on start, an impressions
 * cap and the video prequalification type. The class has getters but no setters, so a model never
 * changes after it is built.
 */
package com.cybeto.sdk.publisher.appoffer;

/**
 * The offers' settings that the game wall's units read.
 */
public class AppOffersModel {

    public enum VideoButtonPosition {
        LEFT
    }

    public enum VideoPrequalType {
        INLINE_REWARD
    }

    private boolean autoPlayEnabled;
    private boolean videoImpOnStart;
    /**
     * No range is checked, so zero or negative caps are stored exactly as given.
     */
    private int impressionsCap;
    private VideoPrequalType videoPrequaificationlType;

    public AppOffersModel(boolean autoPlayEnabled, boolean videoImpOnStart, int impressionsCap,
            VideoPrequalType videoPrequaificationlType) {
        this.autoPlayEnabled = autoPlayEnabled;
        this.videoImpOnStart = videoImpOnStart;
        this.impressionsCap = impressionsCap;
        this.videoPrequaificationlType = videoPrequaificationlType;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public boolean isVideoImpOnStart() {
        return videoImpOnStart;
    }

    public int getImpressionsCap() {
        return impressionsCap;
    }

    public VideoPrequalType getVideoPrequaificationlType() {
        return videoPrequaificationlType;
    }
}
