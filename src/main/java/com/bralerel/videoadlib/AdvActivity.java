package com.bralerel.videoadlib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bralerel.videoadlib.ads.AdHelper;
import com.bralerel.videoadlib.ads.AdStorage;
import com.bralerel.videoadlib.ui.SwipeTouchListener;
import com.bralerel.videoadlib.model.AnalyticsEvent;
import com.bralerel.videoadlib.model.PlaylistItem;
import com.bralerel.videoadlib.util.AdUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen video ad for one app id, passed as the "VID" intent extra. It decides in onResume
 * whether to play, falls back to another playlist item, or only logs a report and finishes.
 * Whatever happens, one AnalyticsEvent is stored through AdHelper.storeReport.
 */
public class AdvActivity extends Activity {

	static final String TAG = "AdvActivity";

	VideoView videoView;
	PlaylistItem adItem;
	ImageView closeImg;
	ImageView replayImg;
	ImageView replayCloseImg;
	ImageView volumeImg;
	LinearLayout webContainer;
	Animation showAnim;
	private Animation hideAnim;
	private LinearLayout bottomTab;
	private WebView webView;
	ImageView downArrowImg;
	/**
	 * Counts natural ends of the video. finishAd forces it to 1 once the watch time reaches
	 * timeToComplete, so any non-zero value reports the ad as completed.
	 */
	int completions = 0;
	/**
	 * Replays done so far in this round. With loopCount 3, the video restarts twice and then stops
	 * on the replay screen.
	 */
	int replayCount = 0;
	/**
	 * Playback starts muted; onPrepared applies this flag each time the player is prepared.
	 */
	boolean muted = true;

