/*
 * Shows a fixed, caller-supplied list of views as ViewPager pages. Each page's view is itself the
 * key object; it is added to the container when the pager needs it and removed when the pager
 * discards it.
 */
package com.caltezo.huzhu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.caltezo.huzhu.R;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {
  private List<View> views;

  public ViewPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public final int getCount() {
    return views.size();
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    // The identity check works because instantiateItem returns the page view itself as the key.
    return view == object;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    View view = views.get(position);
    container.addView(view);
    return view;
  }

  public static final class IconHolder {
    public int icon = R.mipmap.ic_launcher;
  }
}
