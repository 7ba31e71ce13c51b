/*
 * Unit tests for FixedPager and ShuffledPager through Pageable. Paging forward visits each index
 * from 0 to total−1 exactly once, spread over ceil(total/3) pages of 3, and goToPage takes a
 * 1-based page number.
 */
package com.seldatix.earthonline.livewebcams.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PagerTest {

    @Test
    public void everyItemOnExactlyOnePageAndLastPageHoldsTheRemainder() {
        // A total of 7 leaves a remainder of 1; a total of 6 divides evenly.
        for (short total : new short[]{7, 6}) {
            for (Pageable pager : new Pageable[]{new FixedPager(total, (short) 3), new ShuffledPager(total, (short) 3)}) {
                String what = pager.getClass().getSimpleName() + " of " + total;
                // (total + 2) / 3 rounds up: 7 gives 3 pages and 6 gives 2.
                assertEquals(what, (total + 2) / 3, pager.getPageCount());
                List<Short> seen = new ArrayList<>();
                short[] page = null;
                for (int p = 0; p < pager.getPageCount(); p++) {
                    assertEquals(what, p, pager.getCurrentPage());
                    page = pager.getPageItems();
                    for (short item : page) {
                        seen.add(item);
                    }
                    pager.nextPage();
                }
                // The last page holds the remainder, or a full 3: 7 % 3 = 1, and 6 gives 3.
                assertEquals(what, total % 3 == 0 ? 3 : total % 3, page.length);
                // Sorting lets the shuffled order be compared with 0..total−1.
                seen.sort(null);
                for (int i = 0; i < total; i++) {
                    assertEquals(what, i, (int) seen.get(i));
                }
                assertEquals(what, total, seen.size());
            }
        }
    }

    @Test
    public void goToPageTakesOneBasedNumbersWithinRange() {
        Pageable pager = new FixedPager((short) 7, (short) 3);
        // Page 3 is index 2, whose first item is 2 × 3 = 6.
        assertTrue(pager.goToPage((short) 3));
        assertEquals(2, pager.getCurrentPage());
        assertEquals(6, pager.getPageItems()[0]);
        // Numbers 0 and 4 fall outside pages 1 to 3; they return false and leave the current page
        // unchanged.
        assertFalse(pager.goToPage((short) 0));
        assertFalse(pager.goToPage((short) 4));
        assertEquals(2, pager.getCurrentPage());
    }
}
