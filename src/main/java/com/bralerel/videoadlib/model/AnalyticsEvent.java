/*
 * Holds one analytics event record and turns it back into a JSON object string in toString. The
 * record is filled either field by field after the no-argument constructor or from a JSON object.
 * Both directions use the same snake_case keys, so toString output can be fed to the JSON
 * constructor again, as JsonArrayConverter does when it parses a JSONArray of these. Unset int
 * fields stay 0 and unset strings stay null.
 */
package com.bralerel.videoadlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
	public int playlistItemId;
    public int videoId;
    public int vapId;
    public int appId;
    public String connectionStatus;
    public String adCompleted;
    public String eventType;
    public String deviceId;
    public String description;
    public String startTime;
    public String actionClicked;
    public String endTime;
    public String targetZeroRated;
    public String targetZeroRatedCurrent;
    /**
     * Private and only filled from the captured_time key, so an event built with the no-argument
     * constructor never carries it.
     */
    private String capturedTime;
    /**
     * Fixed per instance and never read from JSON; toString always writes it under
     * sdk_version_number.
     */
    private String sdkVersion = "1.0.43";

	public AnalyticsEvent(JSONObject json) throws JSONException {
        if(json.has("playlistitem_id")){ this.playlistItemId = json.getInt("playlistitem_id"); }
        if(json.has("device_id")){ this.deviceId = json.getString("device_id"); }
        if(json.has("connection_status")){ this.connectionStatus = json.getString("connection_status"); }
        if(json.has("event_type")){ this.eventType = json.getString("event_type"); }
        if(json.has("start_time")){ this.startTime = json.getString("start_time"); }
        if(json.has("end_time")){ this.endTime = json.getString("end_time"); }
        if(json.has("captured_time")){ this.capturedTime = json.getString("captured_time"); }
        if(json.has("ad_completed")){ this.adCompleted = json.getString("ad_completed"); }
        if(json.has("description")){ this.description = json.getString("description"); }
        // The one required key: if binuapp_id is missing, getInt throws JSONException and no event
        // is built.
        this.appId = json.getInt("binuapp_id");
        if(json.has("action_clicked")){ this.actionClicked = json.getString("action_clicked"); }
        if(json.has("vap_id")){ this.vapId = json.getInt("vap_id"); }
        if(json.has("video_id")){ this.videoId = json.getInt("video_id"); }
        if(json.has("target_zero_rated")){ this.targetZeroRated = json.getString("target_zero_rated"); }
        if(json.has("target_zero_rated_current")){ this.targetZeroRatedCurrent = json.getString("target_zero_rated_current"); }
    }
	
	/**
	 * Leaves every field at its default, so callers set the public fields directly before calling
	 * toString.
	 */
	public AnalyticsEvent () {
		
	}
	
	@Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        json.append("{");
        // The int ids are always written, so an id that was never set appears as 0.
        json.append("\"playlistitem_id\":"+this.playlistItemId);
        // These strings are always written, so a null field appears as the quoted text "null".
        // JSONObject.quote escapes quotes, backslashes and line breaks in every string value.
        json.append(",\"device_id\":"+JSONObject.quote(String.valueOf(this.deviceId)));
        json.append(",\"connection_status\":"+JSONObject.quote(String.valueOf(this.connectionStatus)));
        json.append(",\"event_type\":"+JSONObject.quote(String.valueOf(this.eventType)));
        // Always written, so parsing this output back meets the constructor's required binuapp_id.
        json.append(",\"binuapp_id\":"+this.appId);
        json.append(",\"vap_id\":"+this.vapId);
        json.append(",\"video_id\":"+this.videoId);
        // Optional strings are left out when null, so parsing the output again leaves those fields
        // null rather than holding the text null.
        if (this.startTime != null) { json.append(",\"start_time\":" + JSONObject.quote(this.startTime)); }
        if (this.endTime != null) { json.append(",\"end_time\":" + JSONObject.quote(this.endTime)); }
        if (this.capturedTime != null) { json.append(",\"captured_time\":" + JSONObject.quote(this.capturedTime)); }
        if (this.adCompleted != null) { json.append(",\"ad_completed\":" + JSONObject.quote(this.adCompleted)); }
        if (this.description != null) { json.append(",\"description\":" + JSONObject.quote(this.description)); }
        if (this.actionClicked != null) { json.append(",\"action_clicked\":" + JSONObject.quote(this.actionClicked)); }
        if (this.targetZeroRated != null) { json.append(",\"target_zero_rated\":" + JSONObject.quote(this.targetZeroRated)); }
        if (this.targetZeroRatedCurrent != null) { json.append(",\"target_zero_rated_current\":" + JSONObject.quote(this.targetZeroRatedCurrent)); }
        // Appended inside literal quotes without going through JSONObject.quote.
        json.append(",\"sdk_version_number\":\"" + this.sdkVersion + "\"");
        json.append("}");
        return json.toString();
    }
}
