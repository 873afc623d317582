/*
 * Shows the posts of one category in a scrolling list topped by a header row, and places ads
 * around that list. onCreate reads the category id and positions from the launching intent, loads
 * the category and its posts through CategoryRepository, builds PostsAdapter, and scrolls to the
 * requested post. Each row tap raises SplashActivity.clickCount, opens the post through Navigator,
 * then calls showInterstitialAds, which shows an interstitial only on configured click counts.
 * postPosition is shared between onCreate and the adapter, which shakes the title of the matching
 * row. The AdMob banner follows the activity lifecycle through onPause, onResume and onDestroy.
 */
package com.garlevan.cheba_souad;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevan.cheba_souad.adapters.MyGridLayoutManager;
import com.garlevan.cheba_souad.config.AppConfig;
import com.garlevan.cheba_souad.db.CategoryRepository;
import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.models.Post;
import com.garlevan.cheba_souad.utils.ImageLoader;
import com.garlevan.cheba_souad.utils.Navigator;
import com.garlevan.cheba_souad.utils.ScrollPositionStore;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

public class PostsActivity extends AppCompatActivity {

    private PostsAdapter adapter;
    /**
     * Index into the posts list, not the adapter, of the post to highlight; read once in onCreate
     * from the intent, defaulting to 0, and compared by the adapter against position - 1.
     */
    private int postPosition;

    private InterstitialAd googleInterstitial;
    private com.google.android.gms.ads.AdView googleBanner;
    /**
     * Holds whichever banner onCreate chose; the banner listeners set its visibility once they
     * load or fail.
     */
    private RelativeLayout adContainer;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private AdView facebookBanner;

