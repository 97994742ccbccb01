/*
 * Holds one playlist entry describing a video ad, its selection limits and its optional click
 * action. It is parsed from a JSON object and written back to JSON text by toString. AdSelector
 * groups these by priorityWeighting and tracks them by playlistItemId. AdUtils builds local file
 * names from videoId and the extension of videoLocation, clickActionUrl or clickActionZip. The
 * constructor never reads vasAppId; JsonArrayConverter sets it after parsing.
 */
package com.bralerel.videoadlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistItem {

	/**
	 * Set by JsonArrayConverter.fromJsonArray rather than parsed; AdUtils.isAdDownloaded passes it
	 * to AdStorage as the app id.
	 */
	public int vasAppId;
    /**
     * Identity used by AdSelector's used list and by AdUtils.isAdListed.
     */
    public int playlistItemId;
    public String videoLocation;
    public int vapId;
    public int maxExposures;
    public int elapsedInterval;
    /**
     * AdSelector tries lower values first, for example weight 1 before weight 3.
     */
    public int priorityWeighting;
    public String defaultOption;
    public String downloadAllowed;
    public int count;
    /**
     * Null means never played, which AdSelector treats as playable whatever the interval and
     * exhaustion checks say.
     */
    public String lastPlayedTime;
    /**
     * AdUtils.isAdDownloaded compares it to yes, ignoring case, to decide whether the click-action
     * file must also exist.
     */
    public String clickActionRequired;
    public String clickActionUrl;
    public String clickActionLabel;
    /**
     * Base of every local file name built by AdUtils.buildAdFileName.
     */
    public int videoId;
    public String clickActionZip;
    public String targetZeroRated;
    public String typeOfNetworkWhenDownload;
    public int loopCount;
    public boolean noChoice;
    public int timeToComplete;

	public PlaylistItem(JSONObject json) throws JSONException {
        // These eight keys are required; a missing one makes the getter throw JSONException.
        this.playlistItemId = json.getInt("playlistitem_id");
        this.videoLocation = json.getString("video_location");
        this.maxExposures = json.getInt("max_exposures");
        this.priorityWeighting = json.getInt("priority_weighting");
        this.elapsedInterval = json.getInt("elapsed_interval");
        this.defaultOption = json.getString("default_option");
        this.downloadAllowed = json.getString("download_allowed");
        this.vapId = json.getInt("vap_id");

        if (json.has("count")) {
            this.count = json.getInt("count");
        }

        // This key is camelCase, unlike the others, and toString writes the same spelling, so it
        // survives a round trip.
        if (json.has("lastPlayedTime")) {
            this.lastPlayedTime = json.getString("lastPlayedTime");
        }

        if (json.has("click_action_required")) {
            this.clickActionRequired = json.getString("click_action_required");
        }

        if (json.has("click_action_url")) {
            this.clickActionUrl = json.getString("click_action_url");
        }

        if (json.has("click_action_label")) {
            this.clickActionLabel = json.getString("click_action_label");
        }

        if (json.has("video_id")) {
            this.videoId = json.getInt("video_id");
        }

        if (json.has("click_action_zip")) {
            this.clickActionZip = json.getString("click_action_zip");
        }

        if (json.has("target_zero_rated")) {
            this.targetZeroRated = json.getString("target_zero_rated");
        }

        if (json.has("type_of_network_when_download")) {
            this.typeOfNetworkWhenDownload = json.getString("type_of_network_when_download");
        }

        if (json.has("loop_count")) {
            this.loopCount = json.getInt("loop_count");
        }

        if (json.has("no_choice")) {
            this.noChoice = json.getBoolean("no_choice");
        }

        if (json.has("time_to_complete")) {
            this.timeToComplete = json.getInt("time_to_complete");
        }
        
    }

	public PlaylistItem() {
	}

    /**
     * Turns an unset network type into an empty string, so callers can compare it without a null
     * check.
     */
    public final String getNetworkTypeWhenDownload() {
        if (typeOfNetworkWhenDownload == null) {
            return "";
        }
        return typeOfNetworkWhenDownload;
    }

    /**
     * Builds JSON by hand, and JsonArrayConverter parses this output back; quoted string values are
     * escaped with JSONObject.quote.
     */
    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"playlistitem_id\":" + this.playlistItemId);
        json.append(",\"video_location\":" + JSONObject.quote(String.valueOf(this.videoLocation)));
        json.append(",\"vap_id\":" + this.vapId);
        json.append(",\"max_exposures\":" + this.maxExposures);
        json.append(",\"priority_weighting\":" + this.priorityWeighting);
        json.append(",\"elapsed_interval\":" + this.elapsedInterval);
        json.append(",\"default_option\":" + JSONObject.quote(String.valueOf(this.defaultOption)));
        json.append(",\"download_allowed\":" + JSONObject.quote(String.valueOf(this.downloadAllowed)));
        // count is always written, as 0 when it was never set.
        json.append(",\"count\":" + this.count);

        // Optional strings are omitted when null, so parsing the output again leaves them null.
        if (this.lastPlayedTime != null) {
            json.append(",\"lastPlayedTime\":" + JSONObject.quote(this.lastPlayedTime));
        }

        if (this.clickActionRequired != null) {
            json.append(",\"click_action_required\":" + JSONObject.quote(this.clickActionRequired));
        }

        if (this.clickActionUrl != null) {
            json.append(",\"click_action_url\":" + JSONObject.quote(this.clickActionUrl));
        }

        if (this.clickActionLabel != null) {
            json.append(",\"click_action_label\":" + JSONObject.quote(this.clickActionLabel));
        }

        if (this.clickActionZip != null) {
            json.append(",\"click_action_zip\":" + JSONObject.quote(this.clickActionZip));
        }

        json.append(",\"video_id\":" + this.videoId);
        json.append(",\"target_zero_rated\":" + this.targetZeroRated);
        json.append(",\"type_of_network_when_download\":" + this.typeOfNetworkWhenDownload);
        json.append(",\"loop_count\":" + this.loopCount);
        json.append(",\"no_choice\":" + this.noChoice);
        json.append(",\"loop_count\":" + this.loopCount);
        json.append(",\"time_to_complete\":" + this.timeToComplete);
        // Written under vasAppId, a key the constructor does not read; fromJsonArray supplies the
        // value again instead.
        json.append(",\"vasAppId\":" + this.vasAppId);

        json.append("}");
        return json.toString();
    }
}
