// Stand-in for the SlidingMenu library, which no registry serves: only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity whose window shows a SlidingMenu: setContentView puts the layout in its content
 * part, setBehindContentView gives it the behind view that the menu fragment goes in. A
 * RoboSherlockFragmentActivity, so that RoboSherlockFragments can be hosted.
 */
public class SlidingFragmentActivity extends RoboSherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    /** The sliding menu, made and put in the window on first use. */
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    /**
     * Sets up the behind view from a layout, where the menu fragment goes. A second call with a
     * layout whose root id is already there keeps the one there.
     */
    public void setBehindContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        SlidingMenu menu = getSlidingMenu();
        if (menu.findViewById(view.getId()) == null) {
            menu.setMenu(view);
        }
    }

    /** Toggles the menu. */
    public void toggle() {
        getSlidingMenu().toggle();
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        onContentChanged();
    }
}
