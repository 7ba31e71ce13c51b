/*
 * Pages over items in random order, dealing every index from 0 to totalItems-1 to exactly one page
 * at construction. The layout is fixed afterwards, so returning to a page shows the same items.
 * getPageItems returns the stored array itself.
 */
package com.seldatix.earthonline.livewebcams.pager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ShuffledPager extends BasePager
{
    private List<short[]> pages;

    public ShuffledPager(short totalItems, short itemsPerPage)
    {
        super(totalItems, itemsPerPage);
        pageItemsShuffle();
    }

    @Override
    public short[] getPageItems()
    {
        return pages.get(currentPage);
    }

    private void pageItemsShuffle()
    {
        pages = new ArrayList<short[]>(pageCount);

        List<Short> items = new LinkedList<Short>();

        for (short itemNumber = 0; itemNumber < totalItems; itemNumber++)
        {
            items.add(itemNumber);
        }

        short page[];
        Random random;
        short placedItems = 0;
        short itemsOnPage;

        for (short i = 0; i < pageCount; i++)
        {
            itemsOnPage = itemsPerPage;

            // The last page gets only the items not placed yet.
            if ((totalItems - placedItems) < itemsPerPage)
            {
                itemsOnPage = (short)(totalItems - placedItems);
            }

            page = new short[itemsOnPage];
            Arrays.fill(page, (short)-1);

            pages.add(page);
            random = new Random(System.currentTimeMillis());

            for (short j = 0; j < itemsOnPage; j++)
            {
                // Drawing by position and then removing the item means no index repeats: with 25
                // items, the first page draws from 25, then 24, down to 16 remaining.
                int randomNumber = random.nextInt(items.size());
                page[j] = items.get(randomNumber);
                items.remove(randomNumber);

                placedItems++;
            }
        }
    }
}
