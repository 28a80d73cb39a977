// A small replacement for the BadgeView UI library (not served by Maven Central), for running the app here:
// a TextView that shows a count over its target view, with only the members the app calls.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private boolean mHideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padH = dip(5), padV = dip(1);
        setPadding(padH, padV, padH, padV);
        setBackground(9, Color.RED);
        setBadgeCount(0);
    }

    /** Puts the badge over the target: the target is wrapped, in its own place, by a FrameLayout holding both. */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            // Already wrapped: this badge joins the ones there.
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout wrapper = new FrameLayout(getContext());
        wrapper.setTag(BadgeView.class);
        if (targetParams != null) {
            parent.addView(wrapper, index, targetParams);
        } else {
            parent.addView(wrapper, index);
        }
        wrapper.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(this);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** A rounded background; the radius is in dip. */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dip(dipRadius));
        background.setColor(badgeColor);
        setBackground(background);
    }

    /** Whether the badge hides when its count is 0. */
    public void setHideOnNull(boolean hideOnNull) {
        mHideOnNull = hideOnNull;
        updateVisibility();
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        updateVisibility();
    }

    public int getBadgeCount() {
        try {
            return Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void updateVisibility() {
        setVisibility(mHideOnNull && getBadgeCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private int dip(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
