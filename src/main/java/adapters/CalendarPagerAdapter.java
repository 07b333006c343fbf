package adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import callback.PageProvider;

/**
 * Endless month pager: Integer.MAX_VALUE items, the middle one (Integer.MAX_VALUE / 2) being the
 * starting month. Each page comes from the provider by its offset from that middle item.
 */
public class CalendarPagerAdapter extends PagerAdapter {
    public static final int MIDDLE = Integer.MAX_VALUE / 2;

    public PageProvider provider;

    public CalendarPagerAdapter(PageProvider provider) {
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A page the provider cannot make yet is held by an empty view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = provider.createPage(position - MIDDLE);
        if (page == null) {
            page = new View(container.getContext());
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
