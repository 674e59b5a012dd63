package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Empty bodies let subclasses override only the callbacks they need.
 */
public class NoOpPageListener implements ViewPager.OnPageChangeListener {
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
