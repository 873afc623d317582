/*
 * Wraps the single SQLite file that holds categories and posts. prepareDatabase builds it once
 * from a SQL asset; every other method opens the file read-write, runs one query or update, and
 * closes it again, so no connection is kept between calls. Reads extend two shared SELECTs with a
 * WHERE clause, always order by id, and map each row by column position into a Category or Post.
 * Writes use the Post's current flag to store its opposite, so callers that keep the Post must
 * update it themselves. prepareDatabase must have succeeded before any other call.
 */
package com.garlevan.cheba_souad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.models.Post;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The content database: categories and their posts, with the user's bookmarks, favourites and read
 * marks. It is made once from the SQL script in the assets.
 */
public class CategoryRepository {

    private static final String DATABASE_NAME = "content.db";
    private static final String SCRIPT_ASSET = "content.sql";

    /**
     * The fifth column is the category's post count, computed per row by a correlated subquery, so
     * it fills Category.totalPosts without a second query.
     */
    private static final String CATEGORY_QUERY = "SELECT id, title, description, image,"
            + " (SELECT COUNT(*) FROM post WHERE post.category_id = category.id) FROM category";
    /**
     * The last column joins title and content with a space, and COALESCE turns a NULL part into an
     * empty string so the whole value is not NULL; for example, a NULL title with content 'Hi'
     * gives ' Hi'.
     */
    private static final String POST_QUERY = "SELECT id, category_id, title, content, html_flag, image, video_id,"
            + " favorite, bookmark, has_note, COALESCE(title, '') || ' ' || COALESCE(content, '') FROM post";

    private final Context context;

    public CategoryRepository(Context context) {
        this.context = context;
    }

    /** Makes the database from the asset script on the first start; an existing database is kept, a failed one removed. */
    public void prepareDatabase() throws IOException {
        File file = context.getDatabasePath(DATABASE_NAME);
        // Only the file's existence is checked, so a database that is already there is never
        // rebuilt from the script.
        if (file.exists()) {
            return;
        }
        String script;
        try (InputStream in = context.getAssets().open(SCRIPT_ASSET)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // openOrCreateDatabase needs the databases directory to exist on a first start.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // All statements run in one transaction, so a failing statement rolls back the ones
            // before it.
            db.beginTransaction();
            try {
                // A statement ends at a semicolon followed by optional whitespace and a line
                // break, so a semicolon without a line break after it stays inside its statement;
                // blank pieces are skipped.
                for (String statement : script.split(";\\s*\n")) {
                    if (statement.trim().length() > 0) {
                        db.execSQL(statement);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            // a half-made database would pass for a prepared one on the next start
            context.deleteDatabase(DATABASE_NAME);
            // Wrapping the error lets callers handle a missing asset and a bad script as one
            // exception type.
            throw new IOException(e);
        }
    }

    public List<Category> loadCategories() {
        return queryCategories("");
    }

    public Category getCategory(int id) {
        List<Category> categories = queryCategories(" WHERE id = ?", String.valueOf(id));
        // An unknown id gives null rather than an exception.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /** The category's index in the order of loadCategories, -1 when it is absent. */
    public int indexOfCategory(Category category) {
        // Categories are matched by id, not by object identity, because each load builds new
        // Category objects; every call reloads the whole list.
        List<Category> categories = loadCategories();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == category.getId()) {
                return i;
            }
        }
        return -1;
    }

    public Post getPost(int id) {
        List<Post> posts = queryPosts(" WHERE id = ?", String.valueOf(id));
        return posts.isEmpty() ? null : posts.get(0);
    }

    public List<Post> getPosts(int categoryId) {
        return queryPosts(" WHERE category_id = ?", String.valueOf(categoryId));
    }

    public List<Post> getAllPosts() {
        return queryPosts("");
    }

    /**
     * The argument is the flag value to match: 1 lists favourites, and 0 would list all the
     * others.
     */
    public List<Post> getFavoritePosts(int favorite) {
        return queryPosts(" WHERE favorite = ?", String.valueOf(favorite));
    }

    public List<Post> getBookmarkedPosts(int bookmark) {
        return queryPosts(" WHERE bookmark = ?", String.valueOf(bookmark));
    }

    /** Stores the opposite of the post's bookmark; the Post object is left as it is. */
    public void toggleBookmark(Post post) {
        // The stored value is derived from the object's flag, so two calls on the same unchanged
        // Post with bookmark 0 write 1 both times instead of flipping back.
        update("UPDATE post SET bookmark = ? WHERE id = ?", post.getBookmark() == 0 ? 1 : 0, post.getId());
    }

    /** Stores the opposite of the post's favourite flag; the Post object is left as it is. */
    public void toggleFavorite(Post post) {
        update("UPDATE post SET favorite = ? WHERE id = ?", post.getFavorite() == 0 ? 1 : 0, post.getId());
    }

    public void markRead(Post post) {
        // A post is only ever marked read here; nothing in this class clears is_read.
        update("UPDATE post SET is_read = 1 WHERE id = ?", post.getId());
    }

    /** How many of the category's posts have been read. */
    public int getProgress(Category category) {
        try (SQLiteDatabase db = open()) {
            // Counts only this category's rows with is_read = 1, so the result runs from 0 to the
            // category's totalPosts.
            return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM post WHERE category_id = ? AND is_read = 1",
                    new String[]{String.valueOf(category.getId())});
        }
    }

    private SQLiteDatabase open() {
        // Without the create flag, opening fails when the file is absent, which is why
        // prepareDatabase must run first.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void update(String sql, Object... args) {
        try (SQLiteDatabase db = open()) {
            db.execSQL(sql, args);
        }
    }

    private List<Category> queryCategories(String where, String... args) {
        List<Category> categories = new ArrayList<>();
        // The where string goes before ORDER BY and must start with a space; its ? placeholders
        // are bound from args, so ids never enter the SQL text.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(CATEGORY_QUERY + where + " ORDER BY id", args)) {
            while (c.moveToNext()) {
                categories.add(new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
            }
        }
        return categories;
    }

    private List<Post> queryPosts(String where, String... args) {
        List<Post> posts = new ArrayList<>();
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(POST_QUERY + where + " ORDER BY id", args)) {
            while (c.moveToNext()) {
                // The indexes follow POST_QUERY's column order, so adding or moving a column there
                // means changing them here too.
                posts.add(new Post(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5),
                        c.getString(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getString(10)));
            }
        }
        return posts;
    }
}
