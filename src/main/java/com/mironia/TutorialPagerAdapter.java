/*
 * Supplies ViewPager pages from the tutorial string array. Each page is a new TextView, added to
 * the container on instantiate and removed on destroy, and the view itself serves as the page key.
 */
package com.mironia;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The pages of the tutorial, one text of R.array.tutorial_pages each.
 */
public class TutorialPagerAdapter extends PagerAdapter {
	/**
	 * This is read when the adapter is built, so Util.editorActivity must already be set.
	 */
	private final String[] pages = Util.editorActivity.getResources().getStringArray(R.array.tutorial_pages);

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(container.getContext());
		page.setText(pages[position]);
		page.setTextSize(18);
		// 16 dp of padding; at density 2 this is 32 px.
		int padding = (int) (16 * container.getResources().getDisplayMetrics().density);
		page.setPadding(padding, padding, padding, padding);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
