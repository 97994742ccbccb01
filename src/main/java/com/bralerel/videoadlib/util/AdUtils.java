/*
 * Collects static helpers for the ad library: network and device queries, UTC timestamps and the
 * seconds between them, stream reading, and local ad files. Ad files sit flat in the app's files
 * directory under names built from videoId and a URL's extension. isAdDownloaded checks for these
 * files and records found ads in AdStorage. unzipFile expands an archive into a subfolder named
 * after it, and clearFilesDir leaves such subfolders in place. Timestamps are written and parsed
 * in one shared yyyy-MM-dd HH:mm:ss UTC format.
 */
package com.bralerel.videoadlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.model.PlaylistItem;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName();

    /**
     * A connection still being set up counts as available; no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Formats the day in UTC, so near midnight it can differ from the device's local date.
     */
    public static String getTodayDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(c.getTime());
    }

    /**
     * Uses the same pattern and time zone that secondsSince and secondsBetween parse.
     */
    public static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(c.getTime());
    }

    /**
     * Expects the UTC format of getCurrentDateTime; an unparsable string gives 0, and a time in the
     * future gives a negative count.
     */
    public static long secondsSince(String date) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        long d = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date_past = formatter.parse(date);
            Date date_now = new Date(System.currentTimeMillis());
            // Integer division truncates, so 1999 milliseconds count as 1 second.
            d = (date_now.getTime() - date_past.getTime()) / 1000;
        } catch (ParseException pe) {
            // The exception is swallowed and d stays 0.
            pe.getMessage();
        }
        return d;
    }

    /**
     * Positive when date2 is later: on the same day, 10:00:00 to 10:01:30 gives 90; an unparsable
     * input gives 0.
     */
    public static long secondsBetween(String date1, String date2) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        long d = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date1_ = formatter.parse(date1);
            Date date2_ = formatter.parse(date2);
            d = (date2_.getTime() - date1_.getTime()) / 1000;
        } catch (ParseException pe) {
        	pe.getMessage();
        }
        return d;
    }

    /**
     * Builds a JSON object of device and screen details; if a put throws, the keys added so far
     * are still returned.
     */
    public static String getDeviceInfoJson(Context context, int appId) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        JSONObject json = new JSONObject();

        try {
        	json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("os", "Android");
            json.put("version", androidVersion);
            json.put("network_operator", telephonyManager.getNetworkOperator());
            json.put("advertising_id", AdHelper.getAdvertisingId(context, appId));
            json.put("screen_width", context.getResources().getDisplayMetrics().widthPixels);
            json.put("screen_height", context.getResources().getDisplayMetrics().heightPixels);
            // Density goes in as text with a Dpi suffix, not as a number.
            json.put("screen_density", context.getResources().getDisplayMetrics().densityDpi + " Dpi");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return json.toString();
    }

    /**
     * Reads the stream to its end in chunks of up to 8196 chars. On any error, including an
     * unknown charset, it returns the text read so far, which may be empty.
     */
    public static String readStreamToString(InputStream inputStream, String charsetName) {

        StringBuilder builder = new StringBuilder();

        InputStreamReader reader = null;
        char[] buffer = new char[8196];
        int read;
        try {
            reader = new InputStreamReader(inputStream, charsetName);
            while ((read = reader.read(buffer, 0, buffer.length)) >= 0) {
                builder.append(buffer, 0, read);
            }
        } catch (Exception e) {
            // return what has been read so far
        } finally {
            // Closing the reader also closes the wrapped input stream.
            closeQuietly(reader);
        }

        return builder.toString();
    }

    /**
     * Accepts null and drops any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Checks for the ad's file in the files directory and, each time it is found, records the ad
     * in AdStorage under its vasAppId.
     */
    public static boolean isAdDownloaded(Context context, PlaylistItem ad, boolean isVideo) {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator +
        		AdUtils.buildAdFileName(ad, isVideo));
        
        boolean downloaded = file.exists();
        
        if (downloaded && 
        		isVideo && 
        		ad.clickActionRequired != null &&
        		ad.clickActionRequired.equalsIgnoreCase("yes")) {
        	// For a video whose click action is required, the click file must exist too. This call
        	// passes false, so it checks only that file and does not recurse again.
        	downloaded = isAdDownloaded(context, ad, false);
        }

        if (downloaded) {
            AdStorage.addDownloadedAd(context, ad, ad.vasAppId);
        }
        
        return downloaded;
    }
    
    /**
     * Same file check as isAdDownloaded, without the click-file rule or the AdStorage update.
     */
    public static boolean hasAdFile(Context context, PlaylistItem ad, boolean isVideo) {
    	return new File(context.getFilesDir().getAbsolutePath() + File.separator +
        		AdUtils.buildAdFileName(ad, isVideo)).exists();
    }

    private static String getFileExtension(String url) {
        // Returns the text after the last dot, so clip.mp4 gives mp4, and a string with no dot
        // comes back whole.
        String[] parts = url.split("\\.");
        return parts[parts.length - 1];
    }

    public static String buildAdFileName(PlaylistItem ad, boolean isVideo) {
    	StringBuilder fileName = new StringBuilder();
    	
    	// The extension comes from the video location for a video, otherwise from the click URL
    	// when it is non-empty, else from the click zip. For example, videoId 42 with clip.mp4
    	// gives 42.mp4.
    	if (isVideo) {
			fileName.append(ad.videoId + "." + getFileExtension(ad.videoLocation));
			
    	} else if (ad.clickActionUrl != null && !ad.clickActionUrl.equalsIgnoreCase("")) {
			fileName.append(ad.videoId + "." + getFileExtension(ad.clickActionUrl));
			
    	} else {
    		fileName.append(ad.videoId + "." + getFileExtension(ad.clickActionZip));
    	}
    	
        return fileName.toString();
    }

    /** Check whether ad has already been listed in this app. */
    public static boolean isAdListed(Context ctx, PlaylistItem ad, int appId) {

    	List<PlaylistItem> listedItems = AdHelper.getDownloadedAds(ctx, appId);
    	
        if (listedItems != null) {
        	
        	for (PlaylistItem i : listedItems) {
        		
        		// Matches by playlistItemId only; a null list from AdHelper gives false.
        		if (i.playlistItemId == ad.playlistItemId) {
                    return true;
                }
        	}
        }
        
        return false;
    }

    public static void clearFilesDir(Context ctx) {

        File[] files = ctx.getFilesDir().listFiles();

        for (File file : files) {
            // Only plain files are deleted; subdirectories, such as those unzipFile creates, stay
            // along with their contents.
            if (!file.isDirectory()) {
                file.delete();
            }
        }
    }

    public static void unzipFile(String zipFile, String destLocation, String fileName) throws IOException {

        // The target folder is fileName with each .zip removed, so 7.zip becomes folder 7 inside
        // destLocation.
        File fe = new File(destLocation + File.separator + fileName.replace(".zip", ""));
        if (!fe.exists()) {
            // mkdir creates one level only, so destLocation has to exist already.
            fe.mkdir();
        }
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String filePath = fe + File.separator + ze.getName();
                // reject entries that would be written outside the target directory
                if (!new File(filePath).getCanonicalPath().startsWith(fe.getCanonicalPath() + File.separator)) {
                    zis.close();
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                }
                if (!ze.isDirectory()) {
                    // A file's folders often have no entries of their own in the archive.
                    new File(filePath).getParentFile().mkdirs();
                    writeZipEntry(zis, filePath);
                } else {
                    File dir = new File(filePath);
                    dir.mkdirs();
                }
                // Closing the entry skips any unread bytes before the next getNextEntry.
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Copies the current entry to filePath, replacing any existing file; read returns -1 at the
     * end of this entry, not at the end of the archive.
     */
    private static void writeZipEntry(ZipInputStream zis, String filePath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            byte[] bytesIn = new byte[4096];
            int read = 0;
            while ((read = zis.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } finally {
            bos.close();
        }
    }

    public static String getAndroidId(final Context context) {
        // Reads the ANDROID_ID value from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
