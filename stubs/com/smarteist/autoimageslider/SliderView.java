/*
 * Stand-in for SliderView of the auto image slider (com.smarteist autoimageslider), which no
 * reachable registry serves. Only what this app calls: the slides of its adapter page by swipe
 * (androidx's ViewPager does that work) and the page shown is reported.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends ViewPager {

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        setAdapter(adapter);
    }

    public int getCurrentPagePosition() {
        return getCurrentItem();
    }
}
