package com.tordatra.objectremover.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordatra.objectremover.R;
import com.tordatra.objectremover.Subfile.SharedState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static copy of the "dialog_count" preference shared by all instances; updateDialogCount
     * reloads it before use, and the Rate button increments this copy and writes it back.
     */
    static int dialogCount = 0;
    ImageView backButton, facebookButton, instagramButton, hikeButton, twitterButton, shareMoreButton, whatsappButton,finalImageView,bannerView;

    TextView pathText,myCreationsText;
    private String logTag = "Share";
    LinearLayout creationLayout;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private InterstitialAd interstitialAd;

    /**
     * Reads the counter, schedules the rate dialog when it is 1, then, only while "isRated" is
     * true, advances it with a wrap from 6 to 1 and saves it. Traced with isRated true: a stored 1
     * schedules the dialog and saves 2; the next visits save 3, 4, 5, then 6 wraps to 1, so the
     * fifth visit after schedules it again. With isRated false nothing is changed here, so a
     * stored 1 schedules the dialog on each visit.
     */
    private void updateDialogCount() {
        dialogCount = SharedState.getInt(this, "dialog_count");
        Log.d(logTag, "onCreate: pref" + dialogCount);

        if (dialogCount == 1 && !isFinishing()) {
            Log.d(logTag, "onCreate: pref");
            // Posts to the main looper. isFinishing and isDestroyed are checked again inside run
            // because the activity may close, or be recreated on rotation, during the 3000 ms
            // wait, and a dialog cannot be shown on a closing or destroyed activity.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        showRateDialog();
                    }
                }
            }, 3000);
        }

        if (SharedState.getBoolean(this, "isRated")) {
            ++dialogCount;
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            SharedState.putInt(this, "dialog_count", dialogCount);
        }
    }

    /**
     * Must run after setContentView, since every lookup reads that layout. The share buttons, the
     * image and the creations layout all use this activity as listener, so onClick tells them
     * apart by view id; the back arrow goes through onBackPressed for the fade transition. The
     * image and path text take the SharedState values once, as they are when this runs.
     */
    private void initViews() {

        backButton=findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        myCreationsText=findViewById(R.id.mycreations);
        myCreationsText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoominout));

        bannerView=findViewById(R.id.banner);

        finalImageView=findViewById(R.id.finalimg);
        finalImageView.setImageBitmap(SharedState.savedBitmap);
        finalImageView.setOnClickListener(this);
        pathText=findViewById(R.id.ic_path);
        pathText.setText(SharedState.savedImagePath);
        facebookButton = findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        instagramButton = findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);

        hikeButton = findViewById(R.id.iv_Hike);
        hikeButton.setOnClickListener(this);

        twitterButton = findViewById(R.id.iv_twitter);
        twitterButton.setOnClickListener(this);

        shareMoreButton = findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);

        whatsappButton = findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);

        creationLayout = findViewById(R.id.cration);
        creationLayout.setOnClickListener(this);


    }
    /**
     * Opens the saved image in a translucent, title-less, full-screen dialog sized to the display
     * in pixels; the 1.0 factor keeps the full size, so a 1080 by 1920 display gives a 1080 by
     * 1920 window. The image comes from savedImagePath through Uri.parse, not from the bitmap
     * shown on this screen.
     */
    private void showFullScreenImage() {

        final Dialog fullScreenDialog = new Dialog(this, android.R.style.Theme_Translucent);


        DisplayMetrics outMetrics = new DisplayMetrics();

        ShareActivity.this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);


        int dialogHeight = (int) (outMetrics.heightPixels * 1.0);
        int dialogWidth = (int) (outMetrics.widthPixels * 1.0);

        // requestWindowFeature has to come before setContentView; the platform throws if a feature
        // is requested after content is added.
        fullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fullScreenDialog.setContentView(R.layout.activity_full_screen_view);

        fullScreenDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        fullScreenDialog.setCanceledOnTouchOutside(true);

        ImageView fullScreenImage = fullScreenDialog.findViewById(R.id.iv_image);

        fullScreenImage.setImageURI(Uri.parse(SharedState.savedImagePath));
                fullScreenDialog.show();
            }


    /**
     * Builds the Google Mobile Ads interstitial for this activity with the unit id from resources;
     * its listener requests a fresh ad after each close through loadInterstitialAd, which reads
     * the interstitialAd field.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(ShareActivity.this);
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

    /**
     * Uses the interstitialAd field, so createInterstitialAd's result must be stored there first,
     * as onCreate does.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Runs on every onResume, so each resume destroys fbInterstitial and replaces it with a new
     * instance; onDestroy destroys the last one. The listener reaches the ad through the field, so
     * its calls act on whichever instance is current.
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
     * Destroys the ad only once it has loaded; one still loading stays in fbInterstitial until
     * loadFacebookAd replaces it or onDestroy releases it.
     */
    private void destroyFacebookAd() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.destroy();
        }
    }

    /**
     * Builds a full-screen rate prompt with three choices. It is not cancelable, so the back key
     * and outside touches leave it open until a button is pressed. It is always built but shown
     * only while SharedState.rateDialogEnabled is true, which "remind later" clears.
     */
    public void showRateDialog() {

        final Dialog rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        ShareActivity.this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);


        int dialogHeight = (int) (outMetrics.heightPixels * 1.0);
        int dialogWidth = (int) (outMetrics.widthPixels * 1.0);

        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.primerytrans);
        rateDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        rateDialog.setContentView(R.layout.rate_dialog);

        TextView rate = rateDialog.findViewById(R.id.rate);
        TextView remindLater = rateDialog.findViewById(R.id.remindlater);
        TextView noThanks = rateDialog.findViewById(R.id.nothanks);

        ImageView rateImg = rateDialog.findViewById(R.id.img);
        rateImg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));

        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rate opens the store, bumps the counter and sets "isRated", which makes
                // updateDialogCount start cycling; from 1 this stores 2, so the prompt waits until
                // the count wraps back to 1.
                openPlayStore();
                ++dialogCount;
                SharedState.putInt(ShareActivity.this, "dialog_count", dialogCount);
                SharedState.putBoolean(ShareActivity.this, "isRated", true);
                rateDialog.dismiss();
            }
        });
        remindLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing SharedState.rateDialogEnabled makes later showRateDialog calls build
                // the dialog without showing it while the field stays false; the stored 1 with
                // "isRated" false keeps updateDialogCount scheduling it.
                SharedState.rateDialogEnabled = false;
                SharedState.putBoolean(ShareActivity.this, "isRated", false);
                SharedState.putInt(ShareActivity.this, "dialog_count", 1);
                rateDialog.cancel();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stores the same values as remind later but leaves rateDialogEnabled alone, so
                // with the counter held at 1 the prompt is scheduled again on the next visit.
                SharedState.putBoolean(ShareActivity.this, "isRated", false);
                SharedState.putInt(ShareActivity.this, "dialog_count", 1);
                rateDialog.cancel();
            }
        });

        if (SharedState.rateDialogEnabled) {
            rateDialog.show();
        }

    }
    /**
     * When no installed app handles SharedState.appLink, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public void openPlayStore() {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedState.appLink));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * True only for an active network that is connected or connecting; no active network gives
     * null and so false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, SharedState.appName + " Created By : " + SharedState.appLink);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SharedState.savedImagePath)));
        switch (view.getId()) {
            // Opens MyCreation and finishes this activity, then releases the Facebook interstitial
            // if it has loaded.
            case R.id.cration:
                Intent intent =new Intent(ShareActivity.this,MyCreation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                destroyFacebookAd();

                break;
            case R.id.finalimg:
                showFullScreenImage();
                break;
            case R.id.iv_facebook:
                try {
                    // setPackage limits delivery to that one package, so no chooser appears; the
                    // catch below handles the package being absent.
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_twitter:
                try {
                    sendIntent.setPackage("com.twitter.android");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_whatsapp:
                try {
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Hike:
                try {
                    sendIntent.setPackage("com.bsb.hike");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Hike doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    sendIntent.setPackage("com.instagram.android");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Share_More:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, SharedState.appName + " Create By : " + SharedState.appLink);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SharedState.savedImagePath)));

                startActivity(Intent.createChooser(share, "Share Image using"));
                break;
        }
    }

    /**
     * setContentView must precede initViews, whose lookups read that layout; the interstitial is
     * created and its first ad requested before the views are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        updateDialogCount();
        if (isNetworkAvailable()) {
            bannerView.setVisibility(View.GONE);
        }
        else {
            bannerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Releases the current Facebook interstitial whether or not it has loaded, covering one still
     * loading that destroyFacebookAd would leave.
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
     * Builds a fresh Facebook interstitial on each resume, before the parent call, so returning
     * from another activity starts a new load.
     */
    @Override
    protected void onResume() {
        loadFacebookAd();
        super.onResume();
    }
}
