/*
 * Stand-in for the adapter type of the auto image slider (com.smarteist autoimageslider), which no
 * reachable registry serves: a ViewPager adapter whose every page is one view made by the subclass.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class SliderViewAdapter extends PagerAdapter {

    /** Makes the view of the slide at position, not yet added to parent. */
    public abstract View onCreateView(ViewGroup parent, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = onCreateView(container, position);
        container.addView(view);
        return view;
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
