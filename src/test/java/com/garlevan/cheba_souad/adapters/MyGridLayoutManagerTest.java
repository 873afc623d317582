/*
 * Checks, under Robolectric, that a three-column grid manager over an empty item list gives
 * position 0 one span until the header is switched on and all three spans after, and that vertical
 * scrolling, on by default, can be switched off.
 */
package com.garlevan.cheba_souad.adapters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyGridLayoutManagerTest {

    @Test
    public void headerSpansTheFullWidthAndScrollingCanBeTurnedOff() {
        MyGridLayoutManager manager = new MyGridLayoutManager(RuntimeEnvironment.getApplication(), 3, Collections.emptyList());
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(0));
        manager.setHeaderEnabled(true);
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(0));
        // Only position 0 widens for the header; position 1 keeps a single span.
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(1));

        assertTrue(manager.canScrollVertically());
        manager.setScrollEnabled(false);
        assertFalse(manager.canScrollVertically());
    }
}
