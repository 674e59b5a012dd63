/*
 * Implements every ViewPager.OnPageChangeListener callback with an empty body, so a subclass or
 * anonymous instance can override only the callbacks it needs.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public class NoOpPageListener implements ViewPager.OnPageChangeListener {
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
