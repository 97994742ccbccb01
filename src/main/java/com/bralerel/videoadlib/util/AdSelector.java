/*
 * Chooses which playlist item to play for an app and keeps a per-app list of played
 * playlistItemIds in AdStorage, so each item is shown once before any repeats. The main pass
 * groups the unshown items by priorityWeighting. When no unshown pick is playable,
 * selectFallbackAd searches the full item list instead. Both passes use AdHelper's interval and
 * exhaustion checks, and only a pick from the main pass is added to the used list.
 */
package com.bralerel.videoadlib.util;

import android.content.Context;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.model.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AdSelector {

    /**
     * Picks a random ad from the lowest priorityWeighting group of items not yet in the app's
     * used list; once every item is used, the list is cleared and all items become eligible again.
     */
    public static PlaylistItem selectAd(Context ctx, List<PlaylistItem> items, int appId) {

        List<PlaylistItem> unShownAds = filterShownAds(ctx, items, appId);
        
        // If items itself is empty, this refilter is empty too: no group forms and the fallback
        // returns null.
        if (unShownAds.isEmpty()) {
            AdStorage.savePriorityUsedList(ctx, null, appId);
            unShownAds = filterShownAds(ctx, items, appId);
        }

        PlaylistItem item = null;

        Map<Integer, List<PlaylistItem>> groupedItems = new LinkedHashMap<Integer, List<PlaylistItem>>();
        // After the loop this holds the group of the last unshown item visited, and only that
        // group is passed to the fallback as the items to exclude.
        List<PlaylistItem> groupedItemList = null;

        // group ads by priorityWeighting
        for (PlaylistItem i : unShownAds) {
        	
        	groupedItemList = groupedItems.get(i.priorityWeighting);
        	
        	if (groupedItemList == null) {
        		groupedItemList = new ArrayList<PlaylistItem>();
        	}
        	
            groupedItemList.add(i);
            groupedItems.put(i.priorityWeighting, groupedItemList);
        }

        List<Integer> priorities = new ArrayList<Integer>(groupedItems.keySet().size());
        priorities.addAll(groupedItems.keySet());
        // Ascending order puts the lowest weighting first; weights 3, 1 and 2 are visited as 1, 2,
        // 3.
        Collections.sort(priorities);

        Random rand = new Random();

        boolean notLocked = false;

        for (Integer key : priorities) {

        	if (!groupedItems.get(key).isEmpty()) {
        		
        		List<PlaylistItem> group = groupedItems.get(key);
        		// Only one random member per group is tested; when it is locked, the next group's
        		// pick replaces it.
        		item = group.get(rand.nextInt(group.size()));
        	}

        	if (item != null) {
        		// Playable means the interval has passed and the item is not exhausted, or the
        		// item has never been played.
        		if ((AdHelper.isElapsedIntervalOver(item, ctx, appId) && 
    					!AdHelper.isExhausted(item, ctx, appId)) ||
    					item.lastPlayedTime == null) {
    				notLocked = true;
    				break;
    			}
        	}
        }
        
        if (!notLocked) {
        	item = selectFallbackAd(items, groupedItemList, ctx, appId);
        }

        // A fallback pick is returned without being recorded, and the contains check keeps an id
        // from being stored twice.
        if (item != null && notLocked) {
        	List<Integer> priorityUsedList = AdStorage.getPriorityUsedList(ctx, appId);
        	if (!priorityUsedList.contains(item.playlistItemId)) {
        		priorityUsedList.add(item.playlistItemId);
        		AdStorage.savePriorityUsedList(ctx, priorityUsedList, appId);
        	}
        }
        
		return item;
    }

    private static List<PlaylistItem> filterShownAds(Context ctx, List<PlaylistItem> items, int appId) {

        List<Integer> shownIdList = AdStorage.getPriorityUsedList(ctx, appId);
        
        List<PlaylistItem> unShownAds = new ArrayList<PlaylistItem>();

        for (PlaylistItem i : items) {
            if (!shownIdList.contains(i.playlistItemId)) {
                unShownAds.add(i);
            }
        }

        return unShownAds;
    }

    /** Picks an ad among the items not contained in the given list; used when no unshown ad can be played. */
    private static PlaylistItem selectFallbackAd(List<PlaylistItem> items, List<PlaylistItem> fallbackItems, Context ctx, int appId) {

        Map<Integer, List<PlaylistItem>> groupedItems = new LinkedHashMap<Integer, List<PlaylistItem>>();
        List<PlaylistItem> groupedItemsList = null;

        for (PlaylistItem i : items) {
        	
        	groupedItemsList = groupedItems.get(i.priorityWeighting);
        	
        	if (groupedItemsList == null) {
        		groupedItemsList = new ArrayList<PlaylistItem>();
        	}
        	
        	// contains compares by reference, since PlaylistItem does not override equals.
        	if (!fallbackItems.contains(i)) {
        		groupedItemsList.add(i);
        		// A group enters the map only once it holds an item, so every listed group is
        		// non-empty.
        		groupedItems.put(i.priorityWeighting, groupedItemsList);
        	}
        }

        List<Integer> priorities = new ArrayList<Integer>(groupedItems.keySet().size());
        priorities.addAll(groupedItems.keySet());
        Collections.sort(priorities);

        Random rand = new Random();
        PlaylistItem item = null;
        boolean notLocked = false;

        for (Integer key : priorities) {
    		
        	if (!groupedItems.get(key).isEmpty()) {
        		
        		groupedItemsList = groupedItems.get(key);
        		item = groupedItemsList.get(rand.nextInt(groupedItemsList.size()));
        	}
        	
        	if (item != null) {
        		if ((AdHelper.isElapsedIntervalOver(item, ctx, appId) && 
    					!AdHelper.isExhausted(item, ctx, appId)) ||
    					item.lastPlayedTime == null) {
    				notLocked = true;
    				break;
    			}
        	}
        }

        // Null when no group's pick passes the playable test.
        return notLocked ? item : null;
    }

}