    static {
        // Turns on vector drawable support from resources for the whole class before any instance
        // inflates layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each network is checked on its own: its interstitial shows only when it exists, has finished
     * loading, and its click list contains the current clickCount. If both lists hold the same
     * count and both ads are loaded, both show on that tap. For example, with a list of 3 and 6,
     * the ad can appear on the third and sixth row tap.
     */
    private void showInterstitialAds(){
        if(facebookInterstitial != null && facebookInterstitial.isAdLoaded())
            if(Arrays.asList(AppConfig.FACEBOOK_INTERSTITIAL_CLICKS).contains(SplashActivity.clickCount))
                facebookInterstitial.show();
        if(googleInterstitial != null && googleInterstitial.isLoaded())
            if(Arrays.asList(AppConfig.ADMOB_INTERSTITIAL_CLICKS).contains(SplashActivity.clickCount))
                googleInterstitial.show();
    }

    /**
     * Adapter position 0 is always the header, and positions 1..n map to posts index position - 1,
     * so a list of n posts gives n + 1 rows.
     */
    public class PostsAdapter extends RecyclerView.Adapter {

        private List<Post> posts;
        private CategoryRepository dbHelper;
        /**
         * Overwritten on every bind and in every listener, so it only means the post of the most
         * recent bind or tap; the listeners re-read it from posts rather than trusting it.
         */
        private Post post;
        private String title;
        private Category category;
        private Animation shakeAnimation;
        /**
         * Resolved once in the constructor so bindRow need not look them up for every row.
         */
        private int titleColor, favoriteColor;


        public PostsAdapter(List<Post> model, Category category) {
            //Initialize variables
            this.posts = model;
            this.dbHelper = new CategoryRepository(PostsActivity.this);
            this.category = category;
            shakeAnimation = AnimationUtils.loadAnimation(PostsActivity.this, R.anim.shake_horizontal);

            //Set the colors
            titleColor = ContextCompat.getColor(PostsActivity.this, R.color.posts_card_view_title_text);
            favoriteColor = ContextCompat.getColor(PostsActivity.this, R.color.posts_card_view_favorite_text);
        }

        public class PostViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private TextView noteView;
            private View rowView;
            private ImageView bookmarkIcon;
            private TextView messageView;


            /**
             * The same holder class serves both layouts; any view missing from the inflated layout
             * leaves its field null, so bindRow touches messageView only for the header and the
             * other views only for post rows.
             */
            public PostViewHolder(View view) {
                super(view);
                rowView = view;
                bookmarkIcon = (ImageView) view.findViewById(R.id.ivIconBookmark);
                noteView = (TextView) view.findViewById(R.id.tvNote);
                titleView = (TextView) view.findViewById(R.id.tvTitle);
                messageView = (TextView) view.findViewById(R.id.tvMessage);
                imageView = (ImageView) view.findViewById(R.id.ivImagePost);
            }
        }

        /**
         * Picks the header layout for view type 1 and the post row layout otherwise, matching
         * getItemViewType; inflating with attachToRoot false lets RecyclerView attach the view
         * itself.
         */
        public PostViewHolder inflateRow(ViewGroup parent, int viewType){
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view;
            // View type 1 is the header row
            if (viewType == 1) {
                view = inflater.inflate(R.layout.row_header_post, parent, false);
            } else
                view = inflater.inflate(R.layout.row_post, parent, false);
            PostViewHolder holder = new PostViewHolder(view);
            return holder;
        }

        public void bindRow(PostViewHolder holder, final int position) {

            // Header branch: shows either the empty-list message or the category description.
            if (holder.getItemViewType() == 1) {

                int found = dbHelper.indexOfCategory(category);
                if (found < 0) {
                }

                // Manage the message depending on whether the list is empty or not.
                if (posts.size() == 0) {
                    // The list is empty.
                    holder.messageView.setText(R.string.list_null_message);
                } else {
                    // The list is not empty.
                    // Show description if there is
                    int description_length = category.getDescription() != null ? category.getDescription().length() : 0;
                    // A null or empty description hides the message view entirely, so the header
                    // shrinks to its other content.
                    if (description_length > 0) {
                        holder.messageView.setText(category.getDescription());
                        holder.messageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.messageView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Post branch; with an empty list getItemCount is 1, so only the header is ever
                // bound.
                if (posts.size() > 0) {
                    // Row positions are shifted by one because of the header
                    post = posts.get(position - 1);


                    // The listener captures the bind-time position, so it opens the post the row
                    // showed when bound. The count is raised before showInterstitialAds runs, so
                    // the check sees this tap; Navigator receives the list index position - 1 and
                    // an empty string.
                    holder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SplashActivity.clickCount++;
                            post = posts.get(position - 1);
                            Navigator.openPost(PostsActivity.this, post, "", position - 1);
                            showInterstitialAds();
                        }
                    });
                    // Long press toggles the bookmark in the database, flips the in-memory flag to
                    // match, and redraws the whole list so the bookmark icon updates. Returning
                    // true consumes the press so the click listener does not also fire.
                    holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            post = posts.get(position - 1);
                            dbHelper.toggleBookmark(post);
                            if (post.getBookmark() == 0) {
                                post.setBookmark(1);
                            } else {
                                post.setBookmark(0);
                            }
                            posts.set(position - 1, post);
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });

                    // Image choice runs in order: a non-empty image name first, then a video
                    // thumbnail, otherwise the image view is hidden.
                    if (post.getImage() != null && !post.getImage().equals("")) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        // An image value containing an http or https scheme is fetched remotely;
                        // any other value is read as a file name under the assets images folder.
                        if (post.getImage().contains("http://") || post.getImage().contains("https://")) {

                            String imgUrl = post.getImage();
                            // Each IMAGE_URL_FROM entry is replaced by the IMAGE_URL_TO entry at
                            // the same index, in order, so IMAGE_URL_TO must be at least as long,
                            // and later pairs act on text already rewritten by earlier ones.
                            for (int i = 0; i < AppConfig.IMAGE_URL_FROM.length; i++)
                                imgUrl = imgUrl.replace(AppConfig.IMAGE_URL_FROM[i], AppConfig.IMAGE_URL_TO[i]);
                            //Load image
                            ImageLoader.with(PostsActivity.this)
                                    .load(imgUrl)
                                    .placeholder(R.drawable.no_image_thumbnail)
                                    .thumbnail(0.2f)
                                    .into(holder.imageView);
                        } else {
                            //Load image
                            ImageLoader.with(PostsActivity.this)
                                    .load("file:///android_asset/images/" + post.getImage())
                                    .placeholder(R.drawable.no_image_thumbnail)
                                    .thumbnail(0.2f)
                                    .into(holder.imageView);
                        }
                    } else if (post.getVideoId() != null && !post.getVideoId().equals("")) {
                        // With a video id of abc, the thumbnail is loaded from
                        // i.ytimg.com/vi/abc/maxresdefault.jpg.
                        holder.imageView.setVisibility(View.VISIBLE);
                        //Load image
                        ImageLoader.with(PostsActivity.this)
                                .load("https://i.ytimg.com/vi/" + post.getVideoId() + "/maxresdefault.jpg")
                                .placeholder(R.drawable.no_image_thumbnail)
                                .thumbnail(0.2f)
                                .into(holder.imageView);
                    } else {
                        // The visibility is set in every branch because holders are recycled and
                        // would otherwise keep the previous row's state.
                        holder.imageView.setVisibility(View.GONE);
                    }

