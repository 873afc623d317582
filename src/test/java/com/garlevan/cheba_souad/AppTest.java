/*
 * Robolectric tests that drive the real activities end to end against the database built from the
 * bundled script, checking what the user sees and which screen each action starts. Each test first
 * resets the click counter and runs prepareDatabase. The next screen is read from the shadow's
 * queue of started intents rather than run, so a test starts the following screen itself from that
 * intent. The main looper is idled after a start and before rows are read, so the RecyclerView has
 * laid out its items.
 */
package com.garlevan.cheba_souad;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevan.cheba_souad.db.CategoryRepository;
import com.garlevan.cheba_souad.models.Post;
import com.garlevan.cheba_souad.utils.ScrollPositionStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does, each from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AppTest {

    /**
     * The type values the favourite and bookmark lists are opened with; the buttons and menu items
     * must send exactly these strings.
     */
    private static final String FAVORITE = "com.garlevan.cheba_souad.models.Post.TYPE_FAVORITE";
    private static final String BOOKMARK = "com.garlevan.cheba_souad.models.Post.TYPE_BOOKMARK";
    /**
     * The store page expected in the shared text and opened by the vote dialog.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.garlevan.cheba_souad";

    private CategoryRepository repository;

    @Before
    public void prepare() throws Exception {
        // clickCount is static and would otherwise carry over between tests, changing when
        // interstitials would appear.
        SplashActivity.clickCount = 0;
        repository = new CategoryRepository(RuntimeEnvironment.getApplication());
        repository.prepareDatabase();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup drives the lifecycle through resume; idling the main looper then runs posted work
        // such as adapter updates.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        shadowOf(getMainLooper()).idle();
        // Only laid-out rows have a view holder, so every position read here must fit on the
        // screen size set in @Config.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // Removes and returns the next intent the activity started, or null when none is left, so
        // each call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private MainActivity main() {
        return start(MainActivity.class, null);
    }

    private PostsActivity posts(int categoryId) {
        // The category position is its id minus 1, matching the list's order by id for the
        // script's categories.
        return start(PostsActivity.class, new Intent()
                .putExtra("com.garlevan.cheba_souad.models.Category.ID", categoryId)
                .putExtra("com.garlevan.cheba_souad.models.Category.POSITION", categoryId - 1));
    }

    private SearchActivity list(String type) {
        return start(SearchActivity.class, new Intent().putExtra("com.garlevan.cheba_souad.models.Post.TYPE", type));
    }

    private static void handle(Intent intent) {
        // Registers a handler in the shadow package manager, so the app's handler check finds one
        // and starts the intent instead of showing the error toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
    }

    @Test
    public void startPreparesTheDatabaseThenOpensTheCategoryList() throws Exception {
        // With the database removed, the splash screen starts before any content exists.
        RuntimeEnvironment.getApplication().deleteDatabase("content.db");
        PausedExecutorService background = new PausedExecutorService();
        // Background AsyncTask work waits on this paused executor until runAll, so the button can
        // be checked before and after preparation.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity splash = start(SplashActivity.class, null);
        ImageButton startButton = splash.findViewById(R.id.ibStart);
        assertEquals("Copyright Category Reader 1.0", ((TextView) splash.findViewById(R.id.tvCopyright)).getText().toString());
        assertEquals(R.drawable.start_inactif, shadowOf(startButton.getDrawable()).getCreatedFromResId());

        // runAll finishes the background work, and idling the main looper then delivers its result
        // to the UI thread.
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.start, shadowOf(startButton.getDrawable()).getCreatedFromResId());
        startButton.performClick();

        // Tapping start counts one click in the shared counter.
        assertEquals(1, SplashActivity.clickCount);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The script holds three categories.
        assertEquals(3, repository.loadCategories().size());
    }

    @Test
    public void startKeepsTheStartButtonInactiveWhenTheDatabaseCannotBePrepared() throws Exception {
        RuntimeEnvironment.getApplication().deleteDatabase("content.db");
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("content.db").getParentFile();
        // Replacing the databases directory with a plain file makes the database impossible to
        // create, so preparation fails.
        assertTrue(databases.delete() && databases.createNewFile());
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity splash = start(SplashActivity.class, null);

        background.runAll();
        shadowOf(getMainLooper()).idle();
        ImageButton startButton = splash.findViewById(R.id.ibStart);
        assertEquals(R.drawable.start_inactif, shadowOf(startButton.getDrawable()).getCreatedFromResId());
        // After a failed preparation no listener is set, so the button cannot open the list.
        assertFalse(startButton.hasOnClickListeners());
        assertEquals(splash.getString(R.string.prepare_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryListShowsEachCategoryWithItsProgressAndShakesTheLastOpened() throws Exception {
        // One read post in category 1 gives its row a progress of 1.
        repository.markRead(repository.getPosts(1).get(0));
        // Saved position 1 marks the second row as the one opened last.
        new ScrollPositionStore(RuntimeEnvironment.getApplication()).savePosition(1);
        MainActivity main = main();

        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Sample category", title(main, 0));
        ProgressBar progress = row(main, 0).findViewById(R.id.pbRead);
        // The bar's maximum is the category's post count, six for the first category, and its
        // progress is the read count.
        assertEquals(6, progress.getMax());
        assertEquals(1, progress.getProgress());
        // Only the row at the saved position animates its title.
        assertEquals(1, shadowOf((View) row(main, 1).findViewById(R.id.tvTitle)).getAnimations().size());
        assertTrue(shadowOf((View) row(main, 0).findViewById(R.id.tvTitle)).getAnimations().isEmpty());
        // the asset image replaces the placeholder once Glide has decoded it
        ImageView thumbnail = row(main, 0).findViewById(R.id.ivImage);
        // Glide decodes off the main thread, so this polls up to 200 times at 10 ms apart, about
        // two seconds, idling the looper so the decoded image is delivered.
        for (int i = 0; i < 200 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.no_image_thumbnail; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotEquals(R.drawable.no_image_thumbnail, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingACategoryOpensItsPosts() {
        MainActivity main = main();
        row(main, 1).performClick();
        Intent intent = next(main);
        assertEquals(PostsActivity.class.getName(), intent.getComponent().getClassName());

        PostsActivity posts = start(PostsActivity.class, intent);
        // By the time the posts screen is up, the tapped row's position 1 has been saved.
        assertEquals(1, new ScrollPositionStore(posts).getScrollPosition());
        assertEquals("Remote category", ((TextView) posts.findViewById(R.id.tvTitle)).getText().toString());
        // Row 0 of the posts list is a header with the category description, so posts start at row
        // 1.
        assertEquals("A category whose image is on a server.",
                ((TextView) row(posts, 0).findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("First remote sample", title(posts, 1));
    }

    @Test
    public void postRowsShowTheirTitleFallbacksAndNote() {
        PostsActivity posts = posts(1);
        // Rows 4 and 5 have no title, so their text is shown; the HTML row is trimmed because
        // parsed HTML can end with line breaks.
        assertEquals("A post without title shows its text instead.", title(posts, 4));
        assertEquals("An HTML post without title.", title(posts, 5).trim());
        // The note marker appears only on a post that has a note.
        assertEquals(View.VISIBLE, row(posts, 6).findViewById(R.id.tvNote).getVisibility());
        assertEquals(View.GONE, row(posts, 1).findViewById(R.id.tvNote).getVisibility());

        // Category 3 has no posts, so its row 0 shows the empty-list message.
        PostsActivity empty = posts(3);
        assertEquals(empty.getString(R.string.list_null_message),
                ((TextView) row(empty, 0).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void longPressFlipsTheBookmark() {
        PostsActivity posts = posts(1);
        // With the header in row 0, row 2 is the post with id 2.
        row(posts, 2).performLongClick();
        assertEquals(2, repository.getBookmarkedPosts(1).get(0).getId());
        assertEquals(View.VISIBLE, row(posts, 2).findViewById(R.id.ivIconBookmark).getVisibility());

        // A second long press flips the bookmark back, which works only if the row's Post was
        // updated after the first press.
        row(posts, 2).performLongClick();
        assertTrue(repository.getBookmarkedPosts(1).isEmpty());
        assertEquals(View.GONE, row(posts, 2).findViewById(R.id.ivIconBookmark).getVisibility());
    }

    @Test
    public void tappingAPostOpensItMarksItReadAndBackReturnsToItsList() {
        PostsActivity posts = posts(1);
        // Row 5 is the HTML post without a title.
        row(posts, 5).performClick();
        PostActivity post = start(PostActivity.class, next(posts));

        assertEquals("An HTML post without title.", ((TextView) post.findViewById(R.id.tvTitle)).getText().toString().trim());
        assertEquals("An HTML post without title.", ((TextView) post.findViewById(R.id.tvContent)).getText().toString().trim());
        // Opening the post marked it read, so category 1's progress becomes 1.
        assertEquals(1, repository.getProgress(repository.getCategory(1)));

        post.onBackPressed();
        Intent back = next(post);
        assertEquals(PostsActivity.class.getName(), back.getComponent().getClassName());
        // Back carries the position the list sent, 4 for tapped row 5, the post's index without
        // the header row.
        assertEquals(4, back.getIntExtra("com.garlevan.cheba_souad.POST_POSITION", -1));
    }

    @Test
    public void thePostScreenMarksAndUnmarksTheFavouriteAndBackShowsItInItsList() {
        Post sample = repository.getPosts(1).get(0);
        // Making category 1's first post a favourite beforehand puts it in row 1 of the favourites
        // list.
        repository.toggleFavorite(sample);
        SearchActivity favorites = list(FAVORITE);
        row(favorites, 1).performClick();
        PostActivity post = start(PostActivity.class, next(favorites));
        TextView button = post.findViewById(R.id.bFavorite);
        assertEquals(post.getString(R.string.favorite_remove), button.getText().toString());

        // Each click flips both the stored flag and the label, so three clicks leave the post not
        // favourite.
        button.performClick();
        assertTrue(repository.getFavoritePosts(1).isEmpty());
        assertEquals(post.getString(R.string.favorite_add), button.getText().toString());
        button.performClick();
        assertEquals(sample.getId(), repository.getFavoritePosts(1).get(0).getId());
        button.performClick();

        post.onBackPressed();
        assertTrue(post.isFinishing());
        // Back restarts the favourites list from its saved intent, and it now finds no favourites.
        SearchActivity back = start(SearchActivity.class, next(post));
        assertEquals(post.getString(R.string.list_null_message),
                ((TextView) row(back, 0).findViewById(R.id.tvMessage)).getText().toString());
    }

    /**
     * Checks that the main-screen button and the posts-screen menu item send the same list type.
     */
    private void assertButtonAndMenuOpenPostList(int button, int menuItem, String type) {
        MainActivity main = main();
        main.findViewById(button).performClick();
        assertEquals(type, next(main).getStringExtra("com.garlevan.cheba_souad.models.Post.TYPE"));
        PostsActivity posts = posts(1);
        shadowOf(posts).clickMenuItem(menuItem);
        assertEquals(type, next(posts).getStringExtra("com.garlevan.cheba_souad.models.Post.TYPE"));
    }

    @Test
    public void favouritesListShowsTheFavouritePostsWithTheirCategory() {
        assertButtonAndMenuOpenPostList(R.id.ibFavorite, R.id.action_favorites, FAVORITE);

        repository.toggleFavorite(repository.getPosts(2).get(0));
        SearchActivity list = list(FAVORITE);
        // Row 0 of a post list is a header with the result count.
        assertEquals("1 posts", ((TextView) row(list, 0).findViewById(R.id.tvMessage)).getText().toString());
        // Rows in these lists add the category title in parentheses.
        assertEquals("First remote sample (Remote category)", title(list, 1));
    }

    @Test
    public void bookmarksListShowsTheBookmarkedPosts() {
        assertButtonAndMenuOpenPostList(R.id.ibBookmark, R.id.action_bookmark, BOOKMARK);

        repository.toggleBookmark(repository.getPosts(1).get(2));
        SearchActivity list = list(BOOKMARK);
        assertEquals("Post with a video (Sample category)", title(list, 1));
        // A long press in the bookmarks list also removes the bookmark.
        row(list, 1).performLongClick();
        assertTrue(repository.getBookmarkedPosts(1).isEmpty());
    }

    @Test
    public void searchListsMatchingPostsAndTakesANewQuery() {
        SearchActivity search = start(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SAMPLE TEXT"));
        assertEquals("SAMPLE TEXT", ((TextView) search.findViewById(R.id.tvTitle)).getText().toString());
        // The upper-case query still finds five posts, so matching ignores case.
        assertEquals("5 posts", ((TextView) row(search, 0).findViewById(R.id.tvMessage)).getText().toString());

        // onNewIntent runs a second search in the same screen.
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such words"));
        assertEquals(search.getString(R.string.list_null_message),
                ((TextView) row(search, 0).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void searchStopsAt128Results() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("content.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 0; i < 130; i++) {
            // 130 extra posts with 'Many' in the title exceed the result limit.
            db.execSQL("INSERT INTO post (category_id, title) VALUES (2, ?)", new Object[]{"Many " + i});
        }
        db.close();
        SearchActivity search = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "many"));
        // 128 results plus the header row give 129 items, and the header adds the limit notice.
        assertEquals(129, ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("128 posts\n" + search.getString(R.string.search_max_result),
                ((TextView) row(search, 0).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void shareSendsTheAppTextAndStoreLink() {
        MainActivity main = main();
        main.findViewById(R.id.ibSend).performClick();
        // The started intent is the chooser, which holds the send intent as EXTRA_INTENT.
        Intent send = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I am reading Category Reader, try it: " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voteDialogClosesOnNoAndOpensTheStoreOnYes() {
        MainActivity main = main();
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bYes).performClick();
        // With no store handler registered, yes shows the error toast and still closes the dialog.
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Once a handler is registered, yes opens the store page.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals(STORE, next(main).getDataString());

        main.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bNo).performClick();
        assertFalse(dialog.isShowing());
        // No closes the dialog and starts nothing.
        assertNull(next(main));
    }

    @Test
    public void ourAppsOpensThePublishersStorePage() {
        MainActivity main = main();
        main.findViewById(R.id.ibOurApps).performClick();
        // With no handler for the publisher page, the error toast appears.
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=garlevan"));
        handle(store);
        main.findViewById(R.id.ibOurApps).performClick();
        assertEquals(store.getData(), next(main).getData());
    }

    @Test
    public void backLeavesTheAppFromTheCategoryListAndReturnsToItElsewhere() {
        MainActivity main = main();
        // Back on the category list finishes it, which leaves the app.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        PostsActivity posts = posts(1);
        // Home in the menu opens the category list and finishes the posts screen.
        shadowOf(posts).clickMenuItem(R.id.action_home);
        assertEquals(MainActivity.class.getName(), next(posts).getComponent().getClassName());
        assertTrue(posts.isFinishing());

        SearchActivity search = list(FAVORITE);
        search.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(search).getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void eachScreenShowsABannerStandInAndNoInterstitial() {
        // The main screen's ad container holds the Facebook Audience Network view; with clickCount
        // 1, the posts screen holds the AdMob view.
        assertTrue(((ViewGroup) main().findViewById(R.id.containerAds)).getChildAt(0) instanceof com.facebook.ads.AdView);
        SplashActivity.clickCount = 1;
        PostsActivity posts = posts(1);
        assertTrue(((ViewGroup) posts.findViewById(R.id.containerAds)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        SplashActivity.clickCount = 2;
        row(posts, 1).performClick();
        assertEquals(PostActivity.class.getName(), next(posts).getComponent().getClassName());
        // Only the post screen is started by the tap, so no interstitial activity is opened.
        assertNull(next(posts));
    }
}
