// Stand-in for the SlidingMenu library, which no registry serves: only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity whose window shows a SlidingMenu: setContentView puts the layout in its content
 * part, a() gives it the behind view that the menu fragment goes in. A RoboSherlockFragmentActivity,
 * so that RoboSherlockFragments can be hosted.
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
     * Sets up the behind view: a FrameLayout with the app's id menu_frame, where the menu
     * fragment goes. A second call keeps the one there.
     */
    public void a() {
        int id = getResources().getIdentifier("menu_frame", "id", getPackageName());
        SlidingMenu menu = getSlidingMenu();
        if (menu.findViewById(id) == null) {
            FrameLayout frame = new FrameLayout(this);
            frame.setId(id);
            menu.setMenu(frame);
        }
    }

    /** Toggles the menu. */
    public void c() {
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