                    // A missing or empty title falls back to the content, converted from HTML to
                    // plain text when the HTML flag is 1. With no content either, the no_title
                    // string is used.
                    title = post.getTitle();
                    if (title == null || title.equals("")) {
                        if (post.getContent() != null && !post.getContent().equals(""))
                            if (post.getHtmlFlag() == 1) {
                                title = Html.fromHtml(post.getContent()).toString();
                            } else {
                                title = post.getContent();
                            }
                        else
                        title = getString(R.string.no_title);
                    }

                    holder.titleView.setText(title);

                    // Only the row whose list index equals postPosition shakes; for example
                    // postPosition 3 shakes the title at adapter position 4.
                    if (postPosition == position - 1) {
                        holder.titleView.startAnimation(shakeAnimation);
                    } else {
                        // Clears any shake left on a recycled holder that was previously bound to
                        // the highlighted row.
                        holder.titleView.setAnimation(null);
                    }

                    // Note, favorite and bookmark flags each set both states for the same
                    // recycling reason.
                    if (post.getHasNote() == 1) {
                        holder.noteView.setVisibility(View.VISIBLE);
                    } else {
                        holder.noteView.setVisibility(View.GONE);
                    }

                    if (post.getFavorite() == 1) {
                        holder.titleView.setTextColor(favoriteColor);
                    } else {
                        holder.titleView.setTextColor(titleColor);
                    }

                    if (post.getBookmark() == 1) {
                        holder.bookmarkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.bookmarkIcon.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PostViewHolder vh = (PostViewHolder) holder;
            bindRow(vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent,viewType);
        }

