/*
 * Pages a fixed list of TabPage objects into a ViewPager, using each page's view as the key object
 * the pager tracks. instantiateItem adds the page's view to the container and returns it,
 * isViewFromObject matches by identity, and destroyItem fetches the view again through the same
 * page and removes it, so getOrCreateView must yield the same view object for a page each time.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 页面的适配器
 */
public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<TabPage> pages;

    public BannerPagerAdapter(Context context, List<TabPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    private TabPage getPage(int position) {
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = this.getPage(position).getOrCreateView(context, container);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to PagerAdapter's default, so no page titles are supplied.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.getPage(position).getOrCreateView(context, container);
        container.addView(view);
        return this.getPage(position).getOrCreateView(context, container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
