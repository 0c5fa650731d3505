/*
 * Home screen with start and my-creation buttons, a navigation drawer for rating, sharing and a
 * more-apps link, and a list of promoted apps read from a cached server reply. onCreate requests
 * storage permissions, runs a one-time AppDataTask guarded by the "gm" preference, and calls
 * checkSplashTime, which parses the cached JSON while the stored fetch time is under six hours old
 * and otherwise fetches when online. fetchSplashData caches the reply and fetch time, then calls
 * checkSplashTime again, which now finds the cache fresh and parses it. Parsed entries land in the
 * public static lists imageUrls, appNames and appLinks, which outlive this activity.
 */
package com.tordatra.objectremover.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordatra.objectremover.R;
import com.tordatra.objectremover.Subfile.SharedState;
import com.tordatra.objectremover.util.ApiClient;
import com.tordatra.objectremover.util.AppDataTask;
import com.tordatra.objectremover.util.PrefsHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Activity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled in parallel by loadSplashJson: index i of imageUrls, appNames and appLinks describes
     * the same entry. Being static, they keep their contents across instances until a non-empty
     * reply clears them.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> unusedNames = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    static SharedPreferences.Editor prefsEditor;
    ImageView startButton, myCreationButton;
    private ImageView navIcon;
    /**
     * Set once loadSplashJson fills the lists; nothing here resets it.
     */
    private boolean dataLoaded = false;
    private ArrayList<String> pendingNames;
    private ArrayList<String> pendingLinks;
    private ArrayList<String> pendingIcons;
    /**
     * Milliseconds from the stored fetch time to now, updated only when both times parse.
     */
    private long elapsedMillis = 0;
    private PrefsHelper prefsHelper;
    private SharedPreferences prefs;
    /**
     * "" before the first run, "0" while the AppDataTask is still due, "1" once it has been
     * started.
     */
    private String gmFlag;
    /**
     * Whole hours since the last fetch, truncated toward zero; 0 when the times cannot be parsed.
     */
    private int hoursSinceSplash;
    private DrawerLayout drawerLayout;
    /**
     * True for 2000 ms after a first back press, during which a second press exits.
     */
    boolean backPressedOnce = false;
    private LinearLayout rootLayout;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private InterstitialAd interstitialAd;
    /**
     * Read only in startDataFetch and not changed by any code here, so there it is 0.
     */
    int startCount = 0;
    /**
     * Set by the success callback; loadSplashJson checks it so a reply that turns out empty is not
     * requested again.
     */
    private boolean responded = false;
    int tempCounter = 0;

    /**
     * Runs the AppDataTask once: a missing "gm" is stored as "0", and while it is "0" and a
     * network is up, the task starts and "1" is stored. Traced: a first launch offline stores "0"
     * and starts nothing; the next launch online starts the task and stores "1"; later launches do
     * nothing. An exception from execute skips storing "1", so the task stays due.
     */
    private void startDataFetch(String applicationData) {

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmFlag = prefs.getString("gm", "");
        if (startCount == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor edtr = prefs.edit();
            edtr.putString("gm", "0");
            // commit writes synchronously, so the read just after returns "0".
            edtr.commit();
            gmFlag = prefs.getString("gm", "");
        }

        if (isNetworkAvailable()) {

            try {

                if (gmFlag.equals("0")) {
                    new AppDataTask(getApplicationContext()).execute(applicationData);

                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void initViews() {
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(this);
        myCreationButton = findViewById(R.id.mycreation);
        myCreationButton.setOnClickListener(this);
    }

    /**
     * Each call decodes the banner drawable and inserts it into the media store as a new image,
     * then shares the content URI that insertImage returns, with the app name and link, through a
     * chooser.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, SharedState.appName + " Created By :" + SharedState.appLink);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null)));

        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * SharedState.moreAppsLink may have been replaced by the reply's "ac_link" in loadSplashJson;
     * no handler for the link gives a toast.
     */
    private void openMoreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SharedState.moreAppsLink)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats now with the same pattern saveSplashTime used, parses both strings back and divides
     * the difference by 3,600,000 for whole hours. Example: a stored 08:15:00 and now 15:40:00 on
     * the same day differ by 26,700,000 ms, which is 7 hours, so an online device fetches again. A
     * stored time that cannot be parsed leaves the hours at 0, which counts as fresh. The format
     * keeps seconds, so anything finer is dropped.
     */
    private void checkSplashTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdformat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss");
        String CurrentDateAndTime = sdformat.format(c.getTime());

        String PrefTime = prefsHelper
                .getString("time_of_get_app_splash");
        long millis = 0;
        try {
            millis = sdformat.parse(CurrentDateAndTime).getTime()
                    - sdformat.parse(PrefTime).getTime();
            elapsedMillis = millis;
            this.hoursSinceSplash = (int) (millis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceSplash = 0;

        }

        // Cached data younger than six hours is used without fetching again
        if (hoursSinceSplash >= 0 && hoursSinceSplash < 6) {
            loadSplashJson();
        } else {
            // A stored time later than now gives negative hours and also reaches this branch;
            // offline, the stale cache is parsed anyway.
            if (isNetworkAvailable()) {
                fetchSplashData();
            } else {
                loadSplashJson();
            }
        }

    }

    /**
     * Parses the cached response into the static lists, and an empty cache starts a fetch instead
     * unless a response has already arrived in this instance.
     * A non-empty "ac_link" replaces SharedState.moreAppsLink. A missing "data" array or entry key
     * ends parsing through the catch, and entries added before the failing one stay in the lists.
     */
    private void loadSplashJson() {

        String splashJson = prefsHelper.getString("splash1_json");
        if (TextUtils.isEmpty(splashJson)) {
            // As with an empty array below, an empty reply already received is not fetched again.
            if (!responded) {
                fetchSplashData();
            }
        } else
            try {
                JSONObject jsonObj = new JSONObject(splashJson);
                JSONArray jsonResponse;
                try {
                    if (jsonObj.optString("ac_link") != null
                            && !TextUtils.isEmpty(jsonObj
                            .optString("ac_link"))) {
                        SharedState.moreAppsLink = jsonObj.optString("ac_link");
                    }
                    jsonResponse = jsonObj.getJSONArray("data");
                    // The old lists are cleared only when the new array has entries, so an empty
                    // "data" keeps whatever an earlier parse left.
                    if (jsonResponse.length() != 0) {
                        dataLoaded = true;
                        imageUrls.clear();
                        appNames.clear();
                        appLinks.clear();

                        for (int i = 0; i < jsonResponse.length(); i++) {
                            JSONObject jsonObject = jsonResponse
                                    .getJSONObject(i);
                            String appName = jsonObject.getString("application_name");
                            String appLink = jsonObject.getString("application_link");
                            String iconName = jsonObject.getString("icon");
                            System.out.println("photo_name -" + appName);
                            System.out.println("photo_link -" + appLink);
                            System.out.println("photo_icon -" + iconName);
                            Log.e(" data ", "photo_name -" + appName);
                            Log.e(" data ", "photo_link -" + appLink);
                            Log.e(" data ", "photo_icon -" + iconName);

                            // Each icon URL is a fixed base path with the entry's "icon" value
                            // appended as is.
                            imageUrls.add("http://images.example/apps/images/"
                                    + iconName);
                            appNames.add(appName);
                            appLinks.add(appLink);
                        }
                    } else {
                        // Without this check an empty array would loop: onSuccess calls
                        // checkSplashTime, which finds the cache fresh and comes back here to
                        // fetch again.
                        if (!responded) {
                            fetchSplashData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * Runs ApiClient.request on a new thread for "splash_14/" plus SharedState.appId. On success
     * the body is cached, the time stamped and checkSplashTime called, so parsing runs on
     * whichever thread calls back; that path touches preferences and the static lists but no
     * views. A failure is ignored, leaving the old cache and time for the next check.
     */
    private void fetchSplashData() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                ApiClient.request("", "splash_14" + "/" + SharedState.appId, false, new ApiClient.ResponseCallback() {

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Set before parsing, so neither an empty body nor empty data in
                        // loadSplashJson fetches again.
                        responded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + statusCode);
                        prefsHelper.putString("splash1_json",
                                response);

                        // Saving the time first makes the following checkSplashTime compute 0
                        // hours and parse the new cache instead of fetching again.
                        saveSplashTime();

                        checkSplashTime();
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                    }

                });
            }
        }).start();
    }

    /**
     * Creates the Google Mobile Ads interstitial for this activity; its listener asks for a new ad
     * after each close through the interstitialAd field, which onCreate sets before the first
     * load.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(Splash_Activity.this);
        // Set the ad unit ID for the interstitial ad you want to load.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Set an AdListener to be notified when ad events occur, like when the
        // ad is closed.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            // Load the next interstitial ad when the current one closed.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called from every onResume. Each call destroys and replaces fbInterstitial, and the listener
     * reaches the ad through that field; onDestroy destroys the last one.
     */
    private void loadFacebookAd() {
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        fbInterstitial = new com.facebook.ads.InterstitialAd(this,
                getResources().getString(R.string.fb_interstitial));
        // Set a listener to get notified on changes or when the user interact with the ad.

        fbInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitial.loadAd();
            }
        });
        fbInterstitial.loadAd();
    }

    /**
     * Releases the Facebook interstitial only if loaded; one still loading waits for
     * loadFacebookAd or onDestroy.
     */
    private void destroyFacebookAd() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.destroy();
        }
    }

    /**
     * Rate opens the store page, more apps needs a network, and share on API 23 and up needs
     * READ_EXTERNAL_STORAGE: without it only the request with code 3 is made and nothing is shared
     * in this call, so the item must be picked again. Every path closes the drawer and returns
     * true to mark the item handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.rate) {
            openPlayStore();
        } else if (id == R.id.share) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareApp();
                } else if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
            } else {
                shareApp();
            }
        } else if (id == R.id.more) {
            if (isNetworkAvailable()) {
                openMoreApps();
            } else {
                Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Opens a market URI for this app's package name in a new, cleared task; with no handler, a
     * toast appears.
     */
    public void openPlayStore() {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Must use the same pattern as checkSplashTime, which parses this string back; a different
     * pattern would make parsing fail and the cache always count as fresh.
     */
    @SuppressLint("SimpleDateFormat")
    void saveSplashTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        prefsHelper.putString("time_of_get_app_splash",
                formattedDate);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * An open drawer is closed first without touching the exit flag. Otherwise the first press
     * shows a snackbar and arms backPressedOnce for 2000 ms: pressing again at 1.5 s exits, while
     * at 2.5 s the flag has been cleared and the snackbar shows again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                finish();
                return;
            }

            this.backPressedOnce = true;
            // Anchors the snackbar to rootLayout when it is set, else to the drawer.
            Snackbar snackbar = Snackbar.make(rootLayout != null ? rootLayout : drawer, "click BACK again to exit", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            // snackbar_text is the design library's id for the snackbar's message view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }

    }

    /**
     * Start opens MainActivity without finishing this one, so back returns here and onResume
     * builds a new Facebook interstitial; the loaded one is released as it leaves.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                Intent intent = new Intent(Splash_Activity.this, MainActivity.class);
                startActivity(intent);
                destroyFacebookAd();

                break;
            case R.id.mycreation:
                Intent intent_mycreation = new Intent(Splash_Activity.this, MyCreation.class);
                startActivity(intent_mycreation);

                break;

        }
    }

    /**
     * prefsHelper must be set before checkSplashTime, which reads it, and MobileAds.initialize
     * runs before the first interstitial request. The permission request is asynchronous, so the
     * rest of setup continues without waiting for the answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getString(R.string.appid));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(Splash_Activity.this, new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
        }

        pendingNames = new ArrayList<>();
        pendingLinks = new ArrayList<>();
        pendingIcons = new ArrayList<>();

        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers the device id from resources as a Facebook ads test device.
        AdSettings.addTestDevice(getResources().getString(R.string.device_id));

        prefsHelper = PrefsHelper.getInstance(this);
        startDataFetch(SharedState.appName);
        initViews();

        checkSplashTime();

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navIcon = findViewById(R.id.nav);
        navIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        navIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The nav icon toggles the left drawer, matching what the toolbar toggle does.
                if (drawerLayout.isDrawerVisible(Gravity.LEFT))

                    drawerLayout.closeDrawer(Gravity.LEFT);

                else

                    drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * Releases the last Facebook interstitial, loaded or not.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Here the parent onResume runs before a new Facebook interstitial is built; each resume
     * replaces the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFacebookAd();
    }
}
