/*
 * Shows one post looked up by the id in its intent, marks it read as soon as it opens, and lets
 * the user flip its favourite flag. The button label comes from the in-memory Post, so each click
 * writes the flip to the database first, then mirrors it on the Post, then relabels. Back rebuilds
 * the list screen from the intent that Navigator.openPost stored in the extras, adding the post's
 * position.
 */
package com.garlevan.cheba_souad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlevan.cheba_souad.db.CategoryRepository;
import com.garlevan.cheba_souad.models.Post;
import com.garlevan.cheba_souad.utils.Navigator;

/** The post screen: the post's title and content, and a button that marks or unmarks it as favourite. */
public class PostActivity extends AppCompatActivity implements View.OnClickListener {

    private CategoryRepository repository;
    private Post post;
    private Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        repository = new CategoryRepository(this);
        // The id comes from Navigator.openPost, and markRead must run here so the category's read
        // progress counts this post.
        post = repository.getPost(getIntent().getIntExtra(Navigator.EXTRA_POST_ID, 0));
        repository.markRead(post);

        CharSequence content = post.getContent() == null ? "" : post.getContent();
        // Only html_flag 1 is parsed as HTML; any other value is shown as raw text, tags included.
        if (post.getHtmlFlag() == 1) {
            content = Html.fromHtml(content.toString());
        }
        // title fallback, as in the lists: title, then content, then no_title
        CharSequence title = post.getTitle();
        if (title == null || title.length() == 0) {
            // For an HTML post the fallback title is the parsed text, so the title shows no tags
            // either.
            title = content.length() > 0 ? content.toString() : getString(R.string.no_title);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvContent)).setText(content);

        favoriteButton = (Button) findViewById(R.id.bFavorite);
        favoriteButton.setOnClickListener(this);
        showFavorite();
    }

    private void showFavorite() {
        favoriteButton.setText(post.getFavorite() == 1 ? R.string.favorite_remove : R.string.favorite_add);
    }

    @Override
    public void onClick(View view) {
        // toggleFavorite reads the Post's current flag to choose the stored value, so it must run
        // before setFavorite flips the object; in the other order the database would keep the old
        // state.
        repository.toggleFavorite(post);
        post.setFavorite(post.getFavorite() == 0 ? 1 : 0);
        showFavorite();
    }

    @Override
    public void onBackPressed() {
        // the list that opened this post comes back with the post's current state, a category's posts at this post
        Intent list = getIntent().getParcelableExtra(Navigator.EXTRA_LIST);
        // The position defaults to -1 when the opening list passed none, and it is handed back
        // unchanged.
        startActivity(list.putExtra(Navigator.EXTRA_POST_POSITION, getIntent().getIntExtra(Navigator.EXTRA_POST_POSITION, -1)));
        finish();
    }
}
