/*
 * Starts each screen with the extras it reads and finishes the caller, so back-navigation is
 * rebuilt by hand rather than taken from the task stack. openPost stores the calling list's whole
 * intent as EXTRA_LIST, and PostActivity.onBackPressed restarts that intent with the post position
 * added. Sharing and the store page open other apps without finishing the caller, and exitApp
 * closes the task's activities.
 */
package com.garlevan.cheba_souad.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garlevan.cheba_souad.MainActivity;
import com.garlevan.cheba_souad.PostActivity;
import com.garlevan.cheba_souad.PostsActivity;
import com.garlevan.cheba_souad.R;
import com.garlevan.cheba_souad.SearchActivity;
import com.garlevan.cheba_souad.models.Category;
import com.garlevan.cheba_souad.models.Post;

/**
 * Moves between the screens, which replace each other. A post keeps the intent of the list that it
 * comes from, so that back opens that list again with the post's current state.
 */
public class Navigator {

    public static final String EXTRA_POST_ID = "com.garlevan.cheba_souad.models.Post.ID";
    public static final String EXTRA_POST_TYPE = "com.garlevan.cheba_souad.models.Post.TYPE";
    public static final String EXTRA_POST_POSITION = "com.garlevan.cheba_souad.POST_POSITION";
    /**
     * Holds an Intent rather than a string, so the list screen restarts exactly as it was first
     * opened, with its type or search query.
     */
    public static final String EXTRA_LIST = "com.garlevan.cheba_souad.LIST";

    public static void openCategory(Activity activity, Category category, int categoryPosition, int postPosition) {
        Intent intent = new Intent(activity, PostsActivity.class);
        // These keys are written as literals, so the category screen must read the very same
        // strings.
        intent.putExtra("com.garlevan.cheba_souad.models.Category.ID", category.getId());
        intent.putExtra("com.garlevan.cheba_souad.models.Category.POSITION", categoryPosition);
        intent.putExtra(EXTRA_POST_POSITION, postPosition);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openPostList(Activity activity, String type) {
        activity.startActivity(new Intent(activity, SearchActivity.class).putExtra(EXTRA_POST_TYPE, type));
        activity.finish();
    }

    public static void openPost(Activity activity, Post post, String type, int position) {
        // position is returned unchanged when the post screen goes back to the list.
        activity.startActivity(new Intent(activity, PostActivity.class)
                .putExtra(EXTRA_POST_ID, post.getId())
                .putExtra(EXTRA_POST_POSITION, position)
                .putExtra(EXTRA_LIST, activity.getIntent()));
        // The list is finished here, which is why the post screen has to restart it on back.
        activity.finish();
    }

    public static void goBack(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public static void exitApp(Activity activity) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, which leaves the app.
        activity.finishAffinity();
    }

    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks for the receiving app each time, and the caller is not finished, so the
        // user comes back to the same screen.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void openOurApps(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=garlevan"));
        // Checking for a handler first keeps startActivity from throwing when no app can open the
        // page; the user gets an error toast instead.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
