/*
 * Exercises the category repository against the sample database that prepareDatabase builds before
 * each test, through a Robolectric application context. The sample holds seven posts, six of them
 * in the first listed category and none in the third. The tests reach it by post ids 1 to 7 and
 * category ids 1 to 3. Each write is checked by reading the post back from storage.
 */
package com.garlevan.cheba_souad.db;

import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.models.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CategoryRepositoryTest {

    private CategoryRepository repository;

    @Before
    public void prepare() throws Exception {
        repository = new CategoryRepository(RuntimeEnvironment.getApplication());
        repository.prepareDatabase();
    }

    @Test
    public void prepareMakesTheSampleOnceAndKeepsAnExistingDatabase() throws Exception {
        List<Category> categories = repository.loadCategories();
        assertEquals(6, categories.get(0).getTotalPosts());
        assertEquals(0, categories.get(2).getTotalPosts());

        repository.toggleBookmark(repository.getPost(1));
        // A second prepare after the bookmark must keep the stored flag and the seven posts rather
        // than rebuild the sample.
        repository.prepareDatabase();
        assertEquals(1, repository.getBookmarkedPosts(1).get(0).getId());
        assertEquals(7, repository.getAllPosts().size());
    }

    @Test
    public void toggleStoresTheOppositeOfThePostsFlagAndLeavesThePostAlone() {
        Post post = repository.getPost(1);
        repository.toggleFavorite(post);
        // The Post passed in still reads 0, while a fresh read from storage shows 1.
        assertEquals(0, post.getFavorite());
        assertEquals(1, repository.getPost(1).getFavorite());

        // With the object's flag set to 1, the next toggle stores 0, so the value written is
        // flipped from the object, not from the database.
        post.setFavorite(1);
        repository.toggleFavorite(post);
        assertEquals(0, repository.getPost(1).getFavorite());
    }

    @Test
    public void favouriteAndBookmarkFiltersKeepPostsWhoseFlagEqualsTheArgument() {
        repository.toggleFavorite(repository.getPost(2));
        repository.toggleBookmark(repository.getPost(3));
        assertEquals(1, repository.getFavoritePosts(1).size());
        assertEquals(2, repository.getFavoritePosts(1).get(0).getId());
        // Argument 0 returns the six posts whose flag is still 0, because post 2 now holds 1.
        assertEquals(6, repository.getFavoritePosts(0).size());
        assertEquals(1, repository.getBookmarkedPosts(1).size());
        assertEquals(3, repository.getBookmarkedPosts(1).get(0).getId());
    }

    @Test
    public void progressCountsEachReadPostOfTheCategoryOnce() {
        repository.markRead(repository.getPost(1));
        // Reading post 1 twice must still count as one read post.
        repository.markRead(repository.getPost(1));
        repository.markRead(repository.getPost(7));
        // Post 1 counts only toward category 1 and post 7 only toward category 2, so category 3
        // stays at 0.
        assertEquals(1, repository.getProgress(repository.getCategory(1)));
        assertEquals(1, repository.getProgress(repository.getCategory(2)));
        assertEquals(0, repository.getProgress(repository.getCategory(3)));
    }

    @Test
    public void indexOfCategoryFollowsTheListOrderAndIsMinusOneWhenAbsent() {
        assertEquals(2, repository.indexOfCategory(repository.getCategory(3)));
        // A category that is not in the list gives -1, while category 3 sits at index 2.
        assertEquals(-1, repository.indexOfCategory(new Category(99, "", "", "", 0)));
    }
}
