/*
 * Stand-in for FitButton of the fit-button library (com.github.nikartm), which no reachable
 * registry serves. Only what this app calls: a button that holds its label views, shows an icon
 * given with setIcon above them and draws its border in the colour given with setBorderColor.
 */
package com.github.nikartm.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FitButton extends LinearLayout {
    private final GradientDrawable fundo = new GradientDrawable();
    private ImageView icone;

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Dark grey, darker while pressed, so the white labels stay readable in both states.
        fundo.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{0xFF212121, 0xFF424242}));
        fundo.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBorderColor(Color.WHITE);
        setBackground(fundo);
    }

    public void setBorderColor(int color) {
        fundo.setStroke(Math.round(3 * getResources().getDisplayMetrics().density), color);
    }

    public void setIcon(Drawable drawable) {
        if (icone == null) {
            icone = new ImageView(getContext());
            addView(icone, 0);
        }
        icone.setImageDrawable(drawable);
    }
}
