/*
 * A grid layout manager for RecyclerView lists that can freeze vertical scrolling and can give the
 * item at position 0 a whole row, as a header above the grid.
 */
package com.garlevan.cheba_souad.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.List;

/** A GridLayoutManager whose scrolling can be turned off and whose first row can span the full width. */
public class MyGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount, List<?> items) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        if (!headerEnabled) {
            // The default lookup gives every item one span, which removes the full-width header.
            setSpanSizeLookup(new DefaultSpanSizeLookup());
            return;
        }
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, position 0 takes both spans and each later item takes
                // one, so items 1 and 2 share the second row.
                return position == 0 ? getSpanCount() : 1;
            }
        });
    }

    @Override
    public boolean canScrollVertically() {
        // Disabling can only narrow what the parent allows; enabling still needs the parent to
        // permit vertical scrolling.
        return scrollEnabled && super.canScrollVertically();
    }
}