        @Override
        public int getItemCount() {
            // The extra row is the header; 5 posts give 6 rows and an empty list gives 1.
            return posts.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the header at position 0 and type 2 every post row; inflateRow and
            // bindRow both branch on these values.
            return(position == 0 ? 1 : 2);

        }
    }

    /**
     * The banner view is added to the container before loading, but the container is shown only
     * from onAdLoaded.
     */
    private void loadFacebookBanner(){
        // Instantiate an AdView object.
        facebookBanner = new AdView(this, "YOUR_FAN_BANNER_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBanner);

        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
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

        });

        // load the ad
        facebookBanner.loadAd();

    }

    /**
     * SMART_BANNER adapts its width to the screen. The container is shown when the ad loads or
     * opens and hidden when loading fails.
     */
    private void loadGoogleBanner(){
        // Build the ad view instance.
        googleBanner = new com.google.android.gms.ads.AdView(this);
        // Set the ad unit and the banner size.
        googleBanner.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        googleBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adContainer.addView(googleBanner);

        // Construct an ad request instance.
        AdRequest adRequest = new AdRequest.Builder().build();
        // load the ad.
        googleBanner.loadAd(adRequest);
        googleBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Back navigation is routed through Navigator.goBack instead of the default finish, and
        // the toolbar arrow and home menu item reuse it.
        Navigator.goBack(this);
    }

    /**
     * When both banner ids are non-empty, an even clickCount loads the Facebook banner and an odd
     * one the AdMob banner; for example a count of 4 picks Facebook.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);

        // Keeps the category list position from the intent, saved only when it is zero or more; a
        // missing extra defaults to 0 and is saved.
        ScrollPositionStore positionStore = new ScrollPositionStore(this);

        //Get the initial position
        postPosition = getIntent().getIntExtra("com.garlevan.cheba_souad.POST_POSITION", 0);

        adContainer = (RelativeLayout) findViewById(R.id.containerAds);

        //Initialize views
        Toolbar toolbarPosts = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);

        //Initialize variables
        CategoryRepository dbHelper = new CategoryRepository(PostsActivity.this);
        // A missing category id extra asks the repository for id 0.
        Category category = dbHelper.getCategory(getIntent().getIntExtra("com.garlevan.cheba_souad.models.Category.ID", 0));



        if (getIntent().getIntExtra("com.garlevan.cheba_souad.models.Category.POSITION", 0) >= 0) {
            positionStore.savePosition(getIntent().getIntExtra("com.garlevan.cheba_souad.models.Category.POSITION", 0));
        }

        List<Post> posts = dbHelper.getPosts(category.getId());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Declares that adapter changes do not resize the RecyclerView, letting it skip
        // remeasuring on updates.
        recyclerView.setHasFixedSize(true);

        //Create a new Adapter
        adapter = new PostsAdapter(posts, category);
        recyclerView.setAdapter(adapter);

        // One column, and the manager also receives the same posts list the adapter shows.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 1, posts);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        //Set new title
        titleView.setText("" + category.getTitle());

        //Set up the toolbar
        setSupportActionBar(toolbarPosts);
        // Shows the up arrow; the navigation listener below sends its taps to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarPosts.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Scroll through the list to the initial position
        layoutManager.scrollToPosition(postPosition);

        // The interstitial is created and starts loading here so it may be ready by a later tap;
        // until it loads, showInterstitialAds skips it through isAdLoaded.
        if (!"YOUR_FAN_INTERSTITIAL_PLACEMENT_ID".equals("")) {
            // Instantiate an InterstitialAd object.
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");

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

        // Same pattern for AdMob: loading starts now, and showInterstitialAds skips the ad until
        // isLoaded is true.
        if (!"YOUR_ADMOB_INTERSTITIAL_UNIT_ID".equals("")) {
            googleInterstitial = new InterstitialAd(this);
            googleInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            // Construct an interstitial ad request instance.
            AdRequest adRequest = new AdRequest.Builder().build();
            googleInterstitial.loadAd(adRequest);
            googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // Use the only configured banner network, or alternate by click count when both are set
        if ("YOUR_ADMOB_BANNER_UNIT_ID".equals("") && !"YOUR_FAN_BANNER_PLACEMENT_ID".equals(""))
            loadFacebookBanner();
        else if (!"YOUR_ADMOB_BANNER_UNIT_ID".equals("") && "YOUR_FAN_BANNER_PLACEMENT_ID".equals(""))
            loadGoogleBanner();
        else
        if(SplashActivity.clickCount%2 == 0)
            loadFacebookBanner();
        else
            loadGoogleBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_posts, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    /**
     * Banners are released before super.onDestroy while the activity still exists; the
     * interstitials are not touched here.
     */
    @Override
    public void onDestroy() {
        if (googleBanner != null) googleBanner.destroy();
        if (facebookBanner != null) facebookBanner.destroy();
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Bookmark and favorites open a filtered post list through Navigator and home goes back;
        // every item, handled or not, then falls through to the super call.
        switch (item.getItemId()) {
            case R.id.action_bookmark:
                Navigator.openPostList(this, "com.garlevan.cheba_souad.models.Post.TYPE_BOOKMARK");
                break;
            case R.id.action_favorites:
                Navigator.openPostList(this, "com.garlevan.cheba_souad.models.Post.TYPE_FAVORITE");
                break;
            case R.id.action_home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Only the AdMob banner is paused and resumed; the Facebook banner gets no lifecycle calls
        // besides destroy.
        if (googleBanner != null) googleBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (googleBanner != null) googleBanner.resume();
    }
}
