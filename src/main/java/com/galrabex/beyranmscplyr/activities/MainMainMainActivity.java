/*
 * Runs the main screen of a music downloader: a three-tab pager for search, downloaded and
 * downloading lists, a toolbar menu, and a chain of ad fallbacks. onCreate asks for storage and
 * overlay permissions and starts the network and remote ban checks. It then creates the AdMob
 * interstitial, sets up the tabs and starts the banners. Interstitials try Facebook first, then
 * AdMob, then StartApp, and banners follow the same order. Ad pacing state sits in static
 * AppConfig fields shared across calls, while a custom ad and the ban status come from Firebase
 * and are cached in shared preferences. Download events arrive over EventBus only between onStart
 * and onStop and drive a fly-to-tab animation and the downloading tab's count.
 */
package com.galrabex.beyranmscplyr.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.DownloadStatus;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadedListFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadingListFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicSearchFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MyApplication;
import com.galrabex.beyranmscplyr.others.AppUtils;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.DateUtils;
import com.galrabex.beyranmscplyr.others.DownloadEvent;
import com.galrabex.beyranmscplyr.others.FileDownloadService;
import com.galrabex.beyranmscplyr.others.MusicPlayerService;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainMainMainActivity extends BaseActivity {

    /**
     * Class name used both as the log tag in onMessageEvent and as the screen name reported in
     * onResume.
     */
    public final String logTag = MainMainMainActivity.class.getName();

    /**
     * Created by loadAdMobInterstitial from onCreate and only loaded later by
     * requestAdMobInterstitial, so creation has to happen first, under the same AdMob and ads
     * flags.
     */
    private InterstitialAd adMobInterstitial;

    /**
     * Replaced with a new instance each time showFacebookInterstitial runs; its listener shows the
     * ad as soon as it loads.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    /**
     * Facebook banner view that loadFacebookBanner adds into bannerAdViewContainer.
     */
    private com.facebook.ads.AdView facebookBanner;

    /**
     * AdMob banner, used only when the Facebook banner fails and AdMob is enabled; loadAdMobBanner
     * makes it visible.
     */
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Pager holding the three list fragments; setupViewPager fixes the page order.
     */
    @BindView(R.id.viewpager)
    ViewPager viewPager;


    @BindView(R.id.tabs)
    public TabLayout tabs;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Container that receives the Facebook banner view at runtime.
     */
    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;


    /**
     * Loading overlay shown while an interstitial is being fetched; hidden when an ad loads or
     * fails, or when its close button is tapped.
     */
    @BindView(R.id.relativeLayoutContainerAdvertisementLoading)
    RelativeLayout relativeLayoutContainerAdvertisementLoading;

    @BindView(R.id.imageButtonCloseAdvertisementLoading)
    ImageButton imageButtonCloseAdvertisementLoading;


    @BindView(R.id.imageButtonCloseAdvertisement)
    ImageButton imageButtonCloseAdvertisement;
    @BindView(R.id.imageViewCustomAdvertisement)
    ImageView imageViewCustomAdvertisement;

    /**
     * Container for the remotely configured custom ad; CustomAdTask.showCustomAd makes it visible
     * and its close button hides it.
     */
    @BindView(R.id.relativeLayoutContainerCustomAdvertisement)
    RelativeLayout relativeLayoutContainerCustomAdvertisement;

    /**
     * Query listener built in onCreate; onQueryTextChange toasts the typed text, and neither
     * method consumes the event.
     */
    SearchView.OnQueryTextListener searchListener;

    /**
     * Default shared preferences, set in onCreate before CustomAdTask runs; the task reads the
     * custom ad's last show time from them.
     */
    private SharedPreferences preferences;

    /**
     * Icon that flies from the tapped position to the downloading tab when a download starts, and
     * is hidden when its animation ends.
     */
    @BindView(R.id.imageButtonDownloadForAnimation)
    ImageButton imageButtonDownloadForAnimation;
    /**
     * StartApp interstitial and banner, the last fallback for both ad kinds; onCreate hides the
     * banner until a fallback shows it.
     */
    StartAppAd startAppAd;
    Banner startAppBanner;

    /**
     * Toast cancelled at the start of onMessageEvent when it is set.
     */
    Toast currentToast;

    /**
     * Order matters here: views are bound before any listener or ad touches them, and the AdMob
     * interstitial is created before any Facebook failure can ask it to load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Initialization
        requestStoragePermission();
        // The overlay dialog appears only when the permission is missing, and it does not block,
        // so hasOverlayPermission below still sees the state from before the user answers.
        showOverlayPermissionDialog();
        checkInternetConnection();
        // Runs BannedStatusTask, which may finish this activity and open BanndErrrActvty.
        checkBannedStatus();
        maybeLoadAdMobInterstitial();




        //StartApp
        startAppAd = new StartAppAd(this);
        startAppBanner = findViewById(R.id.startAppBanner);
        // Kept hidden until both the Facebook and AdMob banners have been skipped or have failed.
        startAppBanner.hideBanner();

        //Show interstitial ad before loading custom ad.
        if (hasOverlayPermission()) {
            //Show interstitial ad before loading custom ad.
            showInterstitialAd(false);
            //Show custom ad if available
            try{
                // CustomAdTask's own result is always null; the ad is shown from its Firebase
                // callback.
                new CustomAdTask().execute();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }




        //Initialize view pager
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        // Builds one tab per adapter page, taking the titles from TabsAdapter.getPageTitle.
        tabs.setupWithViewPager(viewPager);


        //set tab selected listener.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab switch asks for a throttled interstitial half a second later;
                // showInterstitialAd(true) decides whether it actually appears.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd(true);
                    }
                },500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        //Set search listener
        searchListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Shows each text change as a long toast; returning false in both methods leaves
                // default handling to the SearchView.
                Toast.makeText(getApplicationContext(), newText, Toast.LENGTH_LONG).show();
                return false;
            }
        };


        //Load banner ads.
        loadBannerAds();

    }




    /**
     * Request code 102 must match the case handled in onRequestPermissionsResult.
     */
    public void requestStoragePermission() {

        //Check storage write permission
        if (!AppUtils.hasStoragePermission(this)) {
            //Request storage write permission
            AppUtils.requestStoragePermission(this, 102);
        }

    }


    /**
     * Only request code 102 is handled. On a grant it imports files from the download folder into
     * the database and posts a files_imported DownloadEvent so subscribers can refresh. A denial,
     * or an empty result array as on cancel, only shows a toast. Import errors are caught and
     * printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean storagePermissionGranted = false;
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermissionGranted = true;
                } else {
                    storagePermissionGranted = false;
                }
                if (!storagePermissionGranted) {
                    Toast.makeText(this, R.string.text_write_storage_permissions_not_granted, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                        FileDataSource dataSource = new FileDataSource();
                        dataSource.importFiles(db, AppConfig.getDownloadFolder());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadEvent(null, "files_imported"));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                break;
            }

        }



    }


    /**
     * Below Android M the permission is granted at install, so this returns true; from M on it
     * asks Settings.canDrawOverlays.
     */
    public boolean hasOverlayPermission() {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGranted = Settings.canDrawOverlays(this);
        }
        return permissionGranted;
    }



    /**
     * Non-cancelable dialog. Continue opens the system overlay settings page for this package with
     * request code 1, which onActivityResult reads back. Cancel only shows a toast.
     */
    public void showOverlayPermissionDialog() {
        if (!hasOverlayPermission()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                        Toast.makeText(MainMainMainActivity.this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            new AlertDialog.Builder(this).setTitle(getString(R.string.text_permissions))
                    .setMessage(getString(R.string.text_draw_over_permissions_message))
                    .setPositiveButton(getString(R.string.word_continue), listener).setNegativeButton(getString(R.string.word_cancel), listener)
                    .setCancelable(false).show();
        }

    }


    /**
     * Handles the return from the overlay settings page (request code 1) and toasts if the
     * permission is still missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



    /**
     * Returns true when AppUtils reports a network; otherwise it shows an OK-only dialog and
     * returns false. onCreate ignores the result, so startup goes on either way.
     */
    private boolean checkInternetConnection() {
        boolean result = false;
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            result = true;
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.AppDialogTheme));
            dialogBuilder.setMessage(getString(R.string.text_internet_connection_is_required))
                    .setPositiveButton(getString(R.string.word_ok), null).show();
        }
        return result;
    }




    /**
     * Creates the AdMob interstitial only when ads are enabled; loadAdMobInterstitial also needs
     * adMobEnabled.
     */
    private void maybeLoadAdMobInterstitial(){
        if (AppConfig.adsEnabled) {
            loadAdMobInterstitial();
        }
    }




    /**
     * With checkDateAndCount false, as in the first call from onCreate, every enabled request
     * shows an ad. With true, the ad needs either the time gap or enough clicks since the last ad,
     * and always at least minRequestsBetweenAds requests since the last shown one. A request that
     * passes raises the loading overlay and, after interstitialDelay ms, starts the Facebook load
     * and records the show time and request count.
     */
    public void showInterstitialAd(boolean checkDateAndCount) {
        if (AppConfig.adsEnabled) {
            // Counts every request, shown or not, so the gap in requests can be measured.
            AppConfig.interstitialRequestCount++;
            if (AppConfig.adsEnabled) {
                boolean showAd = true;
                if (checkDateAndCount) {
                    Date currentDate = new Date();
                    // Seconds since the last interstitial; AppConfig.lastInterstitialShowDate must
                    // be non-null here.
                    long lastShowTimeDiff = (currentDate.getTime() - AppConfig.lastInterstitialShowDate.getTime()) / 1000;
                    int minDelay = 90;
                    // The required gap is 90 seconds plus DateUtils.randomInt(90). Example: if
                    // that returns 30, the gap is 120 s, so an ad last shown 100 s ago is held
                    // back and one shown 150 s ago passes.
                    int randomExtraDelay = DateUtils.randomInt(90);
                    minDelay += randomExtraDelay;
                    if (lastShowTimeDiff > minDelay) {
                        showAd = true;
                    } else {
                        showAd = false;
                    }

                    // Enough clicks since the last ad override the time rule. Example: with
                    // clicksBetweenAds at 5, a click difference of 5 or more sets showAd again.
                    int clickDiff = AppConfig.clickCount - AppConfig.lastAdClickCount;
                    if (clickDiff >= AppConfig.clicksBetweenAds) {
                        showAd = true;
                    }
                    // Checked last, so a short request gap vetoes both rules above. Example: with
                    // minRequestsBetweenAds at 3 and two requests since the last shown ad, nothing
                    // is shown.
                    if ((AppConfig.interstitialRequestCount - AppConfig.lastAdRequestCount) < AppConfig.minRequestsBetweenAds) {
                        showAd = false;
                    }

                }


                if (showAd) {
                    // Resets the click baseline as soon as the ad is chosen, before it has loaded.
                    AppConfig.lastAdClickCount = AppConfig.clickCount;
                    if (AppConfig.facebookInterstitialCount >= AppConfig.maxFacebookInterstitialCount) {
                    }


                    // The overlay stays up until the Facebook listener, the AdMob listener or its
                    // close button hides it.
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFacebookInterstitial();
                            // Recorded when loading starts; the load listeners record the same
                            // values again when an ad actually shows.
                            AppConfig.lastInterstitialShowDate = new Date();
                            AppConfig.lastAdRequestCount = AppConfig.interstitialRequestCount;
                        }
                    }, AppConfig.interstitialDelay);

                }
            }
        }

    }


    //Load facebook ad starts
    private void loadFacebookInterstitial() {
        // Builds a fresh Facebook interstitial with its listener but does not load it;
        // showFacebookInterstitial calls loadAd right after.
        if (AppConfig.adsEnabled) {
            com.facebook.ads.AdSettings.addTestDevice(AppConfig.testDeviceId);
            facebookInterstitial = new com.facebook.ads.InterstitialAd(MainMainMainActivity.this, getString(R.string.facebook_interstitial));
            facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Shows the ad at once on load and records the time, clicks and request count,
                    // the same baseline that showInterstitialAd's throttle measures from.
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                    facebookInterstitial.show();
                    AppConfig.lastInterstitialShowDate = new Date();
                    AppConfig.lastAdClickCount = AppConfig.clickCount;
                    AppConfig.lastAdRequestCount = AppConfig.interstitialRequestCount;
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    super.onError(ad, adError);
                    //try AdMob
                    if (AppConfig.adMobEnabled) {
                        requestAdMobInterstitial();
                    } else {
                        //Try StartApp
                        startAppAd.showAd();
                    }

                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    super.onAdClicked(ad);
                    // Only clicks on the Facebook interstitial raise facebookInterstitialCount.
                    AppConfig.facebookInterstitialCount++;
                }
            });
        }
    }


    /**
     * loadFacebookInterstitial must run first so that facebookInterstitial is non-null and has its
     * listener when loadAd starts.
     */
    private void showFacebookInterstitial() {
        if (AppConfig.adsEnabled) {
            loadFacebookInterstitial();
            facebookInterstitial.loadAd();
        }
    }

    //Load facebook ad ends


    //Load admob interstitial starts
    private void loadAdMobInterstitial() {
        // Sets up the AdMob interstitial and its listener without requesting an ad;
        // requestAdMobInterstitial does the loading.
        if (AppConfig.adMobEnabled && AppConfig.adsEnabled) {
            adMobInterstitial = new InterstitialAd(this);
            adMobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_default));
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Counts AdMob interstitials each time one opens.
                    AppConfig.adMobInterstitialCount++;
                }

                @Override
                public void onAdLoaded() {
                    // Shows as soon as it loads, as the Facebook path does, and stores the same
                    // throttle baseline.
                    adMobInterstitial.show();

                    //hide loading progress.
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                    AppConfig.lastInterstitialShowDate = new Date();
                    AppConfig.lastAdClickCount = AppConfig.clickCount;
                    AppConfig.lastAdRequestCount = AppConfig.interstitialRequestCount;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                    // StartApp is the last interstitial fallback, reached after both Facebook and
                    // AdMob fail.
                    startAppAd.showAd();
                }
            });
        }
    }

    /**
     * Called only from the Facebook error handler. It relies on adMobInterstitial having been
     * created in onCreate under the same flags. The request registers two test devices.
     */
    private void requestAdMobInterstitial() {
        if (AppConfig.adMobEnabled && AppConfig.adsEnabled) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(AppConfig.testDeviceId)
                    .build();
            adMobInterstitial.loadAd(adRequest);
        }
    }



    /**
     * Banners start with Facebook; AdMob and StartApp are reached only through its error handler.
     */
    private void loadBannerAds() {
        if (AppConfig.adsEnabled) {

            loadFacebookBanner();
        }

    }

    private void loadFacebookBanner() {
        if (AppConfig.adsEnabled) {
            com.facebook.ads.AdSettings.addTestDevice(AppConfig.testDeviceId);
            facebookBanner = new com.facebook.ads.AdView(MainMainMainActivity.this, getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // The banner is added to the container before it loads, so a successful load needs no
            // further view work.
            bannerAdViewContainer.addView(facebookBanner);
            facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // When the Facebook banner fails, the AdMob banner is used if enabled,
                    // otherwise the StartApp banner that onCreate hid.
                    if (AppConfig.adMobEnabled) {
                        loadAdMobBanner();
                    } else {
                        startAppBanner.showBanner();
                    }

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }
            });

            facebookBanner.loadAd();

        }
    }


    private void loadAdMobBanner() {
        if (AppConfig.adMobEnabled && AppConfig.adsEnabled) {
            // The AdMob view is made visible before loading, and a failed load falls back to the
            // StartApp banner.
            if (adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
            }

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    startAppBanner.showBanner();
                }
            });


            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(AppConfig.testDeviceId)
                    .build();


            adView.loadAd(adRequest);
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main and returns true so the menu is shown.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menu.findItem(R.id.actionSearch);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids fall through to the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.actionSettings:
                Intent settingIntent = new Intent(this, AppPreferenceActivity.class);
                startActivity(settingIntent);
                break;

            case R.id.actionRateApp:
                rateApp();
                break;

            case R.id.actionShareApp:
                shareApp();
                break;

            case R.id.actionOurApps:
                // Opens a generic layout screen, passing the layout id and the title to show as
                // extras.
                Intent openOurApps = new Intent(this, BasicLayoutsActivty.class);
                openOurApps.putExtra("layout", R.layout.fragment_our_apps);
                openOurApps.putExtra("activity_title", getString(R.string.text_our_apps));
                startActivity(openOurApps);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }


        return result;
    }






    /**
     * Tab positions come from the order of the add calls: 0 is search, 1 is downloaded, 2 is
     * downloading. updateDownloadingTabTitle and the download animation both assume the
     * downloading tab is at index 2 and is the third of three.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        MusicSearchFragment fragmentSearch = new MusicSearchFragment();
        MusicDownloadingListFragment fragmentDownloading = new MusicDownloadingListFragment();
        MusicDownloadedListFragment fragmentDownloaded = new MusicDownloadedListFragment();

        adapter.addFragment(fragmentSearch, getString(R.string.tab_item_search));
        adapter.addFragment(fragmentDownloaded, getString(R.string.tab_item_downloaded));
        adapter.addFragment(fragmentDownloading, getString(R.string.tab_item_downloading));
        viewPager.setAdapter(adapter);
    }


    /**
     * Delivered on the main thread while registered between onStart and onStop. event.action must
     * be non-null. start animates and refreshes the tab count, end toasts the result and
     * refreshes, and progress does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) throws InterruptedException {
        if (currentToast != null) {
            currentToast.cancel();
        }
        String toastText = "";
        if (event.action.equals("start")) {
            tabs.getTabAt(2);
            int[] xy = new int[2];
            // Window position of the tab strip, used as the animation's vertical target.
            tabs.getLocationInWindow(xy);


            imageButtonDownloadForAnimation.setVisibility(View.VISIBLE);
            // The icon starts at the screen position carried in the event.
            imageButtonDownloadForAnimation.setX(event.position[0]);
            imageButtonDownloadForAnimation.setY(event.position[1]);
            imageButtonDownloadForAnimation.setAlpha(1F);
            // Flies to 50 px past the start of the third tab and 20 px above the tab strip, fading
            // out over 1.5 s. Example: a 1080 px wide strip gives x = 360 * 2 + 50 = 770.
            imageButtonDownloadForAnimation.animate().x((tabs.getWidth() / 3) * 2 + 50).y(xy[1] - 20)
                    .setInterpolator(new BounceInterpolator())
                    .alpha(0F)
                    .setDuration(1500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the faded icon until the next start event.
                    imageButtonDownloadForAnimation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();

            Handler handler = new Handler();
            // The count is read 500 ms after the start event instead of at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 500);


        } else if (event.action.equals("end")) {
            // Status is compared by numeric id; statuses other than downloaded or failed get no
            // toast.
            if (event.downloadItem.status == DownloadStatus.Status.DOWNLOADED.getStatusInfo().id) {
                Toast.makeText(getApplicationContext(), MyApplication.getAppContext().getString(R.string.text_music_downloaded_successfully) + " : " + event.downloadItem.title, Toast.LENGTH_SHORT).show();

            } else if (event.downloadItem.status == DownloadStatus.Status.DOWNLOAD_FAILED.getStatusInfo().id) {
                Toast.makeText(getApplicationContext(), MyApplication.getAppContext().getString(R.string.text_music_downloaded_failed) + " : " + event.downloadItem.title, Toast.LENGTH_SHORT).show();
            }

            Handler handler = new Handler();
            // Refreshes the count one second after the end event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 1000);
        } else if (event.action.equals("progress")) {

        }

        Log.i(logTag, toastText);
    }






    /**
     * FragmentPagerAdapter over two parallel lists. addFragment appends to both, so index i always
     * pairs a fragment with its title. Pages must be added before the adapter is set on the pager.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }



    /**
     * Sets the title of the downloading tab (index 2) and appends the active download count when
     * it is above zero. Example: 3 active downloads give the downloading label followed by (3);
     * zero gives the plain label.
     */
    private void updateDownloadingTabTitle() {
        TabLayout.Tab tabItem = tabs.getTabAt(2);
        String tabTitle = FileDownloadService.activeDownloads.size() > 0 ? getString(R.string.tab_item_downloading) + "(" + FileDownloadService.activeDownloads.size() + ")" : getString(R.string.tab_item_downloading);
        tabItem.setText(tabTitle);
    }



    /**
     * Starts the ban check off the main thread; any redirect happens later on the main thread.
     */
    private void checkBannedStatus() {
        new BannedStatusTask().execute();
    }



    public void shareApp() {
        String appPackage;
        // Uses the fixed fallback package string only when getPackageName returns null.
        if (getPackageName() != null) {
            appPackage = getPackageName();
        } else {
            appPackage = "com.example.fallbackapp";
        }
        // The shared text is the store listing URL for this package.
        final String appPackageUrl = "https://play.google.com/store/apps/details?id=" + appPackage;


        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, appPackageUrl);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.word_share)));
        // Passes a ShareApp event to MyApplication.trackEvent after the chooser opens.
        MyApplication.getInstance().trackEvent("ShareApp", "click",
                "ShareButton");

    }



    public void rateApp() {
        String appPackage;
        if (getPackageName() != null) {
            appPackage = getPackageName();
        } else {
            appPackage = "com.example.fallbackapp";
        }
        // Two targets: the market URI for an installed store app, and the https page as the
        // fallback.
        final Uri appPackageUri = Uri.parse("market://details?id=" + appPackage);
        final Uri appPackageUrlUri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.word_rate_app))
                .setMessage(getString(R.string.word_rate_app_dialog_message))
                .setPositiveButton(getString(R.string.word_rate_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, appPackageUri);

                        // NO_HISTORY keeps the store screen out of the back stack once it is left,
                        // and MULTIPLE_TASK lets it open as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            MainMainMainActivity.this.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // When no app handles market links, the store page opens in whatever
                            // handles https.
                            MainMainMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, appPackageUrlUri));
                        }
                        MyApplication.getInstance().trackEvent("RateApp", "click",
                                "RateNow");
                    }
                })
                .setNegativeButton(getString(R.string.word_remind_me_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().trackEvent("RateApp", "click",
                                "Remind Me Later");
                    }
                });
        builder.show();

    }



    //Custom AD task class
    private class CustomAdTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The Firebase callback fills adJson and adKey, and showCustomAd then reads them; adJson
         * stays null until then.
         */
        JSONObject adJson;
        Bitmap adBitmap = null;
        String adKey = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * doInBackground always ends in null, so onPostExecute passes null and shows nothing; the
         * ad is shown by showCustomAd(1) from the Firebase listener.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            return loadCustomAd(params);
        }

        @Override
        protected void onPostExecute(Integer o) {
            showCustomAd(o);
        }


        /**
         * Returns null in every case. It first checks a six hour cooldown, then registers a
         * one-shot Firebase listener on advertisement/musicplayer and returns without waiting for
         * it.
         */
        protected  Integer loadCustomAd(Void... params){
            if (AppConfig.isFirebaseEnabled) {
                boolean shouldShowAd = true;
                try{
                    // -1 means no custom ad has been shown yet, which always allows one.
                    long customAdLastShowLong = preferences.getLong("custom_advertisement_last_show_date", -1);

                    if(customAdLastShowLong>-1){
                        Date customAdLastShowDate  = new Date(customAdLastShowLong);
                        Date currentDate = new Date();
                        // Whole hours since the last show, rounded down, and more than 6 is
                        // needed. Example: 6 h 59 min gives 6, so no ad; 7 h gives 7, so one is
                        // fetched.
                        long timeDifference = (currentDate.getTime() - customAdLastShowDate.getTime()) / (60 * 60 * 1000);
                        if (timeDifference > 6) {
                            shouldShowAd = true;
                        }
                        else {
                            shouldShowAd = false;
                        }
                    }
                    if(!shouldShowAd){
                        return null;
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    return null;
                }

                com.google.firebase.database.FirebaseDatabase database = com.google.firebase.database.FirebaseDatabase.getInstance();

                com.google.firebase.database.DatabaseReference myRef = database.getReference();
                // Single-value listener: it reads the node once and is not called again on later
                // changes.
                myRef.child("advertisement").child("musicplayer").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        try {

                            // Order of the last shown ad; with no stored order, the default of -1
                            // lets any order of 0 or more qualify.
                            JSONObject lastShowedCustomAdJson = AppUtils.getJsonFromPreferences(MainMainMainActivity.this.getApplicationContext(), "last_showed_custom_advertisement");
                            Integer lastShowedCustomAdOrder = lastShowedCustomAdJson.optInt("order",-1);

                            // Each child whose order check passes overwrites adKey and adJson, so
                            // the last qualifying one is kept.
                            for (com.google.firebase.database.DataSnapshot childSnapShot : dataSnapshot.getChildren()) {
                                String key = childSnapShot.getKey();
                                Object obj = dataSnapshot.getValue();
                                JSONObject data = new JSONObject((Map) obj);
                                if(data.optInt("order", 0)>lastShowedCustomAdOrder) {
                                    adKey = key;
                                    adJson = data.getJSONObject(key);
                                }
                            }

                            // When no entry qualifies, falls back to the first child's value. If
                            // the node has no children, next() throws, and the catch below only
                            // prints it.
                            if(adJson == null){
                                com.google.firebase.database.DataSnapshot snapshot = dataSnapshot.getChildren().iterator().next();
                                Object object = snapshot.getValue();
                                adJson = new JSONObject((Map) object);
                            }

                            // 1 is any non-null value that lets showCustomAd proceed.
                            showCustomAd(1);

                            //Store the last showed ad time.
                            SharedPreferences.Editor prefsEditor = AppUtils.getPreferencesEditor(MainMainMainActivity.this.getApplicationContext());
                            // Records the show time and the chosen ad, which feed both the six
                            // hour cooldown and the next order comparison.
                            prefsEditor.putLong("custom_advertisement_last_show_date",new Date().getTime());
                            prefsEditor.putString("last_showed_custom_advertisement", adJson.toString());
                            prefsEditor.commit();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                });



            }

            return null;
        }


        /**
         * Needs a non-null result, a non-empty img_url, and an adKey not yet in
         * AppConfig.shownCustomAdKeys, so each key is shown once while that list holds it. Glide
         * loads the image into the view. A tap opens app_package_name in the store, else opens
         * url, else does nothing.
         */
        protected void showCustomAd(Integer results){
            if(results !=null) {
                String imageUrl = adJson.optString("img_url", null);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    if(AppConfig.shownCustomAdKeys.indexOf(adKey) > -1){
                        return;
                    }

                    Glide.with(MainMainMainActivity.this.getApplicationContext())
                            .load(imageUrl)
                            .into(imageViewCustomAdvertisement);

                    imageViewCustomAdvertisement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!adJson.optString("app_package_name", "").isEmpty()) {
                                AppUtils.openAppInStore(getApplicationContext(), adJson.optString("app_package_name", ""));
                            } else if (!adJson.optString("url", "").isEmpty()) {
                                AppUtils.openUrl(getApplicationContext(), adJson.optString("url", ""));
                            }
                        }
                    });

                    relativeLayoutContainerCustomAdvertisement.setVisibility(View.VISIBLE);
                    // Remembers the key so later calls skip this ad.
                    AppConfig.shownCustomAdKeys.add(adKey);
                }
            }
        }

    }



    @OnClick
    public void onClickImageButtonCloseAdvertisement(){
        relativeLayoutContainerCustomAdvertisement.setVisibility(View.GONE);
    }

    /**
     * Lets the user dismiss the loading overlay; nothing here cancels the interstitial load
     * itself.
     */
    @OnClick
    public void onClickImageButtonCloseAdvertisementLoading(){
        relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
    }



    //Banned status task class
    private class BannedStatusTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Defaults mean not banned; they are overwritten from the cached JSON or from Firebase.
         */
        String bannedStatus = "no";
        String bannedDate = "";
        String newAppPackageName = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return checkBannedStatusData(params);
        }

        /**
         * doInBackground always returns null, so this call never redirects; redirects come from
         * the main-thread post or the Firebase callback.
         */
        @Override
        protected void onPostExecute(Integer o) {
            redirectIfBanned(o);
        }


        /**
         * Decides where the ban data comes from. Within 24 hours of the last Firebase check it
         * uses the cached banned_status_data. Past that, it requests the app's store page: a
         * successful response also means using the cache, while an error status or an exception
         * leads to a fresh Firebase read. Every path returns null.
         */
        protected  Integer checkBannedStatusData(Void... params){
            if (AppConfig.isFirebaseEnabled) {
                try {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        boolean shouldCheckFromFirebase = true;
                        Date currentDate = new Date();
                        try {
                            // 0 means never checked, which forces the store page request.
                            long lastCheckDateLong = prefs.getLong("banned_status_last_check_date", 0);
                            if (lastCheckDateLong > 0) {
                                Date lastCheckDate = new Date(lastCheckDateLong);
                                // Example: a last check 30 hours ago gives 30, which is at least
                                // 24, so the store page is requested; 5 hours gives 5, and the
                                // cache is used.
                                long timeDiffHours = DateUtils.diffInUnits(currentDate, lastCheckDate, TimeUnit.HOURS);
                                if (timeDiffHours >= 24) {
                                    shouldCheckFromFirebase = true;
                                } else {
                                    shouldCheckFromFirebase = false;
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }




                        if (shouldCheckFromFirebase) {
                            try {
                                // Synchronous request on this background thread, with 30 s connect
                                // and read timeouts.
                                OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(30, TimeUnit.SECONDS)
                                        .readTimeout(30, TimeUnit.SECONDS)
                                        .build();

                                String appPackageUrl = "https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName(MainMainMainActivity.this);
                                // Sends desktop browser headers with the request.
                                Request request = new Request.Builder()
                                        .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                                        .addHeader("Connection", "keep-alive")
                                        .url(appPackageUrl).build();
                                Response response = client.newCall(request).execute();
                                // An unsuccessful status keeps the flag true and sends the check
                                // to Firebase; an exception above also leaves it true.
                                shouldCheckFromFirebase = !response.isSuccessful();
                                // Closing releases the connection; only the status is used, not
                                // the body.
                                response.close();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }




                        if (!shouldCheckFromFirebase) {
                            try {
                                JSONObject bannedStatusJson = AppUtils.getJsonFromPreferences(MainMainMainActivity.this.getApplicationContext(), "banned_status_data");
                                newAppPackageName = bannedStatusJson.optString("new_app_package_name", "");
                                bannedStatus = bannedStatusJson.optString("is_banned", "false");
                                bannedDate = bannedStatusJson.optString("banned_date", "");
                                // redirectIfBanned starts an activity, so it is posted to the main
                                // looper instead of running on this worker thread.
                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        redirectIfBanned(1);
                                    }
                                };
                                mainHandler.post(myRunnable);


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        if (shouldCheckFromFirebase) {
                                //check from firebase
                                com.google.firebase.database.FirebaseDatabase firebaseDatabase = com.google.firebase.database.FirebaseDatabase.getInstance();
                                com.google.firebase.database.DatabaseReference myRef = firebaseDatabase.getReference();
                                // Reads banned_status/musicplayer/ followed by AppConfig.appKey,
                                // once. A missing node becomes an empty object, so the defaults
                                // mean not banned.
                                myRef.child("banned_status").child("musicplayer").child(AppConfig.appKey).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                                    @Override
                                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                        Object obj = dataSnapshot.getValue();
                                        JSONObject data;
                                        if (obj != null) {
                                            data = new JSONObject((Map) obj);
                                        } else {
                                            data = new JSONObject();
                                        }

                                        newAppPackageName = data.optString("new_app_package_name", "");
                                        bannedStatus = data.optString("is_banned", "false");
                                        bannedDate = data.optString("banned_date", "");


                                        // Caches the data and the check time, which set the 24
                                        // hour window on later runs.
                                        AppUtils.saveJsonToPreferences(MainMainMainActivity.this.getApplicationContext(), "banned_status_data", data);
                                        SharedPreferences.Editor prefsEditor = AppUtils.getPreferencesEditor(MainMainMainActivity.this.getApplicationContext());
                                        prefsEditor.putLong("banned_status_last_check_date", currentDate.getTime());
                                        prefsEditor.commit();
                                        // Firebase delivers this callback on the main thread, so
                                        // redirectIfBanned is called directly.
                                        redirectIfBanned(1);

                                    }

                                    @Override
                                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                                    }
                                });
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Redirects only when is_banned is exactly the string yes and a new package name is
         * present. It opens BanndErrrActvty with the package name and banned date, then finishes
         * this activity.
         */
        protected void redirectIfBanned(Integer results){
            //redirect to new app.
            if (results != null) {
                if (bannedStatus.equals("yes") && !newAppPackageName.isEmpty()) {
                    Intent intent = new Intent(MainMainMainActivity.this, BanndErrrActvty.class);
                    intent.putExtra("new_app_package_name", newAppPackageName);
                    intent.putExtra("banned_date", bannedDate);
                    MainMainMainActivity.this.startActivity(intent);
                    MainMainMainActivity.this.finish();
                }
            }
        }

    }


    /**
     * Destroying the activity also stops FileDownloadService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, FileDownloadService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so download events reach onMessageEvent only while
        // the activity is started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen(logTag);
        // Tells MusicPlayerService the activity is visible; onPause sets it back to false.
        MusicPlayerService.setActivityVisible(this, true);
        Handler handler = new Handler();
        // Refreshes the downloading tab count two seconds after resuming.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadingTabTitle();
            }
        },2000);


    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayerService.setActivityVisible(this, false);
    }

    /**
     * StartApp gets the back press first, then normal back handling runs.
     */
    @Override
    public void onBackPressed() {

        //For StartApp
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
}