	private TextView bottomLabel;
	private ImageView swipeUpImg;
	private ImageView dataFreeImg;
	MediaPlayer mediaPlayer;
	AnalyticsEvent report;
	private String startTime;
	private ScrollView scrollView;
	private boolean defaultAdUsed = false;
	private Handler handler = new Handler();
	boolean atTop = false;
	boolean swipeEnabled = true;
	boolean scrolled = false;
	private int appId;
	/**
	 * Delay before the close button appears, from AdHelper.getCloseTimeDifference in seconds. A
	 * value of 5 gives 5000 ms.
	 */
	private int closeDelayMs = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vac_video_activity);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.view_show);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.view_hide);

		videoView = (VideoView) findViewById(R.id.video_view);
		closeImg = (ImageView) findViewById(R.id.close_img);
		replayImg = (ImageView) findViewById(R.id.replay_img);
		replayCloseImg = (ImageView) findViewById(R.id.replay_close_img);
		volumeImg = (ImageView) findViewById(R.id.volume);
		bottomTab = (LinearLayout) findViewById(R.id.bottom_tab);
		webView = (WebView) findViewById(R.id.webview);
		bottomLabel = (TextView) findViewById(R.id.bottom_label);
		swipeUpImg = (ImageView) findViewById(R.id.swipe_up_img);
		dataFreeImg = (ImageView) findViewById(R.id.data_free_img);
		webContainer = (LinearLayout) findViewById(R.id.linear_webview);
		webContainer.setBackgroundResource(R.drawable.white_background);
		webView.setBackgroundColor(0x00000000);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		downArrowImg = (ImageView) findViewById(R.id.img_down_arrow);
		scrollView.setSmoothScrollingEnabled(true);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				completions++;
				// A loopCount of 0 means loop forever, so the replay and close controls never
				// appear from here.
				if (adItem.loopCount == 0) {
					mp.start();
				} else {
					int max = adItem.loopCount - 1;
					if (replayCount >= max) {
						mp.pause();
						// The stopped player is kept because the replay button restarts this same
						// instance.
						mediaPlayer = mp;
						replayCloseImg.setVisibility(View.VISIBLE);
						replayImg.setVisibility(View.VISIBLE);
					} else {
						replayCloseImg.setVisibility(View.GONE);
						replayImg.setVisibility(View.GONE);
						replayCount++;
						mp.start();
					}
				}
			}
		});
		replayImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replayCount = 0;
				closeImg.setVisibility(View.VISIBLE);
				webContainer.setVisibility(View.GONE);
				replayCloseImg.setVisibility(View.GONE);
				replayImg.setVisibility(View.GONE);
				// mediaPlayer is set in onPrepared, so the button only works after the video has
				// been prepared once.
				mediaPlayer.start();
			}
		});
		replayCloseImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAd();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;
				if (muted) {
					mediaPlayer.setVolume(0, 0);
				} else {
					mediaPlayer.setVolume(0.75f, 0.75f);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			 @Override
			 public boolean onError(MediaPlayer mp, int what, int extra) {
				 Log.e(TAG, "VIDEO PLAY ERROR: " + what + " " + extra);
				 // Returning true marks the error as handled, so VideoView shows no error dialog
				 // and fires no completion callback.
				 return true;
			 }
		});
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAd();
			}
		});
		volumeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (muted) {
					volumeImg.setImageResource(R.drawable.volume);
					muted = false;
					// Before onPrepared runs, mediaPlayer is null; onPrepared then applies the flag.
					if (mediaPlayer != null)
						mediaPlayer.setVolume(0.75f, 0.75f);
				} else {
					volumeImg.setImageResource(R.drawable.mute);
					muted = true;
					if (mediaPlayer != null)
						mediaPlayer.setVolume(0, 0);
				}
			}
		});
		bottomTab.setOnTouchListener(new SwipeTouchListener(this) {

			@Override
			public void onSwipeUp() {
				atTop = false;
				scrolled = false;
				swipeEnabled = true;
				replayImg.setVisibility(View.GONE);
				replayCloseImg.setVisibility(View.GONE);
				downArrowImg.setVisibility(View.GONE);
				// Hiding and then showing leaves the arrow visible; only the final state counts.
				downArrowImg.setVisibility(View.VISIBLE);
				webContainer.setVisibility(View.VISIBLE);
				webContainer.startAnimation(showAnim);
				// Opening the action panel is what marks the report as clicked, whether it is
				// opened by swipe or by tap.
				report.actionClicked = "yes";
				videoView.pause();
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		swipeUpImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				atTop = false;
				scrolled = false;
				swipeEnabled = true;
				replayImg.setVisibility(View.GONE);
				replayCloseImg.setVisibility(View.GONE);
				downArrowImg.setVisibility(View.GONE);
				downArrowImg.setVisibility(View.VISIBLE);
				webContainer.setVisibility(View.VISIBLE);
				webContainer.startAnimation(showAnim);
				report.actionClicked = "yes";
				videoView.pause();
			}
		});
		// View.setOnScrollChangeListener exists only from API 23. On older devices, scrolling back
		// to the top never resumes the video, and only the arrow or back button do.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					scrolled = true;
					// atTop is set when the panel reaches scrollY 0. Any later scroll event after
					// that closes the panel and resumes the video.
					if (atTop) {
						resumeVideo();
					}
					else {
						if (scrollY == 0) {
							atTop = true;
							scrolled = false;
							swipeEnabled = true;
							downArrowImg.setVisibility(View.VISIBLE);
						} else {
							atTop = false;
							downArrowImg.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		downArrowImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resumeVideo();
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (swipeEnabled && !scrolled) {
						swipeEnabled = false;
					}
				}
				return false;
			}
		});
		appId = getIntent().getIntExtra("VID", 0);
		// Multiplying by 1000 converts seconds to milliseconds for Handler.postDelayed.
		closeDelayMs = AdHelper.getCloseTimeDifference(this, appId) * 1000;
	}

	/**
	 * Ends the ad: decides completion, stores playback state, the end time and the report, then
	 * clears report so that onPause does not store it a second time.
	 */
	final void finishAd() {
		String endTime = AdUtils.getCurrentDateTime();
		// A timeToComplete of 0 turns off the time-based completion rule.
		if (adItem.timeToComplete != 0) {
			long seconds = AdUtils.secondsBetween(startTime, endTime);
			if (seconds >= adItem.timeToComplete) {
				completions = 1;
			}
		}
		if (completions == 0) {
			report.description = "STATUS_PARTIALLY_PLAYED";
			report.adCompleted = "NO";
		} else {
			report.description = "FULLY_PLAYED";
			report.adCompleted = "YES";
		}
		AdHelper.storeAd(this, adItem, completions, endTime, appId);
		if (defaultAdUsed && adItem.defaultOption.equalsIgnoreCase("yes")) {
			report.eventType = "DEFAULT_AD_PLAYED";
		} else {
			report.eventType = "PLAYED";
		}
		report.endTime = endTime;
		AdHelper.saveLastPlay(this, endTime, report.playlistItemId, appId);
		AdHelper.storeReport(this, report, appId);
		// onPause runs after finish(); a null report there means nothing is stored again.
		report = null;
		finish();
	}

	final void resumeVideo() {
		webContainer.startAnimation(hideAnim);
		webContainer.setVisibility(View.GONE);
		// Scrolls back to the top so the panel opens at its start the next time.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		videoView.start();
	}

	private void playAd(PlaylistItem item, boolean firstPlay) {
		String path = getFilesDir().getAbsolutePath() + File.separator + AdUtils.buildAdFileName(item, true);
		Uri video = Uri.parse(path);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		videoView.start();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeImg.setVisibility(View.VISIBLE);
			}
		}, closeDelayMs);
		fillReport(item);
		// fillReport has already set startTime. It is taken again here, right before it is stored.
		startTime = AdUtils.getCurrentDateTime();
		report.startTime = startTime;
		AdHelper.saveLastPlay(this, report.startTime, report.playlistItemId, appId);
		if (firstPlay && AdHelper.isSpecialType(AdHelper.getNetworkType(this, appId))) {
			AdHelper.refreshVideosAsync(this, appId);
		}
		// adItem is used here rather than the item parameter. Callers always pass adItem, so the
		// two are the same.
		if (adItem.clickActionRequired != null && adItem.clickActionRequired.equalsIgnoreCase("yes")) {
			bottomTab.setVisibility(View.VISIBLE);
			bottomLabel.setText(adItem.clickActionLabel.toUpperCase());
			webView.getSettings().setJavaScriptEnabled(true);
			// The action pages are files in getFilesDir(); from target SDK 30 file access is off by default.
			webView.getSettings().setAllowFileAccess(true);
			webView.setWebChromeClient(new WebChromeClient());
			report.actionClicked = "no";
			if (adItem.clickActionUrl != null && !adItem.clickActionUrl.equalsIgnoreCase("")) {
				path = "file://" + getFilesDir().getAbsolutePath() + File.separator + AdUtils.buildAdFileName(adItem, false);
				webView.loadUrl(path);
			} else if (adItem.clickActionZip != null && !adItem.clickActionZip.equalsIgnoreCase("")) {
				loadHtml();
			}
		}
		// Only an ad downloaded on a "Z" or "W" network shows the data-free badge, and the match
		// ignores case.
		if (!adItem.getNetworkTypeWhenDownload().equalsIgnoreCase("Z")
			&& !adItem.getNetworkTypeWhenDownload().equalsIgnoreCase("W")) {
			dataFreeImg.setVisibility(View.GONE);
		} else {
			dataFreeImg.setVisibility(View.VISIBLE);
		}
	}

	private void fillReport(PlaylistItem item) {
		// An existing report is reused and its fields overwritten. The null check is needed
		// because storing a report clears the field.
		if (report == null)
			report = new AnalyticsEvent();
		startTime = AdUtils.getCurrentDateTime();
		report.startTime = startTime;
		report.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (AdUtils.isNetworkAvailable(this))
			report.connectionStatus = "ONLINE";
		else
			report.connectionStatus = "OFFLINE";
		report.appId = AdHelper.getVasAppId(AdvActivity.this, appId);
		report.targetZeroRatedCurrent = AdHelper.getNetworkType(AdvActivity.this, appId);
		// item is null when there is no ad at all; the report then carries only device and
		// connection data.
		if (item != null) {
			report.playlistItemId = item.playlistItemId;
			report.targetZeroRated = item.getNetworkTypeWhenDownload();
			if (item.vapId != 0) {
				report.vapId = item.vapId;
			}
			if (item.videoId != 0) {
				report.videoId = item.videoId;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adItem is null only on the first resume. Later resumes replay the item that is already
		// chosen, without running the eligibility checks again.
		if (adItem == null) {
			adItem = AdHelper.getNextAd(this, appId);
			// Any of these conditions means nothing is played. The branches below only choose
			// which NO_INVENTORY or NOT_PLAYED reason gets recorded.
			if (adItem == null || AdHelper.isExhausted(adItem, this, appId) || !AdHelper.isOutsideAdFreeTime(this, appId)) {
				fillReport(null);
				if (AdHelper.getAdsData(this, appId) == null) {
					report.eventType = "NO_INVENTORY";
					report.description = "NO_PLAYLIST";
				} else if (!hasEligibleAds() && AdHelper.isSpecialType(AdHelper.getNetworkType(this, appId))) {
					report.eventType = "NO_INVENTORY";
					report.description = "VIDEO_NOT_DOWNLOADED";
					report.targetZeroRated = "";
					AdHelper.refreshVideosAsync(this, appId);
				} else if (AdHelper.getNextAd(this, appId) == null && hasEligibleAds() && AdHelper.getUnfinished(this, appId).isEmpty()) {
					report.eventType = "NO_INVENTORY";
					report.description = "NO_CHOICE";
					if (AdHelper.isSpecialType(AdHelper.getNetworkType(AdvActivity.this, appId))) {
						AdHelper.refreshVideosAsync(AdvActivity.this, appId);
					}
				} else if (!AdHelper.isOutsideAdFreeTime(this, appId)) {
					report.eventType = "NOT_PLAYED";
					report.description = "AD_FREE_TIME";
				} else {
					report.eventType = "NO_INVENTORY";
					report.description = "VIDEO_MAX_IMPR_EXHAUSTED";
					if (AdHelper.isSpecialType(AdHelper.getNetworkType(AdvActivity.this, appId))) {
						AdHelper.refreshVideosAsync(AdvActivity.this, appId);
					}
				}
				AdHelper.storeReport(this, report, appId);
				report = null;
				finish();
			} else if (!AdUtils.isAdDownloaded(this, adItem, true) || !AdUtils.isAdListed(this, adItem, appId)) {
				fillReport(adItem);
				if (!adItem.noChoice) {
					report.eventType = "NOT_PLAYED";
					report.description = "VIDEO_NOT_DOWNLOADED";
					AdHelper.storeReport(this, report, appId);
					report = null;
					PlaylistItem fallback = AdHelper.pickAd(this, AdHelper.getDownloadedAds(this, appId), appId);
					if (fallback != null) {
						if (AdHelper.isExhausted(fallback, this, appId)) {
							finish();
						} else {
							// If the last stored playback time is within the interval from
							// getMinTimeInterval, playback is refused. With an interval of 300, an ad
							// stored 120 s ago is blocked.
							if (AdHelper.getLastPlayTime(this, appId) != null && AdUtils.secondsSince(AdHelper.getLastPlayTime(this, appId)) <= AdHelper.getMinTimeInterval(this, appId)) {
								fillReport(fallback);
								report.eventType = "NOT_PLAYED";
								report.description = "PLAY_BACK_INTERVAL_FAIL";
								AdHelper.storeReport(this, report, appId);
								report = null;
								finish();
							} else {
								adItem = fallback;
								if (adItem == null || !AdHelper.isElapsedIntervalOver(adItem, this, appId)) {
									fillReport(adItem);
									report.eventType = "NOT_PLAYED";
									report.description = "ELAPSED_TIME_FAIL";
									AdHelper.storeReport(this, report, appId);
									report = null;
									finish();
								} else {
									// Marks the fallback so that its report can read
									// DEFAULT_AD_PLAYED when the item's defaultOption is "yes".
									defaultAdUsed = true;
									playAd(adItem, true);
								}
							}
						}
					} else {
						finish();
					}
				} else {
					report.eventType = "NO_INVENTORY";
					report.description = "NO_CHOICE";
					AdStorage.saveNextAd(this, null, appId);
					AdHelper.refreshVideosAsync(AdvActivity.this, appId);
					AdHelper.storeReport(this, report, appId);
					report = null;
					finish();
				}
			} else {
				// finish() does not return, so this path returns: the checks below would store a
				// second report or play the ad.
				if (adItem.clickActionRequired != null && adItem.clickActionRequired.equalsIgnoreCase("yes") && !AdUtils.isAdDownloaded(this, adItem, false)) {
					fillReport(adItem);
					report.eventType = "NOT_PLAYED";
					report.description = "ACTION_NOT_DOWNLOADED";
					AdHelper.storeReport(this, report, appId);
					report = null;
					finish();
					return;
				}

				if (AdHelper.getLastPlayTime(this, appId) != null && AdUtils.secondsSince(AdHelper.getLastPlayTime(this, appId)) <= AdHelper.getMinTimeInterval(this, appId)) {
					fillReport(adItem);
					report.eventType = "NOT_PLAYED";
					report.description = "PLAY_BACK_INTERVAL_FAIL";
					AdHelper.storeReport(this, report, appId);
					report = null;
					finish();
				} else {
					if (adItem == null || !AdHelper.isElapsedIntervalOver(adItem, this, appId)) {
						fillReport(adItem);
						report.eventType = "NOT_PLAYED";
						report.description = "ELAPSED_TIME_FAIL";
						AdHelper.storeReport(this, report, appId);
						report = null;
						finish();
					} else {
						playAd(adItem, true);
					}
				}
			}
		} else {
			closeImg.setVisibility(View.GONE);
			replayCloseImg.setVisibility(View.GONE);
			replayImg.setVisibility(View.GONE);
			webContainer.setVisibility(View.GONE);
			playAd(adItem, false);
		}
		// Immersive sticky mode hides the status and navigation bars; swiping from the edge shows
		// them only for a moment.
		videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video is stopped on every pause, so when the activity returns, onResume starts it
		// again from the beginning through playAd.
		videoView.stopPlayback();
		// stopPlayback released the player; onPrepared sets the next one.
		mediaPlayer = null;
		// The close button's timer starts again in playAd on resume.
		handler.removeCallbacksAndMessages(null);
		// A report still exists only if the user left during playback; finishAd and the no-play
		// paths set it to null.
		if (report != null) {
			report.endTime = AdUtils.getCurrentDateTime();
			report.description = "USER_QUIT_APP";
			if (completions == 0) {
				report.adCompleted = "NO";
			} else {
				report.adCompleted = "YES";
			}
			if (defaultAdUsed && adItem.defaultOption.equalsIgnoreCase("yes")) {
				report.eventType = "DEFAULT_AD_PLAYED";
			} else {
				report.eventType = "PLAYED";
			}
			AdHelper.storeReport(this, report, appId);
			completions = 0;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the action panel. It ends the ad only once the close button is
		// showing, and does nothing before that.
		if (webContainer.getVisibility() == View.VISIBLE) {
			resumeVideo();
			return;
		}
		if (closeImg.getVisibility() == View.VISIBLE) {
			finishAd();
		}
	}

	/**
	 * Loads the first .html file found in the unpacked action folder, which is the zip name
	 * without ".zip". If the folder is missing, it unzips the archive and calls itself again.
	 */
	private void loadHtml() {
		String path = getFilesDir().getAbsolutePath() + File.separator + AdUtils.buildAdFileName(adItem, false);
		File expected = new File(path.replace(".zip", ""));
		boolean found = false, done = false;
		int files = 0;
		for (File file : getFilesDir().listFiles()) {
			if (file.getName().equalsIgnoreCase(expected.getName())) {
				found = true;
				for (File html : expected.listFiles()) {
					files++;
					if (html.getName().contains(".html")) {
						done = true;
						String htmlFile = "file://" + html.getAbsolutePath();
						webView.loadUrl(htmlFile);
					}
				}
			}
			// A folder that holds files but no .html means there is no usable action page, so the
			// action tab is hidden.
			if (files > 0 && !done) {
				bottomTab.setVisibility(View.GONE);
				break;
			}
		}
		// Not unpacked yet: extract the archive and try again
		if (!found) {
			File file = new File(path);
			String parent = getFilesDir().getAbsolutePath();
			for (File video : getFilesDir().listFiles()) {
				if (video.getName().equalsIgnoreCase(file.getName())) {
					try {
						AdUtils.unzipFile(path, parent, AdUtils.buildAdFileName(adItem, false));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Retries after extracting, only if extraction left the folder; otherwise it
					// would recurse for as long as the zip is present.
					if (expected.exists())
						loadHtml();
				}
			}
		}
	}

	/**
	 * True when at least one stored playlist item passes AdHelper.canShow for this app id. An empty
	 * or null list gives false.
	 */
	private boolean hasEligibleAds() {
		List<PlaylistItem> waiting = new ArrayList<>();
		if (AdHelper.getDownloadedAds(this, appId) != null) {
			for (PlaylistItem ads : AdHelper.getDownloadedAds(this, appId)) {
				if (AdHelper.canShow(ads, this, appId)) {
					waiting.add(ads);
				}
			}
		}
		return !(waiting.isEmpty());
	}
}
