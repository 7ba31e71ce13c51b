/*
 * Contract for moving between pages and reading the item indices of the current page.
 */
package com.seldatix.earthonline.livewebcams.pager;

/**
 * Defines basic operations with pager.
 */
public interface Pageable
{
    public boolean nextPage();
    public boolean goToPage(short pageNumber);
    public boolean previousPage();

    public short getPageCount();
    public short getCurrentPage();

    public short[] getPageItems();
}
