/*
 * Persists the ad library's state in Android SharedPreferences. Nearly all data sits in one
 * preferences file per app id, named from ADS_CLIENT_INFO plus the id; a shared file under the
 * bare ADS_CLIENT_INFO name holds only the registry of app ids and VAC_VERSION. Lists of playlist
 * items and analytics events are stored as JSON array strings and converted through
 * JsonArrayConverter, so every list update reads the whole array, changes it in memory and writes
 * it back. Each writer uses commit(), so the change is on disk when the method returns, though the
 * success flag is ignored. The callers decide the order: updateAdsData reconciles items stored
 * earlier by addDownloadedAd.
 */
package com.bralerel.videoadlib.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bralerel.videoadlib.model.AdConfig;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.model.JsonArrayConverter;
import com.bralerel.videoadlib.model.PlaylistItem;
import com.bralerel.videoadlib.util.AdUtils;

/**
 * A stateless holder of static methods; every call opens its preferences file again through the
 * Context rather than caching it, so callers need no setup beyond passing the same appId
 * consistently.
 */
public class AdStorage {

    private static final String TAG = AdStorage.class.getSimpleName();

    /**
     * Used in two ways: as the bare name of the shared file, and as the prefix that buildPrefsName
     * extends into each per-app file name.
     */
    private static final String ADS_CLIENT_INFO = "ADS_CLIENT_INFO";

    private static final String DEFAULT_PROXY = "";
    private static final String SETTINGS_DETAILS = "SETTINGS_DETAILS";
    private static final String SETTINGS_DETAILS_SAVED_ON = "SETTINGS_DETAILS_SAVED_ON";
    private static final String ADS_DATA_ALL = "ADS_DATA_ALL";
    /**
     * Holds only the items that have actually been downloaded, kept apart from ADS_DATA_ALL, which
     * holds the full playlist as last saved by saveAdsData.
     */
    private static final String ADS_DATA_DOWNLOADED = "ADS_DATA_DOWNLOADED";
    private static final String ADS_DATA_DATE = "ADS_DATA_DATE";
    private static final String ADS_STATS = "ADS_STATS";
    private static final String ADS_LAST_PLAY_TIME = "ADS_LAST_PLAY_TIME";
    private static final String LAST_PLAY_ITEM_ID = "LAST_PLAY_ITEM_ID";
    private static final String ADS_NEXT = "ADS_NEXT";
    private static final String VAC_VERSION = "VAC_VERSION";
    private static final String VAS_APP_ID = "VAS_APP_ID";
    /**
     * Stored in the shared file, not in a per-app one, so clearAllSettings can find every per-app
     * file to wipe.
     */
    private static final String APPIDS = "APPIDS";
    private static final String MIN_TIME_INTERVEL = "MIN_TIME_INTERVEL";
    private static final String ADVERTISING_ID = "ADVERTISING_ID";
    private static final String PROXY_HOST = "PROXY_HOST";
    private static final String TYPE_OF_NETWORK = "TYPE_OF_NETWORK";
    private static final String CLOSE_TIME_DIFFERENCE = "CLOSE_TIME_DIFFERENCE";
    private static final String MAXIMUM_NUMBER_OF_DOWNLOADS = "MAXIMUM_NUMBER_OF_DOWNLOADS";
    private static final String PRIORITY_USED_LIST = "PRIORITY_USED_LIST";
    private static final String INITIALISATION_TIME = "INITIALISATION_TIME";
    private static final String ADD_FREE_TIME = "ADD_FREE_TIME";
    private static final String STATICTICS_DATA = "STATICTICS_DATA";

    /**
     * All three values go into one commit, so the saved-on date that isSettingsOutdated checks
     * always matches the settings string stored with it.
     */
    public static void saveSettingsDetails(Context context, String settings, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsDetailsEditor = prefs.edit();
        settingsDetailsEditor.putString(SETTINGS_DETAILS, settings);
        settingsDetailsEditor.putString(INITIALISATION_TIME, AdUtils.getCurrentDateTime());
        settingsDetailsEditor.putString(SETTINGS_DETAILS_SAVED_ON, AdUtils.getTodayDate());
        settingsDetailsEditor.commit();
    }

