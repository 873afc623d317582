/*
 * Full-screen start screen that prepares the app database on a background task and enables the
 * start button only once preparation succeeds. Pressing start opens MainActivity, closes this
 * screen and may show an interstitial ad on configured press counts. A banner from one of two ad
 * libraries is placed in the ad container and follows this activity's pause, resume and destroy.
 * The static clickCount links these parts, since it picks the interstitial moments and the banner
 * choice.
 */
package com.garlevan.cheba_souad;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevan.cheba_souad.config.AppConfig;
import com.garlevan.cheba_souad.db.CategoryRepository;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the click listener itself so the start button can be handed this activity once the
 * database is ready.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    // views

    private ImageButton startButton;
    private TextView copyrightText;

   private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.AdView adView;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private AdView facebookBanner;
    private RelativeLayout adContainer;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static, so it counts start presses across splash instances for the life of the process.
     */
    public static int clickCount = 0;

    /**
     * Each loaded interstitial is shown only when the current press count is in that library's
     * configured click list. Both checks run, so when both are loaded and both lists contain the
     * count, both show calls are made.
     */
    private void showInterstitials() {

        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {

            // The configured click numbers must be boxed Integer values so contains can match the
            // autoboxed count; with {1, 3}, presses 1 and 3 show the ad.
            List<Integer> list = Arrays.asList(AppConfig.FACEBOOK_INTERSTITIAL_CLICKS);
            if (list.contains(clickCount)) {
                facebookInterstitial.show();
            }
        }
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                List<Integer> list = Arrays.asList(AppConfig.ADMOB_INTERSTITIAL_CLICKS);
                if (list.contains(clickCount)) {
                    interstitialAd.show();
                }
            }
        }
    }

    private void loadFacebookBanner() {
        // The banner is added to the container before loading; the container is only made visible
        // when an ad loads.
        facebookBanner = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBanner);

        // Set an ad listener to get notified when the ad is loaded or an error occurs

        facebookBanner.setAdListener(new AdListener() {

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // A load error leaves the container's visibility unchanged.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        facebookBanner.loadAd();
    }

    private void loadAdMobBanner() {
        // Smart-size banner added to the container, with the listener below toggling the
        // container's visibility.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId("");
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the whole container.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown both when an ad loads and when it opens.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Counted before the interstitial check, so the first press is checked as 1.
            clickCount += 1;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));

            // finish the activity

            finish();
            // Runs after MainActivity is started and this activity finishes, using the updated
            // count.
            showInterstitials();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // set the layout and initialize the views

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so the title removal and
        // full-screen flag come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        String appId = "";

        if (!appId.equals("")) {

            if (!"".equals("") || !"".equals("")) {
                MobileAds.initialize(this.getApplicationContext(), appId);
            }
        }

        adContainer = (RelativeLayout) findViewById(R.id.containerAds);
        copyrightText = (TextView) findViewById(R.id.tvCopyright);
        copyrightText.setText(String.format(getString(R.string.copyright), getString(R.string.app_name) + " " + getString(R.string.version) + ""));

        // The button starts with the inactive image and no listener. The preparation task below
        // replaces both only when it succeeds.
        startButton = (ImageButton) findViewById(R.id.ibStart);

        // set the start button icon
        startButton.setImageResource(R.drawable.start_inactif);

        // prepare the database

        new PrepareDataTask().execute("");

        if (!"".equals("")) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "");
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }
            });
            facebookInterstitial.loadAd();
        }
        if (!"".equals("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
        }
        if ("".equals("") && !"".equals("")){
            loadFacebookBanner();
        }else if(!"".equals("") && "".equals("")){
            loadAdMobBanner();
        }else{
            // When neither of the conditions above holds, the banner alternates by press-count
            // parity: an even count loads the Facebook banner and an odd count loads AdMob.
            if(clickCount % 2 == 0){
                loadFacebookBanner();
            }else {
                loadAdMobBanner();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both banners are released before the superclass tears down the activity.
        if (adView != null) {
            adView.destroy();
        }
        if (facebookBanner != null)
            facebookBanner.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the AdMob banner is paused and resumed with the activity.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Runs database preparation off the main thread and reports back on it. It returns null on
     * success or the exception text on failure.
     */
    private class PrepareDataTask extends AsyncTask<String, Integer, String> {

        /**
         * Built when the task is constructed on the main thread, using the activity as its
         * context.
         */
        final CategoryRepository database = new CategoryRepository(SplashActivity.this);

        protected String doInBackground(String... urls) {

            // prepare the database
            try {
                // Only an IOException is caught here, and it turns into the failure result.
                database.prepareDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // at this point, the database finished the preparation

            if (result != null) {
                // the preparation failed: result is its error, and the start button stays inactive
                Toast.makeText(SplashActivity.this, R.string.prepare_error, Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only on success, where result is always null.
            showStartButton(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        protected void updateProgress(Integer... progress) {
        }

        protected void showStartButton(String result) {
            // Switches to the active image and attaches the activity as listener, so presses do
            // nothing until the database is ready.
            startButton.setImageResource(R.drawable.start);
            startButton.setOnClickListener(SplashActivity.this);
        }

    }
}
