// Stand-in for the SlidingMenu library, which no registry serves: only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The window content of a SlidingFragmentActivity: the activity's layout (the content) and, over
 * it, the menu (the behind view), which is laid out all the time but shown only while the menu
 * is open. The settings the app makes are kept here.
 */
public class SlidingMenu extends FrameLayout {
    /** Touch modes: a swipe at the margin, or anywhere on the screen, may open the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout content;
    private final FrameLayout behind;
    private int touchMode;
    private float fadeDegree;
    private int shadowDrawableRes;
    private int shadowWidth;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Touch mode: where a swipe may open the menu. */
    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    /** Fade degree: how much the content fades (0..1) while the menu is open. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Shadow drawable resource drawn at the edge of the content. */
    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    /** Shows the content: the menu closes. */
    public void showContent() {
        behind.setVisibility(View.INVISIBLE);
        content.setAlpha(1f);
    }

    /** Behind offset: the open menu leaves a strip of the content, of this dimension, uncovered. */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    /** Shadow width, from a dimension resource. */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** Puts the activity's layout in the content part. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        content.removeAllViews();
        content.addView(view, params);
    }

    /** Puts the menu view in the behind part. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu when it is closed, else closes it. */
    public void toggle() {
        if (behind.getVisibility() == View.VISIBLE) {
            showContent();
        } else {
            behind.setVisibility(View.VISIBLE);
            content.setAlpha(1f - fadeDegree);
        }
    }
}