    /**
     * Returns true when nothing has been saved yet or when the stored date string differs,
     * ignoring case, from the one AdUtils.getTodayDate returns now. Settings saved earlier the
     * same day therefore count as current, and any change of that date string marks them outdated.
     */
    public static boolean isSettingsOutdated(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        if ((prefs.getString(SETTINGS_DETAILS_SAVED_ON, null) == null) || (!prefs.getString(SETTINGS_DETAILS_SAVED_ON, null)
                .equalsIgnoreCase(AdUtils.getTodayDate()))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null in two cases: no settings were ever saved, or the stored string isn't valid
     * JSON. In the second case the exception is printed and details keeps its initial null.
     */
    public static AdConfig getSettingsDetails(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        AdConfig details = null;
        String str = prefs.getString(SETTINGS_DETAILS, null);
        if (str == null) {
            return null;
        }

        try {
            details = new AdConfig(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * Replaces the full playlist string and stamps it with today's date for getAdsDataDate. It
     * doesn't touch the downloaded list; updateAdsData reconciles that one against new data.
     */
    public static void saveAdsData(Context context, String adsData, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor adsDataEditor = prefs.edit();
        adsDataEditor.putString(ADS_DATA_ALL, adsData);
        adsDataEditor.putString(ADS_DATA_DATE, AdUtils.getTodayDate());
        adsDataEditor.commit();
    }

    /**
     * Gives null both when nothing is stored and when parsing fails, so callers can't tell an
     * absent playlist from a corrupt one. The appId is passed through to the converter along with
     * the target class.
     */
    public static List<PlaylistItem> getAdsData(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        String str = prefs.getString(ADS_DATA_ALL, null);
        if (str != null) {
            try {
                List<PlaylistItem> arr = JsonArrayConverter.<PlaylistItem>fromJsonArray(new JSONArray(str), PlaylistItem.class, appId);
                return arr;
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    public static String getAdsDataDate(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(ADS_DATA_DATE, null);
    }

    /**
     * Matches the played item by playlistItemId and changes only the first match. A positive state
     * also increments its play count; any state updates lastPlayedTime. When no downloaded list
     * exists, nothing is written. When the item isn't in the list, the unchanged list is written
     * back.
     */
    public static void updateDownloadedAdState(Context context, PlaylistItem ad, int state, String playedTime, int appId) {
        List<PlaylistItem> list = getDownloadedAds(context, appId);
        if (list != null) {
            for (PlaylistItem d : list) {
                if (d.playlistItemId == ad.playlistItemId) {
                    if (state > 0) {
                        d.count++;
                    }

                    d.lastPlayedTime = playedTime;
                    break;
                }
            }

            String downloadedString = null;
            try {
                downloadedString = JsonArrayConverter.toJsonArray(list);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            // When serialization fails, the stored list is left as it was instead of being
            // overwritten.
            if (downloadedString != null) {
                SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(ADS_DATA_DOWNLOADED, downloadedString);
                editor.commit();
            }
        }
    }

    /**
     * Appends the item only if no stored item has the same playlistItemId; for a duplicate it
     * returns before writing anything. A missing list starts as a new empty one, so the first
     * download creates the key.
     */
    public static void addDownloadedAd(Context context, PlaylistItem ad, int appId) {
        List<PlaylistItem> list = getDownloadedAds(context, appId);
        if (list == null) {
            list = new ArrayList<PlaylistItem>();
        }
        for (PlaylistItem adds : list) {
            if (adds.playlistItemId == ad.playlistItemId) {
                return;
            }
        }

        list.add(ad);
        String downloadedString = null;
        try {
            downloadedString = JsonArrayConverter.toJsonArray(list);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ADS_DATA_DOWNLOADED, downloadedString);
        editor.commit();
    }

    /**
     * Returns null when the key is absent or the JSON can't be parsed. addDownloadedAd treats null
     * as an empty list. updateDownloadedAdState and updateAdsData treat it as nothing to update.
     */
    public static List<PlaylistItem> getDownloadedAds(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        String str = prefs.getString(ADS_DATA_DOWNLOADED, null);
        if (str != null) {
            try {
                List<PlaylistItem> arr = JsonArrayConverter.<PlaylistItem>fromJsonArray(new JSONArray(str), PlaylistItem.class, appId);
                return arr;
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    /**
     * After removal getStats returns null, so the next addStatsEntry starts a new one-element
     * array.
     */
    public static void clearAdStats(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor adsStats = prefs.edit();
        adsStats.remove(ADS_STATS);
        adsStats.commit();
    }

    /**
     * Passing null removes the key instead of storing a value. The item is saved as its toString()
     * text, and getNextAd parses that text with new JSONObject, so the round trip works only while
     * that text is a JSON object.
     */
    public static void saveNextAd(Context context, PlaylistItem item, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        if (item != null) {
            edi.putString(ADS_NEXT, item.toString());
        } else {
            edi.remove(ADS_NEXT);
        }
        edi.commit();
    }

    /**
     * Returns null when nothing is queued or the stored text doesn't parse. The rebuilt item is
     * stamped with the appId argument, because that value is set here after construction.
     */
    public static PlaylistItem getNextAd(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        String str = prefs.getString(ADS_NEXT, null);
        PlaylistItem item = null;
        if (str != null) {
            try {
                JSONObject j = new JSONObject(str);
                item = new PlaylistItem(j);
                item.vasAppId = appId;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return item;
    }

    /**
     * Read, append and write of the whole stats array. When the stored string exists but can't be
     * parsed, statsArray stays null and the old entries are replaced by a new array holding only
     * this event.
     */
    public static void addStatsEntry(Context context, AnalyticsEvent event, int appId) {
        String statsString = getStats(context, appId);

        List<AnalyticsEvent> statsArray = null;
        if (statsString != null) {
            try {
                statsArray = JsonArrayConverter.<AnalyticsEvent>fromJsonArray(new JSONArray(statsString), AnalyticsEvent.class, appId);
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (statsArray != null) {
            statsArray.add(event);
        } else {
            statsArray = new ArrayList<AnalyticsEvent>();
            statsArray.add(event);
        }

        String str = null;
        try {
            str = JsonArrayConverter.toJsonArray(statsArray);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        if (str != null) {
            SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
            SharedPreferences.Editor adsStats = prefs.edit();
            adsStats.putString(ADS_STATS, str);
            adsStats.commit();
        }
    }

    public static String getStats(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(ADS_STATS, null);
    }

    /**
     * Time and item id are written in one commit, so getLastPlayTime and getLastPlayItemId
     * describe the same play.
     */
    public static void saveLastPlay(Context context, String date, int itemId, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(ADS_LAST_PLAY_TIME, date);
        edi.putInt(LAST_PLAY_ITEM_ID, itemId);
        edi.commit();
    }

    public static String getLastPlayTime(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(ADS_LAST_PLAY_TIME, null);
    }

    /**
     * Does two writes: the id into its own per-app file, then the id as a string into the APPIDS
     * set of the shared file. clearAllSettings later parses that string back with
     * Integer.parseInt.
     */
    public static void saveVasAppId(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putInt(VAS_APP_ID, appId);
        edi.commit();

        // Copy the stored set, changes to the instance returned by SharedPreferences are not persisted
        Set<String> ids = new HashSet<String>(getAppIds(context));
        ids.add(String.valueOf(appId));
        prefs = context.getSharedPreferences(ADS_CLIENT_INFO, Context.MODE_PRIVATE);
        prefs.edit().putStringSet(APPIDS, ids).commit();
    }

    public static int getVasAppId(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(VAS_APP_ID, 0);
    }

    /**
     * When the key is absent a new empty HashSet is returned. Otherwise the result is the set held
     * by SharedPreferences, so a caller that wants to add to it must copy it first.
     */
    public static Set<String> getAppIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_CLIENT_INFO, Context.MODE_PRIVATE);
        Set<String> ids = prefs.getStringSet(APPIDS, null);
        if (ids == null) {
            return new HashSet<String>();
        }
        return ids;
    }

    public static void saveMinTimeInterval(Context context, int minInterval, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putInt(MIN_TIME_INTERVEL, minInterval);
        edi.commit();
    }

    /**
     * Returns 0 when never saved, which is indistinguishable from a stored 0. getLastPlayItemId,
     * getVasAppId, getCloseTimeDifference, getMaxDownloads and getAddFreeTime follow the same
     * rule.
     */
    public static int getMinTimeInterval(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(MIN_TIME_INTERVEL, 0);
    }

    /**
     * Reconciles the downloaded list with a new playlist JSON string; it doesn't store adsData
     * itself. The queued next ad is cleared first, and this clearing stays in place even when
     * parsing adsData then fails.
     */
    public static void updateAdsData(Context context, String adsData, int appId) {
        saveNextAd(context, null, appId);
        List<PlaylistItem> list = getDownloadedAds(context, appId);

        try {
            List<PlaylistItem> newAdsList = JsonArrayConverter.<PlaylistItem>fromJsonArray(new JSONArray(adsData), PlaylistItem.class, appId);
            if (list != null) {
                // An explicit Iterator is used so it.remove() can drop entries during the walk;
                // removing through the list inside a for-each would throw
                // ConcurrentModificationException.
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    PlaylistItem dbItem = (PlaylistItem) it.next();
                    boolean q = false;
                    for (PlaylistItem i : newAdsList) {
                        // Items are matched by vapId, not playlistItemId, and the matched item
                        // takes its playlistItemId from the new data. Only the server-side fields
                        // below are copied; the local play count and lastPlayedTime stay as they
                        // were.
                        if (i.vapId == dbItem.vapId) {
                            q = true;

                            dbItem.maxExposures = i.maxExposures;
                            dbItem.playlistItemId = i.playlistItemId;
                            dbItem.videoId = i.videoId;
                            dbItem.videoLocation = i.videoLocation;
                            dbItem.priorityWeighting = i.priorityWeighting;
                            dbItem.elapsedInterval = i.elapsedInterval;
                            dbItem.defaultOption = i.defaultOption;
                            dbItem.downloadAllowed = i.downloadAllowed;
                            dbItem.targetZeroRated = i.targetZeroRated;
                            dbItem.clickActionLabel = i.clickActionLabel;
                            dbItem.clickActionRequired = i.clickActionRequired;
                            dbItem.clickActionZip = i.clickActionZip;
                            dbItem.clickActionUrl = i.clickActionUrl;
                            dbItem.loopCount = i.loopCount;
                            break;
                        }
                    }
                    // A downloaded item missing from the new playlist is dropped and its video
                    // files are deleted. Example: downloaded vapIds {3, 5} and new vapIds {5, 8}
                    // leave only 5, updated; 3 is removed with its files; 8 isn't added here,
                    // since only addDownloadedAd adds entries.
                    if (!q) {
                        it.remove();
                        VideoDownloader.deleteVideoFiles(context, dbItem);
                    }
                }

                String downloadedString = null;

                if (!list.isEmpty()) {   // an empty list is stored as null
                    downloadedString = JsonArrayConverter.toJsonArray(list);
                }

                SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Putting a null string is treated by SharedPreferences as removing the key, so an
                // emptied list makes getDownloadedAds return null afterwards instead of an empty
                // list.
                editor.putString(ADS_DATA_DOWNLOADED, downloadedString);
                editor.commit();
            }
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the id written together with the time in saveLastPlay.
     */
    public static int getLastPlayItemId(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(LAST_PLAY_ITEM_ID, 0);
    }

    public static void saveAdvertisingId(Context context, String idString, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(ADVERTISING_ID, idString);
        edi.commit();
    }

    public static String getAdvertisingId(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(ADVERTISING_ID, null);
    }

    /**
     * Writes a fixed literal into the shared file, not a per-app one; clearAllSettings wipes it,
     * and getVacVersion then returns 0 until this runs again.
     */
    public static void setVacVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_CLIENT_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(VAC_VERSION, 43);
        editor.commit();
    }

    public static int getVacVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_CLIENT_INFO, Context.MODE_PRIVATE);
        return prefs.getInt(VAC_VERSION, 0);
    }

    public static void saveProxyHost(Context context, String proxyHost, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(PROXY_HOST, proxyHost);
        edi.commit();
    }

    /**
     * When no host was saved this returns DEFAULT_PROXY instead of null, so callers get a String
     * either way.
     */
    public static String getProxyHost(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(PROXY_HOST, DEFAULT_PROXY);
    }

    /**
     * Clears the shared file first, which drops APPIDS and VAC_VERSION, then the file for the
     * given appId, then the file of every registered id. The explicit appId clear also covers an
     * id that was never registered through saveVasAppId.
     */
    public static void clearAllSettings(Context context, int appId) {
        // read the app ids before the shared store holding them is cleared
        Set<String> ids = getAppIds(context);

        SharedPreferences prefs = context.getSharedPreferences(ADS_CLIENT_INFO, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();

        prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        prefs.edit().clear().commit();

        for (String i : ids) {
            // The strings parse back to ints because saveVasAppId wrote them with String.valueOf;
            // clearing the appId's file twice, if it is also in the set, does no harm.
            prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, Integer.parseInt(i)), Context.MODE_PRIVATE);
            prefs.edit().clear().commit();
        }
    }

    public static void saveNetworkType(Context context, String networkType, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(TYPE_OF_NETWORK, networkType);
        edi.commit();
    }

    /**
     * Unlike most string getters here, this one returns a literal default instead of null when the
     * network type was never saved.
     */
    public static String getNetworkType(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(TYPE_OF_NETWORK, "");
    }

    public static void saveCloseTimeDifference(Context context, int closeTimeDifference, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putInt(CLOSE_TIME_DIFFERENCE, closeTimeDifference);
        edi.commit();
    }

    public static int getCloseTimeDifference(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(CLOSE_TIME_DIFFERENCE, 0);
    }

    public static void saveMaxDownloads(Context context, int maxDownloads, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putInt(MAXIMUM_NUMBER_OF_DOWNLOADS, maxDownloads);
        edi.commit();
    }

    public static int getMaxDownloads(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(MAXIMUM_NUMBER_OF_DOWNLOADS, 0);
    }

    /**
     * Splits the comma-joined text written by savePriorityUsedList back into integers, so "3,1,4"
     * gives [3, 1, 4] in stored order. Unset, empty or blank text gives a new empty list; a token
     * that isn't an integer makes Integer.parseInt throw NumberFormatException.
     */
    public static List<Integer> getPriorityUsedList(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        String joinedString = prefs.getString(PRIORITY_USED_LIST, null);
        if (joinedString != null && joinedString.length() != 0 && !joinedString.trim()
                .equalsIgnoreCase("")) {// unset or blank values give an empty list
            String[] splits = joinedString.split(",");
            List<Integer> priorityList = new ArrayList<>(splits.length);
            for (String s : splits) {
                priorityList.add(Integer.parseInt(s));
            }
            return priorityList;
        }
        return new ArrayList<>();
    }

    /**
     * A null list is saved as an empty one. TextUtils.join of an empty list yields an empty
     * string, which getPriorityUsedList reads back as an empty list, so both null and empty
     * round-trip the same way.
     */
    public static void savePriorityUsedList(Context context, List<Integer> priorityList, int appId) {
        String joinedString;

        if (priorityList == null) {
            priorityList = new ArrayList<>();
        }
        joinedString = TextUtils.join(",", priorityList);
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(PRIORITY_USED_LIST, joinedString);
        edi.commit();
    }

    /**
     * This value is written only by saveSettingsDetails, so it holds the time of the latest
     * settings save, not the first one.
     */
    public static String getInitialisationTime(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(INITIALISATION_TIME, null);
    }

    public static void saveAddFreeTime(Context context, int addFreeTime, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putInt(ADD_FREE_TIME, addFreeTime);
        edi.commit();
    }

    public static int getAddFreeTime(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getInt(ADD_FREE_TIME, 0);
    }

    /**
     * Kept under its own key, separate from the ADS_STATS event array, and stored as the raw
     * string given, with no parsing.
     */
    public static void saveStatisticsData(Context context, String statisticsData, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        SharedPreferences.Editor edi = prefs.edit();
        edi.putString(STATICTICS_DATA, statisticsData);
        edi.commit();
    }

    public static String getStatisticsData(Context context, int appId) {
        SharedPreferences prefs = context.getSharedPreferences(buildPrefsName(ADS_CLIENT_INFO, appId), Context.MODE_PRIVATE);
        return prefs.getString(STATICTICS_DATA, null);
    }

    /**
     * Builds the per-app file name by appending an underscore and the id; for example, id 7 gives
     * ADS_CLIENT_INFO_7. The shared file uses the unextended name, so the two never collide.
     */
    private static String buildPrefsName(String name, int id) {
        return name + '_' + id;
    }
}
