/*
 * Shows a list of posts in one of three modes picked by an intent extra: search, favorites or
 * bookmarks. Favorites and bookmarks are loaded from CategoryRepository once in onCreate. Search
 * results come from filterPosts, which runs from onCreate and again from onNewIntent each time a
 * query arrives. SearchAdapter reads the shared searchResults list directly, with one header row
 * on top, so that list and postType decide everything that is drawn. A tap opens the post through
 * Navigator, and a long press toggles its bookmark.
 */
package com.garlevan.cheba_souad;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevan.cheba_souad.adapters.MyGridLayoutManager;
import com.garlevan.cheba_souad.config.AppConfig;
import com.garlevan.cheba_souad.db.CategoryRepository;
import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.models.Post;
import com.garlevan.cheba_souad.utils.ImageLoader;
import com.garlevan.cheba_souad.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    static {
        // Lets vector drawables be used from resources on older platform versions through the
        // AppCompat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Adapter for the list; filterPosts and the long-click handler call notifyDataSetChanged on it
     * after changing searchResults.
     */
    private SearchAdapter allPosts;
    private CategoryRepository database;
    /**
     * Replaced with the full post list from the database on every filterPosts call; it is only a
     * scratch source for filtering.
     */
    private List<Post> allPosts2 = new ArrayList<>();
    /**
     * The posts shown as rows. onCreate may reassign it before the adapter exists, but filterPosts
     * clears and refills it in place so the adapter keeps reading the same list.
     */
    private List<Post> searchResults = new ArrayList<>();
    /**
     * Decides the mode: it picks which list is loaded, which header message is shown, and is
     * passed on when a post is opened.
     */
    private String postType;

    // views

    private TextView titleView;

    /**
     * Intents other than ACTION_SEARCH are ignored. The query string becomes the screen title and
     * the filter text.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            titleView.setText(query + "");
            filterPosts(query);
        }

    }

    /**
     * Scans every post in order and keeps those whose search text contains the query, ignoring
     * case, stopping once 128 matches are kept. For example, the query "Love" matches a post whose
     * search text is "my love song". The header then reports the count, and it adds a max-result
     * note at exactly 128.
     */
    private void filterPosts(final String searchedText) {
        searchResults.clear();
        allPosts2 = database.getAllPosts();

        // filter the list

        for (int i = 0; i < allPosts2.size(); i++) {
            // limit the number of posts

            if (searchResults.size() < 128) {
                // Posts with null or empty search text never match, not even an empty query.
                if (allPosts2.get(i).getSearchText() != null && !allPosts2.get(i).getSearchText().equals("")) {
                    // Both sides are lower-cased, so "ABC" and "abc" match each other.
                    if (allPosts2.get(i).getSearchText().toLowerCase().contains(searchedText.toLowerCase())) {
                        searchResults.add(allPosts2.get(i));
                    }
                }
            } else {
                // Stops scanning once 128 results are held, so later matches are never looked at.
                break;
            }
        }

        // Refreshes every row, including the header count.
        allPosts.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and closes this screen instead of returning to whatever
        // was below. The toolbar arrow and the home menu item also come here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_search);
        titleView = (TextView) findViewById(R.id.tvTitle);

        // get the intent
        postType = getIntent().getStringExtra("com.garlevan.cheba_souad.models.Post.TYPE");
        // With no type extra the screen runs in search mode.
        if (postType == null) {
            postType = "com.garlevan.cheba_souad.models.Post.TYPE_SEARCH";
        }
        Toolbar toolbarLayout = (Toolbar) findViewById(R.id.toolbar);
        database = new CategoryRepository(this);
        // Favorites and bookmarks replace searchResults with the repository's list before the
        // adapter and layout manager are built, so both see that list. Search mode keeps the empty
        // list until a query fills it.
        if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_FAVORITE")) {
            titleView.setText(getString(R.string.favorites));
            searchResults = database.getFavoritePosts(1);
        } else if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_BOOKMARK")) {
            titleView.setText(getString(R.string.action_posts_bookmark));
            searchResults = database.getBookmarkedPosts(1);
        }
        RecyclerView recyclerViewPosts = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewPosts.setHasFixedSize(false);
        allPosts = new SearchAdapter();

        recyclerViewPosts.setAdapter(allPosts);
        // Single-column grid with a header enabled, matching the adapter's extra row at position
        // 0.
        MyGridLayoutManager mLayoutManger = new MyGridLayoutManager(this, 1, searchResults);
        mLayoutManger.setHeaderEnabled(true);
        recyclerViewPosts.setLayoutManager(mLayoutManger);

        setSupportActionBar(toolbarLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's navigation arrow takes the same path as the back button.
        toolbarLayout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // handle the appropriate call

        if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_SEARCH")) {
            // Only search mode reads a query from the launching intent.
            handleSearchIntent(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Ties the search field to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent handled by onNewIntent or onCreate.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see the latest query, then filters with
        // it.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every item is still passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row 0 is a header showing a message about the list, and row p, for p of 1 or more, shows
     * searchResults entry p-1. Both row kinds use one holder class.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.PostViewHolder> {

        private String headerText;
        private Post currentPost;
        /**
         * Resolved once when the adapter is built; favorite posts get the second color for their
         * title.
         */
        private final int titleColor = ContextCompat.getColor(SearchActivity.this, R.color.posts_card_view_title_text);
        private final int favoriteColor = ContextCompat.getColor(SearchActivity.this, R.color.posts_card_view_favorite_text);

        @Override
        public int getItemViewType(int position) {

            // Type 0 is the header and type 2 is a post row; onCreateViewHolder inflates a layout
            // for each type.
            if (isPositionHeader(position))
                return 0;
            else
                return 2;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so 3 results give 4 rows and an empty list still shows
            // the header.
            return searchResults.size() + 1;
        }

        @Override
        public void onBindViewHolder(final PostViewHolder holder, final int position) {
            if (holder.getItemViewType() == 0) {
                // The header shows an empty-list message when there are no results, and otherwise
                // a count formatted into the size message.
                if (searchResults.size() == 0) {
                    holder.messageView.setText(R.string.list_null_message);
                } else if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_SEARCH")) {
                    // Exactly 128 means filterPosts hit its cap, so a note about the result limit
                    // is added below the count.
                    if (searchResults.size() == 128) {
                        holder.messageView.setText(String.format(getString(R.string.list_search_size_message) + "\n" + getString(R.string.search_max_result), searchResults.size()));
                    } else {
                        holder.messageView.setText(String.format(getString(R.string.list_search_size_message), searchResults.size()));
                    }
                } else if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_FAVORITE")) {
                    holder.messageView.setText(String.format(getString(R.string.list_search_size_message), searchResults.size()));
                } else if (postType.equals("com.garlevan.cheba_souad.models.Post.TYPE_BOOKMARK")) {
                    holder.messageView.setText(String.format(getString(R.string.list_search_size_message), searchResults.size()));
                }
            } else if (holder.getItemViewType() == 2) {
                // Post rows only exist when the list is non-empty, since the count is size plus
                // one. The header offset means position 1 shows entry 0.
                if (searchResults.size() > 0) {
                    currentPost = searchResults.get(position - 1);
                    // A tap opens the post at this row with the current mode and -1 as the last
                    // argument.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPost = searchResults.get(position - 1);
                            Navigator.openPost(SearchActivity.this, currentPost, postType, -1);
                        }
                    });
                    // A long press toggles the bookmark in the database and then flips the
                    // in-memory flag so the row matches without reloading the list.
                    holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            currentPost = searchResults.get(position - 1);
                            database.toggleBookmark(currentPost);
                            // The flag swaps between 0 and 1; any value other than 0 becomes 0.
                            if (currentPost.getBookmark() == 0) {
                                currentPost.setBookmark(1);
                            } else {
                                currentPost.setBookmark(0);
                            }

                            // store the bookmark-changed post

                            searchResults.set(position - 1, currentPost);
                            // Redraws all rows so the bookmark icon reflects the new state.
                            allPosts.notifyDataSetChanged();
                            return true;
                        }
                    });

                    // get the category of the post

                    Category category = database.getCategory(currentPost.getCategoryId());

                    // load the image

                    if ((currentPost.getImage() != null) && !currentPost.getImage().equals("")) {
                        // Image choice goes in order: the post's own image, then a thumbnail for
                        // its video id, then the category image, and otherwise the image view is
                        // hidden.
                        holder.postImage.setVisibility(View.VISIBLE);
                        if (currentPost.getImage().contains("http://") || currentPost.getImage().contains("https://")) {
                            String imageUrl = currentPost.getImage();
                            // Each IMAGE_URL_FROM entry is replaced by the IMAGE_URL_TO entry at
                            // the same index, in order. The TO array must be at least as long as
                            // the FROM array.
                            for (int i = 0; i < AppConfig.IMAGE_URL_FROM.length; i++)
                                imageUrl = imageUrl.replace(AppConfig.IMAGE_URL_FROM[i], AppConfig.IMAGE_URL_TO[i]);
                            ImageLoader.with(SearchActivity.this).load(imageUrl).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.1f).into(holder.postImage);
                        } else {
                            // Same loader settings as the remote case, reading from the bundled
                            // assets.
                            ImageLoader.with(SearchActivity.this).load("file:///android_asset/images/" + currentPost.getImage()).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.1f).into(holder.postImage);
                        }
                    } else if ((currentPost.getVideoId() != null) && !currentPost.getVideoId().equals("")) {
                        holder.postImage.setVisibility(View.VISIBLE);
                        // Builds a video thumbnail URL from the video id on a public image host,
                        // with a larger thumbnail fraction than the other images.
                        ImageLoader.with(SearchActivity.this).load("https://i.ytimg.com/vi/" + currentPost.getVideoId() + "/maxresdefault.jpg").placeholder(R.drawable.no_image_thumbnail).thumbnail(0.2f).into(holder.postImage);
                    } else if ((category.getImage() != null) && !category.getImage().equals("")) {
                        holder.postImage.setVisibility(View.VISIBLE);
                        if (category.getImage().contains("http://") || category.getImage().contains("https://")) {
                            String imageUrl = category.getImage();
                            for (int i = 0; i < AppConfig.IMAGE_URL_FROM.length; i++)
                                imageUrl = imageUrl.replace(AppConfig.IMAGE_URL_FROM[i], AppConfig.IMAGE_URL_TO[i]);
                            ImageLoader.with(SearchActivity.this).load(imageUrl).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.1f).into(holder.postImage);
                        } else {
                            ImageLoader.with(SearchActivity.this).load("file:///android_asset/images/" + category.getImage()).placeholder(R.drawable.no_image_thumbnail).thumbnail(0.1f).into(holder.postImage);
                        }
                    } else {
                        // Hiding the view, rather than clearing it, keeps a recycled row from
                        // showing a leftover image.
                        holder.postImage.setVisibility(View.GONE);
                    }

                    // prepare the title view

                    // first check if the post has a title, if not, then use the contents

                    headerText = currentPost.getTitle();
                    // An empty title falls back to the content, then to a no-title string. For
                    // example, an empty title with content "<b>Hi</b>" and HTML flag 1 gives "Hi".
                    if ((headerText == null) || headerText.equals("")) {
                        if ((currentPost.getContent() == null) || (currentPost.getContent().equals(""))) {
                            headerText = getString(R.string.no_title);
                        } else {
                            if (currentPost.getHtmlFlag() == 1) {
                                // Only an HTML flag of exactly 1 strips markup; any other value
                                // shows the content as raw text.
                                headerText = Html.fromHtml(currentPost.getContent()).toString();
                            } else {
                                headerText = currentPost.getContent();
                            }
                        }
                    }

                    // append the category name if exists

                    if ((category.getTitle() != null) && !category.getTitle().equals("")) {
                        // A non-empty category title is appended, so "Hi" in category "News" reads
                        // "Hi (News)".
                        headerText += " (" + category.getTitle() + ")";
                    }
                    holder.titleView.setText(headerText);
                    // Both branches set a color, so recycled rows never keep the favorite color by
                    // mistake.
                    if (currentPost.getFavorite() == 1) {
                        holder.titleView.setTextColor(favoriteColor);
                    } else {
                        holder.titleView.setTextColor(titleColor);
                    }

                    // set the bookmark icon based on the bookmark state

                    if (currentPost.getBookmark() == 1) {
                        // Every bookmark value other than 1 hides the icon.
                        holder.bookmarkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.bookmarkIcon.setVisibility(View.GONE);
                    }
                }
            }
        }


        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, as RecyclerView requires.
            LayoutInflater inflater = (LayoutInflater) SearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView;
            // Type 0 gets the header layout; every other type gets the search row layout.
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.row_header_post, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.row_search, parent, false);
            }
            PostViewHolder viewHolder = new PostViewHolder(convertView);
            return viewHolder;
        }

        /**
         * Holds the views for both row layouts. Header rows use only messageView and post rows use
         * the others, and a lookup for an id missing from the inflated layout yields null.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {

            private ImageView bookmarkIcon;
            private TextView titleView;
            private TextView messageView;
            private ImageView postImage;
            private CardView cardView;
            private View rootView;

            public PostViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                bookmarkIcon = (ImageView) itemView.findViewById(R.id.ivIconBookmark);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                messageView = (TextView) itemView.findViewById(R.id.tvMessage);
                postImage = (ImageView) itemView.findViewById(R.id.ivImagePost);
                cardView = (CardView) itemView.findViewById(R.id.containerPost);
            }
        }

    }
}
