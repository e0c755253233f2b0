/*
 * Runs the launcher screen of a live wallpaper app. onCreate reads string resources into fields,
 * sets up ads, analytics and a one-shot rating timer, then calls startLoading, which shows an
 * animated wait before revealing the action buttons. Every button stores its name in
 * currentAction. It then either calls interstitialAd.d() when interstitialAd.c() is true, or runs
 * its action at once. When the ad callback d fires, it runs the action named in currentAction, so
 * that field is the hand-off between taps and the ad. Static fields such as appContext, appPackage
 * and premiumPackage are written in onCreate and read from callbacks and the timer thread.
 */
package com.privolor.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ae;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.a.a.a.c;

import com.facebook.a.f;
import com.facebook.ads.e;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.facebook.ads.n;
import com.google.android.gms.analytics.h;
import com.google.android.gms.plus.PlusOneButton;
import com.welnetia.test.LibGdxLiveWallpaper;
import com.privolor.livewallpaper.config.AppConfig;
import com.privolor.livewallpaper.config.ConfigManager;
import com.privolor.livewallpaper.analytics.ApiUrls;
import com.privolor.livewallpaper.analytics.EventParams;
import com.privolor.livewallpaper.analytics.StatsReporter;
import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

public class Main extends Activity {
	/**
	 * Application context, set in onCreate; it is static so the timer task, ad callbacks and
	 * StatsReporter calls can reach it, and it stays null until onCreate assigns it.
	 */
	public static Context appContext;
	public static Queue<EventParams> pendingEvents = new ConcurrentLinkedQueue<EventParams>();
	JSONArray themesJson = null, wallpapersJson = null;
	public static String appPackage;
	public static String premiumPackage;
	public static String premiumPackageAlt;
	public static String appPrefix;
	public String appName;
	public static String appShortName;
	/**
	 * Version code as text, e.g. versionCode 12 gives "12"; stays empty when the lookup in
	 * onCreate fails.
	 */
	public static String appVersion = "";
	private ProgressBar progressBar;
	public static String[][][] wallpaperTableNames = new String[2][30][2];
	public static String[][][] wallpaperTableData = new String[2][30][10];
	public String publisherName;
	public String yesText, noText, warningText, dialogTitle, dialogContent, okText, dialogBody, checkingWaveText, downloadText, checkingGoText, needGoActivatedText, dialogOkText, needInternetText, loveWallpaperText, notiRateText, pointSelectionTip;
	public String rateAppTitle, rateAppMessage, yesOfCourseText, noThanksText, laterText, setWallpaperText;
	private PlusOneButton plusOneButton;
	private com.google.firebase.a.a_2 firebaseLogger;
	private f eventLogger;
	public h tracker;

	private int loadingCounter = 0;
	private Handler handler = new Handler();
	/**
	 * Name of the last tapped action; callback d of the interstitial dispatches on it and ad
	 * events send it as their label, so every listener sets it before touching the ad.
	 */
	public String currentAction = "";
	public String encodedReferrer;
	public int clickCount = 0;
	public int launchCount = 0;
	/**
	 * Set to 1 on the first online tap of the set-wallpaper, keyboard or more-wallpapers button,
	 * so prepareAd runs at most once.
	 */
	public int adChecked = 0;
	/**
	 * Starts at 1 and is raised after each run of callback d; click and impression events send it
	 * as text, so the first ad is reported as "1".
	 */
	public int adDisplayCount = 1;
	/**
	 * 1 enables the native ad and the wait in startLoading; 0 removes the wait there.
	 */
	public int adEnabled = 1;
	/**
	 * When 1, startLoading waits longest and, if adEnabled is also 1, calls interstitialAd.d()
	 * before revealing the buttons whenever interstitialAd.c() is true.
	 */
	public int skipAds = 0;
	public int pendingCount = 0;
	private int internetAllowed = 0;
	private int installedVersionCode = 0;
	private int offlineMode = 0;
	private j interstitialAd;
	private m nativeAd;
	Timer ratingTimer = new Timer();
	/**
	 * Runs once on the timer's own thread after the delay scheduled in onCreate, and only asks for
	 * a rating when the active live wallpaper belongs to this package; getWallpaperInfo returns
	 * null when no live wallpaper is set, hence the null check.
	 */
	TimerTask ratingTask = new TimerTask() {
		@Override
		public void run() {
			WallpaperManager manager = WallpaperManager.getInstance(appContext);
			WallpaperInfo info = manager.getWallpaperInfo();
			if (info != null) {
				if (info.getPackageName().equals(getPackageName())) {
					showRatingNotification();
				}
			}
		}
	};

