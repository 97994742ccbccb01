/*
 * Parses four optional integer settings from a JSON object and writes them back as JSON text in
 * toString. A key that is absent leaves its field at 0. A value that is present but can't be read
 * as an int makes getInt throw JSONException out of the constructor.
 */
package com.bralerel.videoadlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {
	
	public int videosDownloadedPerDay;
	public int intervalBetweenAds;
	public int secondsBeforeShowingClose;
	public int adFreeDuration;
	
	public AdConfig(JSONObject json) throws JSONException {
		if (json.has("videos_downloaded_per_day")) {
			this.videosDownloadedPerDay = json.getInt("videos_downloaded_per_day"); 
		}
		
		if (json.has("interval_between_ads")) {
			this.intervalBetweenAds = json.getInt("interval_between_ads");
		}
		
		if (json.has("seconds_before_showing_close")) {
			this.secondsBeforeShowingClose = json.getInt("seconds_before_showing_close");
		}
		
		if (json.has("ad_free_duration")) {
			this.adFreeDuration = json.getInt("ad_free_duration");
		}
	}
	
	@Override
	public final String toString() {
		StringBuilder json = new StringBuilder("{");
		// Only this first value is written as a bare number; the next three are wrapped in quotes
		// as JSON strings.
		json.append("\"videos_downloaded_per_day\":" + this.videosDownloadedPerDay);
		json.append(",\"interval_between_ads\":\"" + this.intervalBetweenAds + "\"");
		json.append(",\"seconds_before_showing_close\":\"" + this.secondsBeforeShowingClose + "\"");
		json.append(",\"ad_free_duration\":\"" + this.adFreeDuration + "\"");
        json.append("}");
        return json.toString();
    }
}
