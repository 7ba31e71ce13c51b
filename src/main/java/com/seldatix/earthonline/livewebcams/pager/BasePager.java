/*
 * Tracks a zero-based current page over a fixed item count and moves through pages cyclically,
 * while subclasses decide which item indices a page holds. The page count is fixed in the
 * constructor, and currentPage is volatile so a change made on one thread is seen by others.
 */
package com.seldatix.earthonline.livewebcams.pager;

public abstract class BasePager implements Pageable
{
    short totalItems;
    short itemsPerPage;
    short pageCount;
    volatile short currentPage = 0;

    BasePager(short totalItems, short itemsPerPage)
    {
        this.totalItems = totalItems;

        this.itemsPerPage = itemsPerPage;
        // Ceiling division: 25 items at 10 per page give 2, and the remainder 5 adds a page for 3.
        // A zero itemsPerPage throws ArithmeticException.
        pageCount = (short)(totalItems / itemsPerPage);
        pageCount = totalItems % itemsPerPage == 0 ? pageCount : (short)(pageCount + 1);
    }


    @Override
    public boolean nextPage()
    {
        // Wraps from the last page back to the first; previousPage wraps the other way.
        if (isLastPage())
        {
            currentPage = 0;
        }
        else
        {
            currentPage++;
        }

        return true;
    }

    @Override
    public boolean previousPage()
    {
        if (isFirstPage())
        {
            currentPage = (short)(pageCount - 1);
        }
        else
        {
            currentPage--;
        }

        return true;
    }

    @Override
    public boolean goToPage(short pageNumber)
    {
        // Page numbers here are one-based: with 3 pages, goToPage(3) sets currentPage to 2, and 0
        // or 4 is rejected.
        if ((pageNumber <= 0) || (pageNumber > pageCount))
        {
            return false;
        }

        currentPage = (short)(pageNumber - 1);

        return true;
    }

    @Override
    public short getPageCount() {return pageCount;}

    @Override
    public short getCurrentPage() {return currentPage;}

    boolean isLastPage() {return pageCount == (currentPage + 1);}
    private boolean isFirstPage() {return currentPage == 0;}
}
