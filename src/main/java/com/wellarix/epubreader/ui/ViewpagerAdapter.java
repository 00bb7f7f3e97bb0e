/*
 * Supplies the reader's pages to the ViewPager as ScreenSlidePageFragment instances, one per
 * position, keeping each created fragment in list so other code can reach it by index. A scroll
 * offset passed to openBookWithLastLocation is applied to the next page created and then dropped.
 */
package com.wellarix.epubreader.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.wellarix.epubreader.EpubReaderActivity;

public class ViewpagerAdapter  extends FragmentPagerAdapter {
    /**
     * -1 means no pending restore position.
     */
    private int scrollTop = -1;
    private int scrollHeight = -1;
    public ScreenSlidePageFragment[] list;
    private EpubReaderActivity activity;
    FragmentManager manager;

    public ViewpagerAdapter(FragmentManager fm,EpubReaderActivity epubReaderActivity) {
        super(fm);
        manager = fm;
        activity = epubReaderActivity;
        // Sized once from pageLen, so an adapter is meant to be recreated when the page count
        // changes.
        list = new ScreenSlidePageFragment[epubReaderActivity.pageLen()];
    }
    @Override
    public ScreenSlidePageFragment getItem(int position) {
        // Page creation ends the side-panel jump that TableOfContent.onClick flagged.
        if(activity.tableOfContent.sidePanelItemClicked2)
            activity.tableOfContent.sidePanelItemClicked2 = false;
        ScreenSlidePageFragment f;
        // The pending offset is consumed by the first page built after openBookWithLastLocation
        // and then reset; other pages start at 0 with height -1.
        if (scrollTop > -1) {
            f = ScreenSlidePageFragment.newInstance(position, scrollTop, scrollHeight);
            scrollTop = -1;
            scrollHeight = -1;
        } else {
            f = ScreenSlidePageFragment.newInstance(position, 0, -1);
        }

        list[position] = f;
        activity.previousPosition = position;
        return f;
    }

    @Override
    public int getCount() {
       return activity.pageLen() ;
    }
    /**
     * Must be called before the target page is created to take effect.
     */
    public void openBookWithLastLocation(int scrollTop, int scrollHeight){
        this.scrollTop = scrollTop;
        this.scrollHeight = scrollHeight;
    }
}
