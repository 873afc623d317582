/*
 * Shows the app's home screen: a single-column list of categories loaded from CategoryRepository,
 * where each row has a thumbnail, a title and a read-progress bar, plus buttons for sharing,
 * favorites, bookmarks, other apps and a vote dialog. onCreate wires the views, restores the saved
 * scroll position and builds the inner CategoryAdapter. On a row tap the adapter increments
 * SplashActivity.clickCount, opens the category through Navigator, and then asks
 * showInterstitialAds whether an interstitial matches the new count. Banner and interstitial
 * objects are fields shared by onCreate, the loader methods and the lifecycle callbacks that
 * pause, resume and destroy them.
 */
package com.garlevan.cheba_souad;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevan.cheba_souad.adapters.MyGridLayoutManager;
import com.garlevan.cheba_souad.config.AppConfig;
import com.garlevan.cheba_souad.db.CategoryRepository;
import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.utils.ImageLoader;
import com.garlevan.cheba_souad.utils.Navigator;
import com.garlevan.cheba_souad.utils.ScrollPositionStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private CategoryRepository categoryRepository;
    /**
     * Row index read from ScrollPositionStore in onCreate; it is used both to scroll the list
     * there and to pick the row whose title shakes in bindRow.
     */
    private int scrollPosition;
    private FloatingActionButton voteButton;
    private ImageButton ourAppsButton;
    private ImageButton bookmarkButton;
    private ImageButton favoriteButton;
    private ImageButton sendButton;
    /**
     * Holds whichever banner gets loaded; the banner callbacks change its visibility, so it keeps
     * its laid-out visibility until an ad loads, opens or fails.
     */
    private RelativeLayout adContainer;
    private com.google.android.gms.ads.AdView adMobBanner;
    private AdView facebookBanner;
    /**
     * Starts as an empty list so the field is never null; onCreate replaces it with the
     * repository's list, and the adapter keeps a reference to that same list.
     */
    private List<Category> categories = new ArrayList<>();
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    static {
        // Runs once when the class loads, before any instance exists, so the support library can
        // inflate vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository must exist before anything reads it: loadCategories below and getProgress
        // in bindRow both use it.
        categoryRepository = new CategoryRepository(this);
        setContentView(R.layout.activity_main);

        ScrollPositionStore store = new ScrollPositionStore(this);
        scrollPosition = store.getScrollPosition();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adContainer = (RelativeLayout) findViewById(R.id.containerAds);
        voteButton = (FloatingActionButton) findViewById(R.id.fab);
        ourAppsButton = (ImageButton) findViewById(R.id.ibOurApps);
        bookmarkButton = (ImageButton) findViewById(R.id.ibBookmark);
        favoriteButton = (ImageButton) findViewById(R.id.ibFavorite);
        sendButton = (ImageButton) findViewById(R.id.ibSend);

        voteButton.setOnClickListener(this);
        ourAppsButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Loaded before the adapter is built, because CategoryAdapter stores this list reference
        // rather than a copy, and the layout manager below receives the same list.
        categories = categoryRepository.loadCategories();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new CategoryAdapter(categories));

        // A span count of 1 gives one category per row.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 1, (List) categories);

        recyclerView.setLayoutManager(gridLayoutManager);
        // Restores the saved row; if the store holds position 5, the list opens scrolled to the
        // sixth category, and that row's title shakes when bound.
        gridLayoutManager.scrollToPosition(scrollPosition);
        recyclerView.setHasFixedSize(true);


        //Facebook interstitial
        if (!"".equals("")) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "");
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                }
            });
            facebookInterstitial.loadAd();
        }

        //Admob interstitial
        if (!"".equals("")) {
            adMobInterstitial = new InterstitialAd(this);
            adMobInterstitial.setAdUnitId("");

            AdRequest adRequest = new AdRequest.Builder().build();

            adMobInterstitial.loadAd(adRequest);
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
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


        if ("".equals("") && !"".equals(""))
            loadFacebookBanner();
        else if (!"".equals("") && "".equals(""))
            loadAdMobBanner();
        else if (SplashActivity.clickCount % 2 == 0)
            loadFacebookBanner();
        else
            loadAdMobBanner();
    }

    /**
     * Each network is checked on its own: its interstitial is shown only if it was created, has
     * finished loading, and the current SplashActivity.clickCount appears in that network's click
     * list in AppConfig. The row click handler calls this after incrementing clickCount, so the
     * incremented value is the one tested. If both networks pass for the same count, both show
     * calls run.
     */
    private void showInterstitialAds() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && Arrays.asList(AppConfig.FACEBOOK_INTERSTITIAL_CLICKS).contains(SplashActivity.clickCount)) {
            facebookInterstitial.show();
        }
        if (adMobInterstitial != null && adMobInterstitial.isLoaded() && Arrays.asList(AppConfig.ADMOB_INTERSTITIAL_CLICKS).contains(SplashActivity.clickCount)) {
            adMobInterstitial.show();
        }
    }

    /**
     * Builds a banner 50 dp high and attaches it to adContainer before loading it; only onAdLoaded
     * changes the container's visibility, so an error leaves the container as it was.
     */
    private void loadFacebookBanner() {
        facebookBanner = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {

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

    /**
     * A smart banner sized to the screen width; the container is made visible when an ad loads or
     * opens, and set to GONE when loading fails, which also removes its layout space.
     */
    private void loadAdMobBanner() {
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId("");
        adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adContainer.addView(adMobBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior, which would finish only this activity, with
        // Navigator.exitApp.
        Navigator.exitApp(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the five buttons stored in onCreate, which are the
        // only views given this listener.
        if (view == sendButton) {
            // The share text is the shar_this_app string formatted with the app name, followed by
            // the app's Play Store page address.
            Navigator.shareApp(this,
                    String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " https://play.google.com/store/apps/details?id=com.garlevan.cheba_souad");
        } else if (view == favoriteButton) {
            // Favorites and bookmarks open the same post-list screen, told apart only by the type
            // string passed.
            Navigator.openPostList(this, "com.garlevan.cheba_souad.models.Post.TYPE_FAVORITE");
        } else if (view == bookmarkButton) {
            Navigator.openPostList(this, "com.garlevan.cheba_souad.models.Post.TYPE_BOOKMARK");
        } else if (view == ourAppsButton) {
            Navigator.openOurApps(this);
        } else if (view == voteButton) {
            //Voting dialog
            final Dialog dialog = new Dialog(MainActivity.this);
            // The title is removed before setContentView, because window features must be
            // requested before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_vote);
            TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            Button bNo = (Button) dialog.findViewById(R.id.bNo);
            Button bYes = (Button) dialog.findViewById(R.id.bYes);

            tvDialogTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            bNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garlevan.cheba_souad"));
                    // The store page opens only if some installed activity can handle the VIEW
                    // intent; otherwise a short error toast is shown instead, so startActivity is
                    // never called without a handler. The dialog is dismissed in both cases.
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            // A transparent window background lets the dialog_vote layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the search action view to this activity's searchable configuration, so submitted
        // queries go to the activity that configuration names.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        return true;
    }

    @Override
    public void onDestroy() {
        // onCreate loads exactly one banner, so the other field stays null and its destroy is
        // skipped here.
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the AdMob banner is paused here and resumed in onResume; the Facebook banner gets
        // no pause or resume calls.
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adMobBanner != null) {
            adMobBanner.resume();
        }

    }

    /**
     * Adapter over the list built in onCreate; it reads progress through the activity's repository
     * and its scrollPosition field, so it depends on the enclosing MainActivity instance.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private final List<Category> categories;
        private Animation shakeAnimation;
        /**
         * Shared by all rows: bindRow overwrites it for every row it binds, and the click handler
         * reassigns it from its captured position instead of relying on the last bound value.
         */
        private Category selectedCategory;

        public CategoryAdapter(List<Category> categories) {
            this.categories = categories;
            // Loaded once and reused for every row; only the row matching scrollPosition starts
            // it.
            shakeAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake_horizontal);
        }

        public CategoryViewHolder inflateRow(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = (LayoutInflater)
                    MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = mInflater.inflate(R.layout.row_category, parent, false);
            return new CategoryViewHolder(rowView);
        }

        public void bindRow(final CategoryViewHolder holder, final int position) {
            // Guards against an empty list; because getItemCount returns 0 in that case,
            // RecyclerView should not reach this point then.
            if (categories.size() > 0) {
                // Tints the progress drawable with colorPrimary on every bind, which also applies
                // the tint to recycled rows.
                holder.readProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                selectedCategory = categories.get(position);
                if (selectedCategory.getImage() != null && !selectedCategory.getImage().equals("")) {
                    holder.thumbnail.setVisibility(View.VISIBLE);

                    if (selectedCategory.getImage().contains("http://") || selectedCategory.getImage().contains("https://")) {
                        String imageUrl = selectedCategory.getImage();
                        for (int i = 0; i < AppConfig.IMAGE_URL_FROM.length; i++)
                            imageUrl = imageUrl.replace(AppConfig.IMAGE_URL_FROM[i], AppConfig.IMAGE_URL_TO[i]);
                        // Loads a version at 20% scale first, shows no_image_thumbnail while
                        // loading, and caches both the original and the transformed image on disk.
                        ImageLoader.with(MainActivity.this).load(imageUrl).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
                    } else
                        ImageLoader.with(MainActivity.this).load("file:///android_asset/images/" + selectedCategory.getImage()).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
                } else {//display default image from drawable
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    // A null or empty image string falls back to the bundled default_category
                    // drawable.
                    Glide.with(MainActivity.this).load(R.drawable.default_category).into(holder.thumbnail);
                }

                holder.titleView.setText(selectedCategory.getTitle());
                holder.titleView.setVisibility(View.VISIBLE);
                int read = categoryRepository.getProgress(selectedCategory);
                // A negative progress value from the repository is clamped to 0; for example, -1
                // with 20 total posts shows an empty bar at 0 of 20.
                if (read < 0)
                    read = 0;
                holder.readProgress.setMax(selectedCategory.getTotalPosts());
                holder.readProgress.setProgress(read);
                // A recycled row may still carry an earlier animation, so rows that do not match
                // scrollPosition clear it explicitly.
                if (scrollPosition == position) {
                    holder.titleView.startAnimation(shakeAnimation);
                } else {
                    holder.titleView.setAnimation(null);
                }

                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The counter is incremented before navigation, so showInterstitialAds,
                        // called afterwards, tests the new count; for example, a move from 2 to 3
                        // checks whether 3 is in the configured click lists.
                        SplashActivity.clickCount++;
                        selectedCategory = categories.get(position);
                        // position is the value captured when this row was bound, not the row's
                        // current adapter position.
                        Navigator.openCategory(MainActivity.this, selectedCategory, position, -1);
                        showInterstitialAds();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((CategoryViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        /**
         * Caches each row's child views once per inflated row, so bindRow does not look them up on
         * every bind.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView thumbnail;
            private TextView numberView;
            private ProgressBar readProgress;
            private View rowView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                readProgress = (ProgressBar) itemView.findViewById(R.id.pbRead);
                thumbnail = (ImageView) itemView.findViewById(R.id.ivImage);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                numberView = (TextView) itemView.findViewById(R.id.tvNumber);
            }
        }
    }
}