	/**
	 * One-button dialog; passing the literal "no_title" as title leaves it untitled, and the
	 * button only dismisses it.
	 */
	private void showAlert(String title, String message, String button)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!title.equals("no_title"))
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(
			button,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Stores the asset name under "movie_asset_name" in the default preferences, then opens the
	 * system live wallpaper chooser with LibGdxLiveWallpaper preselected. apply writes to disk
	 * later, but the in-memory preferences hold the new name at once. Request code 142314151 is
	 * matched in onActivityResult to confirm success.
	 */
	private void setLiveWallpaper(String asset)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("movie_asset_name", asset).apply();

		Intent intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LibGdxLiveWallpaper.class));
		startActivityForResult(intent, 142314151);
	}

	/**
	 * Rating prompt: the positive button, labelled okText, opens this app's store page, the
	 * negative one just closes; both log the choice through eventLogger under "buttonClick".
	 */
	private void showRateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(rateAppTitle);
		builder.setMessage(rateAppMessage);
		builder.setPositiveButton(
			okText,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					openUrl("market://details?id=" + appPackage);
					Bundle params = new Bundle();
					params.putString("action", "rate_theme_ok");
					eventLogger.a("buttonClick", params);
				}
			});
		builder.setNegativeButton(
			noThanksText,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Bundle params = new Bundle();
					params.putString("action", "rate_theme_cancel");
					eventLogger.a("buttonClick", params);
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * When config.isLoaded() is true, the config's premium package replaces the one from onCreate,
	 * falling back to premiumPackageAlt if it equals this app's own package, as onCreate does.
	 * With no loaded config, the earlier value stays.
	 */
	private void checkPremium() {
		AppConfig config = AppConfig.loadFromPrefs(this);
		if (config.isLoaded()) {
			premiumPackage = config.premiumPackage;
			if (premiumPackage.equals(appPackage)) {
				premiumPackage = premiumPackageAlt;
			}
			Log.d("Main", "premium " + premiumPackage);
		}
		Log.d("Main", "premium2 "+premiumPackage);
	}

	/**
	 * Re-reads the premium target first so a config loaded after onCreate is used. The referrer is
	 * percent-encoded (%3D is =, %26 is &), so the store receives
	 * utm_source=<appPackage>&utm_medium=premiumwallpaper as a single parameter.
	 */
	private void openPremiumPage() {
		checkPremium();
		openUrl("market://details?id=" + premiumPackage + "&referrer=utm_source%3D" + appPackage + "%26utm_medium%3Dpremiumwallpaper");
	}

	/**
	 * Builds the interstitial from the ads_interstitial string and attaches the callbacks before
	 * the first interstitialAd.a() call at the end. Callback b reports a "click" and c an
	 * "impression" to StatsReporter, eventLogger and firebaseLogger, labelled with currentAction.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new j(this, getString(R.string.ads_interstitial));
		interstitialAd.a(new com.facebook.ads.a_2() {
			@Override
			public void b(com.facebook.ads.b_2 ad) {
				StatsReporter.sendEvent(appContext, "fbad", "interstitial", "", Integer.toString(adDisplayCount), currentAction, "click", System.currentTimeMillis());
				Bundle params = new Bundle();
				params.putString("label", currentAction);
				eventLogger.a("FB_Interstitial_Click", params);
				Bundle firebaseParams = new Bundle();
				firebaseParams.putString("content_type", "Click");
				firebaseLogger.a("FB_Interstitial_Click", firebaseParams);
			}

			@Override
			public void c(com.facebook.ads.b_2 ad) {
				StatsReporter.sendEvent(appContext, "fbad", "interstitial", "", Integer.toString(adDisplayCount), currentAction, "impression", System.currentTimeMillis());
				Bundle params = new Bundle();
				params.putString("label", currentAction);
				eventLogger.a("FB_Interstitial_Show", params);
				Bundle firebaseParams = new Bundle();
				firebaseParams.putString("content_type", "Show");
				firebaseLogger.a("FB_Interstitial_Show", firebaseParams);
			}

			// Deferred action: counts the display, calls interstitialAd.a() again as at setup,
			// then dispatches on currentAction; a name not listed here does nothing.
			@Override
			public void d(com.facebook.ads.b_2 ad) {
				adDisplayCount++;
				interstitialAd.a();
				if (currentAction.equals("set_live_wallpaper"))
				{
					setLiveWallpaper("movie.mp4");
				}
				else if (currentAction.equals("get_keyboard"))
				{
					openKeyboardStore();
				}
				else if (currentAction.equals("more_wallpapers"))
				{
					openMoreWallpapers();
				}
				else if (currentAction.equals("love_this_theme"))
				{
					showRateDialog();
				}
				else if (currentAction.equals("premium_wallpaper"))
				{
					openPremiumPage();
				}
			}
		});
		interstitialAd.a();
	}

	/**
	 * Builds the native ad from the ads_nativead string. Only callback a(ad) acts: it passes
	 * nativeAd to n.a with HEIGHT_120 and appends the returned view to the nativeAdView layout.
	 * The two other callbacks are empty.
	 */
	private void loadNativeAd() {
		nativeAd = new m(this, getString(R.string.ads_nativead));
		nativeAd.a(new e() {
			@Override
			public void a(com.facebook.ads.b_2 ad) {
				View adView = n.a(appContext, nativeAd, n.a_2.HEIGHT_120);
				LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdView);
				nativeAdContainer.addView(adView);
			}

			@Override
			public void a(com.facebook.ads.b_2 ad, com.facebook.ads.d adError) {
			}

			@Override
			public void b(com.facebook.ads.b_2 ad) {
			}
		});
		nativeAd.b();
	}
	
	/**
	 * Starts the loader_wave frame animation, then reveals the buttons. When online, a background
	 * thread sleeps one second per step until loadingCounter reaches 7, then posts the reveal to
	 * handler. The handler was created with the activity, so the block runs on that thread, where
	 * views may change. When offline, the buttons appear at once, with no native ad, and the +1
	 * button is left as the layout sets it.
	 */
	public void startLoading()
	{
		ImageView img = (ImageView)findViewById(R.id.waveLoading);
		img.setBackgroundResource(R.drawable.loader_wave);
	    AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
	    frameAnimation.start();

		if (StatsReporter.isNetworkAvailable(appContext))
		{
			// If we have internet, wait a few seconds before showing the buttons
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
					// Wait lengths: the default start of 2 gives 5 one-second steps, about 5 s;
					// adEnabled 0 starts at 7, so there is no wait; skipAds 1 starts at 0, about 7
					// s, and is checked last, so it wins even when adEnabled is 0.
					loadingCounter = 2;
					if (adEnabled == 0) {
						loadingCounter = 7;
					}
					if (skipAds == 1) {
						loadingCounter = 0;
					}
					while (loadingCounter < 7) {
						loadingCounter++;
						SystemClock.sleep(1000);
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							// skipAds is honoured only when adEnabled is 1; the native ad is then
							// loaded whether or not interstitialAd.d() was called.
							if (adEnabled == 1) {
								if (skipAds == 1) {
									if (interstitialAd.c()) {
										interstitialAd.d();
									}
								}
								loadNativeAd();
							}
							hideLoadingScreen();
							setupButtons();
							plusOneButton.setVisibility(View.VISIBLE);
						}
					});

			    }
			});
			thread.start();
		}
		else
		{
			hideLoadingScreen();
			setupButtons();
		}

		
		
	}

	/**
	 * Feeds category, action and label into the builder chain in that order and passes the built
	 * result to tracker.a; it must run after onCreate sets tracker.
	 */
	public void sendAnalyticsEvent(String category, String action, String label) {
		tracker.a(new com.google.android.gms.analytics.e.a_2()
				.a(category)
				.b(action)
				.c(label)
				.a());
	}

    /**
     * True when the package manager finds the name; on success it also stores that package's
     * versionCode in installedVersionCode, which is left untouched when the package is missing.
     */
    public boolean isPackageInstalled(String packagename) { 
    	boolean packageExists = true;
		PackageManager pm = getPackageManager();
		try {

			PackageInfo pkgInfo = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES );
			installedVersionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			packageExists = false;
		}
    	return packageExists;
    }
    
	public void openKeyboardStore()
	{
		// Example: with paired_keyboard "x.y", the URL ends in
		// x.y&referrer=utm_source%3D<appPackage>%26utm_medium%3Dgetkeyboard, percent-encoded as in
		// openPremiumPage.
		String url = ApiUrls.marketUrlPrefix+getString(R.string.paired_keyboard)+"&referrer=utm_source%3D"+appPackage+"%26utm_medium%3Dgetkeyboard";
		openUrl(url);
	}

	public void openUrl(String url)
	{
		// Hands the URI to whichever activity handles ACTION_VIEW for it; market: URIs go to the
		// store app.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	public void openMoreWallpapers()
	{
		String link = "market://search?q=pub:"+publisherName.replace(" ", "+");
		openUrl(link);
	}


	
	public void prepareAd() {
		if (adEnabled == 1) {
		}
	}
	
	/**
	 * Called from startLoading, after interstitialAd is set in onCreate. The keyboard button
	 * appears only when paired_keyboard is non-empty and that package is not installed. The
	 * more-wallpapers and love buttons are hidden with GONE, although their listeners are still
	 * attached.
	 */
	public void setupButtons() {
		Button setLiveWallpaperButton = (Button) findViewById(R.id.set_live_wallpaper);
		Button premiumWallpaperButton = (Button) findViewById(R.id.premium_wallpaper);
		Button getKeyboardButton = (Button) findViewById(R.id.get_keyboard);
		Button loveButton = (Button) findViewById(R.id.rate_wallpaper);
		Button moreWallpapersButton = (Button) findViewById(R.id.more_wallpapers);
		
		setLiveWallpaperButton.setVisibility(View.VISIBLE);
		if (!getString(R.string.paired_keyboard).equals("") && !isPackageInstalled(getString(R.string.paired_keyboard)))
		{
			getKeyboardButton.setVisibility(View.VISIBLE);
		}

		moreWallpapersButton.setVisibility(View.GONE);
		loveButton.setVisibility(View.GONE);
		premiumWallpaperButton.setVisibility(View.VISIBLE);
		
		// Online, the interstitial comes first: if interstitialAd.c() is true, interstitialAd.d()
		// is called and callback d sets the wallpaper later; otherwise it is set now. Offline, it
		// is set directly and offlineMode is marked.
		setLiveWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = "set_live_wallpaper";
				sendAnalyticsEvent("button_click", currentAction, appShortName);
				Bundle params = new Bundle();
				params.putString("label", currentAction);
				eventLogger.a("buttonClick", params);

				if (StatsReporter.isNetworkAvailable(appContext)) {

					if (adChecked == 0) {
						prepareAd();
						adChecked = 1;
					}

					if (interstitialAd.c())
					{
						interstitialAd.d();
					}
					else
					{
						setLiveWallpaper("movie.mp4");
					}
				}
				else
				{
					offlineMode = 1;
					setLiveWallpaper("movie.mp4");
				}
				clickCount++;
			}
		});
		
		// Same flow as the set-wallpaper button, ending in openKeyboardStore.
		getKeyboardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = "get_keyboard";
				sendAnalyticsEvent("button_click", currentAction, appShortName);
				Bundle params = new Bundle();
				params.putString("label", currentAction);
				eventLogger.a("buttonClick", params);
				
				if (StatsReporter.isNetworkAvailable(appContext)) {

					if (adChecked == 0) {
						prepareAd();
						adChecked = 1;
					}

					if (interstitialAd.c()) {
						interstitialAd.d();
					}
					else
					{
						openKeyboardStore();
					}
				}
				else
				{
					offlineMode = 1;
					openKeyboardStore();
				}
				clickCount++;

			}
		});
		
		// Unlike the two buttons above, offline it proceeds only when internetAllowed is 1;
		// otherwise it shows the needInternetText alert.
		moreWallpapersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = "more_wallpapers";
				sendAnalyticsEvent("button_click", currentAction, appShortName);
				Bundle params = new Bundle();
				params.putString("label", currentAction);
				eventLogger.a("buttonClick", params);

				if (StatsReporter.isNetworkAvailable(appContext)) {
					if (adChecked == 0) {
						prepareAd();
						adChecked = 1;
					}

					if (interstitialAd.c()) {
						interstitialAd.d();
					}
					else
					{
						openMoreWallpapers();
					}
				}
				else
				{
					if (internetAllowed == 1) {
						offlineMode = 1;
						openMoreWallpapers();
					}
					else
					{
						showAlert("no_title", needInternetText, okText);
					}
					
				}
			}
		});
		
		// Needs a connection and never goes through the interstitial: online, it logs the tap and
		// opens the rating dialog directly; clickCount rises even offline.
		loveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = "love_this_theme";
				if (!StatsReporter.isNetworkAvailable(appContext)) {
					showAlert("no_title", needInternetText, okText);
				}
				else
				{
					sendAnalyticsEvent("button_click", currentAction, appShortName);
					Bundle params = new Bundle();
					params.putString("label", currentAction);
					eventLogger.a("buttonClick", params);
	    			showRateDialog();
				}
				clickCount++;
			}
		});

		// Online, opens the premium page now or later through callback d. The analytics label is
		// premiumPackage with appPrefix and its dot removed, e.g. prefix "a.b" and package
		// "a.b.pro" give "pro".
		premiumWallpaperButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = "premium_wallpaper";
				if (!StatsReporter.isNetworkAvailable(appContext)) {
					showAlert("no_title", needInternetText, okText);
				}
				else
				{

					if (interstitialAd.c())
					{
						interstitialAd.d();
					}
					else
					{
						openPremiumPage();
					}
					sendAnalyticsEvent("button_click", currentAction, premiumPackage.replace(appPrefix+".", ""));
					Bundle params = new Bundle();
					params.putString("label", currentAction);
					eventLogger.a("buttonClick", params);
				}
				clickCount++;
			}
		});
		
	}
	
    public void hideLoadingScreen()
    {
		RelativeLayout loadingScreen = (RelativeLayout)findViewById(R.id.loadingScreen);
		loadingScreen.setVisibility(View.GONE);
    }
    
    /**
     * Posts the rating notification at most once: the "rating_notification" preference stays empty
     * until the first post sets it to "1". Tapping opens this app's store page through a
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing one with request 0. The fixed
     * id 12345 means a repeated notify would replace the notification, not add another.
     */
    public void showRatingNotification() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext); 
    	String notiShow = settings.getString("rating_notification", "");
    	if (notiShow.equals(""))
    	{
    		ae.d mBuilder =
			        new ae.d(this)
			        .a(R.drawable.icon)
					.a(true)
					.a(loveWallpaperText)
					.b(notiRateText);
    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=" + appPackage));
    		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		mBuilder.a(pIntent);

    		NotificationManager mNotificationManager =
    		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		int mNotificationId = 12345;
    		mNotificationManager.notify(mNotificationId, mBuilder.a());
    		settings.edit().putString("rating_notification", "1").apply();

			Bundle params = new Bundle();
			params.putString("action", "Show");
			eventLogger.a("rating_notification", params);
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chooser's request code 142314151 together with RESULT_OK shows the confirmation
		// toast; a cancelled chooser shows nothing.
		if (requestCode == 142314151) {
            if (resultCode == RESULT_OK) {
                 Toast.makeText(this, getString(R.string.message_wallpaper_set_ok), Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getApplicationContext().getPackageName().contentEquals("com.privolor.livewallpaper.landoflovelivewallpaper")) {
			c.a(this, new com.b.a.a_2());
		}

		setContentView(R.layout.main_release);

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Package names come from string resources; if the premium name equals this app's own
		// package, premiumPackageAlt replaces it so the premium button does not link back here.
		appPackage = getString(R.string.app_name_long);
		appName = getString(R.string.app_name);
		appPrefix = getString(R.string.app_prefix);
		// For example, prefix "com.privolor.livewallpaper" and package
		// "com.privolor.livewallpaper.landoflovelivewallpaper" give "landoflovelivewallpaper".
		appShortName = appPackage.replace(appPrefix+".", "");
		premiumPackage = getString(R.string.app_name_premium);
		premiumPackageAlt = getString(R.string.app_name_premium2);
		if (premiumPackage.equals(appPackage)) {
			premiumPackage = premiumPackageAlt;
		}

		publisherName = getString(R.string.publisher);
		okText = getString(R.string.text_ok);
		yesText = getString(R.string.text_yes);
		noText = getString(R.string.text_no);
		warningText = getString(R.string.text_warning);
		dialogTitle = getString(R.string.dialogtitle);
		dialogContent = getString(R.string.dialogcontent);
		checkingGoText = getString(R.string.checking_go_activated);
		needGoActivatedText = getString(R.string.you_need_go_activated);
		dialogOkText = getString(R.string.dialogok);
		needInternetText = getString(R.string.you_need_internet);
		loveWallpaperText = getString(R.string.love_this_wallpaper);
		notiRateText = getString(R.string.noti_rate_second_half);
		pointSelectionTip = getString(R.string.point_selection_tip);
		progressBar = (ProgressBar)findViewById(R.id.progressBar2);

		rateAppTitle = getString(R.string.rateapp);
		rateAppMessage = getString(R.string.ifyoulike);
		yesOfCourseText = getString(R.string.yesofcourse);
		noThanksText = getString(R.string.nothanks);
		laterText = getString(R.string.later);
		setWallpaperText = getString(R.string.set_wallpaper);
		checkingWaveText = getString(R.string.checking_wave);
		dialogBody = getString(R.string.dialogcontent);
		downloadText = getString(R.string.text_download_2015);
		// Assigned before the ad and analytics setup below and before startLoading, all of which
		// use it.
		appContext = this.getApplicationContext();

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = Integer.toString(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		//Start rating timer (10 minutes)
		ratingTimer.schedule(ratingTask, 600000L);

		// eventLogger and firebaseLogger are assigned right after loadInterstitialAd; its
		// callbacks use them, which works because no button that can trigger the ad exists until
		// startLoading runs.
		com.facebook.h.a(appContext);
		loadInterstitialAd();
		f.a(appContext);
		eventLogger = f.c(appContext);
		firebaseLogger = com.google.firebase.a.a_2.a(this);

		// Tracker named by the GAnalytics resource; sendAnalyticsEvent depends on it.
		tracker = com.google.android.gms.analytics.d.a(this).a(getString(R.string.GAnalytics));
		tracker.a(true);
		tracker.c(true);
		tracker.b(true);

		// Takes the last path segment of the returned URI and percent-encodes it as UTF-8, keeping
		// it raw if encoding throws. It then records "fb" as the referrer source and reports the
		// segment. Null details, or a URI with no path segment, are ignored.
		com.facebook.b.a_2.a(this, new com.facebook.b.a_2.a_3() {
			@Override
			public void a(com.facebook.b.a_2 referrerDetails) {
				if (referrerDetails != null)
				{
					encodedReferrer = referrerDetails.a().getLastPathSegment();
					if (encodedReferrer != null)
					{
						try {
							encodedReferrer = URLEncoder.encode(encodedReferrer, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
						settings.edit().putString("referrer", "fb").apply();
						StatsReporter.sendEvent(appContext, "referrer", "", "", "", "fb_ad", encodedReferrer, System.currentTimeMillis());
					}
				}
			}
		});

		ConfigManager configManager = ConfigManager.getInstance();
		configManager.loadConfig(this, new ResultCallback<AppConfig>() {

			@Override
			public void onResult(AppConfig result) {
				// Only logs the result; checkPremium reads AppConfig from preferences separately
				// when the premium page opens.
				Log.d("Main", "onAvailableRequest " + result);
				//Here we check if we in loading state.
				View loadingScreen = findViewById(R.id.loadingScreen);
				if (loadingScreen.getVisibility() == View.VISIBLE) {
					return;
				}

			}
		});

		// Called last because the delayed reveal uses interstitialAd, plusOneButton and the
		// loggers set above.
		startLoading();

	}

	@Override
	protected void onDestroy () {
		if (interstitialAd != null) {
			interstitialAd.b();
		}
		// The rating timer's thread holds this activity, so it ends with it.
		ratingTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause () {
		super.onPause();
		// Pairs with the f.a(this) call in onResume.
		f.b(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		f.a(this);
		
		// StatsReporter.checkSession runs on every resume, but only with a connection.
		if (StatsReporter.isNetworkAvailable(appContext))
		{
			StatsReporter.checkSession(this);
		}
		// Refresh the state of the +1 button each time the activity receives focus.
		plusOneButton.a("https://market.android.com/details?id=" + appPackage, 2000);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
}
