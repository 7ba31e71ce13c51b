/*
 * Pages over items in their natural order, so page p holds indices from p*itemsPerPage onward.
 */
package com.seldatix.earthonline.livewebcams.pager;

public class FixedPager extends BasePager
{
    public FixedPager(short totalItems, short itemsPerPage)
    {
        super(totalItems, itemsPerPage);
    }

    @Override
    public short[] getPageItems()
    {
        short[] page;
        short itemsOnPage = itemsPerPage;

        if (isLastPage() && (totalItems % itemsPerPage != 0))
        {
            // The last page holds only the remainder: 25 items at 10 per page give page index 2
            // five items, 20 to 24.
            itemsOnPage = (short)(totalItems - (totalItems / itemsPerPage) * itemsPerPage);
        }

        page = new short[itemsOnPage];

        for (short i = 0; i < itemsOnPage; i++)
        {
            page[i] = (short)(currentPage * itemsPerPage + i);
        }

        return page;
    }
}
