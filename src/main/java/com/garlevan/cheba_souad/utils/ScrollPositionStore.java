/*
 * Persists one integer, the index of the category opened last, in private shared preferences, so
 * it outlives the finished list screen and an app restart.
 */
package com.garlevan.cheba_souad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the position of the category last opened, so the category list scrolls back to it. */
public class ScrollPositionStore {

    private static final String PREFERENCES = "scroll_position";
    private static final String KEY_POSITION = "category_position";

    private final SharedPreferences preferences;

    public ScrollPositionStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void savePosition(int position) {
        // apply writes to disk in the background, and the new value is visible to
        // getScrollPosition right away.
        preferences.edit().putInt(KEY_POSITION, position).apply();
    }

    public int getScrollPosition() {
        // Before any save, the list starts at position 0.
        return preferences.getInt(KEY_POSITION, 0);
    }
}
